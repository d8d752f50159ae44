/*
 * Defines a Binder interface that installs, uninstalls, enables, disables and kills applications
 * by APK path or package name, plus the two sides that carry each call between processes. A caller
 * gets an implementation from Stub.asInterface. Within one process it returns the local Stub;
 * otherwise it wraps the binder in Proxy2, which packs the arguments into a Parcel and sends them
 * under a numbered transaction. On the service side Stub.onTransact reads the same fields in the
 * same order, calls the method a subclass supplies, and writes the boolean back as an int.
 */
package com.dralero.frame.aidl;

import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageInstallObserver;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method returns a boolean result that crosses the process boundary as an int, 1 for true
 * and 0 for false.
 */
public interface IApplicationService extends IInterface {
	/**
	 * 后台安装，传入Apk的路径，结束后通过回调通知
	 * 
	 * @param apkPath
	 * @param observer
	 * @return
	 * @throws RemoteException
	 */
	boolean installApkBackground(String apkPath,
			IPackageInstallObserver observer) throws RemoteException;

	/**
	 * 安装入口，此种方式为前台安装
	 * 
	 * @param apkPath
	 * @return
	 * @throws RemoteException
	 */
	boolean installApkForeground(String apkPath) throws RemoteException;

	/**
	 * 静默卸载
	 * 
	 * @param packageName
	 * @param observer
	 * @return
	 * @throws RemoteException
	 */
	boolean uninstallApkBackground(String packageName,
			IPackageDeleteObserver observer) throws RemoteException;

	/**
	 * 前台卸载
	 * 
	 * @param packageName
	 * @return
	 * @throws RemoteException
	 */
	boolean uninstallApkForeground(String packageName) throws RemoteException;

	/**
	 * 恢复应用
	 * 
	 * @param packageName
	 * @return
	 * @throws RemoteException
	 */
	boolean enableApp(String packageName) throws RemoteException;

	/**
	 * 冻结应用程序
	 * 
	 * @param packageName
	 * @return
	 * @throws RemoteException
	 */
	boolean disableApp(String packageName) throws RemoteException;

	/**
	 * 杀死后台进程
	 * 
	 * @param packageName
	 * @return
	 * @throws RemoteException
	 */
	boolean killBackgroundProcess(String packageName) throws RemoteException;

	/**
	 * 强制性关闭程序
	 * 
	 * @param packageName
	 * @return
	 * @throws RemoteException
	 */
	boolean forceKillProcess(String packageName) throws RemoteException;

	/**
	 * A subclass implements the eight methods. Stub registers itself under DESCRIPTOR, so the same
	 * object serves in-process callers directly and remote callers through onTransact.
	 */
	public static abstract class Stub extends Binder implements
			IApplicationService {
		/**
		 * Proxy2 writes this string as the interface token on every call, and enforceInterface
		 * checks it in onTransact, so a Parcel meant for another interface is refused. The string
		 * must be identical on both sides.
		 */
		private static final java.lang.String DESCRIPTOR = "com.dralero.frame.aidl.IApplicationService";
		/**
		 * Codes count up from FIRST_CALL_TRANSACTION, so installApkBackground is
		 * FIRST_CALL_TRANSACTION and forceKillProcess is FIRST_CALL_TRANSACTION + 7. Reordering or
		 * renumbering them breaks any caller built with different numbers.
		 */
		static final int TRANSACTION_installApkBackground = 0
				+ IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_installApkForeground = 1
				+ IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_uninstallApkBackground = 2
				+ IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_uninstallApkForeground = 3
				+ IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_enableApp = 4
				+ IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_disableApp = 5
				+ IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_killBackgroundProcess = 6
				+ IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_forceKillProcess = 7
				+ IBinder.FIRST_CALL_TRANSACTION;

		public Stub() {
			// attachInterface makes queryLocalInterface on this binder return this object, which
			// asInterface relies on to skip parceling within one process.
			this.attachInterface(this, DESCRIPTOR);
		}

		public IBinder asBinder() {
			return this;
		}

		/**
		 * Returns null for a null binder. It returns the local object when the binder implements
		 * this interface in the same process, and otherwise a new Proxy2 that forwards each call
		 * through transact.
		 */
		public static IApplicationService asInterface(IBinder obj) {
			if (obj == null)
				return null;
			IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
			if (iInterface != null
					&& iInterface instanceof IApplicationService) {
				return (IApplicationService) iInterface;
			} else {
				return new Proxy2(obj);
			}
		}

		/**
		 * Proxy2 holds only the remote binder and each method obtains a fresh pair of Parcels, so
		 * calls share no other state.
		 */
		private static final class Proxy2 implements IApplicationService {
			private IBinder remote;

			Proxy2(IBinder remote) {
				this.remote = remote;
			}

			public final IBinder asBinder() {
				return remote;
			}

			public final boolean installApkBackground(
					java.lang.String apkPath, IPackageInstallObserver observer)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean _result;
				try {
					// The token goes first because enforceInterface on the receiving side reads it
					// before any argument.
					data.writeInterfaceToken(DESCRIPTOR);

					data.writeString(apkPath);
					// A null observer is sent as a null binder, so the slot still exists and the
					// field order keeps matching onTransact.
					data.writeStrongBinder((observer != null ? observer
							.asBinder() : null));

					// Flag 0 makes the call two-way: transact waits until the remote onTransact
					// has filled reply.
					remote.transact(Stub.TRANSACTION_installApkBackground,
							data, reply, 0);

					// readException rethrows an exception the remote side recorded in reply; the
					// int result follows only when none was recorded.
					reply.readException();

					// The service writes 1 for true and 0 for false, so any non-zero int reads as
					// true.
					_result = reply.readInt() != 0;
				} finally {
					// Both Parcels return to the pool in finally, even when transact or
					// readException throws; a Parcel must not be used after recycle.
					reply.recycle();
					data.recycle();
				}

				return _result;
			}

			/**
			 * Same sequence as installApkBackground without the observer: token, path, transact,
			 * exception check, int result.
			 */
			public final boolean installApkForeground(java.lang.String apkPath)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean _result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(apkPath);
					remote.transact(Stub.TRANSACTION_installApkForeground,
							data, reply, 0);
					reply.readException();
					_result = reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}

				return _result;
			}

			/**
			 * Mirrors installApkBackground with a package name, writing the IPackageDeleteObserver
			 * binder after the name.
			 */
			public final boolean uninstallApkBackground(
					java.lang.String packageName,
					IPackageDeleteObserver observer) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean _result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);

					data.writeString(packageName);
					data.writeStrongBinder((observer != null ? observer
							.asBinder() : null));

					remote.transact(Stub.TRANSACTION_uninstallApkBackground,
							data, reply, 0);

					reply.readException();

					_result = reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}

				return _result;
			}

			public final boolean uninstallApkForeground(
					java.lang.String packageName) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean _result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(packageName);
					remote.transact(Stub.TRANSACTION_uninstallApkForeground,
							data, reply, 0);
					reply.readException();
					_result = reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}

				return _result;
			}

			/**
			 * enableApp, disableApp, killBackgroundProcess and forceKillProcess each send only the
			 * token and a package name, and differ only in transaction code.
			 */
			public final boolean enableApp(java.lang.String packageName)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean _result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(packageName);
					remote.transact(Stub.TRANSACTION_enableApp, data, reply, 0);
					reply.readException();
					_result = reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}

				return _result;
			}

			public final boolean disableApp(java.lang.String packageName)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean _result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(packageName);

					remote.transact(Stub.TRANSACTION_disableApp, data, reply, 0);

					reply.readException();

					_result = reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}

				return _result;
			}

			public final boolean killBackgroundProcess(
					java.lang.String packageName) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean _result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(packageName);
					remote.transact(Stub.TRANSACTION_killBackgroundProcess,
							data, reply, 0);
					reply.readException();
					_result = reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}

				return _result;
			}

			public final boolean forceKillProcess(java.lang.String packageName)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean _result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(packageName);
					remote.transact(Stub.TRANSACTION_forceKillProcess, data,
							reply, 0);
					reply.readException();
					_result = reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}

				return _result;
			}

		}

		/**
		 * Dispatches on the transaction code. Each case checks the token, reads the arguments in
		 * the order Proxy2 wrote them, calls the subclass's method, then writes an empty exception
		 * marker followed by the boolean as an int. Returning true tells Binder the code was
		 * handled.
		 */
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			boolean _result;
			switch (code) {
			case TRANSACTION_installApkBackground: {
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				IPackageInstallObserver _arg1;
				// The observer binder is turned back into an IPackageInstallObserver so the
				// implementation can call it across processes.
				_arg1 = IPackageInstallObserver.Stub.asInterface(data
						.readStrongBinder());
				_result = this.installApkBackground(_arg0, _arg1);
				// writeNoException must precede the result because Proxy2 calls readException
				// before readInt.
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_installApkForeground: {
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				_result = this.installApkForeground(_arg0);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_uninstallApkBackground: {
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				IPackageDeleteObserver _arg1;
				// Read after the package name, matching the order in which uninstallApkBackground
				// writes them.
				_arg1 = IPackageDeleteObserver.Stub.asInterface(data
						.readStrongBinder());
				_result = this.uninstallApkBackground(_arg0, _arg1);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_uninstallApkForeground: {
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				_result = this.uninstallApkForeground(_arg0);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_enableApp: {
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				_result = this.enableApp(_arg0);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_disableApp: {
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				_result = this.disableApp(_arg0);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_killBackgroundProcess: {
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				_result = this.killBackgroundProcess(_arg0);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_forceKillProcess: {
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				_result = this.forceKillProcess(_arg0);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			// Answers a descriptor query with DESCRIPTOR, so a caller can learn which interface
			// this binder implements.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			}
			// Codes not listed above fall through to Binder's own handling.
			return super.onTransact(code, data, reply, flags);
		}

	}
}
