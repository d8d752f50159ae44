/*
 * Shows a full-screen preview surface, starts the SDK scanner on it with this activity as the
 * callback, and on the first result stores it, returns RESULT_OK and closes.
 */
package com.taldalin.hybrid.android.peripheral;

import android.app.Activity;
import android.os.Bundle;
import android.view.SurfaceView;

import com.dralero.smartpos.aidl.qrscan.CameraBean;
import com.dralero.smartpos.aidl.qrscan.QuickScanner;
import com.dralero.smartpos.qrscan.base.QuickScanLibraryCallback;
import com.taldalin.hybrid.util.LogUtil;

/**
 * Dralero终端扫码：用SDK的QuickScanner预览并识别，结果存入codeStr并返回，页面用getCode取得。
 */
public class AutoQuickScanActivity extends Activity implements QuickScanLibraryCallback {

	public static String codeStr = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SurfaceView preview = new SurfaceView(this);
		setContentView(preview);
		// 后置摄像头；提示音文件不随应用发布，不播放
		new QuickScanner().quickScan(this, new CameraBean(0, 0), this, preview.getHolder(), null);
	}

	@Override
	public void onReceivedScanResult(String scanInfo) {
		LogUtil.d("AutoQuickScanActivity", "扫码结果:" + scanInfo);
		// Static so the page can read it after this activity finishes; it keeps the last result
		// until the next scan overwrites it.
		codeStr = scanInfo;
		setResult(RESULT_OK);
		finish();
	}
}
