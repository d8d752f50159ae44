/*
 * Defines a Binder interface for registering and removing a BootDescriptor, with a Stub and Proxy2
 * that carry the call between processes. Proxy2 writes the interface token, then the descriptor
 * behind a presence marker. Stub.onTransact reads them back in that order, rebuilds the descriptor
 * through its CREATOR, calls the subclass's regist or unRegist, and returns the boolean as an int.
 */
package com.dralero.frame.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.dralero.frame.module.BootDescriptor;

public interface IBootService extends IInterface {

    /**
	 * 注册执行内容
	 * @param descriptor
	 * @return  true表示注册成功，false表示注册失败
	 * @throws RemoteException
	 */
	boolean regist(BootDescriptor descriptor) throws RemoteException;

	/**
	 * 删除执行内容
	 * @param descriptor
	 * @return  true表示删除成功，false表示删除失败
	 * @throws RemoteException
	 */
	boolean unRegist(BootDescriptor descriptor) throws RemoteException;
	
	public static abstract class Stub extends Binder implements IBootService {
		private static final java.lang.String DESCRIPTOR = "com.dralero.frame.aidl.IBootService";
		/**
		 * regist is FIRST_CALL_TRANSACTION and unRegist the next code; both sides must keep these
		 * numbers.
		 */
		static final int TRANSACTION_regist = 0 + IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_unRegist = 1 + IBinder.FIRST_CALL_TRANSACTION;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public IBinder asBinder() {
			return this;
		}

		public static IBootService asInterface(IBinder obj) {
			if (obj == null)
				return null;
			IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
			if (iInterface != null && iInterface instanceof IBootService) {
				return (IBootService) iInterface;
			} else {
				return new Proxy2(obj);
			}
		}

		private static final class Proxy2 implements IBootService {
			private IBinder remote;

			Proxy2(IBinder remote) {
				this.remote = remote;
			}

			public final IBinder asBinder() {
				return remote;
			}

			public final boolean regist(BootDescriptor descriptor)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean _result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// A leading 1 means the descriptor's fields follow and 0 means null, so the
					// receiver can tell the two cases apart before reading further.
					if (descriptor != null) {
						data.writeInt(1);
						// The receiving side reads these fields back through
						// BootDescriptor.CREATOR, so writeToParcel and the CREATOR must agree on
						// field order.
						descriptor.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					remote.transact(Stub.TRANSACTION_regist, data, reply, 0);
					reply.readException();
					_result = reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}
				return _result;
			}
			
			public final boolean unRegist(BootDescriptor descriptor) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean _result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					if (descriptor != null) {
						data.writeInt(1);
						descriptor.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					remote.transact(Stub.TRANSACTION_unRegist, data, reply, 0);
					reply.readException();
					_result = reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}
				return _result;
			}
		}

		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			case TRANSACTION_regist: {
				data.enforceInterface(DESCRIPTOR);
				BootDescriptor _arg0;
				// Reads the presence marker that Proxy2 wrote; on 0, null is passed on to regist.
				if (data.readInt() != 0) {
					_arg0 = BootDescriptor.CREATOR.createFromParcel(data);
				} else {
					_arg0 = null;
				}
				// The result goes out after writeNoException because Proxy2 reads the exception
				// marker before the int.
				boolean _result1 = this.regist(_arg0);
				reply.writeNoException();
				reply.writeInt(_result1 ? 1 : 0);
				return true;
			}
			case TRANSACTION_unRegist: {
				data.enforceInterface(DESCRIPTOR);
				BootDescriptor _arg0;
				if (data.readInt() != 0) {
					_arg0 = BootDescriptor.CREATOR.createFromParcel(data);
				} else {
					_arg0 = null;
				}
				boolean _result1 = this.unRegist(_arg0);
				reply.writeNoException();
				reply.writeInt(_result1 ? 1 : 0);
				return true;
			}
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			}
			// Codes other than the two calls and INTERFACE_TRANSACTION are left to Binder's
			// default handling.
			return super.onTransact(code, data, reply, flags);
		}

	}

}
