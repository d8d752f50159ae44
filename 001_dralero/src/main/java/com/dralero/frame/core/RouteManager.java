/*
 * Manages network routes through a remote route service, plus a system setting that turns
 * multi-network coexistence on or off. Route methods take a RouteInfo, or build one from a device
 * type or an IP address, mark it as default or not and send it to the service. The coexistence
 * flag lives in Settings.System under network_multi_coexist and is read directly in this process;
 * turning it off also asks the service to reset.
 */
package com.dralero.frame.core;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;

import com.dralero.frame.aidl.IRouteService;
import com.dralero.frame.inf.IRouteManager;
import com.dralero.frame.module.RouteInfo;

final class RouteManager extends AbstractDevice implements IRouteManager {
	private IRouteService routeService;
	private Context context;

	public RouteManager(Context context, IBinder binder) {
		super(binder);
		this.context = context;
		onBinderChanged(binder);
	}

	@Override
	public final void setDefault(RouteInfo info) {
		try {
			checkBinderAlive();
			// The caller's RouteInfo is changed in place: it is marked default before it is sent,
			// and addRoute or delRoute on the same object would clear the mark again.
			info.setDefault(true);
			routeService.setDefault(info);
		} catch (Exception e) {
			handleException(e);
		}
	}

	@Override
	public final void setDefault(int type) {
		RouteInfo info = new RouteInfo();
		info.setDevice(type);
		setDefault(info);
	}

	@Override
	public final void addRoute(RouteInfo info) {
		try {
			checkBinderAlive();
			info.setDefault(false);
			routeService.addRoute(info);
		} catch (Exception e) {
			handleException(e);
		}
	}

	@Override
	public final String getGateWay(RouteInfo info) {
		try {
			checkBinderAlive();
			// Only the device type is sent; this method catches just RemoteException, so a null
			// info throws to the caller.
			return routeService.getGateWay(info.getDevice());
		} catch (RemoteException e) {
			handleException(e);
		}
		return null;
	}

	@Override
	public final String getGateWay(int type) {
		RouteInfo info = new RouteInfo();
		info.setDevice(type);
		return getGateWay(info);
	}

	@Override
	public final void delRoute(RouteInfo info) {
		try {
			checkBinderAlive();
			info.setDefault(false);
			routeService.delRoute(info);
		} catch (Exception e) {
			handleException(e);
		}
	}

	@Override
	public final void delRoute(String ip) {
		RouteInfo info = new RouteInfo();
		// Only the IP is set; every other field keeps the value a new RouteInfo starts with.
		info.setIp(ip);
		delRoute(info);
	}

	@Override
	public final boolean isMultiNetworkEnable() {
		// A missing setting reads as 0, so only the exact value 1 counts as enabled.
		if (Settings.System.getInt(context.getContentResolver(),
				"network_multi_coexist", 0) == 1) {
			return true;
		}
		return false;
	}

	@Override
	public final void toggleMultiNetwork(boolean enable) {
		// No change means no write and no reset; enable=true while the setting is already 1
		// returns here.
		if (isMultiNetworkEnable() == enable) {
			return;
		}
		// The setting is written before the remote call, so it stays changed even if the reset
		// below fails. Example: enable=false with the setting at 1 writes 0 and then calls reset,
		// while enable=true writes 1 and makes no remote call.
		Settings.System.putInt(context.getContentResolver(),
				"network_multi_coexist", enable ? 1 : 0);
		try {
			checkBinderAlive();
			if (!enable) {
				routeService.reset();
			}
		} catch (RemoteException e) {
			handleException(e);
		}
	}

	@Override
	public final void release() {
	}

	@Override
	public final void onBinderChanged(IBinder binder) {
		this.routeService = IRouteService.Stub.asInterface(binder);
	}
}
