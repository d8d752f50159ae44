/*
 * Wraps a native financial-card library: the static block loads it, and most methods pass straight
 * through to native code. Four operations (card check, online processing, printing, Y-Modem
 * parameter download) work asynchronously. Each public wrapper takes OPERATION_LOCK, stores the
 * caller's report and a success flag in static fields, sets funcType, empties its semaphore, calls
 * the private native method, then blocks on the semaphore. The native side calls
 * postEventFromNative, which picks the matching do* helper by funcType. That helper splits off the
 * event byte, reports to the caller, and records failures, and the semaphore release then wakes
 * the waiting wrapper.
 */
package com.dralero.dev_manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.dralero.mid.exception.DraleroApiException;
import com.dralero.mid.inf.ICCardFinancialAppCmdInf.ICCardAppMsgReport;

import java.lang.ref.WeakReference;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class FinancialAppNative extends com.dralero.dev_manager.Utils {
	static {
		/* 加载共享库 */
		loadJniLib("libdm_financial_app_client.so");
	}

	/**
	 * Picks the looper for mEventHandler: the calling thread's looper if it has one, else the main
	 * looper. The handler stays null only when neither exists, and then postEventFromNative
	 * ignores every callback for this instance.
	 */
	public FinancialAppNative() {
		Looper looper;
		if ((looper = Looper.myLooper()) != null) {
			mEventHandler = new EventHandler(looper);
		} else if ((looper = Looper.getMainLooper()) != null) {
			mEventHandler = new EventHandler(looper);
		} else {
			mEventHandler = null;
		}

		// Passed to native code as the app argument. postEventFromNative unwraps it and returns
		// quietly once the instance has been collected, so the native side never keeps this object
		// alive.
		mThis = new WeakReference<FinancialAppNative>(this);
	}

	private class EventHandler extends Handler {
		public EventHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			Log.w("handleMessage", "msg: " + msg.what + " , arg1: " + msg.arg1 + " ,arg2: " + msg.arg2);

			// what carries eventIDTypeCode, arg1 TargetID and arg2 RetCode, as packed by
			// obtainMessage in postEventFromNative. So only callbacks with eventIDTypeCode 0 reach
			// the MSG0 branch.
			switch (msg.what) {
				case MSG0:
					if (msg.arg2 == 0) {
					} else {
						int eventID = msg.arg2;
					}
					break;
				default:
					Log.e("handleMessage", "Unknown message type " + msg.what);
					break;

			}
		}
	}

	/**
	 * Native callback entry point. It is static synchronized, so callbacks run one at a time on
	 * the class lock, separately from OPERATION_LOCK. DataObj must be a byte[]: it is cast and its
	 * length is read for the hex log.
	 */
	private static synchronized void postEventFromNative(Object Devmgr_ref,
			int MsgTypeCode, int eventIDTypeCode, int TargetID,
			int RetCode,Object DataObj) {
		FinancialAppNative devmgr = (FinancialAppNative) ((WeakReference) Devmgr_ref).get();
		if (devmgr == null) {
			return;
		}

		if (devmgr.mEventHandler != null) {
			byte[] data = (byte[])DataObj;
			Message m = devmgr.mEventHandler.obtainMessage(eventIDTypeCode, TargetID, RetCode, DataObj);
			devmgr.mEventHandler.sendMessage(m);
			Log.w(TAG, "postEventFromNative, Response Data:\n" + formatHex(data, data.length));
			// The callback carries no field naming the operation, so the operation started last,
			// recorded in funcType, decides which helper and semaphore handle the data.
			switch(funcType) {
			case CHECK_CARD_METHOD:
				doCheckCard(data, RetCode);
				checkCardResponse = data;	
				checkCardSem.release();
				break;
			case ON_LINE_METHOD:
				doOnLine(data, RetCode);
				onLineResponse = data;
				onLineSem.release();
				break;
			case PRINT_DATA_METHOD:
				doPrintData(data, RetCode);
				printDataResponse = data;
				printDataSem.release();
				break;
			// Unlike the other three cases, no release happens here. doDownloadParamByYmodem
			// releases the semaphore itself, and only on its end events.
			case DOWNLOAD_PARAM_BY_YMODEM_METHOD:
				doDownloadParamByYmodem(data, RetCode);
				downloadParamByYmodemResponse = data;
				break;
			default:
				Log.e("postEventFromNative", "Unknown eventID: " + TargetID);
			}
		}
	}
	/**
	 * 设备绑定
	 * @return 0-成功 non0-异常
	 */
	public native static int devOpen();

	/**
	 * 设备解绑
	 * @return 0-成功 non0-异常
	 */
	public native static int devClose();
	
	/**
	 * 执行一条命令，同步执行
	 * @param cmdType 需执行的命令
	 * 
	 * @return 返回服务器的应答报文，包括报文数据和报文的长度，其中应答报文数据封装在一个字节数组
	 * 的前length字节中。
	 */
	public native static byte[] doCmdSync(int cmdType, byte[] data);

	/**
	 * 执行一条命令，异步执行
	 * @param app 当用户中途想要停止交易时，或者异步操作返回时SO库需通知上来
	 * @param sendData 需要发送的数据
	 * @param sendDataLen 需要发送的数据大小
	 * @param responseData 服务器回复的报文数据
	 * @param responseDataLen 服务器回复的报文数据大小
	 * @param opMode 操作模式，目前为0。
	 * @param msgType 消息类型 0标识响应报文，1标识状态通知
	 * @param packetIndex 0xAA
	 * @return 0-SO库收到请求 non0-请求失败
	 */
	public native static int doCmdAsync(Object app, byte[] sendData, int sendDataLen, byte[] responseData, 
			int responseDataLen, int opMode, int msgType, int packetIndex);
	
	/**
	 * 通讯测试
	 * @return 0-成功 non0-异常
	 */
	public native static int commTest();
	
	/**
	 * 参数设置
	 * @see Config_Set_REQ
	 * @see Config_Set_RSP
	 */
	public native static byte[] setParam(byte[] data);

	/**
	 * 参数读取
	 * @see Config_Read_REQ
	 * @see Config_Read_RSP
	 */
	public native static byte[] readParam(byte[] data);
	
	/**
	 * 取文件批次和交易流水号
	 * @see Read_File_Store_Info_RSP
	 */
	public native static byte[] readFileStoreInfo();
	
	/**
	 * 清除交易日志
	 * @return 0-成功 non0-异常
	 */
	public native static int clearTransactionLog();

	/**
	 * 检测卡
	 * @see EmvMessage
	 */
	private native static int checkCard(Object app, byte[] data);

	/**
	 * 中止交易
	 */
	public native static int operationCancel();
	
	/**
	 * 收集上送数据
	 * @see Collect_Data_RSP
	 */
	public native static byte[] collectData();
	
	/**
	 * 清除上送数据
	 * @return 0-成功 non0-异常
	 */
	public native static int clearCollectionData();
	
	/**
	 * 组联网数据包
	 * @see Online_Pkg_REQ
	 * @see Online_Pkg_RSP
	 */
	public native static byte[] onLinePackage(byte[] data);
	
	/**
	 * 联机数据处理
	 * @see EmvMessage
	 */
	private native static int onLine(Object app, byte[] data);
	
	/**
	 * 保存交易数据
	 * @see Saving_Trans_Msg_REQ
	 */
	public native static int saveTransactionMessage(byte[] data);
	
	/**
	 * IC卡公钥更新
	 * @see EMV_Pbk_Update_REQ
	 */
	public native static int updatePublicKey(byte[] data);
	
	/**
	 * 构造打印数据
	 * @see Constr_Print_Data_REQ
	 * @see Constr_Print_Data_RSP
	 */
	public native static byte[] constructPrintData(byte[] data);
	
	/**
	 * 打印数据
	 * @see EmvMessage
	 */
	private native static int printData(Object app, byte[] data);
	
	/**
	 * 通过Y-Modem下载终端参数
	 * @see EmvMessage
	 */
	private native static int downloadParamByYmodem(Object app, byte[] data);
	
	/**
	 * 格式化文件系统
	 */
	public native static int formatKernelFileSystem();

	/**
	 * 更新AID参数
	 * @see EMV_ADF_Param_Info
	 */
	public native static int updateAIDParam(byte[] data);
	
	/**
	 * 更新CA公钥参数
	 * @see EMV_Capk_Param_Info
	 */
	public native static int updateCAPublicKeyParam(byte[] data);
	
	/*
	* Event IDs constants
	*/
	private static final int EVENT_ID_MAG_CARD_DETECTED = 0;
	private static final int EVENT_ID_CHIP_MAG_CARD_DETECTED = 1;
	private static final int EVENT_ID_IC_CARD_DETECTED = 2;
	private static final int EVENT_ID_RF_CARD_DETECTED = 3;
	private static final int EVENT_ID_CHECK_CARD_TIME_OUT = 4;
	private static final int EVENT_ID_DATA_ANALYSIS_ERROR = 5;
	private static final int EVENT_ID_CANCEL = 6;
	private static final int EVENT_ID_OTHER_ERROR = 7;
	
	private static final int EVENT_ID_ON_LINE_SUCCESS = 0x10;
	private static final int EVENT_ID_ON_LINE_TIME_OUT = 0x11;
	private static final int EVENT_ID_ON_LINE_FAIL = 0x12;
	private static final int EVENT_ID_TRANSACTION_REJECTION = 0x13;
	private static final int EVENT_ID_TRANSACTION_ACCEPTION = 0x14;
	
	private static final int EVENT_ID_PRINT_SUCCESS = 0x20;
	private static final int EVENT_ID_PRINTER_DISABLE = 0x21;
	private static final int EVENT_ID_PRINT_FAIL = 0x22;
	private static final int EVENT_ID_PRINTER_PAPER_OUT = 0x23;
	
	/**
	 * Leading zeros make these octal literals, but 00, 01 and 02 still equal 0, 1 and 2.
	 */
	private static final int EVENT_ID_DOWNLOAD_PENDING = 00;
	private static final int EVENT_ID_DOWNLOAD_NEW_FILE = 01;
	private static final int EVENT_ID_DOWNLOAD_END = 02;

	/**
	 * Values stored in funcType and matched by the switch in postEventFromNative.
	 */
	private static final int CHECK_CARD_METHOD = 6;
	private static final int ON_LINE_METHOD = 11;
	private static final int PRINT_DATA_METHOD = 15;
	private static final int DOWNLOAD_PARAM_BY_YMODEM_METHOD = 16;
	
	/*
	 * 操作超时时间，60秒
	 */
	private static final int OPERATE_TIME_OUT = 60;
	
	// Constant for the handler
	private static final int MSG0 = 0;
	private static final int MSG1 = 1;

	private static final String TAG = "FinancialAppNative";
	// This field is used by native code, do not access or modify
	private Object mThis;

	private static int eventID;
	private static ICCardAppMsgReport checkCardReport;
	private static ICCardAppMsgReport onLineReport;
	private static ICCardAppMsgReport printReport;
	private static ICCardAppMsgReport ymodemReport;
	/**
	 * Each wrapper sets its flag to true before its native call, and the do* helper sets it to
	 * false on a nonzero status. The wrapper reads it after the wait to decide whether to throw.
	 */
	private static boolean checkCardIndicate;
	private static boolean onLineIndicate;
	private static boolean printIndicate;
	private static boolean ymodemIndicate;
	private static byte[] checkCardResponse;
	private static byte[] onLineResponse;
	private static byte[] printDataResponse;
	private static byte[] downloadParamByYmodemResponse;
	/**
	 * Start with no permits, so tryAcquire blocks until a callback releases one or the timeout
	 * passes.
	 */
	private static Semaphore checkCardSem = new Semaphore(0);
	private static Semaphore onLineSem = new Semaphore(0);
	private static Semaphore printDataSem = new Semaphore(0);
	private static Semaphore downloadParamByYmodemSem = new Semaphore(0);

	// This is the EventHandler object that FinancialAppNative class post the event to
	private EventHandler mEventHandler;
	/**
	 * This is a single slot shared by all four operations and all instances. The public methods
	 * hold OPERATION_LOCK for the whole operation, since this field and the semaphores are static.
	 */
	private static int funcType;
	private static final Object OPERATION_LOCK = new Object();

	/*
	 * 联机检测读卡
	 */
	public synchronized void checkCard(byte[] request, int timeOut, ICCardAppMsgReport msgReport) throws Exception {
		// The report and flag are stored before the native call because the callback may read them
		// before that call returns. A timeout of 0 means 60 seconds, below 0 no limit. A failed status throws
		// PBOCException. A timeout instead reports event 0xFF with an empty message.
		Log.w(TAG, "checkCard");

		synchronized (OPERATION_LOCK) {
			checkCardReport = msgReport;
			checkCardIndicate = true;
			funcType = CHECK_CARD_METHOD;
			// Drops permits left by late callbacks from earlier calls, so the wait below ends only
			// on a response to this request.
			checkCardSem.drainPermits();
			int ret = checkCard(mThis, request);
			Log.w(TAG, "checkCard, ret: " + ret);
			if (ret == 0) {
				if (timeOut == 0) {
					timeOut = OPERATE_TIME_OUT;
				} else if (timeOut < 0) {
					timeOut = Integer.MAX_VALUE;
				}
				boolean gotResponse = checkCardSem.tryAcquire(timeOut, TimeUnit.SECONDS);
				// The flag is checked before gotResponse. For a nonzero callback status, the
				// release in postEventFromNative still ends the wait, and the cleared flag turns
				// it into an exception rather than a timeout report.
				if (!checkCardIndicate) {
					throw new DraleroApiException.PBOCException();
				}

				if (!gotResponse) {
					msgReport.handleMessage(0xFF, new byte[0]);
				}
			}
			else {
				throw new DraleroApiException.PBOCException();
			}
		}
	}
	
	/**
	 * Called from postEventFromNative while checkCardReport is set, because checkCard stores it
	 * before issuing the native request.
	 */
	private static void doCheckCard(byte[] data, int status) {
		if (status != 0) {
			checkCardIndicate = false;
			return;
		}

		// The first byte is the event ID and the rest is the payload. For example, data {0x82,
		// 0x10, 0x20} gives eventID 130, since & 0xFF avoids the sign extension to -126, and the
		// message {0x10, 0x20}. Empty data would make the new array's length -1.
		int eventID = data[0] & 0xFF;
		byte[] message = new byte[data.length - 1];
		System.arraycopy(data, 1, message, 0, message.length);

		checkCardReport.handleMessage(eventID, message);
	}

	/*
	 * 联机数据处理
	 */
	public synchronized void onLine(byte[] request, int timeOut, ICCardAppMsgReport msgReport) throws Exception {
		Log.w(TAG, "onLine");

		synchronized (OPERATION_LOCK) {
			onLineReport = msgReport;
			onLineIndicate = true;
			funcType = ON_LINE_METHOD;
			// Same order as checkCard: report, flag and funcType are set and permits drained
			// before the native call, because the callback may arrive before onLine returns.
			onLineSem.drainPermits();
			int ret = onLine(mThis, request);
			Log.w(TAG, "onLine, ret: " + ret);
			if (ret == 0) {
				// A timeout of 0 becomes OPERATE_TIME_OUT (60 s). A negative one becomes
				// Integer.MAX_VALUE seconds, which in practice means waiting until the callback
				// arrives.
				if (timeOut == 0) {
					timeOut = OPERATE_TIME_OUT;
				} else if (timeOut < 0) {
					timeOut = Integer.MAX_VALUE;
				}
				// Returns false when the time runs out. That path reports event 0xFF with an empty
				// array to msgReport instead of throwing.
				boolean gotResponse = onLineSem.tryAcquire(timeOut, TimeUnit.SECONDS);
				if (!onLineIndicate) {
					throw new DraleroApiException.PBOCException();
				}

				if (!gotResponse) {
					msgReport.handleMessage(0xFF, new byte[0]);
				}
			}
			else {
				throw new DraleroApiException.PBOCException();
			}
		}
	}

	private static void doOnLine(byte[] data, int status) {
		if (status != 0) {
			onLineIndicate = false;
			return;
		}

		// Same split as doCheckCard: event ID from byte 0 read as 0..255, payload from byte 1 to
		// the end.
		int eventID = data[0] & 0xFF;
		byte[] message = new byte[data.length - 1];
		System.arraycopy(data, 1, message, 0, message.length);

		onLineReport.handleMessage(eventID, message);
	}

	/*
	 * 打印
	 */
	public synchronized void printData(byte[] request, int timeOut, ICCardAppMsgReport msgReport) throws Exception {
		Log.w(TAG, "printData");

		synchronized (OPERATION_LOCK) {
			printReport = msgReport;
			printIndicate = true;
			funcType = PRINT_DATA_METHOD;
			// Empties the print semaphore before printing, so a release left by an earlier print
			// cannot end this wait early.
			printDataSem.drainPermits();
			int ret = printData(mThis, request);
			Log.w(TAG, "printData, ret: " + ret);
			if (ret == 0) {
				if (timeOut == 0) {
					timeOut = OPERATE_TIME_OUT;
				} else if (timeOut < 0) {
					timeOut = Integer.MAX_VALUE;
				}
				boolean gotResponse = printDataSem.tryAcquire(timeOut, TimeUnit.SECONDS);
				if (!printIndicate) {
					throw new DraleroApiException.PBOCException();
				}

				if (!gotResponse) {
					msgReport.handleMessage(0xFF, new byte[0]);
				}
			}
			else {
				throw new DraleroApiException.PBOCException();
			}
		}
	}

	/**
	 * Runs in the callback before printDataSem is released, so printReport has already seen the
	 * event when printData wakes.
	 */
	private static void doPrintData(byte[] data, int status) {
		if (status != 0) {
			printIndicate = false;
			return;
		}

		int eventID = data[0] & 0xFF;
		byte[] message = new byte[data.length - 1];
		System.arraycopy(data, 1, message, 0, message.length);

		printReport.handleMessage(eventID, message);
	}

	/*
	 * 参数下载
	 */
	public synchronized void downloadParamByYmodem(byte[] request, int timeOut, ICCardAppMsgReport msgReport) throws Exception {
		Log.w(TAG, "downloadParamByYmodem");

		synchronized (OPERATION_LOCK) {
			ymodemReport = msgReport;
			ymodemIndicate = true;
			funcType = DOWNLOAD_PARAM_BY_YMODEM_METHOD;
			downloadParamByYmodemSem.drainPermits();
			int ret = downloadParamByYmodem(mThis, request);
			Log.w(TAG, "downloadParamByYmodem, ret: " + ret);
			if (ret == 0) {
				if (timeOut == 0) {
					timeOut = OPERATE_TIME_OUT;
				} else if (timeOut < 0) {
					timeOut = Integer.MAX_VALUE;
				}
				// Several callbacks can arrive during one download. This wait ends only when
				// doDownloadParamByYmodem releases on an end event, or when the timeout passes.
				boolean gotResponse = downloadParamByYmodemSem.tryAcquire(timeOut, TimeUnit.SECONDS);
				// A nonzero status clears ymodemIndicate without any release. The wait therefore
				// lasts until the timeout, and then this check throws.
				if (!ymodemIndicate) {
					throw new DraleroApiException.PBOCException();
				}

				if (!gotResponse) {
					msgReport.handleMessage(0xFF, new byte[0]);
				}
			}
			else {
				throw new DraleroApiException.PBOCException();
			}
		}
	}
	
	/**
	 * Every packet event is passed to ymodemReport, but only some of them end the download wait.
	 */
	private static void doDownloadParamByYmodem(byte[] data, int status) {
		if (status != 0) {
			ymodemIndicate = false;
			return;
		}

		int eventID = data[0] & 0xFF;
		byte[] message = new byte[data.length - 1];
		System.arraycopy(data, 1, message, 0, message.length);
		
		ymodemReport.handleMessage(eventID, message);
		
		// Only 0x32 and 0xFF release the semaphore. Any other event ID, such as 0x01, is reported
		// while downloadParamByYmodem keeps waiting.
		switch(eventID) {
		case 0x32: // 最后一包
		case 0xFF: // 超时，失败
			downloadParamByYmodemSem.release();
			break;
		}
	}
	
}
