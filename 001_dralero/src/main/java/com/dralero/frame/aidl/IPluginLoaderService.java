/*
 * Defines the plugin loader's Binder contract and both ends of its marshalling. A client passes a
 * service binder to asInterface and gets either the in-process service object or a Proxy2. Each
 * Proxy2 method writes its arguments into a Parcel, sends them under a fixed transaction code and
 * reads the reply. Stub.onTransact reads the same fields in the same order and calls the abstract
 * methods that a concrete service supplies. Install and uninstall carry a callback binder so the
 * service can report progress back across processes, while getPluginList returns its list in the
 * reply.
 */
package com.dralero.frame.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.dralero.frame.module.PluginInfo;
import java.util.List;

/**
 * Binder contract of the plugin loader (key 1000). Progress of install and uninstall goes to the
 * callback as IPluginLoader.STATE_ codes; the list travels as a typed list of PluginInfo.
 */
public interface IPluginLoaderService extends IInterface {
    void installPlugin(String path, IPluginStateChangedCallback callback) throws RemoteException;

    void uninstallPlugin(String pluginId, IPluginStateChangedCallback callback) throws RemoteException;

    List<PluginInfo> getPluginList() throws RemoteException;

    public static abstract class Stub extends Binder implements IPluginLoaderService {
        /**
         * Every proxy call writes this as its interface token, and enforceInterface checks it on
         * the service side, so both ends must use the same string or the call is rejected.
         */
        private static final String DESCRIPTOR = "com.dralero.frame.aidl.IPluginLoaderService";

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // finds it, which lets same-process callers skip parceling.
            attachInterface(this, DESCRIPTOR);
        }

        public static IPluginLoaderService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // This is non-null only when obj is a Stub living in this process; calls then go
            // straight to that object.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && (iin instanceof IPluginLoaderService)) {
                return (IPluginLoaderService) iin;
            }
            return new IPluginLoaderService.Stub.Proxy2(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply,
                                  int flags) throws RemoteException {
            // Codes 1 to 3 must match the codes Proxy2 passes to transact, and each case must read
            // its data in the order the proxy wrote it.
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case 1: {
                    data.enforceInterface(DESCRIPTOR);
                    String _path = data.readString();
                    // A null binder written by the proxy comes back as a null callback, so
                    // installPlugin can receive null.
                    IPluginStateChangedCallback _callback = IPluginStateChangedCallback.Stub.asInterface(data.readStrongBinder());
                    installPlugin(_path, _callback);
                    // The no-exception marker goes before any result because the proxy reads it
                    // first with readException.
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    String _pluginId = data.readString();
                    IPluginStateChangedCallback _callback = IPluginStateChangedCallback.Stub.asInterface(data.readStrongBinder());
                    uninstallPlugin(_pluginId, _callback);
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    data.enforceInterface(DESCRIPTOR);
                    List<PluginInfo> _result = getPluginList();
                    reply.writeNoException();
                    // A null list is written as a count of -1, and createTypedArrayList on the
                    // proxy side rebuilds it as null.
                    reply.writeTypedList(_result);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static final class Proxy2 implements IPluginLoaderService {
            /**
             * The remote binder that every call is sent through; asBinder returns it so the proxy
             * can itself be passed over Binder.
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
            public final void installPlugin(String path, IPluginStateChangedCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(path);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Flags 0 make this a blocking two-way call that returns only after the
                    // service has replied.
                    mremote.transact(1, _data, _reply, 0);
                    // Rethrows, on this side, an exception that the service wrote into the reply.
                    _reply.readException();
                } finally {
                    // The parcels come from a shared pool and are returned here even when transact
                    // or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final void uninstallPlugin(String pluginId, IPluginStateChangedCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(pluginId);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mremote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final List<PluginInfo> getPluginList() throws RemoteException {
                List<PluginInfo> _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mremote.transact(3, _data, _reply, 0);
                    _reply.readException();
                    // Reads the count and then each PluginInfo through its CREATOR, the reverse of
                    // writeTypedList in onTransact.
                    _result = _reply.createTypedArrayList(PluginInfo.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
