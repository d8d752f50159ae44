/*
 * Carries five boolean-returning calls (setSystemTime, fileSystemflush, reboot, powerMgreboot and
 * switchInputMethod) from a client to a service process. Stub.asInterface gives a client either
 * the in-process service object or a Proxy2 that wraps a remote binder. Proxy2 sends each call as
 * a numbered transaction, and Stub.onTransact reads the arguments back, runs the abstract method
 * and writes the boolean reply. All five calls are synchronous, so the caller waits until the
 * service's method returns.
 */
package com.dralero.frame.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract of the system utilities (key 1028): clock, file system flush, reboot and the
 * default input method.
 */
public interface ISystemService extends IInterface {
    boolean setSystemTime(long millis) throws RemoteException;

    boolean fileSystemflush() throws RemoteException;

    boolean reboot() throws RemoteException;

    boolean powerMgreboot() throws RemoteException;

    boolean switchInputMethod(String inputMethodId) throws RemoteException;

    public static abstract class Stub extends Binder implements ISystemService {
        /**
         * Written first in every request and checked by enforceInterface before any argument is
         * read.
         */
        private static final String DESCRIPTOR = "com.dralero.frame.aidl.ISystemService";

        public Stub() {
            // Registers this object so that asInterface finds it through queryLocalInterface
            // within the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static ISystemService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A match means the service runs in this process, and its methods are then called
            // directly.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && (iin instanceof ISystemService)) {
                return (ISystemService) iin;
            }
            return new ISystemService.Stub.Proxy2(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply,
                                  int flags) throws RemoteException {
            // Codes 1 to 5 must stay paired with the codes Proxy2 sends; a code with no case here
            // falls through to Binder.
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case 1: {
                    data.enforceInterface(DESCRIPTOR);
                    // The long is read back exactly as Proxy2 wrote it and goes to setSystemTime
                    // with no range check.
                    long _millis = data.readLong();
                    boolean _result = setSystemTime(_millis);
                    reply.writeNoException();
                    // Booleans cross Binder as an int, 1 for true and 0 for false, and the proxy
                    // treats any non-zero value as true.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = fileSystemflush();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case 3: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = reboot();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case 4: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = powerMgreboot();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case 5: {
                    data.enforceInterface(DESCRIPTOR);
                    // An id the client sent as null arrives as null, because readString returns
                    // null for a string written as null.
                    String _inputMethodId = data.readString();
                    boolean _result = switchInputMethod(_inputMethodId);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static final class Proxy2 implements ISystemService {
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
            public final boolean setSystemTime(long millis) throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(millis);
                    // Flags 0 make the call wait for the service's reply, so a slow setSystemTime
                    // blocks the caller.
                    mremote.transact(1, _data, _reply, 0);
                    // This must come before readInt, because the service writes the exception
                    // status first and the result after it.
                    _reply.readException();
                    // A reply int of 1 gives true and 0 gives false.
                    _result = _reply.readInt() != 0;
                } finally {
                    // The parcels are recycled on both the normal and the exception path, and
                    // _result is returned only after both are back in the pool.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public final boolean fileSystemflush() throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mremote.transact(2, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public final boolean reboot() throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mremote.transact(3, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public final boolean powerMgreboot() throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mremote.transact(4, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public final boolean switchInputMethod(String inputMethodId) throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The id goes as a string after the token, matching case 5's readString.
                    _data.writeString(inputMethodId);
                    mremote.transact(5, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
