package com.dralero.stub.dev_manager;

import com.dralero.dev_manager.FinancialKernelNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the EMV/PBOC kernel behind FinancialKernelNative
 * (libdm_financial_kernel_client.so): each step runs on the kernel model (EmvKernel) and ends on
 * the event the step waits for.
 */
@Implements(value = FinancialKernelNative.class, isInAndroidSdk = false)
public class ShadowFinancialKernelNative {

	/** Start {type, mode}: an inquiry (type 5) asks for no amount and runs with amount 0. */
	@Implementation
	protected static int debitCreditStartProc(Object ref, final byte[] request) {
		EmvKernel.run("debitCreditStartProcSem", ref, new EmvKernel.Step() {
			public byte[] run(String waiter, Object ref) throws Exception {
				if (request[0] == 5) {
					EmvKernel.amount(new byte[7]);
				}
				return EmvKernel.start(waiter, ref, DeviceStandIn.IC, request, request[0] != 5);
			}
		});
		return 0;
	}

	@Implementation
	protected static int debitCreditKernelProc(Object ref, final byte[] request) {
		EmvKernel.run("debitCreditKernelProcSem", ref, new EmvKernel.Step() {
			public byte[] run(String waiter, Object ref) throws Exception {
				return EmvKernel.decide(waiter, ref, request, 131, 129);
			}
		});
		return 0;
	}

	@Implementation
	protected static int inputOnlineRespData(Object ref, final byte[] request) {
		EmvKernel.run("inputOnlineRespDataSem", ref, new EmvKernel.Step() {
			public byte[] run(String waiter, Object ref) {
				return EmvKernel.onlineResponse(request);
			}
		});
		return 0;
	}

	@Implementation
	protected static int debitCreditCompleteProc(Object ref, final byte[] request) {
		EmvKernel.run("debitCreditCompleteProcSem", ref, new EmvKernel.Step() {
			public byte[] run(String waiter, Object ref) throws Exception {
				return EmvKernel.complete(request, 129, 130);
			}
		});
		return 0;
	}

	@Implementation
	protected static int resetKernelOperation(Object ref, byte[] request) {
		EmvKernel.run("resetKernelOperationSem", ref, new EmvKernel.Step() {
			public byte[] run(String waiter, Object ref) {
				synchronized (EmvKernel.class) {
					EmvKernel.data.clear();
				}
				return new byte[] {0};
			}
		});
		return 0;
	}

	@Implementation
	protected static int readKernelData(Object ref, final byte[] request) {
		EmvKernel.run("readKernelDataSem", ref, new EmvKernel.Step() {
			public byte[] run(String waiter, Object ref) {
				return EmvKernel.read(request);
			}
		});
		return 0;
	}

	@Implementation
	protected static int readCardOffLineBalance(Object ref, byte[] request) {
		EmvKernel.run("readCardOffLineBalanceSem", ref, new EmvKernel.Step() {
			public byte[] run(String waiter, Object ref) throws Exception {
				return EmvKernel.select(waiter, ref) ? EmvKernel.balance() : new byte[] {(byte) 133};
			}
		});
		return 0;
	}

	@Implementation
	protected static int readCardOffLineDoubleBalance(Object ref, byte[] request) {
		EmvKernel.run("readCardOffLineDoubleBalanceSem", ref, new EmvKernel.Step() {
			public byte[] run(String waiter, Object ref) throws Exception {
				return EmvKernel.select(waiter, ref) ? EmvKernel.doubleBalance() : new byte[] {(byte) 133};
			}
		});
		return 0;
	}

	@Implementation
	protected static int readCardTransactionLog(Object ref, byte[] request) {
		EmvKernel.run("readCardTransactionLogSem", ref, new EmvKernel.Step() {
			public byte[] run(String waiter, Object ref) throws Exception {
				return EmvKernel.select(waiter, ref) ? EmvKernel.log() : new byte[] {(byte) 133};
			}
		});
		return 0;
	}

	/** Contactless preprocessing {type, [02]}: the amount, then 144. */
	@Implementation
	protected static int preprocessRF(Object ref, byte[] request) {
		EmvKernel.run("preprocessRFSem", ref, new EmvKernel.Step() {
			public byte[] run(String waiter, Object ref) throws Exception {
				EmvKernel.amount(EmvKernel.ask(waiter, ref, new byte[] {0}));
				return new byte[] {(byte) 144};
			}
		});
		return 0;
	}

	@Implementation
	protected static int RFStartProc(Object ref, byte[] request) {
		EmvKernel.run("RFStartProcSem", ref, new EmvKernel.Step() {
			public byte[] run(String waiter, Object ref) throws Exception {
				return EmvKernel.start(waiter, ref, DeviceStandIn.RF, new byte[0], false);
			}
		});
		return 0;
	}

	/** qPBOC: 147 online (ARQC) above the floor limit, 145 approved offline up to it. */
	@Implementation
	protected static int RFKernelProc(Object ref, final byte[] request) {
		EmvKernel.run("RFKernelProcSem", ref, new EmvKernel.Step() {
			public byte[] run(String waiter, Object ref) throws Exception {
				return EmvKernel.decide(waiter, ref, request, 147, 145);
			}
		});
		return 0;
	}

	@Implementation
	protected static int RFCompleteProc(Object ref, final byte[] request) {
		EmvKernel.run("RFCompleteProcSem", ref, new EmvKernel.Step() {
			public byte[] run(String waiter, Object ref) throws Exception {
				return EmvKernel.complete(request, 129, 130);
			}
		});
		return 0;
	}
}
