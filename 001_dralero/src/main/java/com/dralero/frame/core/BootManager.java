/*
 * Registers and unregisters boot entries with a remote boot service, each described by a
 * BootDescriptor for a service, an activity or a preferred launcher. The convenience methods build
 * a default descriptor and route into regist or unRegist, which make the remote call.
 * Unregistration is guarded: a caller may remove its own package's entries, or any entry when it
 * runs with a uid at or below 1000. Remote failures are printed and reported as false.
 */
package com.dralero.frame.core;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.dralero.frame.aidl.IBootService;
import com.dralero.frame.inf.IBootManager;
import com.dralero.frame.module.BootDescriptor;

final class BootManager extends AbstractDevice implements IBootManager {

	private IBootService bootService;
	private Context context;

	public BootManager(Context context, IBinder binder) {
		super(binder);
		this.bootService = IBootService.Stub.asInterface(binder);
		this.context = context;
	}

	@Override
	public final boolean regist(BootDescriptor descriptor) {
		try {
			checkBinderAlive();
			// A RemoteException is printed and turned into false; handleException is not called on
			// this path.
			return bootService.regist(descriptor);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public final boolean unRegist(BootDescriptor descriptor) {
		try {
			checkBinderAlive();
			// Root (uid 0) and the Android system uid (1000) pass the uid test and may remove any
			// package's entry; an app with uid 10050 can only remove descriptors naming its own
			// package.
			if (context.getPackageName().equals(descriptor.getPackageName())
					|| context.getApplicationInfo().uid <= 1000) {
				return bootService.unRegist(descriptor);
			}
			else {
				// IllegalAccessError is an Error, not a RemoteException, so it escapes the catch
				// below and reaches the caller.
				throw new IllegalAccessError(
						"Permission Denied. Cause by your package is "
								+ context.getPackageName() + " |  unregist package is "
								+ descriptor.getPackageName());
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public final boolean registService(String serviceName) {
		BootDescriptor descriptor = BootDescriptor.createDefaultServiceDescriptor(serviceName);
		// The service descriptor is stamped with this app's package, which also lets
		// unRegistService pass the own-package check in unRegist.
		descriptor.setPackageName(context.getPackageName());
		return regist(descriptor);
	}

	@Override
	public final boolean registActivity(String packageName, String launchActivity) {
		return regist(BootDescriptor
				.createDefaultActivityDescriptor(packageName, launchActivity));
	}

	@Override
	public final boolean registPreferLauncher(String packageName) {
		return regist(BootDescriptor
				.createDefaultPreferLauncherDescriptor(packageName));
	}

	@Override
	public final boolean unRegistService(String serviceName) {
		BootDescriptor descriptor = BootDescriptor.createDefaultServiceDescriptor(serviceName);
		descriptor.setPackageName(context.getPackageName());
		return unRegist(descriptor);
	}

	@Override
	public final boolean unRegistActivity(String packageName, String launchActivity) {
		// Activity and launcher descriptors take their package from the caller, so removing
		// another package's entry hits the permission check unless the uid is 1000 or lower.
		return unRegist(BootDescriptor.createDefaultActivityDescriptor(packageName,
				launchActivity));
	}

	@Override
	public final boolean unRegistPreferLauncher(String packageName) {
		return unRegist(BootDescriptor
				.createDefaultPreferLauncherDescriptor(packageName));
	}

	@Override
	public final void onBinderChanged(IBinder binder) {
		this.bootService = IBootService.Stub.asInterface(binder);
	}

	@Override
	public final void release() {
	}
}
