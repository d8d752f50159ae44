/*
 * Turns a display on or off through a remote LCD service; light and dark each check the binder,
 * send the request and pass any RemoteException to handleException, returning nothing.
 */
package com.dralero.frame.core;

import android.os.IBinder;
import android.os.RemoteException;

import com.dralero.frame.aidl.ILcdControllService;
import com.dralero.frame.inf.ILcdController;

final class LcdController extends AbstractDevice implements ILcdController {
	private ILcdControllService lcdService;

	public LcdController(IBinder binder) {
		super(binder);
		// Shares proxy setup with rebinding through onBinderChanged.
		onBinderChanged(binder);
	}

	@Override
	public final void light() {
		try {
			checkBinderAlive();
			lcdService.light();
		} catch (RemoteException e) {
			handleException(e);
		}
	}

	@Override
	public final void dark() {
		try {
			checkBinderAlive();
			lcdService.dark();
		} catch (RemoteException e) {
			handleException(e);
		}
	}

	@Override
	public final void onBinderChanged(IBinder binder) {
		lcdService = ILcdControllService.Stub.asInterface(binder);
	}

	@Override
	public final void release() {
	}
}
