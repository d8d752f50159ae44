/*
 * Forwards system-level requests to a remote ISystemService over a binder: setting the clock,
 * flushing the file system, two reboot paths and switching the input method. Each call first runs
 * the inherited checkBinderAlive, then invokes the service. A RemoteException goes to
 * handleException, and the method then returns false, so false means either the service refused or
 * the call failed.
 */
package com.dralero.frame.core;

import android.os.IBinder;
import android.os.RemoteException;

import com.dralero.frame.aidl.ISystemService;
import com.dralero.frame.inf.ISystemUtil;

import java.util.Calendar;

final class SystemUtilProxy extends AbstractDevice implements ISystemUtil {

	/**
	 * Replaced by onBinderChanged, so calls made after a rebind reach the new service.
	 */
	private ISystemService systemService;

	public SystemUtilProxy(IBinder binder) {
		super(binder);
		// Stub.asInterface turns the raw binder into a typed ISystemService, whether it is local
		// or remote.
		systemService = ISystemService.Stub.asInterface(binder);
	}

	@Override
	public final boolean setSystemTime(long millis) {
		try {
			checkBinderAlive();
			return systemService.setSystemTime(millis);
		} catch (RemoteException e) {
			handleException(e);
		}
		return false;
	}

	@Override
	public final boolean setSystemTime(Calendar calendar) {
		try {
			checkBinderAlive();
			// A null calendar throws NullPointerException here, which escapes because the catch
			// takes only RemoteException.
			return systemService.setSystemTime(calendar.getTimeInMillis());
		} catch (RemoteException e) {
			handleException(e);
		}
		return false;
	}

	@Override
	public final boolean fileSystemflush() {
		try {
			checkBinderAlive();
			return systemService.fileSystemflush();
		} catch (RemoteException e) {
			handleException(e);
		}
		return false;
	}

	@Override
	public final boolean reboot() {
		try {
			checkBinderAlive();
			return systemService.reboot();
		} catch (RemoteException e) {
			handleException(e);
		}
		return false;
	}

	@Override
	public final boolean powerMgreboot() {
		try {
			checkBinderAlive();
			return systemService.powerMgreboot();
		} catch (RemoteException e) {
			handleException(e);
		}
		return false;
	}

	@Override
	public final void onBinderChanged(IBinder binder) {
		systemService = ISystemService.Stub.asInterface(binder);
	}

	@Override
	public final void release() {
	}

	@Override
	public final boolean switchInputMethod(String inputMethodId) {
		try {
			checkBinderAlive();
			return systemService.switchInputMethod(inputMethodId);
		} catch (RemoteException e) {
			handleException(e);
		}
		return false;
	}
}
