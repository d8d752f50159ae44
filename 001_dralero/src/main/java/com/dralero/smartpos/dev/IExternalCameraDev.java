/*
 * Declares a camera device that takes an Activity in establish and unestablish, and hands
 * takePicture results back as a JsResponse through TakePhotoCallback.
 */
package com.dralero.smartpos.dev;

import android.app.Activity;

import com.dralero.smartpos.bean.JsResponse;

/**
 * 扫描设备
 */
public interface IExternalCameraDev {

    public interface TakePhotoCallback {
        public abstract void execute(JsResponse jsResponse);
    }

    public void establish(Activity activity);

    public void unestablish(Activity activity);

    public void takePicture(String keyWord, TakePhotoCallback callback);

}
