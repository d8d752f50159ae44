package com.dralero.dev_manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Loads the touch client library from the same fixed folder. Utils' static block runs first, so
 * the device manager library is always loaded before this one.
 */
public class TouchDevNative extends Utils {
	static {
		// load dev client support lib
		loadJniLib("libdm_touch_dev_client.so");
	}

	private static final String TAG = "TouchDevNative";
    
	private static final int TOUCH_EVENT_MSG = 1;
    
    /**
     * Used by monitorTouchEvent when the caller passes a timeout of 0.
     */
    private static final int OPERATE_TIME_OUT = 60000;		// 通讯超时时间（毫秒）

	// 事件获取回调与回调函数
    private EventHandler mEventHandler;

    // 消息类型
    private static final int MSG0 = 0;
    private static final int MSG1 = 1;		//	触摸事件
    
    // 获取直接返回的数据
    private static byte response[] = null;
    private static byte monitorTouchEventResponse[] = null;
    /**
     * Both semaphores and both response buffers are static, so every instance shares them.
     */
    private static Semaphore postEventSem = new Semaphore(0);
    private static Semaphore monitorTouchEventSem = new Semaphore(0);
    
    // 本对象
    private Object mThis;
	
	// 构造函数
	public TouchDevNative() {
		// 构造事件处理器，用以处理事件回调
        Looper looper;
        // Uses the calling thread's looper if it has one, otherwise the main looper. If neither
        // exists, native events are dropped.
        if ((looper = Looper.myLooper()) != null){
            mEventHandler = new EventHandler(looper);
        } 
        else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(looper);
        } 
        else {
            mEventHandler = null;
        }
		
        // 设置回调指针
        mThis = new WeakReference<TouchDevNative>(this);
	}
	
	/**
	 * 触摸设备客户端设备打开接口
	 * 
	 * @return 返回值
	 */
	public static native int devOpen();
	
	/**
	 * 触摸设备客户端设备关闭接口
	 * 
	 * @return 返回值
	 */
	public static native int devClose();
	
	/**
	 * 触摸设备客户端执行同步命令接口
	 * 
	 * @param cmd_code 命令代码
	 * @param data 数据
	 * 
	 * @return 返回值
	 */
	public static native byte[] doCmdSync(int cmd_code, byte[] data);
	
	/**
	 * 触摸设备客户端执行异步命令接口
	 * 
	 * @param listener 事件监听对象
	 * @param cmd 命令
	 * @param cmd_len 命令长度
	 * @param res 回复数据缓存
	 * @param res_len 回复数据缓存长度
	 * @param flags 标志
	 * @param cmdCode 命令代码
	 * @param packetId 数据包ID
	 * 
	 * @return 返回值
	 */
	public static native int doCmdAsync(
			Object listener, byte[] cmd, int cmd_len,
			byte[] res, int res_len, int flags, int cmdCode, int packetId);
	
	/**
	 * 触摸设备客户端监控触摸事件接口
	 * 
	 * @param listener 触摸事件监听器
	 * 
	 * @return 返回值
	 */
	public static native int monitorTouchEvent(Object listener);
	
	private class EventHandler extends Handler {
		public EventHandler(Looper looper) {
			super(looper);
		}

        // Handling message.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG0:
					// do nothing 
					break;
				default:
					// do nothing
					break;
			}
		}
	}
	
	/**
	 * request by event consumer, not re-entried
	 * @param timeout 超时时间（毫秒），为0时使用默认超时
	 * @return 触摸事件数据，超时返回null
	 * @throws Exception 
	 */
	public synchronized byte[] monitorTouchEvent(int timeout) throws Exception {
		// A fresh semaphore is made before monitoring starts, so a permit left by an earlier event
		// cannot end this wait early.
		Log.w(TAG, "monitorTouchEvent");
		
		//重新建立对象
		monitorTouchEventSem = new Semaphore(0);
		int result = monitorTouchEvent(mThis);
		Log.w(TAG, "monitorTouchEvent, ret: " + result);
		// Waits 60000 ms when the timeout is 0 and returns null on timeout. The returned array is
		// the shared static buffer.
		return monitorTouchEventSem.tryAcquire(timeout == 0 ? OPERATE_TIME_OUT : timeout, TimeUnit.MILLISECONDS) ? monitorTouchEventResponse
				: null;
	}
	
	/**
	 * 底层事件回调
	 * 
	 * @param weak_thiz 本对象的弱引用
	 * @param what 消息类型
	 * @param data 事件数据
	 */
	private static synchronized void postEventFromNative(
			Object weak_thiz,
			int code,
			int what,
			int arg1,
			int arg2,
			Object data) {
		// weak_thiz must be a WeakReference, or this cast throws.
		TouchDevNative device = (TouchDevNative)((WeakReference<?>)weak_thiz).get();
		
		if (device == null) {
			return;
		}
		
		// With no handler, neither semaphore is released, and a waiting monitorTouchEvent times
		// out.
		if (device.mEventHandler != null) {
            Message m = device.mEventHandler.obtainMessage(what, arg1, arg2, data);
            device.mEventHandler.sendMessage(m);

			// data must be a byte array; null throws at d.length.
			byte[] d = (byte[])data;
			
			Log.w("postEventFromNative", "Response Data:\n" + formatHex(d, d.length));
			
			switch (what) {
				case TOUCH_EVENT_MSG:
					// The response is stored before the release, so the woken waiter reads this
					// event's data.
					monitorTouchEventResponse = d;
					monitorTouchEventSem.release();
					break;
				default:
					Log.e("postEventFromNative", "Unknown message type " + what);
					break;
			}
			// Released for every event, including unknown types.
			postEventSem.release();
		}
	}

}
