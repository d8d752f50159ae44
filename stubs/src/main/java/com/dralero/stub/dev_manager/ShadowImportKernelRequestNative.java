package com.dralero.stub.dev_manager;

import com.dralero.dev_manager.ImportKernelRequestNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the kernel request client behind ImportKernelRequestNative
 * (libdm_import_kernel_request_client.so): hands the amount, the PIN and the application data to
 * the EmvKernel step that asked for them (-1 when none did).
 */
@Implements(value = ImportKernelRequestNative.class, isInAndroidSdk = false)
public class ShadowImportKernelRequestNative {

	@Implementation
	protected static int enterUserMoneySum(byte[] inData) {
		return EmvKernel.answer("amount", inData);
	}

	@Implementation
	protected static int enterUserPINData(byte[] inData) {
		return EmvKernel.answer("pin", inData);
	}

	@Implementation
	protected static int configureAppData(byte[] inData) {
		return EmvKernel.answer("config", inData);
	}
}
