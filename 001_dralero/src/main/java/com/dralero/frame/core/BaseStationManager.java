/*
 * Reads base station information from a remote service: the current station, the nearby stations
 * and the current default one. Each getter checks the binder, asks the service proxy and, on
 * RemoteException, calls handleException and returns null, so callers should treat null as
 * unknown. The stored context is not read by the shown methods.
 */
package com.dralero.frame.core;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.dralero.frame.aidl.IBaseStationService;
import com.dralero.frame.inf.IBaseStationManager;

import java.util.List;

final class BaseStationManager extends AbstractDevice implements
		IBaseStationManager {
	private IBaseStationService baseStationService;
	private Context context;

	public BaseStationManager(Context context, IBinder binder) {
		super(binder);
		this.context = context;
		// Builds the proxy through onBinderChanged so construction and rebinding share one path.
		onBinderChanged(binder);
	}

	@Override
	public final String getCurrentBaseStation() {
		try {
			checkBinderAlive();
			return baseStationService.getCurrentBaseStation();
		} catch (RemoteException e) {
			handleException(e);
		}
		return null;
	}

	@Override
	public final List<String> getNearbyBaseStations() {
		try {
			checkBinderAlive();
			return baseStationService.getNearbyBaseStations();
		} catch (RemoteException e) {
			handleException(e);
		}
		return null;
	}

	@Override
	public final String getCurrentDefaultBaseStation() {
		try {
			checkBinderAlive();
			return baseStationService.getCurrentDefaultBaseStation();
		} catch (RemoteException e) {
			handleException(e);
		}
		return null;
	}

	@Override
	public final void onBinderChanged(IBinder binder) {
		baseStationService = IBaseStationService.Stub.asInterface(binder);
	}

	@Override
	public final void release() {
	}

}
