/*
 * Stand-in for the camera service app's binder contract (com.henision.mars.IMarsService, an AIDL
 * interface of that app, not in this repository; the app binds under the action of the same name).
 * Written from its callers, the SDK's CameraDevJsIfc and ExternalCameralImpl; the transaction codes
 * are this stand-in's own. MarsService beside it is the stand-in app that answers it.
 */
package com.henision.mars;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMarsService extends IInterface {
    /**
     * Keeps the callback that takePicture() reports to.
     */
    void open(IMarsCallback callback) throws RemoteException;

    /**
     * Takes a picture into the directory set by setPictureDir and reports to callback.
     */
    void takePicture2(IMarsCallback callback) throws RemoteException;

    /**
     * Takes a picture and reports to the callback given to open.
     */
    void takePicture() throws RemoteException;

    void close() throws RemoteException;

    /**
     * Where the next picture is stored: a file path ending in .jpg, or a directory.
     */
    void setPictureDir(String dir) throws RemoteException;

    public static abstract class Stub extends Binder implements IMarsService {

        private static final String DESCRIPTOR = "com.henision.mars.IMarsService";

        static final int TRANSACTION_open = 1;
        static final int TRANSACTION_takePicture2 = 2;
        static final int TRANSACTION_takePicture = 3;
        static final int TRANSACTION_close = 4;
        static final int TRANSACTION_setPictureDir = 5;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IMarsService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IMarsService) {
                return (IMarsService) iin;
            }
            return new MarsServiceProxy(obj);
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
                case TRANSACTION_open: {
                    data.enforceInterface(DESCRIPTOR);
                    open(IMarsCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_takePicture2: {
                    data.enforceInterface(DESCRIPTOR);
                    takePicture2(IMarsCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_takePicture: {
                    data.enforceInterface(DESCRIPTOR);
                    takePicture();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_close: {
                    data.enforceInterface(DESCRIPTOR);
                    close();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setPictureDir: {
                    data.enforceInterface(DESCRIPTOR);
                    setPictureDir(data.readString());
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static final class MarsServiceProxy implements IMarsService {

            private IBinder remote;

            MarsServiceProxy(IBinder obj) {
                remote = obj;
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final void open(IMarsCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(Stub.TRANSACTION_open, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void takePicture2(IMarsCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(Stub.TRANSACTION_takePicture2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void takePicture() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_takePicture, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void close() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_close, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void setPictureDir(String dir) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(dir);
                    remote.transact(Stub.TRANSACTION_setPictureDir, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
