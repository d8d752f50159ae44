package com.dralero.stub.dev_manager;

import com.dralero.dev_manager.FinancialAppNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the financial app client behind FinancialAppNative
 * (libdm_financial_app_client.so): card detection, AID and CA public key loading and the kernel
 * versions, answered by the EmvKernel.
 */
@Implements(value = FinancialAppNative.class, isInAndroidSdk = false)
public class ShadowFinancialAppNative {

	@Implementation
	protected static int checkCard(Object app, byte[] data) {
		return EmvKernel.checkCard(app, data);
	}

	@Implementation
	protected static int operationCancel() {
		return EmvKernel.cancel();
	}

	@Implementation
	protected static int updateAIDParam(byte[] data) {
		return EmvKernel.updateParam(false, data);
	}

	@Implementation
	protected static int updateCAPublicKeyParam(byte[] data) {
		return EmvKernel.updateParam(true, data);
	}

	@Implementation
	protected static byte[] constructPrintData(byte[] data) {
		return EmvKernel.version(data);
	}
}
