/*
 * Scans with the platform camera and ZXing: the camera opens once the surface exists, every
 * preview frame is decoded as it arrives, and the first success stores the text, releases the
 * camera and returns RESULT_OK. If the camera cannot be opened, the activity returns
 * RESULT_CANCELED, and destroying the surface releases the camera in every case.
 */
package com.taldalin.hybrid.android.peripheral;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.taldalin.hybrid.util.LogUtil;

/**
 * 摄像头扫码：逐帧识别预览画面中的条码、二维码，识别到后存入codeStr并返回，页面用getCode取得。
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	public static String codeStr = "";

	private Camera camera = null;
	private MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SurfaceView preview = new SurfaceView(this);
		setContentView(preview);
		preview.getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Camera.open() opens the first back-facing camera and returns null if there is none;
			// either failure lands in the catch.
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			LogUtil.e("CaptureActivity", "打开摄像头失败:" + e.getMessage());
			closeCamera();
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		closeCamera();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// 预览帧为NV21，前width*height字节即亮度平面
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		try {
			codeStr = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			// 本帧没有可识别的码，继续下一帧
			return;
		} finally {
			// The reader is reset after every frame, whether or not a code was found, so no state
			// carries over between decodes.
			reader.reset();
		}
		LogUtil.d("CaptureActivity", "扫码结果:" + codeStr);
		// Closing before finish stops further frames from reaching this callback and overwriting
		// codeStr.
		closeCamera();
		setResult(RESULT_OK);
		finish();
	}

	private void closeCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
