package com.dralero.smartpos.qrscan.base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;

import com.dralero.smartpos.aidl.qrscan.CameraBean;
import com.dralero.smartpos.qrscan.base.camera.CameraManager;
import com.dralero.smartpos.qrscan.base.decode.QuickScanHandler;

import java.io.IOException;

/**
 * @ClassName: QuickScanLibrary
 * @Description: QuickScan基础库的主类
 */
public class QuickScanLibrary {

    public enum CameraType {
        /**
         * 后置摄像头
         */
        BackFacing,
        /**
         * 前置摄像头
         */
        FrontFacing,
    }

    /**
     * This is the single shared instance, and it lives until release() clears it.
     */
    private static QuickScanLibrary mQuickScanLibrary;

    private Context mContext;

    private QuickScanHandler mQuickScanHandler;

    private QuickScanLibraryCallback mCallback;

    private MediaPlayer mediaPlayer = null;
    private CameraType cameraType = null;
    private String beepResourcePath = "mnt/sdcard/draleroBeep.ogg";
    /**
     * @param context  实现扫码功能的基础调用的上下文对象
     * @param cameraBean 扫码摄像头相关配置参数
     * @return QuickScanLibrary类相关且可提供扫码功能结构逻辑调用的对象
     * @Description: 初始化扫码库，提供类对象
     */
    public static QuickScanLibrary Init(Context context, CameraBean cameraBean) {
         // Every Init call resets the stored "isDecoding" flag to false, even when an instance
         // already exists, and commit() writes it synchronously.
         if (context!=null){
             SharedPreferences sp = context.getSharedPreferences("scanParam", Context.MODE_PRIVATE);
             SharedPreferences.Editor edit = sp.edit();
             edit.putBoolean("isDecoding",false);
             edit.commit();
         }
        // Only the first call builds the instance, so later context and cameraBean arguments are
        // ignored until release().
        if (mQuickScanLibrary == null) {
            mQuickScanLibrary = new QuickScanLibrary(context, cameraBean);
        }
        return mQuickScanLibrary;
    }

    private QuickScanLibrary(Context context, CameraBean cameraBean) {
        this.mContext = context;
        //默认后置，摄像头编号非0时用前置
        if (cameraBean != null && 0 != cameraBean.getCameraId()){
            cameraType = CameraType.FrontFacing;
        }else {
            //后置
            cameraType = CameraType.BackFacing;
        }

        //初始化摄像头库
        initCamera(cameraBean);
    }

    /**
     * @param cameraBean 摄像头的相关参数配置
     * @return void  返回空
     * @Description: 初始化调用摄像头对象
     */
    private void initCamera(CameraBean cameraBean) {
        // CameraManager is initialized only here, once per instance, not on each preview start.
        CameraManager.init(mContext, cameraBean);
    }

    /**
     * @param surfaceHolder 摄像头视频流动态展示的视图
     * @param cameraBean 摄像头的相关参数配置
     * @return void  返回空
     * @Description: 处理摄像头的预览过程
     */
    public void startCameraPreview(SurfaceHolder surfaceHolder, CameraBean cameraBean) {

        // CameraManager必须要在surfaceHolder获得之后再使用
        try {
            //打开并初始化摄像头
            CameraManager.get().openDriver(surfaceHolder, cameraType, cameraBean);
            // The beep is prepared only if openDriver did not throw and getBeep() is positive.
            if (cameraBean!=null&&cameraBean.getBeep()>0){
                initBeep();
            }
        } catch (IOException e) {
            // An IOException from openDriver is only logged, so callers get no signal that the
            // preview failed.
            e.printStackTrace();
        }
    }

    /**
     * @param activity 调用该扫码结构逻辑的上下文活动对象
     * @param cameraBean 摄像头的相关参数配置
     * @return void  返回空
     * @Description: 处理条码的解码过程
     */
    public void startDecoding(Activity activity, CameraBean cameraBean) {
        // Only one handler is created per instance, and a second call does nothing until
        // stopDecoding clears it.
        if (mQuickScanHandler == null) {
            mQuickScanHandler = new QuickScanHandler(mContext, this, cameraBean);
        }
    }

    /**
     * @param  无
     * @return void  返回空
     * @Description: 停止预览摄像头
     */
    public void stopCameraPreview() {
        CameraManager.get().stopPreview();
    }

    /**
     * @param  无
     * @return void  返回空
     * @Description:   解码结束
     */
    public void stopDecoding() {
        if (mQuickScanHandler != null) {
            // This blocks until the decode handler has shut down, and only then is the reference
            // dropped.
            mQuickScanHandler.quitSynchronously();
            mQuickScanHandler = null;
        }
    }

    /**
     * @param  无
     * @return void  返回空
     * @Description: 关闭被调用的摄像头接口库
     */
    public void closeCamera() {
        CameraManager.get().closeDriver();
    }

    /**
     * @param result 条码识别结果
     * @param activity 调用该扫码结构逻辑的上下文活动对象
     * @return void  返回空
     * @Description:通过扫描解码线程向上反馈该线程识别成功的条码及完成后处理
     */
    public void onDecodeSuccess(String result, Context activity) {
        Log.d("QuickScan", "onDecodeSuccess ---- " + result);
        // The beep plays once and the reference is then dropped, so later successes stay silent
        // until initBeep runs again.
        if (mediaPlayer!=null){
            mediaPlayer.start();
            mediaPlayer = null;
        }
        //解码结束
        stopDecoding();

        //停止预览摄像头
        stopCameraPreview();

        //关闭被调用的摄像头接口库
        closeCamera();
    }

    /**
     * @param qScanLibraryCallback 设置调用方回调对象
     * @return void  返回空
     * @Description: 设置调用方的回调对象
     */
    public void setCallback(QuickScanLibraryCallback qScanLibraryCallback) {
        mCallback = qScanLibraryCallback;
    }

    /**
     * @param  无
     * @return QuickScanLibraryCallback 调用方回调对象
     * @Description: 获取调用方的回调对象
     */
    public QuickScanLibraryCallback getCallback() {
        return mCallback;
    }

    /**
     * @param  无
     * @return CameraType  调用方选用的摄像头对象
     * @Description: 获取调用方的选用的摄像头对象
     */
    public CameraType getCameraType() {
        return cameraType;
    }

    /**
     * @param cameraType 调用方选用的摄像头对象
     * @return  void  返回空值
     * @Description: 设置调用方选用的摄像头对象
     */
    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }

    /**
     * @param  无
     * @return QuickScanHandler 扫码解码对象
     * @Description: 获取扫码解码对象
     */
    public QuickScanHandler getQuickScanHandler() {
        return mQuickScanHandler;
    }

    /**
     * @param  无
     * @return void  返回空对象
     * @Description: 释放扫码相关对象
     */
    public void release() {
        // This clears only the static reference, so the next Init builds a fresh instance and
        // initializes CameraManager again.
        mQuickScanLibrary = null;
    }

    /**
     * @param  无
     * @return void  返回空对象
     * @Description: 初始化识别成功提示音的播放对象
     */
    public void initBeep() {
        // Every failure here is only logged.
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(beepResourcePath);
            mediaPlayer.prepare();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
