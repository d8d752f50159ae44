/*
 * Defines a Binder interface with three queries that return base station information as strings,
 * and the Stub and Proxy2 that carry them between processes. Stub.asInterface returns the local
 * object within one process and a Proxy2 otherwise. Each Proxy2 method sends only the interface
 * token and reads back a string or a list of strings. Stub.onTransact calls the subclass's method
 * and writes that value after an exception marker.
 */
package com.dralero.frame.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBaseStationService extends IInterface {
	/**
	 * 获得当前基站信息
	 * 
	 * @return
	 * @throws RemoteException
	 */
	java.lang.String getCurrentBaseStation() throws RemoteException;

	/**
	 * 获得附近基站
	 * 
	 * @return 基站信息列表
	 * @throws RemoteException
	 */
	java.util.List<java.lang.String> getNearbyBaseStations()
			throws RemoteException;

	/**
	 * 获得默认基站
	 * 
	 * @return
	 * @throws RemoteException
	 */
	java.lang.String getCurrentDefaultBaseStation() throws RemoteException;

	public static abstract class Stub extends Binder implements
			IBaseStationService {
		/**
		 * enforceInterface checks this token on every incoming call, so it must match the token
		 * Proxy2 writes.
		 */
		private static final java.lang.String DESCRIPTOR = "com.dralero.frame.aidl.IBaseStationService";
		/**
		 * The three codes are FIRST_CALL_TRANSACTION plus 0, 1 and 2; Proxy2 and onTransact must
		 * use the same numbers.
		 */
		static final int TRANSACTION_getCurrentBaseStation = 0
				+ IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_getNearbyBaseStations = 1
				+ IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_getCurrentDefaultBaseStation = 2
				+ IBinder.FIRST_CALL_TRANSACTION;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public IBinder asBinder() {
			return this;
		}

		/**
		 * A null binder gives null and a same-process Stub is returned directly; any other binder
		 * is wrapped in Proxy2.
		 */
		public static IBaseStationService asInterface(IBinder obj) {
			if (obj == null)
				return null;
			IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
			if (iInterface != null
					&& iInterface instanceof IBaseStationService) {
				return (IBaseStationService) iInterface;
			} else {
				return new Proxy2(obj);
			}
		}

		private static final class Proxy2 implements IBaseStationService {
			private IBinder remote;

			Proxy2(IBinder remote) {
				this.remote = remote;
			}

			public final IBinder asBinder() {
				return remote;
			}

			public final java.lang.String getCurrentBaseStation()
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				java.lang.String _result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// No arguments are written, so the token alone makes up the request; the
					// two-way transact then waits for the reply.
					remote.transact(Stub.TRANSACTION_getCurrentBaseStation,
							data, reply, 0);
					reply.readException();
					_result = reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}
				return _result;
			}

			public final java.util.List<java.lang.String> getNearbyBaseStations()
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				java.util.List<java.lang.String> _result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(Stub.TRANSACTION_getNearbyBaseStations,
							data, reply, 0);
					reply.readException();
					// createStringArrayList reads the list that writeStringList wrote in
					// onTransact; a null list written there comes back as null.
					_result = reply.createStringArrayList();
				} finally {
					reply.recycle();
					data.recycle();
				}
				return _result;
			}

			public final java.lang.String getCurrentDefaultBaseStation()
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				java.lang.String _result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(
							Stub.TRANSACTION_getCurrentDefaultBaseStation, data,
							reply, 0);
					reply.readException();
					_result = reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}
				return _result;
			}

		}

		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			// The two string cases share _result; the list case needs its own variable because the
			// type differs.
			java.lang.String _result;
			switch (code) {
			case TRANSACTION_getCurrentBaseStation: {
				data.enforceInterface(DESCRIPTOR);
				_result = this.getCurrentBaseStation();
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			case TRANSACTION_getNearbyBaseStations: {
				data.enforceInterface(DESCRIPTOR);
				java.util.List<java.lang.String> _result1;
				_result1 = this.getNearbyBaseStations();
				reply.writeNoException();
				reply.writeStringList(_result1);
				return true;
			}
			case TRANSACTION_getCurrentDefaultBaseStation: {
				data.enforceInterface(DESCRIPTOR);
				_result = this.getCurrentDefaultBaseStation();
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			// Answers a descriptor query with DESCRIPTOR; any other unknown code goes on to
			// Binder.onTransact below.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

	}
}
