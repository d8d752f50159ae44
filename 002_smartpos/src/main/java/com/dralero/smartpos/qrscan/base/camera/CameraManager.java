/*
 * Holds one process-wide camera session for scanning. init replaces the shared instance, and
 * openDriver opens a camera and starts preview. requestPreviewFrame hands single frames to a
 * decode Handler, and stopPreview and closeDriver tear the session down. The camera and previewing
 * fields are the shared state, and every method checks them, so calls made out of order do
 * nothing. get returns null until init has run.
 */
package com.dralero.smartpos.qrscan.base.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.dralero.smartpos.aidl.qrscan.CameraBean;
import com.dralero.smartpos.qrscan.base.QuickScanLibrary;

import java.io.IOException;

/**
 * @ClassName: CameraManager
 * @Description: 扫码摄像头的打开、预览、取帧与关闭
 */
public class CameraManager {

    private static CameraManager cameraManager;

    private Camera camera;
    private boolean previewing;

    /**
     * @param context    上下文对象
     * @param cameraBean 扫码摄像头相关配置参数
     * @Description: 初始化摄像头管理对象
     */
    public static void init(Context context, CameraBean cameraBean) {
        // Each call makes a fresh manager with no camera open; a camera held by the previous
        // instance is not released here.
        cameraManager = new CameraManager();
    }

    /**
     * @return CameraManager 摄像头管理对象
     */
    public static CameraManager get() {
        return cameraManager;
    }

    /**
     * @param holder     摄像头预览图像的显示对象
     * @param cameraType 前置或后置摄像头
     * @param cameraBean 扫码摄像头相关配置参数
     * @Description: 打开摄像头并开始预览
     */
    public void openDriver(SurfaceHolder holder, QuickScanLibrary.CameraType cameraType, CameraBean cameraBean) throws IOException {
        if (camera == null) {
            int facing = cameraType == QuickScanLibrary.CameraType.FrontFacing
                    ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
            // If no camera faces the requested way, id stays 0 and the first camera is opened.
            int id = 0;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == facing) {
                    id = i;
                    break;
                }
            }
            try {
                camera = Camera.open(id);
            } catch (RuntimeException e) {
                // Camera.open throws RuntimeException when the camera is busy or missing; it is
                // rethrown as the declared IOException with the cause kept.
                throw new IOException("camera " + id + " can not be opened", e);
            }
        }
        camera.setPreviewDisplay(holder);
        if (!previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    /**
     * @param handler 接收预览帧的解码线程
     * @param what    消息标识，帧数据在obj，宽高在arg1、arg2
     * @Description: 请求一帧预览图像
     */
    public void requestPreviewFrame(final Handler handler, final int what) {
        if (camera != null && previewing) {
            // A one-shot callback delivers exactly one frame, and the decode side must ask again
            // for the next one, which keeps frame delivery in step with decoding.
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    Camera.Size size = camera.getParameters().getPreviewSize();
                    handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
                }
            });
        }
    }

    /**
     * @Description: 停止预览，重复调用无影响
     */
    public void stopPreview() {
        if (camera != null && previewing) {
            // The callback is cleared first so that a pending frame is not delivered after preview
            // ends.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * @Description: 关闭摄像头，重复调用无影响
     */
    public void closeDriver() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
    }
}
