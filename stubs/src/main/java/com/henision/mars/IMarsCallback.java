/*
 * Stand-in for the camera service app's callback contract (com.henision.mars.IMarsCallback, an
 * AIDL interface of that app, not in this repository): written from its callers, the SDK's
 * CameraDevJsIfc and ExternalCameralImpl, which receive the outcome of a shot through action(int).
 */
package com.henision.mars;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMarsCallback extends IInterface {
    /**
     * Outcome of a shot: 1 when the picture was stored, anything else when it was not.
     */
    void action(int ret) throws RemoteException;

    public static abstract class Stub extends Binder implements IMarsCallback {

        private static final String DESCRIPTOR = "com.henision.mars.IMarsCallback";

        static final int TRANSACTION_action = 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IMarsCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IMarsCallback) {
                return (IMarsCallback) iin;
            }
            return new MarsCallbackProxy(obj);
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
                case TRANSACTION_action: {
                    data.enforceInterface(DESCRIPTOR);
                    action(data.readInt());
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static final class MarsCallbackProxy implements IMarsCallback {

            private IBinder remote;

            MarsCallbackProxy(IBinder obj) {
                remote = obj;
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final void action(int ret) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(ret);
                    remote.transact(Stub.TRANSACTION_action, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
