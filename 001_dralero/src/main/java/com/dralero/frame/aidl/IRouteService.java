/*
 * Exposes a route table over Binder with five calls: set the default route, add a RouteInfo,
 * delete a RouteInfo, look up a gateway string by device number, and reset. Clients get an
 * IRouteService from Stub.asInterface and call it like a local object. Proxy2 encodes each call as
 * one of transaction codes 1 to 5, and Stub.onTransact decodes it on the service side and
 * dispatches it to the abstract methods. The three RouteInfo calls share one wire layout, so
 * changing RouteInfo's parcel format affects all of them at once.
 */
package com.dralero.frame.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.dralero.frame.module.RouteInfo;

/**
 * Binder contract of the route table (key 1024). A RouteInfo goes as a 1 or 0 presence flag and
 * then its fields, as in IBootService.
 */
public interface IRouteService extends IInterface {
    void setDefault(RouteInfo info) throws RemoteException;

    void addRoute(RouteInfo info) throws RemoteException;

    String getGateWay(int device) throws RemoteException;

    void delRoute(RouteInfo info) throws RemoteException;

    void reset() throws RemoteException;

    public static abstract class Stub extends Binder implements IRouteService {
        /**
         * The interface token for this contract; if the proxy and the service disagree on it,
         * enforceInterface rejects the call.
         */
        private static final String DESCRIPTOR = "com.dralero.frame.aidl.IRouteService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IRouteService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // This matches only when obj is this process's own Stub, and in that case calls skip
            // parceling altogether.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && (iin instanceof IRouteService)) {
                return (IRouteService) iin;
            }
            return new IRouteService.Stub.Proxy2(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply,
                                  int flags) throws RemoteException {
            // Codes 1 to 5 pair with Proxy2's transact calls, and each case must read its fields
            // in the order the matching proxy method writes them.
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case 1: {
                    data.enforceInterface(DESCRIPTOR);
                    // A flag of 0 yields null without reading further, so setDefault may receive
                    // null; otherwise RouteInfo's CREATOR must consume exactly what writeToParcel
                    // wrote.
                    RouteInfo _info = data.readInt() != 0 ? RouteInfo.CREATOR.createFromParcel(data) : null;
                    setDefault(_info);
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    RouteInfo _info = data.readInt() != 0 ? RouteInfo.CREATOR.createFromParcel(data) : null;
                    addRoute(_info);
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    data.enforceInterface(DESCRIPTOR);
                    int _device = data.readInt();
                    // The gateway is written after the no-exception marker; a null gateway travels
                    // as a null string and reads back as null in the proxy.
                    String _result = getGateWay(_device);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case 4: {
                    data.enforceInterface(DESCRIPTOR);
                    RouteInfo _info = data.readInt() != 0 ? RouteInfo.CREATOR.createFromParcel(data) : null;
                    delRoute(_info);
                    reply.writeNoException();
                    return true;
                }
                case 5: {
                    data.enforceInterface(DESCRIPTOR);
                    reset();
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes with no case here go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static final class Proxy2 implements IRouteService {
            /**
             * The remote binder that all five calls are sent through.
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
            public final void setDefault(RouteInfo info) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writing 1 before the fields, or 0 alone for null, keeps the service's
                    // readInt check in step with the bytes that follow.
                    if (info != null) {
                        _data.writeInt(1);
                        // Flags 0 tell writeToParcel that this is not a return value.
                        info.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Blocks until the service answers; the call has no result, but readException
                    // still raises a service-side exception here.
                    mremote.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Both parcels go back to the pool even if transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final void addRoute(RouteInfo info) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (info != null) {
                        _data.writeInt(1);
                        info.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mremote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final String getGateWay(int device) throws RemoteException {
                String _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(device);
                    mremote.transact(3, _data, _reply, 0);
                    _reply.readException();
                    // Read only after readException has succeeded, matching the order in which
                    // onTransact writes the reply.
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public final void delRoute(RouteInfo info) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (info != null) {
                        _data.writeInt(1);
                        info.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mremote.transact(4, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final void reset() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the interface token is sent, and case 5 reads nothing else.
                    mremote.transact(5, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
