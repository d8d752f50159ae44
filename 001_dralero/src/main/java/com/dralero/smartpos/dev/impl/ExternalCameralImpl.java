/*
 * Takes photos through a remote photo service reached by Android service binding. Callers must
 * call establish with an Activity first. The binding completes asynchronously: the
 * ServiceConnection stores the IMarsService proxy in marsService on connect and clears it on
 * disconnect. takePicture builds a dated folder and file name under the given directory, passes
 * the path to the service, and starts a capture. The result is not returned; it is delivered later
 * through the TakePhotoCallback, either from the service callback or from the catch block.
 * unestablish unbinds through the same ServiceConnection.
 */
package com.dralero.smartpos.dev.impl;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import com.dralero.smartpos.bean.JsResponse;
import com.dralero.smartpos.bean.Loger;
import com.dralero.smartpos.dev.IExternalCameraDev;
import com.henision.mars.IMarsCallback;
import com.henision.mars.IMarsService;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 拍照设备接口实现
 */

class ExternalCameralImpl extends BaseDevImpl implements IExternalCameraDev {
    private final static Loger log = Loger.getLogger(ExternalCameralImpl.class);
    private IMarsService marsService = null;
    /**
     * Holds the single instance returned by getInstance, which is created lazily on the first
     * call. Objects built directly with the constructor, as SmartPayFactory does, are separate
     * from it.
     */
    private static ExternalCameralImpl mMc = null;

    public ExternalCameralImpl() {
    }

    public static ExternalCameralImpl getInstance() {
        if (mMc == null) {
            mMc = new ExternalCameralImpl();
        }
        return mMc;
    }

    // 获取句柄如果下载了图片服务，则需要调用此函数获取
    private void establish1(Activity activity) {
        // Binding completes asynchronously: marsService stays null until onServiceConnected runs,
        // and the private wrappers below catch the resulting exception and only log it. The
        // intent names the package that answers the action, as Android 5+ binds only explicit ones.
        Intent intent = new Intent(IMarsService.class.getName());
        ResolveInfo service = activity.getPackageManager().resolveService(intent, 0);
        if (service != null)
            activity.bindService(intent.setPackage(service.serviceInfo.packageName),
                    serConn, Context.BIND_AUTO_CREATE);
    }

    /**
     * 解除服务绑定
     */
    private void unestablish1(Activity activity) {
        try {
            // Must receive the same serConn that was used to bind. An exception from unbinding,
            // for example when no binding exists, is printed and not passed to the caller.
            activity.unbindService(serConn);
            log.debug("拍照服务解绑成功");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 拍照服务连接
     */
    private void open(IMarsCallback callback) {
        try {
            // Every private wrapper around marsService catches exceptions and only logs them, so a
            // failed remote call never reaches the public methods.
            marsService.open(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void takePicture2(IMarsCallback callback) {
        try {
            marsService.takePicture2(callback);
        } catch (Exception e) {
            log.debug(e.getMessage(), e);
        }

    }

    /**
     * 拍照
     */
    private void takePicture() {
        try {
            marsService.takePicture();
        } catch (Exception e) {
            log.debug(e.getMessage(), e);
        }

    }

    /**
     * 关闭服务
     */
    private void close() {
        try {
            marsService.close();
        } catch (Exception e) {
            e.printStackTrace();
            log.debug(e.getMessage(), e);
        }
    }

    /**
     * 设置保存图片的路径
     *
     * @param filePic
     */
    private void setDir(String filePic) {

        try {
            if (marsService != null) {
                // If the service is not connected yet, the path is silently skipped. The null
                // check in takePicture then reports the missing connection to the caller.
                marsService.setPictureDir(filePic);
            }

        } catch (Exception e) {
            log.debug("拍照设置目录出现异常" + e.getMessage());
        }

    }

    /**
     * Android calls this connection on the main thread. marsService is set from the binder when
     * the service connects and reset to null when it drops, so the service methods fail until the
     * service reconnects.
     */
    private ServiceConnection serConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            log.debug("拍照服务成功绑定onServiceConnected() called");
            marsService = IMarsService.Stub.asInterface(service);

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            log.debug("拍照服务接触绑定onServiceDisconnected()");
            marsService = null;
        }
    };

    @Override
    public synchronized void takePicture(final String dir,
                                         final TakePhotoCallback callback) {
        log.debug("开始拍照............");
        final JsResponse response = new JsResponse();
        try {
            // The day folder uses an 8-digit yyyyMMdd name, and the file name uses a 17-digit
            // yyyyMMddHHmmssSSS stamp down to milliseconds. Both come from the same Date, so a
            // photo taken just before midnight is not filed under the next day.
            DateFormat intFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            Date curTime = new Date();
            String strTime = intFormat.format(curTime);
            String strDay = new SimpleDateFormat("yyyyMMdd").format(curTime);
            File file = new File(dir + "/" + strDay);
            // mkdirs creates any missing parent folders as well. Its boolean result is not
            // checked, so a folder that cannot be created only shows up later as a failure in the
            // service.
            if (!file.exists()) {
                file.mkdirs();
            }
            // The full file path is handed to the service before the capture starts. The service
            // then writes the image to that path.
            setDir(dir + "/" + strDay
                    + "/" + strTime + ".jpg");
            // If the service is not connected, this exception goes to the catch below, which
            // reports the failure to the caller through the callback.
            if (marsService == null) {
                throw new IllegalStateException("拍照服务未连接");
            }
            // Completion arrives on the service's binder thread, which may be after this method
            // has returned. Any action value the service passes to the callback is reported as
            // success. Exceptions raised by the remote call itself are logged inside takePicture2
            // and do not reach the catch below.
            takePicture2(new IMarsCallback.Stub() {

                @Override
                public void action(int arg0) {
                    response.setSuc(true, "拍照成功");
                    log.debug("response.toJson = " + response.toJson());
                    log.debug("拍照成功");
                    callback.execute(response);

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            response.setSuc(false, "拍照出现异常");
            log.debug("拍照出现异常");
            callback.execute(response);
        }
        log.debug("结束拍照......");
    }

    @Override
    public void establish(Activity activity) {
        establish1(activity);
    }

    @Override
    public void unestablish(Activity activity) {
        unestablish1(activity);
    }
}
