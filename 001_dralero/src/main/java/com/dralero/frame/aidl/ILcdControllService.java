/*
 * Lets a client in another process switch something on or off with two argument-free calls, each
 * answering with a boolean. Stub.asInterface gives the local service or a proxy. The proxy sends
 * only the interface token under the call's code. Stub.onTransact checks the token, runs dark or
 * light on the subclass and writes the result as int 1 or 0, which the proxy turns back into a
 * boolean.
 */
package com.dralero.frame.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILcdControllService extends IInterface {
    boolean light() throws RemoteException;
    boolean dark() throws RemoteException;
    
    public static abstract class Stub extends Binder implements ILcdControllService{

        /**
         * Attached in the constructor, written by each proxy call and verified by enforceInterface
         * on arrival.
         */
        private static final String DESCRIPTOR = "com.dralero.frame.aidl.ILcdControllService";
        
        /**
         * dark is 1 and light is 2 even though light is declared first; only these numbers link
         * the proxy to the handler.
         */
        static final int TRANSACTION_dark = 1;
        static final int TRANSACTION_light = 2;
        
        public Stub(){
            this.attachInterface(this, DESCRIPTOR);
        }
        
        /**
         * Null gives null; a same-process object registered under the descriptor is returned as
         * is; any other binder is wrapped in a proxy.
         */
        public static ILcdControllService asInterface(IBinder obj){
            if (obj == null) {
                return null;
            }

            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ILcdControllService) {
                return (ILcdControllService) iin;
            }

            return new LcdControllServiceProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case reads nothing beyond the token, calls the subclass and writes the no-exception
         * header then the boolean as 1 or 0.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                // Code 1 runs dark; a false result is written as 0.
                case TRANSACTION_dark: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean value = dark();
                    reply.writeNoException();
                    reply.writeInt((value ? 1 : 0));
                    return true;
                }
                // Code 2 runs light with the same reply layout.
                case TRANSACTION_light: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean value = light();
                    reply.writeNoException();
                    reply.writeInt((value ? 1 : 0));
                    return true;
                }
            }
            
            // Other codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }      
        
        /**
         * Used when the service lives in another process; each call blocks until the reply
         * arrives.
         */
        private static final class LcdControllServiceProxy implements ILcdControllService{

            private IBinder remote;
            
            LcdControllServiceProxy(IBinder obj) {
                remote = obj;
            }
            
            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            /**
             * A reply of 1 for code 1 returns true; 0 returns false.
             */
            @Override
            public final boolean dark() throws RemoteException {
                boolean returnValue;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_dark, data, reply, 0);
                    // Rethrows any exception the service reported instead of reading a result.
                    reply.readException();
                    returnValue = reply.readInt() != 0;
                } finally{
                    // Recycled in finally even if the call throws.
                    reply.recycle();
                    data.recycle();
                }
                return returnValue;
            }

            /**
             * Same steps as dark but sent under code 2.
             */
            @Override
            public final boolean light() throws RemoteException {
                boolean returnValue;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_light, data, reply, 0);
                    reply.readException();
                    returnValue = reply.readInt() != 0;
                } finally{
                    reply.recycle();
                    data.recycle();
                }
                return returnValue;
            }
            
        }
        
    }
}
