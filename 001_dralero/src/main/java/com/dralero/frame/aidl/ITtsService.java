/*
 * Defines a Binder IPC contract for a text-to-speech service with five calls, together with the
 * hand-written marshalling for both ends. On the service side, Stub.onTransact checks the
 * interface token and dispatches transaction codes 1 to 5 to prepare, isSpeaking, stop, speak and
 * shutdown. It writes a no-exception header before any result. On the client side, asInterface
 * returns the local object when the binder lives in the same process, and otherwise wraps it in
 * Proxy2, which writes the same token and arguments in the same order under the matching code.
 * Both ends must agree on the descriptor string, the code numbers and the argument order, so
 * changing one side alone breaks every call.
 */
package com.dralero.frame.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITtsService extends IInterface {
    void prepare() throws RemoteException;

    boolean isSpeaking() throws RemoteException;

    void stop() throws RemoteException;

    void speak(String text, int queueMode) throws RemoteException;

    void shutdown() throws RemoteException;

    public static abstract class Stub extends Binder implements ITtsService {

        // IPC构造函数
        public Stub() {
            // Registers this object under the descriptor so that queryLocalInterface with the same
            // string returns it directly to same-process callers, skipping parceling.
            attachInterface(this,
                    "com.dralero.frame.aidl.ITtsService");
        }

        public static ITtsService asInterface(IBinder obj) {
            // A null binder yields null rather than a proxy.
            if (obj == null) {
                return null;
            }
            IInterface iin;
            iin = obj
                    .queryLocalInterface("com.dralero.frame.aidl.ITtsService");
            // queryLocalInterface returns the Stub itself only when the binder belongs to this
            // process.
            if (iin != null && (iin instanceof ITtsService)) {
                return (ITtsService) iin;
            }
            // Otherwise the binder is remote, so every call goes through Proxy2 and can throw
            // RemoteException.
            return new ITtsService.Stub.Proxy2(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply,
                                  int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query, which is how the interface name behind
                // a binder is checked.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.dralero.frame.aidl.ITtsService");
                    return true;
                case 1:
                    // enforceInterface rejects a parcel whose leading token differs from this
                    // descriptor, so a mismatched client fails before the method runs.
                    data.enforceInterface("com.dralero.frame.aidl.ITtsService");
                    prepare();
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.dralero.frame.aidl.ITtsService");
                    boolean result = isSpeaking();
                    reply.writeNoException();
                    // Booleans travel as an int, 1 for true and 0 for false; Proxy2.isSpeaking
                    // reads any nonzero value as true.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                case 3:
                    data.enforceInterface("com.dralero.frame.aidl.ITtsService");
                    stop();
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface("com.dralero.frame.aidl.ITtsService");
                    // Arguments are read in the order the proxy wrote them: the text string first,
                    // then the queue mode int.
                    speak(data.readString(), data.readInt());
                    reply.writeNoException();
                    return true;
                case 5:
                    data.enforceInterface("com.dralero.frame.aidl.ITtsService");
                    shutdown();
                    reply.writeNoException();
                    return true;
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static final class Proxy2 implements ITtsService {

            /**
             * Remote binder that every call is sent to; asBinder returns it so the proxy maps back
             * to the same remote object.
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
            public final void prepare() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dralero.frame.aidl.ITtsService");
                    // Flag 0 makes the call synchronous, so it blocks until the service replies.
                    mremote.transact(1, _data, _reply, 0);
                    // Rethrows on this side any exception the service wrote into the reply header.
                    _reply.readException();
                } finally {
                    // Both parcels go back to the pool in finally, even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final boolean isSpeaking() throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dralero.frame.aidl.ITtsService");
                    mremote.transact(2, _data, _reply, 0);
                    _reply.readException();
                    // Read only after readException, because the reply starts with the exception
                    // header.
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public final void stop() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dralero.frame.aidl.ITtsService");
                    mremote.transact(3, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final void speak(String text, int queueMode)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dralero.frame.aidl.ITtsService");
                    // Written in the same order that onTransact reads them.
                    _data.writeString(text);
                    _data.writeInt(queueMode);
                    mremote.transact(4, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final void shutdown() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dralero.frame.aidl.ITtsService");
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
