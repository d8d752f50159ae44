/*
 * Starts barcode scanning in one of three ways: by launching a scan activity in another package
 * for a result, by decoding a single frame through the native BarcodeJni library, or by running an
 * in-process camera preview tied to a SurfaceHolder. The two quickDecode overloads share the
 * static yData buffer, which getYdata refills from each non-null frame. quickScan only registers
 * callbacks. The camera, decoder and InactivityTimer are created when the surface appears and
 * released in reverse order when it is destroyed, and the two public fields hold them in between.
 */
package com.dralero.smartpos.aidl.qrscan;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.SurfaceHolder;

import com.barcodejni.BarcodeJni;
import com.dralero.smartpos.qrscan.base.QuickScanLibrary;
import com.dralero.smartpos.qrscan.base.QuickScanLibraryCallback;
import com.dralero.smartpos.qrscan.base.decode.InactivityTimer;

/**
 * @Description: 实现内置地接口类，提高方法扫码识别及识别
 */
public class QuickScanner {

    /**
     * Intent extra keys under which startScan puts the two beans; the receiving activity must read
     * them back with the same strings.
     */
    public static final String CameraBeanFlag = "com.dralero.cameraBean";
    public static final String ScanUiBeanFlag = "com.centem.scanUiBean";

    /**
     * Set in surfaceCreated and reset to null in surfaceDestroyed, so they are non-null only while
     * a quickScan surface exists.
     */
    public QuickScanLibrary mQuickScanLibrary;
    public InactivityTimer inactivityTimer;

    /**
     * @param context      上下文活动界面
     * @param cameraBean   相机的初始化配置参数，关联着扫码识别成功的提示音
     * @param scanUiBeanIn 自定义闪关灯图标,扫码界面上下文,扫码窗口等参数
     * @return 无
     * @Description:启动扫码
     */
    public void startScan(Activity context, CameraBean cameraBean, ScanUiBean scanUiBeanIn) {
        Intent intent = new Intent("com.dralero.quickscan.start");
        ComponentName cn = new ComponentName("com.dralero.smartposservice", "com.dralero.zbar.CaptureActivity");

        intent.putExtra(CameraBeanFlag, cameraBean);
        intent.putExtra(ScanUiBeanFlag, scanUiBeanIn);
        intent.setComponent(cn);

        // The result comes back to the caller's onActivityResult with request code 8.
        context.startActivityForResult(intent, 8);
    }

    /**
     * @param data 图片字节数组
     * @param dataWidth  图片的宽
     * @param dataHeight 图片的高
     * @param jniPath         条码识别动态库的 路径
     * @param option       条码参数设置
     * @return String 条码的识别结果
     * @Description:条码数据处理
     */
    public String quickDecode(byte[] data, int dataWidth, int dataHeight, String jniPath, byte[] option) {
        int width = dataWidth;
        int height = dataHeight;
        int ret = 0;
        String result = null;

        // When data is null, yData keeps whatever the previous call, or the initial 1024-byte
        // array, left in it.
        if (null != data) {
            yData = getYdata(data,width,height);
        }

        byte[] resultByte = new byte[1024];
        BarcodeJni barcodeJni = new BarcodeJni();
        // When the library at jniPath cannot be loaded, load returns false and the method returns
        // null without decoding.
        boolean loadOk = barcodeJni.load(jniPath);
        if (loadOk) {
            ret = barcodeJni.ttDecode(width, height, 8, yData, resultByte);
            // Only a positive return counts as a hit; zero or a negative value leaves result null.
            if (ret > 0) {
                // The whole 1024-byte buffer becomes a string in the platform charset. The first 7
                // characters are dropped and trim strips the trailing zero bytes, so 20 characters
                // after that 7-character prefix come back as exactly those 20 characters.
                result = new String(resultByte);
                if (result.length() > 7)
                    result = result.substring(7).trim();
            }
        }

        return result;
    }

    /**
     * @param data 图片字节数组
     * @param dataWidth  图片的宽
     * @param dataHeight 图片的高
     * @param option       条码参数设置
     * @return String 条码的识别结果
     * @Description:条码数据处理,已添加相关的功能类
     */
    public String quickDecode(byte[] data, int dataWidth, int dataHeight, byte[] option) {
        int width = dataWidth;
        int height = dataHeight;
        int ret = 0;
        String result = null;

        if (data != null)
            yData = getYdata(data,width,height);

        byte[] resultByte = new byte[1024];
        BarcodeJni barcodeJni = new BarcodeJni();
        // Loads the library from its default location instead of a caller-given path.
        boolean loadOk = barcodeJni.load();
        if (loadOk) {
            ret = barcodeJni.ttDecode(width,height, 8, data, resultByte);
            if (ret > 0) {
                result = new String(resultByte);
                if (result.length() > 7)
                    result = result.substring(7).trim();
            }
        }
        return result;
    }

    /**
     * @param activity       上下文活动界面
     * @param cameraBeans    相机的初始化配置参数，关联着扫码识别成功的提示音
     * @param callback       调用方接收识别结果回调对象
     * @param surfaceHolder  显示摄像头预览图像的对象
     * @param surfaceHolder1 监听Surface对象状态的改变的回调对象
     * @return void
     * @Description: SmartPos机器版本内构的扫码识别处理逻辑
     */
    public void quickScan(final Activity activity, final CameraBean cameraBeans, final QuickScanLibraryCallback callback,
                          SurfaceHolder surfaceHolder, SurfaceHolder.Callback surfaceHolder1) {
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Init returns a process-wide singleton, so a later quickScan reuses the instance
                // built earlier, while setCallback replaces its callback each time.
                mQuickScanLibrary = QuickScanLibrary.Init(activity, cameraBeans);
                mQuickScanLibrary.setCallback(callback);
                inactivityTimer = new InactivityTimer(activity, cameraBeans);
                // Preview opens the camera driver on this holder before the decoding handler is
                // created.
                mQuickScanLibrary.startCameraPreview(holder, cameraBeans);
                mQuickScanLibrary.startDecoding(activity, cameraBeans);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Removing this callback first means a later surface on the same holder does not
                // rerun this setup. The null checks make a repeated teardown skip work already
                // done.
                holder.removeCallback(this);
                if (mQuickScanLibrary != null) {
                    mQuickScanLibrary.stopDecoding();
                    mQuickScanLibrary.stopCameraPreview();
                    mQuickScanLibrary.closeCamera();
                    mQuickScanLibrary = null;
                }
                if (inactivityTimer != null) {
                    inactivityTimer.shutdown();
                    inactivityTimer = null;
                }
            }
        });

        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * Static, so every QuickScanner instance and thread shares and overwrites this one buffer.
     */
    static byte[] yData = new byte[1024];

    /**
     *   @param  datas 接收保存的Y数据
     *   @param width 图片的宽度
     *   @param height 图片的高度
     *   @Description:获取Y字节序列数据
     */
    public byte[] getYdata(byte[] datas,int width,int height){
        // Copies the first width*height bytes, one per pixel: for 640x480 that is 307200 bytes,
        // and datas shorter than that throws ArrayIndexOutOfBoundsException.
        byte []yDate = new byte[width*height];
        for(int i = 0;i<yDate.length;i++){
            yDate[i] = datas[i];
        }

        return yDate;
    }

}
