/*
 * Wraps a remote application service reached through a binder so callers can install, uninstall,
 * enable and disable apps, and stop processes. Each operation calls checkBinderAlive from the base
 * class, forwards its arguments to the service proxy and returns the service's answer. A
 * RemoteException is printed and passed to handleException, after which the method returns false.
 * The proxy is rebuilt whenever onBinderChanged supplies a new binder, so every call goes through
 * the latest one.
 */
package com.dralero.frame.core;

import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageInstallObserver;
import android.os.IBinder;
import android.os.RemoteException;

import com.dralero.frame.aidl.IApplicationService;
import com.dralero.frame.inf.IApplicationManager;
import com.dralero.frame.inf.pm.PackageInstallObserver;
import com.dralero.frame.inf.pm.PackageUnistallObserver;

final class ApplicationManager extends AbstractDevice implements IApplicationManager{
	/**
	 * Proxy for the current binder; onBinderChanged replaces it, so methods read it at call time
	 * instead of keeping their own copy.
	 */
	private IApplicationService applicationService;

	public ApplicationManager(IBinder binder) {
		super(binder);
		applicationService = IApplicationService.Stub.asInterface(binder);
	}

	@Override
	public final boolean installApkForeground(String path) {
		try {
			checkBinderAlive();
			return applicationService.installApkForeground(path);
		} catch (RemoteException e) {
			e.printStackTrace();
			handleException(e);
		}
		// Reached only when the remote call threw and handleException returned normally, so false
		// here means the request failed in transport, not that the service refused it.
		return false;
	}

	@Override
	public final boolean installApkBackground(String path,
			final PackageInstallObserver observer) {
		try {
			checkBinderAlive();
			// The caller's observer is wrapped in a binder stub so the service in the other
			// process can call back; the install result arrives later through packageInstalled,
			// while the returned boolean is the service's immediate answer.
			return applicationService.installApkBackground(path, new IPackageInstallObserver.Stub() {
				@Override
				public void packageInstalled(String packageName, int returnCode) throws RemoteException {
					// Runs on a binder thread of this process, not the main thread, so the
					// observer must do its own thread switching.
					observer.packageInstalled(packageName, returnCode);
				}
			});
		} catch (RemoteException e) {
			e.printStackTrace();
			handleException(e);
		}
		return false;
	}

	@Override
	public final boolean uninstallApkBackground(String packageName,
			final PackageUnistallObserver observer) {
		try {
			checkBinderAlive();
			// Same wrapping as the install path, adapting the platform delete observer to the
			// framework's own observer type.
			return applicationService.uninstallApkBackground(packageName, new IPackageDeleteObserver.Stub() {
				@Override
				public void packageDeleted(String packageName, int returnCode)
						throws RemoteException {
					observer.packageDeleted(packageName, returnCode);
				}
			});
		} catch (RemoteException e) {
			e.printStackTrace();
			handleException(e);
		}
		return false;
	}

	@Override
	public final boolean uninstallApkForeground(String packageName) {
		try {
			checkBinderAlive();
			return applicationService.uninstallApkForeground(packageName);
		} catch (RemoteException e) {
			e.printStackTrace();
			handleException(e);
		}
		return false;
	}

	@Override
	public final boolean enableApp(String pacakgeName) {
		try {
			checkBinderAlive();
			return applicationService.enableApp(pacakgeName);
		} catch (RemoteException e) {
			e.printStackTrace();
			handleException(e);
		}
		return false;
	}

	@Override
	public final boolean disableApp(String pacakgeName) {
		try {
			checkBinderAlive();
			return applicationService.disableApp(pacakgeName);
		} catch (RemoteException e) {
			e.printStackTrace();
			handleException(e);
		}
		return false;
	}

	@Override
	public final boolean killBackgroundProcess(String processName) {
		try {
			checkBinderAlive();
			return applicationService.killBackgroundProcess(processName);
		} catch (RemoteException e) {
			e.printStackTrace();
			handleException(e);
		}
		return false;
	}

	@Override
	public final boolean forceKillBackgroundProcess(String processName) {
		try {
			checkBinderAlive();
			// The public method says background, but the request goes to the service's
			// forceKillProcess.
			return applicationService.forceKillProcess(processName);
		} catch (RemoteException e) {
			e.printStackTrace();
			handleException(e);
		}
		return false;
	}

	@Override
	public final void onBinderChanged(IBinder binder) {
		applicationService = IApplicationService.Stub.asInterface(binder);
	}

	@Override
	public final void release() {
	}
	
}
