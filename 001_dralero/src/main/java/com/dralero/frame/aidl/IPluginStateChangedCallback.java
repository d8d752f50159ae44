/*
 * Carries install and uninstall progress from the plugin loader service back to a client. The
 * client subclasses Stub and passes it as a binder. The service wraps that binder with asInterface
 * and calls onStateChanged, which Proxy2 turns into transaction 1 carrying one int.
 */
package com.dralero.frame.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback the plugin loader service calls with each IPluginLoader.STATE_ code of an install or
 * uninstall.
 */
public interface IPluginStateChangedCallback extends IInterface {
    void onStateChanged(int state) throws RemoteException;

    public static abstract class Stub extends Binder implements IPluginStateChangedCallback {
        private static final String DESCRIPTOR = "com.dralero.frame.aidl.IPluginStateChangedCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * When the callback lives in the same process, this returns the client's own Stub, so
         * onStateChanged runs directly without a transaction.
         */
        public static IPluginStateChangedCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && (iin instanceof IPluginStateChangedCallback)) {
                return (IPluginStateChangedCallback) iin;
            }
            return new IPluginStateChangedCallback.Stub.Proxy2(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply,
                                  int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case 1: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the single int the proxy wrote after the interface token, so the state
                    // code arrives unchanged.
                    int _state = data.readInt();
                    onStateChanged(_state);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static final class Proxy2 implements IPluginStateChangedCallback {
            /**
             * The remote binder of the client's callback object.
             */
            private IBinder mremote;

            Proxy2(IBinder remote) {
                mremote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return mremote;
            }

            @Override
            public final void onStateChanged(int state) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(state);
                    // Flags 0 block the calling service thread until the client's onStateChanged
                    // returns, so a slow client handler delays the service.
                    mremote.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
