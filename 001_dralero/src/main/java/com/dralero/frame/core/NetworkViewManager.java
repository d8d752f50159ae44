/*
 * Controls an on-screen status overlay through a remote controller. It covers whether the network,
 * signal, clock, date, Ethernet and Wi-Fi views show, their colours, position, date and time
 * formats, whether Wi-Fi and mobile may coexist, and a watermark's alpha, texts and colour.
 * Setters forward one value to the proxy and end in handleException on failure. Getters return the
 * service's value or a fixed fallback of false, 0, 0f or null. The proxy is the only state and
 * onBinderChanged swaps it.
 */
package com.dralero.frame.core;

import android.os.IBinder;
import android.os.RemoteException;

import com.dralero.frame.aidl.INetWorkController;
import com.dralero.frame.inf.INetworkViewManager;

final class NetworkViewManager extends AbstractDevice implements
		INetworkViewManager {
	/**
	 * Single proxy behind every setter and getter; nothing is cached here, so each getter asks the
	 * service afresh.
	 */
	private INetWorkController netController;

	public NetworkViewManager(IBinder binder) {
		super(binder);
		this.netController = INetWorkController.Stub.asInterface(binder);
	}

	@Override
	public final void setNetworkViewEnable(boolean enable) {
		try {
			checkBinderAlive();
			// Setters return nothing, so a failed call reaches the caller only through whatever
			// handleException does.
			netController.setNetworkViewEnable(enable);
		} catch (RemoteException e) {
			handleException(e);
		}
	}

	@Override
	public final void setViewColor(int color) {
		try {
			checkBinderAlive();
			// The colour int is forwarded unchanged; its meaning is set by the service.
			netController.setViewColor(color);
		} catch (RemoteException e) {
			handleException(e);
		}
	}

	@Override
	public final void setDigitalClockColor(int color) {
		try {
			checkBinderAlive();
			netController.setDigitalClockColor(color);
		} catch (RemoteException e) {
			handleException(e);
		}
	}

	@Override
	public final void setSignalViewEnable(boolean enable) {
		try {
			checkBinderAlive();
			netController.setSignalViewEnable(enable);
		} catch (RemoteException e) {
			handleException(e);
		}

	}

	@Override
	public final void setClockViewEnable(boolean enable) {
		try {
			checkBinderAlive();
			netController.setClockViewEnable(enable);
		} catch (RemoteException e) {
			handleException(e);
		}
	}

	@Override
	public final void setDateEnable(boolean enable) {
		try {
			checkBinderAlive();
			netController.setDateEnable(enable);
		} catch (RemoteException e) {
			handleException(e);
		}
	}

	@Override
	public final void setEthViewEnable(boolean enable) {
		try {
			checkBinderAlive();
			netController.setEthViewEnable(enable);
		} catch (RemoteException e) {
			handleException(e);
		}
	}

	@Override
	public final void setWifiMobileCoexsit(boolean enable) {
		try {
			checkBinderAlive();
			// The method follows the service interface spelling Coexsit; the call only compiles
			// while both names match.
			netController.setWifiMobileCoexsit(enable);
		} catch (RemoteException e) {
			handleException(e);
		}
	}

	@Override
	public final void setWifiViewEnable(boolean enable) {
		try {
			checkBinderAlive();
			netController.setWifiViewEnable(enable);
		} catch (RemoteException e) {
			handleException(e);
		}
	}

	@Override
	public final void setLocation(int x, int y) {
		try {
			checkBinderAlive();
			// Both coordinates go in one call, so the service gets a single move; they are read
			// back separately through getLocationX and getLocationY.
			netController.setLocation(x, y);
		} catch (RemoteException e) {
			handleException(e);
		}
	}

	@Override
	public final void setDateFormat(String format) {
		try {
			checkBinderAlive();
			// The format string is passed as given, with no checks here.
			netController.setDateFormat(format);
		} catch (RemoteException e) {
			handleException(e);
		}
	}

	@Override
	public final void setTimeFormat(String format) {
		try {
			checkBinderAlive();
			netController.setTimeFormat(format);
		} catch (RemoteException e) {
			handleException(e);
		}
	}

	@Override
	public final void restore() {
		try {
			checkBinderAlive();
			// Resets overlay state on the service side; this object keeps no local copies that
			// would also need resetting.
			netController.restore();
		} catch (RemoteException e) {
			handleException(e);
		}
	}

	@Override
	public final void setWaterMarkAlpha(float alpha) {
		try {
			checkBinderAlive();
			// The alpha is not range-checked here before it is sent.
			netController.setWaterMarkAlpha(alpha);
		} catch (RemoteException e) {
			handleException(e);
		}
	}

	@Override
	public final void setWaterMarkLogoContent(String content) {
		try {
			checkBinderAlive();
			netController.setWaterMarkLogoContent(content);
		} catch (RemoteException e) {
			handleException(e);
		}
	}

	@Override
	public final void setWaterMarkDescriptionContent(String content) {
		try {
			checkBinderAlive();
			netController.setWaterMarkDescriptionContent(content);
		} catch (RemoteException e) {
			handleException(e);
		}
	}

	@Override
	public final void setWaterMarkColor(int color) {
		try {
			checkBinderAlive();
			netController.setWaterMarkColor(color);
		} catch (RemoteException e) {
			handleException(e);
		}
	}

	@Override
	public final boolean isWaterMarkOn() {
		try {
			checkBinderAlive();
			return netController.isWaterMarkOn();
		} catch (RemoteException e) {
			handleException(e);
		}
		// Fallback after a failed call; it cannot be told apart from a real off answer.
		return false;
	}

	@Override
	public final boolean isNetworkViewEnable() {
		try {
			checkBinderAlive();
			return netController.isNetworkViewEnable();
		} catch (RemoteException e) {
			handleException(e);
		}
		return false;
	}

	@Override
	public final int getViewColor() {
		try {
			checkBinderAlive();
			return netController.getViewColor();
		} catch (RemoteException e) {
			handleException(e);
		}
		// 0 doubles as the failure value, so a real colour value of 0 looks the same as a failed
		// call.
		return 0;
	}

	@Override
	public final int getDigitalClockColor() {
		try {
			checkBinderAlive();
			return netController.getDigitalClockColor();
		} catch (RemoteException e) {
			handleException(e);
		}
		return 0;
	}

	@Override
	public final boolean isSignalViewEnable() {
		try {
			checkBinderAlive();
			return netController.isSignalViewEnable();
		} catch (RemoteException e) {
			handleException(e);
		}
		return false;
	}

	@Override
	public final boolean isClockViewEnable() {
		try {
			checkBinderAlive();
			// The service method is spelled isClockViewEnbale, and the call must match that name.
			return netController.isClockViewEnbale();
		} catch (RemoteException e) {
			handleException(e);
		}
		return false;
	}

	@Override
	public final boolean isDateEnable() {
		try {
			checkBinderAlive();
			// Likewise, the service method is spelled isDateEnabel.
			return netController.isDateEnabel();
		} catch (RemoteException e) {
			handleException(e);
		}
		return false;
	}

	@Override
	public final boolean isEthViewEnable() {
		try {
			checkBinderAlive();
			return netController.isEthViewEnable();
		} catch (RemoteException e) {
			handleException(e);
		}
		return false;
	}

	@Override
	public final boolean canWifiMobileCoexsit() {
		try {
			checkBinderAlive();
			return netController.canWifiMobileCoexsit();
		} catch (RemoteException e) {
			handleException(e);
		}
		return false;
	}

	@Override
	public final boolean isWifiViewEnable() {
		try {
			checkBinderAlive();
			return netController.isWifiViewEnable();
		} catch (RemoteException e) {
			handleException(e);
		}
		return false;
	}

	@Override
	public final int getLocationX() {
		try {
			checkBinderAlive();
			return netController.getLocationX();
		} catch (RemoteException e) {
			handleException(e);
		}
		// 0 is both the failure value and a valid coordinate, so a failed read looks like position
		// 0.
		return 0;
	}

	@Override
	public final int getLocationY() {
		try {
			checkBinderAlive();
			return netController.getLocationY();
		} catch (RemoteException e) {
			handleException(e);
		}
		return 0;
	}

	@Override
	public final String getDateFormat() {
		try {
			checkBinderAlive();
			return netController.getDateFormat();
		} catch (RemoteException e) {
			handleException(e);
		}
		// Null means the call failed, unless the service itself returned null.
		return null;
	}

	@Override
	public final String getTimeFormat() {
		try {
			checkBinderAlive();
			return netController.getTimeFormat();
		} catch (RemoteException e) {
			handleException(e);
		}
		return null;
	}

	@Override
	public final float getWaterMarkAlpha() {
		try {
			checkBinderAlive();
			return netController.getWaterMarkAlpha();
		} catch (RemoteException e) {
			handleException(e);
		}
		// 0f is the fallback after a failed call.
		return 0f;
	}

	@Override
	public final String getWaterMarkLogoContent() {
		try {
			checkBinderAlive();
			return netController.getWaterMarkLogoContent();
		} catch (RemoteException e) {
			handleException(e);
		}
		return null;
	}

	@Override
	public final String getWaterMarDescriptionContent() {
		try {
			checkBinderAlive();
			// Both the public and the service method use the WaterMar spelling, so the two stay in
			// step.
			return netController.getWaterMarDescriptionContent();
		} catch (RemoteException e) {
			handleException(e);
		}
		return null;
	}

	@Override
	public final int getWaterMarkColor() {
		try {
			// This getter goes to the proxy without calling checkBinderAlive first; a
			// RemoteException still ends in handleException and a 0 result.
			return netController.getWaterMarkColor();
		} catch (RemoteException e) {
			handleException(e);
		}
		return 0;
	}

	@Override
	public final void onBinderChanged(IBinder binder) {
		netController = INetWorkController.Stub.asInterface(binder);
	}

	@Override
	public final void release() {
	}

}
