/*
 * Stand-in for the input-method app's binder contract (com.henision.asura.IAsuraService, an AIDL
 * interface of that app, not in this repository; the app binds under the action of the same name).
 * Written from its callers, the SDK's InputMethodDevJsIfc and InputMethodCtrlImpl; the transaction
 * codes are this stand-in's own. AsuraService beside it is the stand-in app that answers it.
 */
package com.henision.asura;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAsuraService extends IInterface {
    /**
     * Place and size of the input panel on the screen.
     */
    void setAttribute(int left, int top, int width, int height) throws RemoteException;

    /**
     * One of IInputMethodCtrl's INPUTMETHOD_TYPE_ codes.
     */
    void setInputMode(int mode) throws RemoteException;

    /**
     * The app whose input fields the panel serves.
     */
    void registApp(String packageName) throws RemoteException;

    public static abstract class Stub extends Binder implements IAsuraService {

        private static final String DESCRIPTOR = "com.henision.asura.IAsuraService";

        static final int TRANSACTION_setAttribute = 1;
        static final int TRANSACTION_setInputMode = 2;
        static final int TRANSACTION_registApp = 3;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IAsuraService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IAsuraService) {
                return (IAsuraService) iin;
            }
            return new AsuraServiceProxy(obj);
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
                case TRANSACTION_setAttribute: {
                    data.enforceInterface(DESCRIPTOR);
                    setAttribute(data.readInt(), data.readInt(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setInputMode: {
                    data.enforceInterface(DESCRIPTOR);
                    setInputMode(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registApp: {
                    data.enforceInterface(DESCRIPTOR);
                    registApp(data.readString());
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static final class AsuraServiceProxy implements IAsuraService {

            private IBinder remote;

            AsuraServiceProxy(IBinder obj) {
                remote = obj;
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final void setAttribute(int left, int top, int width, int height) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(left);
                    data.writeInt(top);
                    data.writeInt(width);
                    data.writeInt(height);
                    remote.transact(Stub.TRANSACTION_setAttribute, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void setInputMode(int mode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(mode);
                    remote.transact(Stub.TRANSACTION_setInputMode, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void registApp(String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    remote.transact(Stub.TRANSACTION_registApp, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
