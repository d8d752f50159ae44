/*
 * Stand-in for the PIN-pad security app's binder contract (com.henision.pinpadsecurity
 * .IPinpadSecurityService, an AIDL interface of that app, not in this repository; the app binds
 * under the action of the same name). Written from its caller, the SDK's
 * PINPadNorKeyDevSocketImp; the transaction codes are this stand-in's own. PinpadSecurityService
 * beside it is the stand-in app that answers it.
 */
package com.henision.pinpadsecurity;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPinpadSecurityService extends IInterface {
    /**
     * Puts the PIN pad back into its secure state.
     */
    void init() throws RemoteException;

    /**
     * Lets the app packageName use the PIN pad as a plain keypad.
     */
    void loadKey(String packageName) throws RemoteException;

    public static abstract class PinpadSecurityStub extends Binder implements IPinpadSecurityService {

        private static final String DESCRIPTOR = "com.henision.pinpadsecurity.IPinpadSecurityService";

        static final int TRANSACTION_init = 1;
        static final int TRANSACTION_loadKey = 2;

        public PinpadSecurityStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IPinpadSecurityService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IPinpadSecurityService) {
                return (IPinpadSecurityService) iin;
            }
            return new PinpadSecurityProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_init: {
                    data.enforceInterface(DESCRIPTOR);
                    init();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_loadKey: {
                    data.enforceInterface(DESCRIPTOR);
                    loadKey(data.readString());
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static final class PinpadSecurityProxy implements IPinpadSecurityService {

            private IBinder remote;

            PinpadSecurityProxy(IBinder obj) {
                remote = obj;
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final void init() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(PinpadSecurityStub.TRANSACTION_init, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void loadKey(String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    remote.transact(PinpadSecurityStub.TRANSACTION_loadKey, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
