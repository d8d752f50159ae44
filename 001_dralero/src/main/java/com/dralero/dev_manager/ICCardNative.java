package com.dralero.dev_manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Java side of the native IC card client. operateCardExtend and resetCardExtend run one at a time
 * through doExtendFuncSem. Each waits on postEventSem for the callback.
 */
public class ICCardNative extends com.dralero.dev_manager.Utils{
	static {
		/* 加载共享库 */
		loadJniLib("libdm_ic_card_client.so");
	}
	/**
	 *  This field is used by native code, do not access or modify.
	 */
	private Object mThis;

	private static int eventID;

	/*
	 * 用于postEventFromNative和其调用的其他方法之间的同步，同步相同方法调用的不同线程
	 */
	private static Semaphore postEventSem = new Semaphore(0);
	private static byte[] response;

	// Constants for the handler
	private static final int MSG0 = 0;
	private static final int MSG1 = 1;
	
	/*
	 * 操作超时时间，60秒
	 */
	private static final int OPERATE_CARD_TIME_OUT = 60;

	// This is the EventHandler object that ICCardNative class post the event to
	private EventHandler mEventHandler;

	/**
	 * The looper choice and the weak mThis reference work as in FinancialAppNative.
	 */
	public ICCardNative() {
		Looper looper;
		if ((looper = Looper.myLooper()) != null) {
			mEventHandler = new EventHandler(looper);
		} else if ((looper = Looper.getMainLooper()) != null) {
			mEventHandler = new EventHandler(looper);
		} else {
			mEventHandler = null;
		}

		mThis = new WeakReference<ICCardNative>(this);
	}

	/**
	 * Callback entry point. Once a handler exists, only type 0 replaces response and releases
	 * postEventSem. Other types are logged and do not wake the waiting caller.
	 */
	private static synchronized void postEventFromNative(Object ICCardNative_ref, int MsgTypeCode, 
			int eventIDTypeCode, int TargetID, int RetCode, Object postCardData) {
		ICCardNative icCardNative = (ICCardNative) ((WeakReference) ICCardNative_ref).get();
		if (icCardNative == null) {
			return;
		}

		if (icCardNative.mEventHandler != null) {
			Message m = icCardNative.mEventHandler.obtainMessage(eventIDTypeCode, TargetID, RetCode, postCardData);
			icCardNative.mEventHandler.sendMessage(m);
			switch (eventIDTypeCode) {
			case 0:
				byte[] data = (byte[]) postCardData;
				Log.w("postEventFromNative", "Response Data:\n"	+ formatHex(data, data.length));
				// response is one static slot shared by both extend methods. The exclusive permit
				// keeps them from overlapping.
				response = data;
				/*
				 * 通知等待中的操作已收到返回结果
				 */
				postEventSem.release();
				break;
			default:
				Log.e("postEventFromNative", "Unknown message type "
						+ eventIDTypeCode);
			}
		}
	}

	private class EventHandler extends Handler {
		public EventHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			Log.w("handleMessage", "msg: " + msg.what + " , arg1: " + msg.arg1
					+ " ,arg2: " + msg.arg2);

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
	 * 检测芯片卡
	 */
	public native static byte[] detectCard();

	/**
	 * 操作卡
	 * @return Command_RSP 操作指令和应答指令返回的数据格式一致
	 * @see Command_RSP
	 */
	public native static byte[] operateCard(byte[] data);
	
	/**
	 * 操作卡
	 * @return 0-SO库收到请求 non0-请求失败
	 * @see Command_RSP
	 */
	public native static int operateCardExtend(Object app, byte[] data);

	/**
	 * 卡片复位
	 * @see CardReset_RSP
	 */
	public native static byte[] resetCard();
	
	/**
	 * 卡片复位
	 * @return 0-SO库收到请求 non0-请求失败
	 * @see CardReset_RSP
	 */
	public native static int resetCardExtend(Object app);
	
	/**
	 * 设置卡片槽位
	 * @return 0-SO库收到请求 non0-请求失败
	 */
	public native static int setCard(byte[] data);
	
	/*
	 * 用于操作卡片的机制，操作卡片是异步操作机制
	 */
	private static Semaphore doExtendFuncSem = new Semaphore(1);

	/*
	 * 异步操作卡片，异步操作串口
	 * 
	 * 对于操作卡片、复位卡片，必须同时只能执行一个。
	 */
	public byte[] operateCardExtend(byte[] request) throws Exception {
		Log.w("operateCardExtend", "begin! ");

		// This waits up to 60 seconds for the exclusive permit. On timeout it returns null without
		// calling the native library.
		if (!doExtendFuncSem.tryAcquire(OPERATE_CARD_TIME_OUT, TimeUnit.SECONDS)) {
			return null;
		}
		
		/*
		 * 进入的时候获取独占的信号量，退出方法后，需要释放信号量
		 */		
		postEventSem.drainPermits();
		int ret = operateCardExtend(mThis, request);
		Log.w("operateCardExtend", "ret: " + ret);
		// The permit is released before returning so that the next caller is not blocked.
		if (ret != 0) {
			doExtendFuncSem.release();
			return null;
		} else {
			// The permit stays held during this wait, so only one request is outstanding at a
			// time. A timeout returns null.
			boolean gotResponse;
			try {
				gotResponse = postEventSem.tryAcquire(OPERATE_CARD_TIME_OUT,
						TimeUnit.SECONDS);
			} finally {
				/*
				 * 检测是否收到了返回值。超时时间设置为操作卡片超时时间
				 */
				doExtendFuncSem.release();
			}
			return gotResponse ? response : null;
		}
	}

	/*
	 * 异步复位卡片，异步操作串口
	 * 
	 * 对于操作卡片、复位卡片，必须同时只能执行一个。
	 */
	public byte[] resetCardExtend() throws Exception {
		Log.w("resetCardExtend", "begin! ");
		/*
		 * 进入的时候获取独占的信号量，退出方法后，需要释放信号量
		 */
		if (!doExtendFuncSem.tryAcquire(OPERATE_CARD_TIME_OUT, TimeUnit.SECONDS)) {
			return null;
		}
		
		// This follows the same permit and wait rules as operateCardExtend.
		postEventSem.drainPermits();
		int ret = resetCardExtend(mThis);
		Log.w("resetCardExtend", "ret: " + ret);
		if (ret != 0) {
			doExtendFuncSem.release();
			return null;
		} else {
			boolean gotResponse;
			try {
				gotResponse = postEventSem.tryAcquire(OPERATE_CARD_TIME_OUT, 
						TimeUnit.SECONDS);
			} finally {
				doExtendFuncSem.release();
			}
			/*
			 * 检测是否收到了返回值。超时时间设置为操作卡片超时时间
			 */
			return gotResponse ? response : null;
		}
	}

	/*
	 * 同步检测是否有卡
	 * 返回0：卡不存在
	 * 返回1：卡存在
	 */
	public static int checkCard() {
		// detectCard returns a status byte followed by the presence byte. A nonzero status is
		// reported as 0, meaning no card. An array shorter than two bytes throws.
		byte[] ret;
		ret = detectCard();
		if (ret[0] == 0x0) {
			return ret[1];
		}
		return 0;
	}
}
