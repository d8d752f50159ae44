/*
 * Configures mobile data through a remote service: adds and deletes APN entries, picks the default
 * APN, sets VPDN credentials and toggles airplane mode. Each method checks the binder and forwards
 * to the proxy; on RemoteException it calls handleException and returns -1 for the integer methods
 * or false for the boolean ones.
 */
package com.dralero.frame.core;

import android.os.IBinder;
import android.os.RemoteException;

import com.dralero.frame.aidl.IMobileNetworkService;
import com.dralero.frame.inf.IMobileNetworkManager;

final class MobileNetworkManager extends AbstractDevice implements
		IMobileNetworkManager {
	private IMobileNetworkService mobileNetworkService;

	public MobileNetworkManager(IBinder binder) {
		super(binder);
		this.mobileNetworkService = IMobileNetworkService.Stub
				.asInterface(binder);
	}

	@Override
	public final int insertAPN(String apn, String netcode, String mcc) {
		try {
			checkBinderAlive();
			// The int is the service's result passed through unchanged; -1 is what this method
			// returns when the call fails.
			return mobileNetworkService.insertAPN(apn, netcode, mcc);
		} catch (RemoteException e) {
			handleException(e);
			return -1;
		}
	}

	@Override
	public final int deleteApn(int id) {
		try {
			checkBinderAlive();
			return mobileNetworkService.deleteApn(id);
		} catch (RemoteException e) {
			handleException(e);
			return -1;
		}
	}

	@Override
	public final boolean setDefaultAPN(int id) {
		try {
			checkBinderAlive();
			return mobileNetworkService.setDefaultAPN(id);
		} catch (RemoteException e) {
			handleException(e);
		}
		return false;
	}

	@Override
	public final boolean setVPDN(String vpdnUser, String vpdnPwd) {
		try {
			checkBinderAlive();
			// The credentials go straight across the binder as plain strings and are not stored in
			// this object.
			return mobileNetworkService.setVPDN(vpdnUser, vpdnPwd);
		} catch (RemoteException e) {
			handleException(e);
		}
		return false;
	}

	@Override
	public final boolean setAirplaneMode(boolean enable) {
		try {
			checkBinderAlive();
			// The service names this call airplaneModeEnableDisable; the flag is forwarded
			// unchanged.
			return mobileNetworkService.airplaneModeEnableDisable(enable);
		} catch (RemoteException e) {
			handleException(e);
		}
		return false;
	}

	@Override
	public final void onBinderChanged(IBinder binder) {
		this.mobileNetworkService = IMobileNetworkService.Stub
				.asInterface(binder);
	}

	@Override
	public final void release() {
	}

}
