package com.dralero.stub.dev_manager;

import com.dralero.dev_manager.ImportKernelRequestNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the client that hands the application's answers to the EMV kernel
 * (ImportKernelRequestNative, libdm_import_kernel_request_client.so): each answer lets the kernel
 * model (EmvKernel) go on to its next event.
 */
@Implements(value = ImportKernelRequestNative.class, isInAndroidSdk = false)
public class ShadowImportKernelRequestNative {

	/** {01, amount 6 B BCD}. */
	@Implementation
	protected static int enterUserMoneySum(byte[] inData) {
		return answer(inData);
	}

	@Implementation
	protected static int enterUserPINData(byte[] inData) {
		return answer(inData);
	}

	@Implementation
	protected static int authCardHolderIdentityResult(byte[] inData) {
		return answer(inData);
	}

	@Implementation
	protected static int selectMultiAIDResult(byte[] inData) {
		return answer(inData);
	}

	@Implementation
	protected static int hintExecutionResult(byte[] inData) {
		return answer(inData);
	}

	@Implementation
	protected static int configureAppData(byte[] inData) {
		return answer(inData);
	}

	private static int answer(byte[] inData) {
		EmvKernel.answers.offer(inData == null ? new byte[0] : inData);
		return 0;
	}
}
