/*
 * Runs a decode loop between two threads. The camera delivers one frame to decodeHandler on a
 * background thread, which decodes it and posts success or failure back to this main-thread
 * Handler. Failure asks the camera for the next frame, while success reports the text and ends the
 * loop. quitSynchronously clears the running flag so late results are ignored, and the decoding
 * state is also recorded in the scanParam preferences. CameraManager must be initialised and
 * previewing before construction, since the constructor requests the first frame.
 */
package com.dralero.smartpos.qrscan.base.decode;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.dralero.smartpos.aidl.qrscan.CameraBean;
import com.dralero.smartpos.aidl.qrscan.QuickScanner;
import com.dralero.smartpos.qrscan.base.QuickScanLibrary;
import com.dralero.smartpos.qrscan.base.QuickScanLibraryCallback;
import com.dralero.smartpos.qrscan.base.QuickScanLibraryId;
import com.dralero.smartpos.qrscan.base.camera.CameraManager;

/**
 * @ClassName: QuickScanHandler
 * @Description: 扫码解码消息处理：在解码线程识别预览帧，在主线程反馈结果或请求下一帧
 */
public class QuickScanHandler extends Handler {

    private final Context mContext;
    private final QuickScanLibrary mQuickScanLibrary;
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    private boolean running;

    public QuickScanHandler(Context context, QuickScanLibrary quickScanLibrary, CameraBean cameraBean) {
        super(Looper.getMainLooper());
        mContext = context;
        mQuickScanLibrary = quickScanLibrary;
        decodeThread = new HandlerThread("QuickScanDecode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == QuickScanLibraryId.ID_DECODE) {
                    //识别一帧，结果交回主线程
                    String result = new QuickScanner().quickDecode((byte[]) msg.obj, msg.arg1, msg.arg2, null);
                    if (result != null && result.length() > 0) {
                        QuickScanHandler.this.obtainMessage(QuickScanLibraryId.ID_DECODE_SUCCEEDED, result).sendToTarget();
                    } else {
                        QuickScanHandler.this.sendEmptyMessage(QuickScanLibraryId.ID_DECODE_FAILED);
                    }
                } else if (msg.what == QuickScanLibraryId.ID_QUIT) {
                    // Quits the decode looper from its own thread, after which the thread ends and
                    // join can return.
                    Looper.myLooper().quit();
                }
            }
        };
        // Set before the first frame is requested, so the first result posted back passes the
        // check in handleMessage.
        running = true;
        setDecoding(true);
        CameraManager.get().requestPreviewFrame(decodeHandler, QuickScanLibraryId.ID_DECODE);
    }

    @Override
    public void handleMessage(Message msg) {
        if (!running) {
            return;
        }
        switch (msg.what) {
            case QuickScanLibraryId.ID_DECODE_SUCCEEDED:
                String result = (String) msg.obj;
                mQuickScanLibrary.onDecodeSuccess(result, mContext);
                QuickScanLibraryCallback callback = mQuickScanLibrary.getCallback();
                if (callback != null) {
                    callback.onReceivedScanResult(result);
                }
                break;
            case QuickScanLibraryId.ID_DECODE_FAILED:
            case QuickScanLibraryId.ID_RESTART_PREVIEW:
                //未识别，继续取下一帧
                CameraManager.get().requestPreviewFrame(decodeHandler, QuickScanLibraryId.ID_DECODE);
                break;
        }
    }

    /**
     * @Description: 结束解码线程，等待其退出
     */
    public void quitSynchronously() {
        running = false;
        setDecoding(false);
        Message.obtain(decodeHandler, QuickScanLibraryId.ID_QUIT).sendToTarget();
        try {
            // Waits at most 500 ms; if a decode is still running, the method returns anyway, and
            // the cleared running flag keeps its result from being used.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Drops results already queued on the main thread, so nothing from this session is handled
        // after quitting.
        removeMessages(QuickScanLibraryId.ID_DECODE_SUCCEEDED);
        removeMessages(QuickScanLibraryId.ID_DECODE_FAILED);
    }

    private void setDecoding(boolean decoding) {
        if (mContext != null) {
            // commit writes synchronously, so the flag is stored before the constructor or the
            // quit continues.
            mContext.getSharedPreferences("scanParam", Context.MODE_PRIVATE).edit().putBoolean("isDecoding", decoding).commit();
        }
    }
}
