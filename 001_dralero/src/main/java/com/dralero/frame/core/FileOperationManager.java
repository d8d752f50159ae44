/*
 * Performs file and USB storage operations through a remote file service: copy, move, list,
 * mkdirs, chmod, delete, mount and unmount. Each method checks the binder, forwards to the service
 * proxy, and on RemoteException hands the error to handleException and returns false, or null for
 * listFiles. The stored context is not used by these methods.
 */
package com.dralero.frame.core;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.dralero.frame.aidl.IFileOprationService;
import com.dralero.frame.inf.IFileOperationManager;

final class FileOperationManager extends AbstractDevice implements
		IFileOperationManager {
	private IFileOprationService fileOperationService;
	private Context context;

	public FileOperationManager(Context context, IBinder binder) {
		super(binder);
		// onBinderChanged runs before the context is assigned; it only sets the proxy, so the
		// order makes no difference.
		onBinderChanged(binder);
		this.context = context;
	}

	@Override
	public final boolean copy(String src, String dest) {
		try {
			checkBinderAlive();
			return fileOperationService.copy(src, dest);
		} catch (RemoteException e) {
			handleException(e);
		}
		return false;
	}

	@Override
	public final String[] listFiles(String path) {
		try {
			checkBinderAlive();
			// The service call is named getFileList; null comes back either from a failed call or
			// from the service itself.
			return fileOperationService.getFileList(path);
		} catch (RemoteException e) {
			handleException(e);
		}
		return null;
	}

	@Override
	public final boolean move(String src, String dest) {
		try {
			checkBinderAlive();
			return fileOperationService.move(src, dest);
		} catch (RemoteException e) {
			handleException(e);
		}
		return false;
	}

	@Override
	public final boolean mkdirs(String path) {
		try {
			checkBinderAlive();
			return fileOperationService.mkdirs(path);
		} catch (RemoteException e) {
			handleException(e);
		}
		return false;
	}

	@Override
	public final boolean chmod(String path, String perm) {
		try {
			checkBinderAlive();
			// The service takes the permission string first and the path second, the reverse of
			// this method's parameters; swapping them here would send the path as the mode.
			return fileOperationService.chmod(perm, path);
		} catch (RemoteException e) {
			handleException(e);
		}
		return false;
	}

	@Override
	public final boolean delete(String path) {
		try {
			checkBinderAlive();
			return fileOperationService.delete(path);
		} catch (RemoteException e) {
			handleException(e);
		}
		return false;
	}

	@Override
	public final boolean mountUsbDevice() {
		try {
			checkBinderAlive();
			// Takes no device argument; which USB device is mounted is left to the service.
			return fileOperationService.mountUsbDevice();
		} catch (RemoteException e) {
			handleException(e);
		}
		return false;
	}

	@Override
	public final boolean umountUsbDevice() {
		try {
			checkBinderAlive();
			return fileOperationService.umountUsbDevice();
		} catch (RemoteException e) {
			handleException(e);
		}
		return false;
	}

	@Override
	public final void onBinderChanged(IBinder binder) {
		fileOperationService = IFileOprationService.Stub.asInterface(binder);
	}

	@Override
	public final void release() {
	}
}
