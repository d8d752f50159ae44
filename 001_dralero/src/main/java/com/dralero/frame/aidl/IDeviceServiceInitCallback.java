/*
 * Delivers a single no-argument onFinished notification across Binder. A holder of only an IBinder
 * wraps it with Stub.asInterface and calls onFinished. The proxy then sends just the interface
 * token under code 1 and waits for the reply. The receiving Stub checks the token, runs the
 * subclass's onFinished and answers with an empty success reply.
 */
package com.dralero.frame.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDeviceServiceInitCallback extends IInterface {
	public void onFinished() throws RemoteException;
	
	
	public static abstract class Stub extends Binder implements IDeviceServiceInitCallback {
		 private static final String DESCRIPTOR = "com.dralero.frame.aidl.IDeviceServiceInitCallback";
		    
		 static final int TRANSACTION_onFinished = 1;
		
		public Stub(){
			this.attachInterface(this, DESCRIPTOR);
		}
		
		public static IDeviceServiceInitCallback asInterface(IBinder obj){
			if (obj == null) {
	            return null;
	        }

	        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
	        if (iin != null && iin instanceof IDeviceServiceInitCallback) {
	            return (IDeviceServiceInitCallback) iin;
	        }

	        return new DeviceServiceInitCallbackProxy(obj);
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
            // The reply carries only the no-exception marker, which the proxy's readException
            // consumes; no value follows.
            case TRANSACTION_onFinished: {
            	data.enforceInterface(DESCRIPTOR);
            	this.onFinished();
            	reply.writeNoException();
                return true;
            }
            }
            return super.onTransact(code, data, reply, flags);
		}
		
		 private static final class DeviceServiceInitCallbackProxy implements IDeviceServiceInitCallback{

			 private IBinder remote;
			 
			 DeviceServiceInitCallbackProxy(IBinder obj) {
		        remote = obj;
		     }
			 
			@Override
			public final IBinder asBinder() {
				return this.remote;
			}

			@Override
			public final void onFinished() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// Even with no return value the call is synchronous (flags 0), so onFinished
					// on this side returns only after the remote handler has answered.
					remote.transact(Stub.TRANSACTION_onFinished, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			 
		 }
		
	}
}
