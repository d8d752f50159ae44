package com.dralero.stub.dev_manager;

import com.dralero.dev_manager.FinancialKernelNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the financial kernel client behind FinancialKernelNative
 * (libdm_financial_kernel_client.so): each step runs in the EmvKernel and ends on its final
 * event, which is 133 (contact) or 149 (contactless) when the card fails.
 */
@Implements(value = FinancialKernelNative.class, isInAndroidSdk = false)
public class ShadowFinancialKernelNative {

	private static final String CLASS = "com.dralero.dev_manager.FinancialKernelNative";

	@Implementation
	protected static int debitCreditStartProc(Object ref, byte[] request) {
		return EmvKernel.step("debitCreditStartProcSem", ref, request, 133);
	}

	@Implementation
	protected static int debitCreditKernelProc(Object ref, byte[] request) {
		return EmvKernel.step("debitCreditKernelProcSem", ref, request, 133);
	}

	@Implementation
	protected static int inputOnlineRespData(Object ref, byte[] request) {
		return EmvKernel.step("inputOnlineRespDataSem", ref, request, 133);
	}

	@Implementation
	protected static int debitCreditCompleteProc(Object ref, byte[] request) {
		return EmvKernel.step("debitCreditCompleteProcSem", ref, request, 133);
	}

	@Implementation
	protected static int preprocessRF(Object ref, byte[] request) {
		return EmvKernel.step("preprocessRFSem", ref, request, 149);
	}

	@Implementation
	protected static int RFStartProc(Object ref, byte[] request) {
		return EmvKernel.step("RFStartProcSem", ref, request, 149);
	}

	@Implementation
	protected static int RFKernelProc(Object ref, byte[] request) {
		return EmvKernel.step("RFKernelProcSem", ref, request, 149);
	}

	@Implementation
	protected static int RFCompleteProc(Object ref, byte[] request) {
		return EmvKernel.step("RFCompleteProcSem", ref, request, 149);
	}

	@Implementation
	protected static int readCardOffLineBalance(Object ref, byte[] request) {
		return EmvKernel.step("readCardOffLineBalanceSem", ref, request, 133);
	}

	@Implementation
	protected static int readCardOffLineDoubleBalance(Object ref, byte[] request) {
		return EmvKernel.step("readCardOffLineDoubleBalanceSem", ref, request, 133);
	}

	@Implementation
	protected static int readCardTransactionLog(Object ref, byte[] request) {
		return EmvKernel.step("readCardTransactionLogSem", ref, request, 133);
	}

	/** One reply: 0x80 and the TLV of the asked tags that the kernel holds. */
	@Implementation
	protected static int readKernelData(Object ref, byte[] request) {
		DeviceStandIn.reply(CLASS, "readKernelDataSem", ref, 0, 0, 0, 0, EmvKernel.read(request));
		return 0;
	}

	/** Ends the transaction in progress: its data is dropped, the card powered down. */
	@Implementation
	protected static int resetKernelOperation(Object ref, byte[] request) {
		EmvKernel.end(request[0] == 1 ? DeviceStandIn.RF : DeviceStandIn.IC);
		DeviceStandIn.reply(CLASS, "resetKernelOperationSem", ref, 0, 0, 0, 0, new byte[] {(byte) 0x80});
		return 0;
	}
}
