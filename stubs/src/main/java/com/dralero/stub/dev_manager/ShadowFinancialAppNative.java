package com.dralero.stub.dev_manager;

import com.dralero.dev_manager.FinancialAppNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the financial application client behind FinancialAppNative
 * (libdm_financial_app_client.so): card search over the readers (2 contact card, 3 contactless
 * card, else the next swipe: 0 magnetic card, 1 chip card swiped, by its service code; 6 when
 * cancelled), the kernel's AID and CA key tables, and its version texts.
 */
@Implements(value = FinancialAppNative.class, isInAndroidSdk = false)
public class ShadowFinancialAppNative {

	private static final String CLASS = "com.dralero.dev_manager.FinancialAppNative";
	private static Object searching;

	@Implementation
	protected static int checkCard(final Object app, byte[] data) {
		int event = DeviceStandIn.card(DeviceStandIn.IC) != null ? 2
				: DeviceStandIn.card(DeviceStandIn.RF) != null ? 3 : -1;
		if (event >= 0) {
			DeviceStandIn.reply(CLASS, "checkCardSem", app, 0, 0, 0, 0, new byte[] {(byte) event});
			return 0;
		}
		searching = app;
		DeviceStandIn.when("swipe", new Runnable() {
			public void run() {
				String track2 = DeviceStandIn.swipes.poll()[1];
				int sep = track2 == null ? -1 : track2.indexOf('=');
				char service = sep < 0 || track2.length() < sep + 6 ? '0' : track2.charAt(sep + 5);
				int event = service == '2' || service == '6' ? 1 : 0;
				searching = null;
				DeviceStandIn.reply(CLASS, "checkCardSem", app, 0, 0, 0, 0, new byte[] {(byte) event});
			}
		});
		return 0;
	}

	@Implementation
	protected static int operationCancel() {
		DeviceStandIn.forget("swipe");
		if (searching != null) {
			DeviceStandIn.reply(CLASS, "checkCardSem", searching, 0, 0, 0, 0, new byte[] {6});
			searching = null;
		}
		return 0;
	}

	@Implementation
	protected static int updateAIDParam(byte[] data) {
		return EmvKernel.update(EmvKernel.aids, data, "9F06");
	}

	@Implementation
	protected static int updateCAPublicKeyParam(byte[] data) {
		return EmvKernel.update(EmvKernel.capks, data, "9F06", "9F22");
	}

	/** {key, 0}: the version text of part key (1 language, 2 EMV, 3 PBOC, 4 qPBOC), vvv.rrr.rrrr. */
	@Implementation
	protected static byte[] constructPrintData(byte[] data) {
		if (data[0] < 1 || data[0] > 4) {
			return new byte[] {1};
		}
		// A fixed version text per part, not the version of any real library.
		return Card.concat(new byte[] {0}, String.format("%03d.000.0001", data[0]).getBytes());
	}
}
