/*
 * Stand-in for the camera service app (the service that answers the action
 * com.henision.mars.IMarsService on the terminal; that app is not in this repository). There is no
 * camera here: a shot stores a small plain placeholder picture (one solid colour, JPEG) at the
 * path the caller set, and reports 1 to the callback when the file was written, 0 when it was not.
 */
package com.henision.mars;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.IBinder;
import android.os.RemoteException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class MarsService extends Service {

    private String pictureDir;
    private IMarsCallback openCallback;
    private File lastPicture;

    private final IMarsService.Stub binder = new IMarsService.Stub() {
        @Override
        public void open(IMarsCallback callback) {
            openCallback = callback;
        }

        @Override
        public void takePicture2(IMarsCallback callback) throws RemoteException {
            callback.action(shoot() ? 1 : 0);
        }

        @Override
        public void takePicture() throws RemoteException {
            boolean stored = shoot();
            if (openCallback != null) {
                openCallback.action(stored ? 1 : 0);
            }
        }

        @Override
        public void close() {
            openCallback = null;
        }

        @Override
        public void setPictureDir(String dir) {
            pictureDir = dir;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** The file the last shot stored, or null. */
    public File getLastPicture() {
        return lastPicture;
    }

    private synchronized boolean shoot() {
        if (pictureDir == null) {
            return false;
        }
        File file = pictureDir.endsWith(".jpg") ? new File(pictureDir)
                : new File(pictureDir, System.currentTimeMillis() + ".jpg");
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GRAY);
        try (OutputStream out = new FileOutputStream(file)) {
            if (!picture.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        lastPicture = file;
        return true;
    }
}
