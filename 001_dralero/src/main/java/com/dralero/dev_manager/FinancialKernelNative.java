/*
 * Bridges Java callers to a native card-transaction kernel loaded from a JNI library, turning each
 * asynchronous native operation into a blocking call. Each public method records the caller's
 * report, raises its status flag, sets the shared funcType and then calls its native counterpart
 * with a weak reference to this object. Native code answers through postEventFromNative, which
 * uses funcType to pick a do* handler. That handler reads the first response byte as an event ID,
 * hands the remaining bytes to the report, and releases the operation's semaphore on the event IDs
 * that end the wait. All of this state is static and callbacks are routed only by funcType, so the
 * code relies on one operation being in flight at a time. EventHandler holds a similar dispatch
 * for Messages on the main looper.
 */
package com.dralero.dev_manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.dralero.mid.exception.DraleroApiException.PBOCException;
import com.dralero.mid.inf.ICCardFinancialKernelCmdInf.ICCardKernelMsgReport;

import java.lang.ref.WeakReference;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Every field below is static, so all instances share the same reports, flags, stored responses
 * and semaphores, and a callback for any instance writes into the same slots.
 */
public class FinancialKernelNative extends Utils {
    private static final int MSG0                               = 0;
    private static final int MSG1                               = 1;

    /**
     * The values funcType takes; the callback dispatch picks a handler by the value the most
     * recent public call set, not by anything carried in the callback itself.
     */
    private static final int DEBIT_CREDIT_START_PROC_METHOD     = 1;
    private static final int DEBIT_CREDIT_KERNEL_PROC_METHOD    = 2;
    private static final int INPUT_ON_LINE_RESP_DATA_METHOD     = 3;
    private static final int DEBIT_CREDIT_COMPLETE_PROC_METHOD  = 4;
    private static final int RESET_KERNEL_OPERATION_METHOD      = 5;
    private static final int READ_CARD_OFF_LINE_BALANCE_METHOD  = 6;
    private static final int READ_CARD_TRANSACTION_LOG_METHOD   = 7;
    private static final int PREPROCESS_RF_METHOD               = 8;
    private static final int RF_START_PROC_METHOD               = 9;
    private static final int RF_KERNEL_PROC_METHOD              = 10;
    private static final int RF_COMPLETE_PROC_METHOD            = 11;
    private static final int READ_KERNEL_DATA_METHOD            = 12;
    private static final int READ_CARD_LOAD_LOG_METHOD          = 13;
    private static final int READ_CARD_OFF_LINE_DOUBLE_BALANCE_METHOD    = 14;

    /**
     * Seconds used for each wait slice when a caller passes 0 as its timeout.
     */
    private static final int OPERATE_TIME_OUT = 60;
    private static final String TAG = "FinancialKernelNative";

    /**
     * Caller-supplied reports, replaced on each call of the matching public method and read later
     * by the do* handlers, sometimes on a new thread after the public method has already returned.
     */
    private static ICCardKernelMsgReport startProcReport;
    private static ICCardKernelMsgReport kernelProcReport;
    private static ICCardKernelMsgReport respDataReport;
    private static ICCardKernelMsgReport completeProcReport;
    private static ICCardKernelMsgReport ppRFProcReport;
    private static ICCardKernelMsgReport rFStartProcReport;
    private static ICCardKernelMsgReport rFKernelProcReport;
    private static ICCardKernelMsgReport rFcompleteProcReport;
    private static ICCardKernelMsgReport readCardTransLogReport;
    private static ICCardKernelMsgReport readOfflineBalanceReport;
    private static ICCardKernelMsgReport readOfflineDoubleBalanceReport;
    private static ICCardKernelMsgReport readCardLoadLogReport;

	/**
	 * Each flag is set true when its operation starts and cleared only by a nonzero callback
	 * status; the waiting code throws PBOCException when it finds the flag false.
	 */
	private static boolean rFcompleteProcIndicate;
	private static boolean rFKernelProcIndicate;
	private static boolean rFStartProcIndicate;
	private static boolean ppRFIndicate;
	private static boolean kernelOperationIndicate;
	private static boolean offLineBalanceIndicate;
	private static boolean offLineDoubleBalanceIndicate;
	private static boolean cardLogIndicate;
	private static boolean completeProcIndicate;
	private static boolean respDataIndicate;
	private static boolean kernelProcIndicate;
	private static boolean startProcIndicate;
	private static boolean readKernelDataIndicate;
	private static boolean readCardLoadLogIndicate;

    /**
     * Last payload delivered for each operation, event byte included; the read methods return
     * these fields, so a later callback can overwrite a value before the caller reads it.
     */
    private static byte[] debitCreditStartProcResponse;
    private static byte[] debitCreditKernelProcResponse;
    private static byte[] inputOnlineRespDataResponse;
    private static byte[] debitCreditCompleteProcResponse;
    private static byte[] resetKernelOperationResponse;
    private static byte[] readCardOffLineBalanceResponse;
    private static byte[] readCardOffLineDoubleBalanceResponse;
    private static byte[] readCardTransactionLogResponse;
    private static byte[] preprocessRFResponse;
    private static byte[] RFStartProcResponse;
    private static byte[] RFKernelProcResponse;
    private static byte[] RFCompleteProcResponse;
    private static byte[] readKernelDataResponse;
    private static byte[] readCardLoadLogResponse;

    /**
     * All start with no permits; a handler or the dispatch releases one per ending event and the
     * public method acquires it. resetKernelOperation and readKernelData drain leftover permits
     * before they start.
     */
    private static Semaphore debitCreditStartProcSem = new Semaphore(0);
    private static Semaphore debitCreditKernelProcSem = new Semaphore(0);
    private static Semaphore inputOnlineRespDataSem = new Semaphore(0);
    private static Semaphore debitCreditCompleteProcSem = new Semaphore(0);
    private static Semaphore resetKernelOperationSem = new Semaphore(0);
    private static Semaphore readCardOffLineBalanceSem = new Semaphore(0);
    private static Semaphore readCardOffLineDoubleBalanceSem = new Semaphore(0);
    private static Semaphore readCardTransactionLogSem = new Semaphore(0);
    private static Semaphore preprocessRFSem = new Semaphore(0);
    private static Semaphore RFStartProcSem = new Semaphore(0);
    private static Semaphore RFKernelProcSem = new Semaphore(0);
    private static Semaphore RFCompleteProcSem = new Semaphore(0);
    private static Semaphore readKernelDataSem = new Semaphore(0);
    private static Semaphore readCardLoadLogSem = new Semaphore(0);

    /**
     * Shared selector for the callback dispatch; its initial 0 matches no case, so a callback that
     * arrives before any operation has started is logged and dropped.
     */
    private static int funcType = 0;

    static {
        loadJniLib("libdm_financial_kernel_client.so");
    }

    /**
     * WeakReference to this instance, passed as the ref argument of every native call and handed
     * back to postEventFromNative, which gives up once the referent has been collected.
     */
    private Object mThis;
    private EventHandler mEventHandler;

    public FinancialKernelNative() {
        Looper looper;
        // The handler is bound to the main looper when there is one; otherwise mEventHandler stays
        // null, and postEventFromNative then drops every callback for this instance.
        if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(looper);
        } else {
            mEventHandler = null;
        }

        mThis = new WeakReference<FinancialKernelNative>(this);
    }

    /**
     * Runs on the main looper and mirrors postEventFromNative, with msg.obj carrying the response
     * bytes and msg.arg2 the status; msg.arg1 is read only for the log line when funcType has no
     * case.
     */
    private class EventHandler extends Handler {
        public EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
        	Log.w("handleMessage", "msg: " + msg.what + " , arg1: " + msg.arg1 + " ,arg2: " + msg.arg2);
            byte[] response;
            int status;

            response = (byte[])msg.obj;
            status = msg.arg2;
            
            // Selection is by the shared funcType, not by msg.what, so a message is handled as
            // whichever operation last started.
            switch(funcType) {
            case DEBIT_CREDIT_START_PROC_METHOD:
            	doDebitCreditStartProc(response, status);
                debitCreditStartProcResponse = response;
                break;
            case DEBIT_CREDIT_KERNEL_PROC_METHOD:
            	doDebitCreditKernelProc(response, status);
                debitCreditKernelProcResponse = response;
                break;
            case INPUT_ON_LINE_RESP_DATA_METHOD:
            	doInputOnlineRespData(response, status);
                inputOnlineRespDataResponse = response;
                break;
            case DEBIT_CREDIT_COMPLETE_PROC_METHOD:
            	doDebitCreditCompleteProc(response, status);
                debitCreditCompleteProcResponse = response;
                break;
            case RESET_KERNEL_OPERATION_METHOD:
            	doResetKernelOperation(response, status);
                resetKernelOperationResponse = response;
                // The dispatch releases a permit itself only for reset and read kernel data,
                // because their handlers never touch a semaphore. The response is stored first, so
                // the woken caller returns it.
                resetKernelOperationSem.release();
                break;
            case READ_CARD_OFF_LINE_BALANCE_METHOD:
            	doReadCardOffLineBalance(response, status, readOfflineBalanceReport);
                readCardOffLineBalanceResponse = response;
                break;
            case READ_CARD_TRANSACTION_LOG_METHOD:
            	readCardTransactionLogResponse = response;
                doReadCardTransactionLog(response, status, readCardTransLogReport);
                break;
            case PREPROCESS_RF_METHOD:
            	doPreprocessRF(response, status);
                preprocessRFResponse = response;
                break;
            case RF_START_PROC_METHOD:
            	doRFStartProc(response, status);
                RFStartProcResponse = response;
                break;
            case RF_KERNEL_PROC_METHOD:
            	doRFKernelProc(response, status);
                RFKernelProcResponse = response;
                break;
            case RF_COMPLETE_PROC_METHOD:
            	doRFCompleteProc(response, status);
                RFCompleteProcResponse = response;
                break;
            case READ_KERNEL_DATA_METHOD:
            	doReadKernelData(response, status);
                readKernelDataResponse = response;
                readKernelDataSem.release();
                break;
            case READ_CARD_LOAD_LOG_METHOD:
            	doReadCardLoadLog(response, status, readCardLoadLogReport);
                readCardLoadLogResponse = response;
                break;
            default:
            	int msgID = msg.arg1;
                Log.e("postEventFromNative", "Unknown eventID: " + msgID);
                return;
            }
        }
    }

    /**
     * Native callback entry. Being static synchronized, it locks the class, not the instance, so
     * it can run while a public method holds the instance lock inside its semaphore wait;
     * callbacks are serialised with each other. It returns silently when the weak reference is
     * cleared or mEventHandler is null, and otherwise runs the handler directly on the calling
     * thread.
     */
    private static synchronized void postEventFromNative(Object mObject_ref, int mService, int mFunction, int msgID, int status, Object obj) {
        FinancialKernelNative client = (FinancialKernelNative)((WeakReference)mObject_ref).get();
        if (client == null)
            return;

        if (client.mEventHandler != null) { 
        	byte[] response;

            response = (byte[])obj;
            
            // Only the length is logged; a null response is logged as length 0.
            Log.w(TAG, "postEventFromNative, Response length: " +
                    (response == null ? 0 : response.length));

            // Dispatch is by funcType; mService and mFunction are not read, and msgID appears only
            // in the log for an unmatched funcType.
            switch(funcType) {
            case DEBIT_CREDIT_START_PROC_METHOD:
            	doDebitCreditStartProc(response, status);
                debitCreditStartProcResponse = response;
                break;
            case DEBIT_CREDIT_KERNEL_PROC_METHOD:
            	doDebitCreditKernelProc(response, status);
                debitCreditKernelProcResponse = response;
                break;
            case INPUT_ON_LINE_RESP_DATA_METHOD:
            	doInputOnlineRespData(response, status);
                inputOnlineRespDataResponse = response;
                break;
            case DEBIT_CREDIT_COMPLETE_PROC_METHOD:
            	doDebitCreditCompleteProc(response, status);
                debitCreditCompleteProcResponse = response;
                break;
            case RESET_KERNEL_OPERATION_METHOD:
            	doResetKernelOperation(response, status);
                resetKernelOperationResponse = response;
                // On a failure status doResetKernelOperation clears the flag before this release,
                // so the waiter wakes at once and throws instead of waiting out its slice.
                resetKernelOperationSem.release();
                break;
            case READ_CARD_OFF_LINE_BALANCE_METHOD:
                // Stored before the handler runs, so event 133, which nulls this field inside
                // doReadCardOffLineBalance, leaves null for the woken caller.
                readCardOffLineBalanceResponse = response;
            	doReadCardOffLineBalance(response, status, readOfflineBalanceReport);
                break;
            case READ_CARD_TRANSACTION_LOG_METHOD:
            	// Stored before the handler releases the waiter, so readCardTransactionLog finds
            	// this payload when it wakes.
            	readCardTransactionLogResponse = response;
                doReadCardTransactionLog(response, status, readCardTransLogReport);
                break;
            case PREPROCESS_RF_METHOD:
            	doPreprocessRF(response, status);
                preprocessRFResponse = response;
                break;
            case RF_START_PROC_METHOD:
            	doRFStartProc(response, status);
                RFStartProcResponse = response;
                break;
            case RF_KERNEL_PROC_METHOD:
            	doRFKernelProc(response, status);
                RFKernelProcResponse = response;
                break;
            case RF_COMPLETE_PROC_METHOD:
            	doRFCompleteProc(response, status);
                RFCompleteProcResponse = response;
                break;
            case READ_KERNEL_DATA_METHOD:
            	doReadKernelData(response, status);
                readKernelDataResponse = response;
                // Same order as reset: the payload is stored before the release, and a failure
                // status has already cleared the flag.
                readKernelDataSem.release();
                break;
            case READ_CARD_LOAD_LOG_METHOD:
                // Stored before the handler can release the waiter, so readCardLoadLog returns
                // this payload for both 128 and 133.
                readCardLoadLogResponse = response;
            	doReadCardLoadLog(response, status, readCardLoadLogReport);
                break;
            case READ_CARD_OFF_LINE_DOUBLE_BALANCE_METHOD:
                // Same order as the single balance read: event 133 nulls the field inside the
                // handler after this store, so the caller gets null.
                readCardOffLineDoubleBalanceResponse = response;
            	doReadCardOffLineDoubleBalance(response, status, readOfflineDoubleBalanceReport);
                break;
            default:
                Log.e("postEventFromNative", "Unknown eventID: " + msgID);
                return;
            }
        }
    }

    /**
     * Report, flag and funcType are set before the native call so that the dispatch finds them
     * whenever the callback comes. A nonzero native return throws without waiting. The wait then
     * repeats slices of seconds (60 when 0) with no overall limit. For example, with seconds 5 and
     * no ending event it retries every 5 s.
     */
    public synchronized void debitCreditStartProc(byte[] request, int seconds, ICCardKernelMsgReport report) throws Exception {
    	int timeToWait;
    	int ret;
    	boolean result;
    	
    	Log.w(TAG, "debitCreditStartProc");
    	
    	startProcReport = report;
    	startProcIndicate = true;
        funcType = DEBIT_CREDIT_START_PROC_METHOD;
        
    	ret = debitCreditStartProc(mThis, request);
    	
    	Log.w(TAG, "debitCreditStartProc, ret: " + ret);
    	if (ret != 0) {
    		throw new PBOCException();
    	}

    	timeToWait = seconds;
    	if (timeToWait == 0) {
    		timeToWait = OPERATE_TIME_OUT;
    	}

		// Checked after every slice, even one that acquired a permit, so a failure status seen
		// before the ending event still throws. A failure releases no permit, so it is noticed
		// only when the current slice times out.
		do {
    		result = debitCreditStartProcSem.tryAcquire(timeToWait, TimeUnit.SECONDS);
    		
    		if (startProcIndicate == false) {
        		throw new PBOCException();
    		}
    	}
    	while(!result);

    	return;
    }

    /**
     * A nonzero status only clears startProcIndicate and forwards nothing to the report. On status
     * 0 the response is expected to hold at least the event byte.
     */
    private static void doDebitCreditStartProc(byte[] response, int status) {
    	byte[] additionaldata;
    	int eventID;

    	if (status != 0) {
    		startProcIndicate = false;
    		return;
    	}
    	
    	// The mask turns the signed byte into 0..255. For example, response {(byte)0x80, 0x01,
    	// 0x02} gives eventID 128 and additionaldata {0x01, 0x02}, and a one-byte response gives
    	// empty additionaldata.
    	eventID = response[0] & 0xFF;
        additionaldata = new byte[response.length - 1];
        System.arraycopy(response, 1, additionaldata, 0, additionaldata.length);

        // Events 128 to 133 and 255 end this wait; any other event only reaches the report while
        // the caller keeps waiting. Unlike the kernel, complete and RF steps, 144 to 155 do not
        // end it.
        if ( (eventID >= 128 && eventID <= 133) || (eventID == 255)) {
            debitCreditStartProcSem.release();
        }
        
        // The report runs on a new thread, so it may be called after debitCreditStartProc has
        // returned and outside the callback lock. For ending events, deleteMsgChainAllDevClient(0)
        // runs on that thread before the report sees the event.
        new Thread() {
        	@Override
        	public void run() {
        		if ( (eventID >= 128 && eventID <= 133) || (eventID == 255)) {
        			deleteMsgChainAllDevClient(0);
        		}
        		startProcReport.handleMessage(eventID, additionaldata);
        	}
        }.start();
    }
    
    /**
     * Same protocol as debitCreditStartProc: start the request, then wait in slices until a final
     * event (128 to 133, 144 to 155 or 255) or a failure status.
     */
    public synchronized void debitCreditKernelProc(byte[] request, int seconds, ICCardKernelMsgReport report) throws Exception {
    	int timeToWait;
    	int ret;
    	boolean result;
    	
    	Log.w(TAG, "debitCreditKernelProc");
    	
    	// Setup order as in debitCreditStartProc, so the callback dispatch finds this report and
    	// flag.
    	kernelProcReport = report;
        kernelProcIndicate = true;
        funcType = DEBIT_CREDIT_KERNEL_PROC_METHOD;
        
    	ret = debitCreditKernelProc(mThis, request);
    	
    	Log.w(TAG, "debitCreditKernelProc, ret: " + ret);
    	if (ret != 0) {
    		throw new PBOCException();
    	}

    	timeToWait = seconds;
    	if (timeToWait == 0) {
    		timeToWait = OPERATE_TIME_OUT;
    	}
    	
    	// A successful acquire means an ending event has arrived; a timed-out slice with the flag
    	// still true starts another slice.
    	do {
    		result = debitCreditKernelProcSem.tryAcquire(timeToWait, TimeUnit.SECONDS);
    		
    		if (kernelProcIndicate == false) {
        		throw new PBOCException();
    		}
    	}
    	while(!result);

    	return;
    }

    /**
     * The response must hold at least one byte: the event ID followed by additional data. Final
     * events, which include 144 to 155 as on the RF steps, release the waiter before the report
     * thread starts.
     */
    private static void doDebitCreditKernelProc(byte[] response, int status) {
    	byte[] additionaldata;
    	int eventID;

    	if (status != 0) {
    		kernelProcIndicate = false;
    		return;
    	}
    	
    	eventID = response[0] & 0xFF;
        additionaldata = new byte[response.length - 1];
        System.arraycopy(response, 1, additionaldata, 0, additionaldata.length);
        
        if ( (eventID >= 128 && eventID <= 133) || (eventID >= 144 && eventID <= 155) || (eventID == 255)) {
            debitCreditKernelProcSem.release();
        }

        // Separate thread so the callback thread returns at once; the report may therefore run
        // after the caller has woken.
        new Thread() {
        	@Override
        	public void run() {
        		if ( (eventID >= 128 && eventID <= 133) || (eventID >= 144 && eventID <= 155) || (eventID == 255)) {
        			deleteMsgChainAllDevClient(0);
        		}
        		kernelProcReport.handleMessage(eventID, additionaldata);
        	}
        }.start();
    }
    
    /**
     * Same start-then-wait protocol; its wait ends only on events 128 to 133 or 255 from
     * doInputOnlineRespData, with no limit on the number of slices.
     */
    public synchronized void inputOnlineRespData(byte[] request, int seconds, ICCardKernelMsgReport report) throws Exception {
    	int timeToWait;
    	int ret;
    	boolean result;
    	
    	Log.w(TAG, "inputOnlineRespData");
    	
    	respDataReport = report;
        respDataIndicate = true;
        funcType = INPUT_ON_LINE_RESP_DATA_METHOD;
        
    	ret = inputOnlineRespData(mThis, request);
    	
    	Log.w(TAG, "inputOnlineRespData, ret: " + ret);
    	if (ret != 0) {
    		throw new PBOCException();
    	}

    	timeToWait = seconds;
    	if (timeToWait == 0) {
    		timeToWait = OPERATE_TIME_OUT;
    	}

    	do {
    		result = inputOnlineRespDataSem.tryAcquire(timeToWait, TimeUnit.SECONDS);
    		
    		if (respDataIndicate == false) {
        		throw new PBOCException();
    		}
    	}
    	while(!result);

    	return;
    }

    /**
     * Same parsing as doDebitCreditStartProc: a nonzero status only clears respDataIndicate, and
     * otherwise the first byte is the event ID and the remaining bytes go to respDataReport on a
     * new thread.
     */
    private static void doInputOnlineRespData(byte[] response, int status) {
    	byte[] additionaldata;
    	int eventID;

    	if (status != 0) {
    		respDataIndicate = false;
    		return;
    	}
    	
    	eventID = response[0] & 0xFF;
        additionaldata = new byte[response.length - 1];
        System.arraycopy(response, 1, additionaldata, 0, additionaldata.length);

        if ( (eventID >= 128 && eventID <= 133) || (eventID == 255)) {
            inputOnlineRespDataSem.release();
        }

        new Thread() {
        	@Override
        	public void run() {
        		if ( (eventID >= 128 && eventID <= 133) || (eventID == 255)) {
        			deleteMsgChainAllDevClient(0);
        		}
        		respDataReport.handleMessage(eventID, additionaldata);
        	}
        }.start();
    }
    
    /**
     * Same protocol; doDebitCreditCompleteProc ends the wait on 128 to 133, 144 to 155 or 255.
     */
    public synchronized void debitCreditCompleteProc(byte[] request,  int seconds, ICCardKernelMsgReport report) throws Exception {
    	int timeToWait;
    	int ret;
    	boolean result;
    	
    	Log.w(TAG, "debitCreditCompleteProc");
    	
    	completeProcReport = report;
        completeProcIndicate = true;
        funcType = DEBIT_CREDIT_COMPLETE_PROC_METHOD;
        
    	ret = debitCreditCompleteProc(mThis, request);
    	
    	Log.w(TAG, "debitCreditCompleteProc, ret: " + ret);
    	if (ret != 0) {
    		throw new PBOCException();
    	}

    	timeToWait = seconds;
    	if (timeToWait == 0) {
    		timeToWait = OPERATE_TIME_OUT;
    	}
    	
    	do {
    		result = debitCreditCompleteProcSem.tryAcquire(timeToWait, TimeUnit.SECONDS);
    		
    		if (completeProcIndicate == false) {
        		throw new PBOCException();
    		}
    	}
    	while(!result);

    	return;
    }

    /**
     * Same event rules as doDebitCreditKernelProc; a failure status only clears the flag.
     */
    private static void doDebitCreditCompleteProc(byte[] response, int status) {
    	byte[] additionaldata;
    	int eventID;

    	if (status != 0) {
    		completeProcIndicate = false;
    		return;
    	}
    	
    	eventID = response[0] & 0xFF;
        additionaldata = new byte[response.length - 1];
        System.arraycopy(response, 1, additionaldata, 0, additionaldata.length);
        
        if ( (eventID >= 128 && eventID <= 133) || (eventID >= 144 && eventID <= 155) || (eventID == 255)) {
            debitCreditCompleteProcSem.release();
        }

        // For ending events deleteMsgChainAllDevClient(0) runs before the report, as in the other
        // step handlers.
        new Thread() {
        	@Override
        	public void run() {
        		if ( (eventID >= 128 && eventID <= 133) || (eventID >= 144 && eventID <= 155) || (eventID == 255)) {
        			deleteMsgChainAllDevClient(0);
        		}
        		completeProcReport.handleMessage(eventID, additionaldata);
        	}
        }.start();
    }
    
    /**
     * Unlike the looping methods, this waits a single slice and returns null on timeout. For
     * example, with seconds 0 it returns null after 60 s without a callback. It takes no report:
     * the payload comes back as the return value.
     */
    public synchronized byte[] resetKernelOperation(byte[] request, int seconds) throws Exception {
    	int timeToWait;
    	int ret;
    	boolean result;
    	
    	Log.w(TAG, "resetKernelOperation");
    	// Drops any permit left by an earlier callback, which would otherwise satisfy the acquire
    	// at once and return an older response.
    	resetKernelOperationSem.drainPermits();
    	
        kernelOperationIndicate = true;
        funcType = RESET_KERNEL_OPERATION_METHOD;
        
    	ret = resetKernelOperation(mThis, request);
    	
    	Log.w(TAG, "resetKernelOperation, ret: " + ret);    	
    	if (ret != 0) {
    		throw new PBOCException();
    	}

    	timeToWait = seconds;
    	if (timeToWait == 0) {
    		timeToWait = OPERATE_TIME_OUT;
    	}
    	
    	result = resetKernelOperationSem.tryAcquire(timeToWait, TimeUnit.SECONDS);
    	// The flag is checked before the timeout result, so a failure status throws even if a
    	// permit was acquired.
    	if (kernelOperationIndicate == false) {
    		throw new PBOCException();
    	}
    	
    	if (result == false) {
    		return null;
    	}

    	return resetKernelOperationResponse;
    }

    /**
     * Only records failure; storing the response and releasing the waiter happen in the dispatch.
     */
    private static void doResetKernelOperation(byte[] response, int status) {
    	if (status != 0) {
    		kernelOperationIndicate = false;
    		return;
    	}
    }
    
    /**
     * Returns the stored payload with its event byte. It is null when the ending event was 133,
     * and null or empty when the ending callback carried no bytes.
     */
    public synchronized byte[] readCardOffLineDoubleBalance(byte[] request, int seconds, ICCardKernelMsgReport report) throws Exception {
    	int timeToWait;
    	int ret;
    	boolean result;
    	
    	Log.w(TAG, "readCardOffLineDoubleBalance");
    	
    	offLineDoubleBalanceIndicate = true;
        readOfflineDoubleBalanceReport = report;
        funcType = READ_CARD_OFF_LINE_DOUBLE_BALANCE_METHOD;
        
    	ret = readCardOffLineDoubleBalance(mThis, request);
    	
    	Log.w(TAG, "readCardOffLineDoubleBalance, ret: " + ret);
    	
    	if (ret != 0) {
    		throw new PBOCException();
    	}

    	timeToWait = seconds;
    	if (timeToWait == 0) {
    		timeToWait = OPERATE_TIME_OUT;
    	}
    	
    	// Events other than 128 and 133 only reach the report, so the loop keeps waiting through
    	// them.
    	do {
    		result = readCardOffLineDoubleBalanceSem.tryAcquire(timeToWait, TimeUnit.SECONDS);
    		
    		if (offLineDoubleBalanceIndicate == false) {
    			throw new PBOCException();
    		}
    	}
    	while(!result);

    	return readCardOffLineDoubleBalanceResponse;
    }
    
    /**
     * Same protocol as readCardOffLineDoubleBalance; the result is null after event 133, and the
     * report has already been called on the callback thread for the ending event.
     */
    public synchronized byte[] readCardOffLineBalance(byte[] request, int seconds, ICCardKernelMsgReport report) throws Exception {
    	int timeToWait;
    	int ret;
    	boolean result;
    	
    	Log.w(TAG, "readCardOffLineBalance");
    	
    	offLineBalanceIndicate = true;
        readOfflineBalanceReport = report;
        funcType = READ_CARD_OFF_LINE_BALANCE_METHOD;
        
    	ret = readCardOffLineBalance(mThis, request);
    	
    	Log.w(TAG, "readCardOffLineBalance, ret: " + ret);
    	
    	if (ret != 0) {
    		throw new PBOCException();
    	}

    	timeToWait = seconds;
    	if (timeToWait == 0) {
    		timeToWait = OPERATE_TIME_OUT;
    	}
    	
    	do {
    		result = readCardOffLineBalanceSem.tryAcquire(timeToWait, TimeUnit.SECONDS);
    		
    		if (offLineBalanceIndicate == false) {
    			throw new PBOCException();
    		}
    	}
    	while(!result);

    	return readCardOffLineBalanceResponse;
    }

    /**
     * A null or empty response ends the wait without calling the report. Otherwise 128 releases
     * the waiter with the payload kept, 133 releases it with the stored payload set to null, and
     * any other event only reaches the report. The report is called on the callback thread, after
     * the release, so the caller may already be running.
     */
    private static void doReadCardOffLineBalance(byte[] response, int status, ICCardKernelMsgReport report) {
    	byte[] additionaldata;
    	int eventID;

    	if (status != 0) {
    		offLineBalanceIndicate = false;
    		return;
    	}
    	
    	if (response==null || response.length==0) {
            readCardOffLineBalanceSem.release();
            return;
    	}
        
    	eventID = response[0] & 0xFF;
    	switch (eventID) {
    		case 128:
                readCardOffLineBalanceSem.release();
                break;
    		case 133:
                // Cleared before the release so the woken caller reads null rather than the event
                // payload.
                readCardOffLineBalanceResponse = null;
            	readCardOffLineBalanceSem.release();
            	break;
    		default:
    			break;
    	}
    	
        additionaldata = new byte[response.length - 1];
        System.arraycopy(response, 1, additionaldata, 0, additionaldata.length);
        
        report.handleMessage(eventID, additionaldata);
    }
    
    /**
     * Same rules as doReadCardOffLineBalance, applied to the double-balance flag, semaphore and
     * stored response.
     */
    private static void doReadCardOffLineDoubleBalance(byte[] response, int status, ICCardKernelMsgReport report) {
    	byte[] additionaldata;
    	int eventID;

    	if (status != 0) {
    		offLineDoubleBalanceIndicate = false;
    		return;
    	}
    	
    	if (response==null || response.length==0) {
            readCardOffLineDoubleBalanceSem.release();
            return;
    	}
        
    	eventID = response[0] & 0xFF;
    	switch (eventID) {
    		case 128:
    			readCardOffLineDoubleBalanceSem.release();
    			break;
    		case 133:
    			readCardOffLineDoubleBalanceResponse = null;
    			readCardOffLineDoubleBalanceSem.release();
    			break;
    		default:
    			break;
    	}
    	
    	additionaldata = new byte[response.length - 1];
    	System.arraycopy(response, 1, additionaldata, 0, additionaldata.length);
    	
    	report.handleMessage(eventID, additionaldata);
    }
    
    /**
     * Returns the stored payload with its event byte; unlike the balance reads, event 133 leaves
     * it in place, so the caller receives that payload.
     */
    public synchronized byte[] readCardTransactionLog(byte[] request, int seconds, ICCardKernelMsgReport report) throws Exception {
    	int timeToWait;
    	int ret;
    	boolean result;
    	
    	Log.w(TAG, "readCardTransactionLog");
    	
    	readCardTransLogReport = report;
    	cardLogIndicate = true;
        funcType = READ_CARD_TRANSACTION_LOG_METHOD;
        
    	ret = readCardTransactionLog(mThis, request);
    	
    	Log.w(TAG, "readCardTransactionLog, ret: " + ret);
    	
    	if (ret != 0) {
    		throw new PBOCException();
    	}

    	timeToWait = seconds;
    	if (timeToWait == 0) {
    		timeToWait = OPERATE_TIME_OUT;
    	}
    	
    	do {
    		result = readCardTransactionLogSem.tryAcquire(timeToWait, TimeUnit.SECONDS);
    		
    		if (cardLogIndicate == false) {
        		throw new PBOCException();
    		}
    	}
    	while(!result);

    	return readCardTransactionLogResponse;
    }

    /**
     * Ends the wait on 128, on 133 or on a null or empty response, like the balance reads. The
     * report, however, runs on a new thread, and this handler makes no deleteMsgChainAllDevClient
     * call.
     */
    private static void doReadCardTransactionLog(byte[] response, int status, ICCardKernelMsgReport report) {
    	byte[] additionaldata;
    	int eventID;

    	if (status != 0) {
    		cardLogIndicate = false;
    		return;
    	}
    	
    	if (response==null || response.length==0) {
            readCardTransactionLogSem.release();
            return;
    	}
        
    	eventID = response[0] & 0xFF;
    	switch(eventID) {
    		case 128:
                readCardTransactionLogSem.release();
                break;
    		case 133:
            	readCardTransactionLogSem.release();
            	break;
    		default:
    			break;
    	}
        // Built after the release, so a woken caller can already be returning while the report
        // thread is still being started.
        additionaldata = new byte[response.length - 1];
        System.arraycopy(response, 1, additionaldata, 0, additionaldata.length);

        new Thread() {
            @Override
            public void run() {
                report.handleMessage(eventID, additionaldata);
            }
        }.start();
    }

    /**
     * Same protocol as the other steps; doPreprocessRF also treats 144 to 155 as ending events.
     */
    public synchronized void preprocessRF(byte[] request, int seconds, ICCardKernelMsgReport report) throws Exception {
    	int timeToWait;
    	int ret;
    	boolean result;
    	
    	Log.w(TAG, "preprocessRF");
    	
    	ppRFProcReport = report;
    	ppRFIndicate = true;
        funcType = PREPROCESS_RF_METHOD;
        
    	ret = preprocessRF(mThis, request);
    	
    	Log.w(TAG, "preprocessRF, ret: " + ret);
    	if (ret != 0) {
    		throw new PBOCException();
    	}

    	timeToWait = seconds;
    	if (timeToWait == 0) {
    		timeToWait = OPERATE_TIME_OUT;
    	}

		do {
    		result = preprocessRFSem.tryAcquire(timeToWait, TimeUnit.SECONDS);
    		
    		if (ppRFIndicate == false) {
    			throw new PBOCException();
    		}
    	}
    	while(!result);

    	return;
    }

    /**
     * A nonzero status only clears ppRFIndicate. Otherwise the event byte decides the release, and
     * ppRFProcReport gets the remaining bytes on a new thread.
     */
    private static void doPreprocessRF(byte[] response, int status) {
    	byte[] additionaldata;
    	int eventID;

    	if (status != 0) {
    		ppRFIndicate = false;
    		return;
    	}
    	
    	eventID = response[0] & 0xFF;
        additionaldata = new byte[response.length - 1];
        System.arraycopy(response, 1, additionaldata, 0, additionaldata.length);

        if ((eventID >= 128 && eventID <= 133) ||
                (eventID >= 144 && eventID <= 155) ||
                (eventID == 255)) {
            preprocessRFSem.release();
        }

        new Thread() {
        	@Override
        	public void run() {
		        if ((eventID >= 128 && eventID <= 133) ||
		                (eventID >= 144 && eventID <= 155) ||
		                (eventID == 255)) {
		        			deleteMsgChainAllDevClient(0);
		        }
		        ppRFProcReport.handleMessage(eventID, additionaldata);
        	}
        }.start();
    }
    
    /**
     * Same protocol; the wait ends on 128 to 133, 144 to 155 or 255 from doRFStartProc, and
     * repeats slices otherwise.
     */
    public synchronized void RFStartProc(byte[] request, int seconds, ICCardKernelMsgReport report) throws Exception {
    	int timeToWait;
    	int ret;
    	boolean result;
    	
    	Log.w(TAG, "RFStartProc");
    	
    	rFStartProcReport = report;
    	rFStartProcIndicate = true;
        funcType = RF_START_PROC_METHOD;
        
    	ret = RFStartProc(mThis, request);
    	
    	Log.w(TAG, "RFStartProc, ret: " + ret);
    	if (ret != 0) {
    		throw new PBOCException();
    	}

    	timeToWait = seconds;
    	if (timeToWait == 0) {
    		timeToWait = OPERATE_TIME_OUT;
    	}

    	do {
    		result = RFStartProcSem.tryAcquire(timeToWait, TimeUnit.SECONDS);
    		
    		if (rFStartProcIndicate == false) {
    			throw new PBOCException();
    		}
    	}
    	while(!result);

    	return;
    }

    /**
     * Same parsing and ending events as doPreprocessRF, using rFStartProcReport and
     * RFStartProcSem.
     */
    private static void doRFStartProc(byte[] response, int status) {
    	byte[] additionaldata;
    	int eventID;

    	if (status != 0) {
    		rFStartProcIndicate = false;
    		return;
    	}
    	
    	eventID = response[0] & 0xFF;
        additionaldata = new byte[response.length - 1];
        System.arraycopy(response, 1, additionaldata, 0, additionaldata.length);

        if ((eventID >= 128 && eventID <= 133) ||
                (eventID >= 144 && eventID <= 155) ||
                (eventID == 255)) {
            RFStartProcSem.release();
        }

        new Thread() {
        	@Override
        	public void run() {
                if ((eventID >= 128 && eventID <= 133) ||
                        (eventID >= 144 && eventID <= 155) ||
                        (eventID == 255)) {
                			deleteMsgChainAllDevClient(0);
                }
        		rFStartProcReport.handleMessage(eventID, additionaldata);
        	}
        }.start();
    }
    
    /**
     * Same protocol, with rFKernelProcIndicate checked after each slice.
     */
    public synchronized void RFKernelProc(byte[] request, int seconds, ICCardKernelMsgReport report) throws Exception {
    	int timeToWait;
    	int ret;
    	boolean result;
    	
    	Log.w(TAG, "RFKernelProc");
    	
    	rFKernelProcReport = report;
        rFKernelProcIndicate = true;
        funcType = RF_KERNEL_PROC_METHOD;
        
    	ret = RFKernelProc(mThis, request);
    	
    	Log.w(TAG, "RFKernelProc, ret: " + ret);
    	if (ret != 0) {
    		throw new PBOCException();
    	}

    	timeToWait = seconds;
    	if (timeToWait == 0) {
    		timeToWait = OPERATE_TIME_OUT;
    	}

    	do {
    		result = RFKernelProcSem.tryAcquire(timeToWait, TimeUnit.SECONDS);
    		
    		if (rFKernelProcIndicate == false) {
    			throw new PBOCException();
    		}
        }
    	while(!result);

    	return;
    }

    /**
     * Same ending events as the other RF handlers. For example, event 150 releases the waiter, and
     * event 140 is only forwarded.
     */
    private static void doRFKernelProc(byte[] response, int status) {
    	byte[] additionaldata;
    	int eventID;

    	if (status != 0) {
    		rFKernelProcIndicate = false;
    		return;
    	}
    	
    	eventID = response[0] & 0xFF;
        additionaldata = new byte[response.length - 1];
        System.arraycopy(response, 1, additionaldata, 0, additionaldata.length);
        
        if ((eventID >= 128 && eventID <= 133) ||
                (eventID >= 144 && eventID <= 155) ||
                (eventID == 255)) {
            RFKernelProcSem.release();
        }

        new Thread() {
        	@Override
        	public void run() {
        	    if ((eventID >= 128 && eventID <= 133) ||
                        (eventID >= 144 && eventID <= 155) ||
                        (eventID == 255)) {
                			deleteMsgChainAllDevClient(0);
                }

        		rFKernelProcReport.handleMessage(eventID, additionaldata);
        	}
        }.start();
    }
    
    /**
     * Same protocol, with the wait ending on an event doRFCompleteProc accepts.
     */
    public synchronized void RFCompleteProc(byte[] request, int seconds, ICCardKernelMsgReport report) throws Exception {
    	int timeToWait;
    	int ret;
    	boolean result;
    	
    	Log.w(TAG, "RFCompleteProc");
    	
    	rFcompleteProcReport = report;
        rFcompleteProcIndicate = true;
        funcType = RF_COMPLETE_PROC_METHOD;
        
    	ret = RFCompleteProc(mThis, request);
    	
    	Log.w(TAG, "RFCompleteProc, ret: " + ret);
    	if (ret != 0) {
    		throw new PBOCException();
    	}

    	timeToWait = seconds;
    	if (timeToWait == 0) {
    		timeToWait = OPERATE_TIME_OUT;
    	}
    	
    	do {
    		result = RFCompleteProcSem.tryAcquire(timeToWait, TimeUnit.SECONDS);
    		
    		if (rFcompleteProcIndicate == false) {
    			throw new PBOCException();
    		}
    	}
    	while(!result);

    	return;
    }

    /**
     * Same parsing and ending events as the other RF handlers, using rFcompleteProcReport and
     * RFCompleteProcSem.
     */
    private static void doRFCompleteProc(byte[] response, int status) {
    	byte[] additionaldata;
    	int eventID;

    	if (status != 0) {
    		rFcompleteProcIndicate = false;
    		return;
    	}
    	
    	eventID = response[0] & 0xFF;
        additionaldata = new byte[response.length - 1];
        System.arraycopy(response, 1, additionaldata, 0, additionaldata.length);
        
        if ((eventID >= 128 && eventID <= 133) ||
                (eventID >= 144 && eventID <= 155) ||
                (eventID == 255)) {
            RFCompleteProcSem.release();
        }
        
        new Thread() {
        	@Override
        	public void run() {
                if ((eventID >= 128 && eventID <= 133) ||
                        (eventID >= 144 && eventID <= 155) ||
                        (eventID == 255)) {
                			deleteMsgChainAllDevClient(0);
                }
        		rFcompleteProcReport.handleMessage(eventID, additionaldata);
        	}
        }.start();
    }
    
    /**
     * Mirrors resetKernelOperation: it drains stale permits, waits one slice, throws if the flag
     * was cleared and returns null on timeout.
     */
    public synchronized byte[] readKernelData(byte[] request, int seconds) throws Exception {
    	int timeToWait;
    	int ret;
    	boolean result;
    	
    	Log.w(TAG, "readKernelData");
    	readKernelDataSem.drainPermits();
    	
        readKernelDataIndicate = true;
        funcType = READ_KERNEL_DATA_METHOD;
        
    	ret = readKernelData(mThis, request);
    	
    	Log.w(TAG, "readKernelData, ret: " + ret);
    	
    	if (ret != 0) {
    		throw new PBOCException();
    	}

    	timeToWait = seconds;
    	if (timeToWait == 0) {
    		timeToWait = OPERATE_TIME_OUT;
    	}
    	
    	// The permit for this wait is released by the dispatch itself after it stores
    	// readKernelDataResponse.
    	result = readKernelDataSem.tryAcquire(timeToWait, TimeUnit.SECONDS);
    	if (readKernelDataIndicate == false) {
    		throw new PBOCException();
    	}
    	
    	if (result == false) {
    		return null;
    	}

    	return readKernelDataResponse;
    }
    
    /**
     * Only records failure; the dispatch stores the payload and releases the waiter for both
     * outcomes.
     */
    private static void doReadKernelData(byte[] response, int status) {
    	if (status != 0) {
    		readKernelDataIndicate = false;
    		return;
    	}
    }
    
	/**
	 * Same protocol; the stored payload returned is kept for both ending events 128 and 133.
	 */
	public synchronized byte[] readCardLoadLog(byte[] request, int seconds, ICCardKernelMsgReport report) throws Exception {
		int timeToWait;
		int ret;
		boolean result;

		Log.w(TAG, "readCardLoadLog");

		readCardLoadLogIndicate = true;
		readCardLoadLogReport = report;
		funcType = READ_CARD_LOAD_LOG_METHOD;

		ret = readCardLoadLog(mThis, request);

		Log.w(TAG, "readCardLoadLog, ret: " + ret);

		if (ret != 0) {
			throw new PBOCException();
		}

		timeToWait = seconds;
		if (timeToWait == 0) {
			timeToWait = OPERATE_TIME_OUT;
		}

		do {
			result = readCardLoadLogSem.tryAcquire(timeToWait, TimeUnit.SECONDS);

			if (readCardLoadLogIndicate == false) {
				throw new PBOCException();
			}
		} while (!result);

		return readCardLoadLogResponse;
	}

	/**
	 * Events 128 and 133 both release the waiter without changing the stored payload; a null or
	 * empty response releases it without calling the report. The report is called on the callback
	 * thread, not a new one.
	 */
	private static void doReadCardLoadLog(byte[] response, int status,
			ICCardKernelMsgReport report) {
		byte[] additionaldata;
		int eventID;

		if (status != 0) {
			readCardLoadLogIndicate = false;
			return;
		}

		if (response == null || response.length == 0) {
			readCardLoadLogSem.release();
			return;
		}

		eventID = response[0] & 0xFF;
		switch (eventID) {
		case 128:
		case 133:
			readCardLoadLogSem.release();
			break;
		default:
			break;
		}

		additionaldata = new byte[response.length - 1];
		System.arraycopy(response, 1, additionaldata, 0, additionaldata.length);

		report.handleMessage(eventID, additionaldata);
	}

    public static native int devOpen();
    public static native int devClose();
    public static native byte[] doCmdSync(int handler, byte[] request);
    public static native int doCmdAsync(Object ref, byte[] requset, int extra1, byte[] extra2,
            int extra3, int extra4, int extra5, int extra6);

    /**
     * Each takes mThis and the request bytes; the wrappers above treat any nonzero return as
     * failure and throw PBOCException before waiting.
     */
    private static native int debitCreditStartProc(Object ref, byte[] request);
    private static native int debitCreditKernelProc(Object ref, byte[] request);
    private static native int inputOnlineRespData(Object ref, byte[] request);
    private static native int debitCreditCompleteProc(Object ref, byte[] request);
    private static native int resetKernelOperation(Object ref, byte[] request);
    private static native int readCardOffLineBalance(Object ref, byte[] request);
    private static native int readCardOffLineDoubleBalance(Object ref, byte[] request);
    private static native int readCardTransactionLog(Object ref, byte[] request);
    private static native int preprocessRF(Object ref, byte[] request);
    private static native int RFStartProc(Object ref, byte[] request);
    private static native int RFKernelProc(Object ref, byte[] request);
    private static native int RFCompleteProc(Object ref, byte[] request);
    private static native int readKernelData(Object ref, byte[] request);
    private static native int readCardLoadLog(Object ref, byte[] request);
    /**
     * Called with 0 on the report thread after an ending event in the debit/credit, online
     * response and RF handlers, before the report sees that event.
     */
    public static native int deleteMsgChainAllDevClient(int devClient_ref);
}
