/*
 * Wraps the M3 upgrade native. open and close are static calls, and the upgrade itself runs on the
 * instance with the caller's listener. close prints exceptions instead of throwing them.
 */
package com.dralero.mid.imp.socketimp;

import com.dralero.dev_manager.M3UpgradeNative;
import com.dralero.mid.inf.UpdateM3Inf;

class UpdateM3Imp extends AbstractDev implements UpdateM3Inf {

	private byte DEVICE_ID = (byte) 0x90;

	private byte OPEN_METHOD = 0x01;

	private byte CLOSE_METHOD = 0x02;

	private byte START_METHOD = 0x03;

	private M3UpgradeNative m3UpgradeNative;

	public UpdateM3Imp() throws Exception {
		super();
		m3UpgradeNative = new M3UpgradeNative();
	}

	public void open() throws Exception {
		M3UpgradeNative.openM3Upgrade();
	}

	public void close() {
		try {
			M3UpgradeNative.closeM3Upgrade();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null listener is allowed. Otherwise onStart fires before the native upgrade, and any
	 * exception it raises is printed and passed to onError rather than thrown.
	 */
	public void start(OnUpdateM3Listener l) {

		if (l != null) {
			l.onStart();
		}

		try {
			m3UpgradeNative.startM3Upgrade(l);
		} catch (Exception e) {
			e.printStackTrace();
			if (l != null) {
				l.onError(e);
			}
		}
	}

}
