/*
 * Carries two calls across Binder between processes: one asks for an int level, the other looks up
 * a binder by an int code. A caller turns any IBinder into this interface with Stub.asInterface.
 * In the same process it gets the service object itself; otherwise it gets a proxy that packs each
 * call into a Parcel, sends it with transact and unpacks the reply. On the receiving side
 * Stub.onTransact reads the same layout, calls the concrete subclass and writes the result back,
 * so codes and write/read order must match on both ends.
 */
package com.dralero.frame.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 获取设备服务入口接口
 */
public interface IDeviceServer extends IInterface {

    /**
     * 获取系统盒子SDK版本
     */
    int getSDKLevel() throws RemoteException;

    /**
     * 根据服务码获取对应的设备服务
     *
     * @param serVerCode 设备服务码
     * @return 返回IBinder参数，{@link android.os.IBinder}
     */
    IBinder getService(int serVerCode) throws RemoteException;

    public static abstract class Stub extends Binder implements IDeviceServer {

        /**
         * Interface token: attached to the stub, written first by each proxy call and checked by
         * enforceInterface, so a peer sending a different token is refused before any argument is
         * read.
         */
        private static final String DESCRIPTOR = "com.dralero.frame.aidl.IDeviceServer";
        /**
         * These numbers, not the method order above, tie each proxy call to its handler;
         * renumbering breaks peers built with the old values.
         */
        static final int TRANSACTION_getService = 1;
        static final int TRANSACTION_getSDKLevel = 2;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the local object when queryLocalInterface finds this
         * descriptor in the same process; any other binder is wrapped in a proxy, so calls go
         * through transact.
         */
        public static IDeviceServer asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }

            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IDeviceServer) {
                return (IDeviceServer) iin;
            }

            return new DeviceServerProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply,
                                  int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                // Reads the int code, asks the subclass for the matching binder and writes the
                // no-exception header before the binder, the order the proxy's readException and
                // readStrongBinder expect.
                case TRANSACTION_getService: {
                    data.enforceInterface(DESCRIPTOR);

                    int tempKey = data.readInt();
                    IBinder tempValue = getService(tempKey);
                    reply.writeNoException();
                    reply.writeStrongBinder(tempValue);
                    return true;
                }
                case TRANSACTION_getSDKLevel: {
                    data.enforceInterface(DESCRIPTOR);
                    int sdkLevel = getSDKLevel();
                    reply.writeNoException();
                    reply.writeInt(sdkLevel);
                    return true;
                }
            }

            // Codes not handled above, unknown ones included, go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static final class DeviceServerProxy implements IDeviceServer {

            private IBinder remote;

            DeviceServerProxy(IBinder obj) {
                remote = obj;
            }

            @Override
            public final IBinder asBinder() {
                return remote;
            }

            @Override
            public final IBinder getService(int serVerCode) throws RemoteException {
                IBinder returnValue;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serVerCode);
                    // Flags 0 makes this a blocking call that returns only once the reply parcel
                    // is filled.
                    remote.transact(Stub.TRANSACTION_getService, data, reply, 0);
                    // Rethrows an exception reported by the remote side before any result is read.
                    reply.readException();
                    returnValue = reply.readStrongBinder();
                } finally {
                    // Both parcels return to the pool in finally, even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }

                return returnValue;
            }

            @Override
            public final int getSDKLevel() throws RemoteException {
                int returnValue;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_getSDKLevel, data, reply, 0);
                    reply.readException();
                    returnValue = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return returnValue;
            }
        }
    }
}
