/*
 * Takes a JSON "param" extra holding a target file, a callback format string, a request code and
 * watermark text, and starts the system camera to write a photo to that file. appDataPath first
 * checks that the file lies inside the app data directory. The capture result arrives in
 * onActivityResult, which runs touchImage: decode with downsampling, draw the watermark, re-encode
 * as JPEG and overwrite the same file. It then returns the callback with the file URI filled in.
 * onCreate must set fileName and callback before that result comes back, because the later steps
 * read them.
 */
package com.taldalin.hybrid.android.peripheral;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.taldalin.hybrid.R;
import com.taldalin.hybrid.application.AFApplication;
import com.taldalin.hybrid.util.CommUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

/**
 * 相机
 */
public class CameraActivity extends Activity {

    /**
     * Size ceiling in KB for compressImage's loop; it is compared against the encoded byte count
     * divided by 1024.
     */
    private static final int JPEG_SIZE = 500;
    /**
     * Path under AFApplication.APP_DATA, set in onCreate. The camera writes here, and touchImage
     * and compressImage read and overwrite it. It stays null if onCreate stops before assigning
     * it.
     */
    private String fileName;
    private String callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera);

        // 6.0以上进行动态权限申请
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            // The permission request is asynchronous, so the camera intent below is launched
            // without waiting for the user's answer.
            checkPermission();
        }
        // 获取请求参数
        Intent intent = getIntent();
        // Returning here leaves fileName and callback null and launches no camera.
        if (intent == null) {
            return;
        }
        // A missing extra, bad JSON, a missing key or a path rejected by appDataPath is only
        // printed. No camera starts and no result is set.
        try {
            Bundle bundle = intent.getExtras();
            JSONObject jo = new JSONObject(bundle.getString("param"));
            // 获取容器分配的文件名
            fileName = appDataPath(jo.getString("file"));
            // 调用系统相机
            File file = new File(fileName);
            // Creates any missing parent directories so the camera app can write the file; the
            // mkdirs result is not checked.
            file.getParentFile().mkdirs();

            Uri uri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(this,
                        "com.taldalin.hybridwork.provider", file);
            } else {
                uri = Uri.fromFile(file);
            }

            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // With EXTRA_OUTPUT, the camera writes the full image to this URI instead of returning
            // a thumbnail in the result data.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // 获取容器的回调函数
            callback = jo.getString("callback");
            // 传回容器的requestCode
            startActivityForResult(intent, jo.getInt("requestCode"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins name onto APP_DATA and rejects any name whose canonical form leaves that base. With
     * base "/data/app/" and name "../x.jpg", the canonical path is "/data/x.jpg". That does not
     * start with "/data/app/", so IllegalArgumentException is thrown. On success it returns the
     * joined string, not the canonical one.
     */
    private static String appDataPath(String name) throws IOException {
        String base = AFApplication.APP_DATA;
        // An empty base is resolved as the current directory.
        String prefix = new File(base.isEmpty() ? "." : base).getCanonicalPath();
        // getCanonicalPath drops a trailing separator, so it is restored here. This keeps base
        // "/data/app/" from also matching a sibling such as "/data/appx".
        if ((base.isEmpty() || base.endsWith(File.separator)) && !prefix.endsWith(File.separator)) {
            prefix += File.separator;
        }
        String path = new File(base + name).getCanonicalPath();
        if (!path.startsWith(prefix)) {
            throw new IllegalArgumentException(name);
        }
        return base + name;
    }

    /**
     * 申请权限
     */
    private String[] permissions = {Manifest.permission.CAMERA};

    /**
     * CAMERA is requested with request code 1 only when it is not already granted; the answer
     * arrives in onRequestPermissionsResult.
     */
    public void checkPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, permissions, 1);
        } else {
            Log.i("tag", "已申请权限");
        }
    }

    /**
     * 请求权限
     * @param requestCode
     *     请求码
     * @param permissions
     *     权限
     * @param grantResults
     *     授予结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is examined, and both outcomes only log; a denial does not close the
        // activity.
        switch (requestCode) {

            case 1:
                if (grantResults.length == this.permissions.length) {
                    for (int result : grantResults) {
                        if (result != PackageManager.PERMISSION_GRANTED) {
                            Log.d("tag", "onRequestPermissionsResult: 请求权限被拒绝");
                            return;
                        }
                    }
                } else {
                    Log.d("TAG", "onRequestPermissionsResult: 已授权");
                }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed capture returns result code 0 and leaves the file untouched.
        if (resultCode == RESULT_OK) {
            try {
                Intent intent = new Intent();
                // The file is rewritten in place before the callback is built, so the caller
                // receives the processed image.
                touchImage(1024, 600);
                intent.putExtra("callback", String.format(callback, "file://" + fileName));
                setResult(Activity.RESULT_OK, intent);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
                setResult(0);
                finish();
            }
        } else {
            setResult(0);
            finish();
        }
    }

    /**
     * 处理压缩相机返回的照片
     * @param reqWidth
     *     允许的宽
     * @param reqHeight
     *     允许的高
     * @throws Exception
     */
	public void touchImage(int reqWidth, int reqHeight) throws Exception {
        // Decoding with inJustDecodeBounds fills outWidth and outHeight without allocating pixels,
        // which gives the sample size before the full decode.
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 先只读取图片尺寸，用于计算采样率
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileName, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        // decodeFile returns null for an unreadable image, which throws here and is reported as
        // result 0 by onActivityResult. The copy gives a mutable bitmap that Canvas can draw on.
        Bitmap bitmap = BitmapFactory.decodeFile(fileName, options).copy(Config.ARGB_8888, true);
        compressImage(bitmap, JPEG_SIZE);
    }

    /**
     * 压缩图片,直到小于指定的最大尺寸
     * 
     * @param image
     *            原图
     * @param imageSize
     *            允许压缩的图片尺寸
     * @throws Exception 
     */
    public void compressImage(Bitmap image, int imageSize) throws Exception {
        // The watermark is drawn before any encoding, so every compressed attempt includes it.
        DrawWatermark(image);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // An empty value or "true" starts at JPEG quality 30 and allows the shrinking loop; any
        // other value encodes once at quality 100.
        String needCompressed = CommUtil.getSharedPreference(this, "needCompressed").toLowerCase();
        int options;
        if (needCompressed.equals("") || needCompressed.equals("true")) {
            options = 30;
        } else {
            options = 100;
        }
        image.compress(Bitmap.CompressFormat.JPEG, options, baos);
        if (options != 100) {
            // Each pass re-encodes at the current quality and then lowers it by 5. Starting at 30,
            // the passes encode at 30 (again), 25, 20 and 15; the loop stops once quality reaches
            // 10, so 15 is the lowest quality tried.
            while (baos.toByteArray().length / 1024 > imageSize && options > 10) {
                // 循环判断如果压缩后图片是否大于指定的值,大于继续压缩
                int prevSize = baos.toByteArray().length / 1024;
                baos.reset();// 重置baos即清空baos
                image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
                // The logged size is that of the previous encode, not the one just made.
                Log.d("CameraActivity", "compression ratio:" + options + ", size:" + prevSize);
                options -= 5;// 每次都减少5
            }
        }
        // Overwrites the camera's original file with the final JPEG bytes.
        FileOutputStream out = new FileOutputStream(fileName);
        out.write(baos.toByteArray());
        out.flush();
        out.close();
        baos.close();
	}

    /**
     * 添加水印
     * @param src
     *     要加水印的图片
     * @throws Exception
     *     加载水印信息时可能抛
     */
    private void DrawWatermark(Bitmap src) throws Exception {
        // Text size is the base of 20 scaled by min(w/480, h/800). For a 960x1280 bitmap the ratio
        // is min(2.0, 1.6) = 1.6, giving size 32. Three lines then start at round(1280 − 20·1.6·3)
        // = 1184 and fall on baselines 1184, 1216 and 1248, with an unscaled left offset of 20.
        int h = src.getHeight();
        int w = src.getWidth();
        int TextinitSize = 20;
        int OFFSET_TOP = h/2;
        int OFFSET_LEFT =0;
        float ratioWidth = w / 480.0f;
        float ratioHeight = h / 800.0f;
        Resources resources = this.getResources();
        float scale = resources.getDisplayMetrics().density;;

        float RATIO = Math.min(ratioWidth, ratioHeight);
        int TEXT_SIZE = Math.round(TextinitSize * RATIO);
        Canvas canvas = new Canvas(src);
        //获取请求参数
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The watermark is read from the same launching "param" JSON. A missing "watermark" key
        // throws, and onActivityResult reports result 0.
        JSONObject jo = new JSONObject(bundle.getString("param"));
        //获取水印文字，按制表符分行
        String param=jo.getString("watermark");

        // Each tab-separated piece is drawn as its own line.
        String strs[]=param.split("\t");
        OFFSET_LEFT=TextinitSize;
        OFFSET_TOP=Math.round(h-(TextinitSize*RATIO*strs.length));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.TRANSPARENT);
        paint.setAlpha(50);
        paint.setTextSize(TEXT_SIZE);
        paint.setAntiAlias(true);
        paint.setFakeBoldText(true);
        // Color.BLUE carries full alpha, so this replaces the earlier color and alpha and the text
        // is drawn opaque blue.
        paint.setColor(Color.BLUE);
        for(String strWaterMark:strs) {
            canvas.drawText(strWaterMark, OFFSET_LEFT, OFFSET_TOP, paint);
            // Moves the baseline down one scaled line height.
            OFFSET_TOP += Math.round(TextinitSize * RATIO);
        }
    }

    /**
     * 计算样本大小
     * @param options
     *     配置
     * @param reqWidth
     *     经样本缩放后的宽
     * @param reqHeight
     *     经样本缩放后的高
     * @return
     */
	private int calculateInSampleSize(BitmapFactory.Options options,
                                      int reqWidth, int reqHeight) {
        // Uses the smaller of the two rounded ratios so neither side drops much below its
        // requested size. A 4000x3000 photo with limits 1024x600 gives heightRatio round(5.0) = 5
        // and widthRatio round(3.9) = 4, so the sample size is 4. Images within both limits keep
        // 1.
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round(height / (float) reqHeight);
            final int widthRatio = Math.round(width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }
	
}
