/*
 * Stand-in for the scan service's activity (com.dralero.zbar.CaptureActivity of the
 * com.dralero.smartposservice app), which QuickScanner.startScan starts with action
 * com.dralero.quickscan.start. That app is not part of this project. This plain stand-in shows a
 * camera preview, scans with the SDK's own QuickScanner using the CameraBean it is sent, and
 * finishes with the text in the result's "result" extra (RESULT_OK), or RESULT_CANCELED on back.
 */
package com.dralero.zbar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.SurfaceView;

import com.dralero.smartpos.aidl.qrscan.CameraBean;
import com.dralero.smartpos.aidl.qrscan.QuickScanner;
import com.dralero.smartpos.qrscan.base.QuickScanLibraryCallback;

public class CaptureActivity extends Activity implements QuickScanLibraryCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView preview = new SurfaceView(this);
        setContentView(preview);
        CameraBean cameraBean = getIntent().getParcelableExtra(QuickScanner.CameraBeanFlag);
        new QuickScanner().quickScan(this, cameraBean, this, preview.getHolder(), null);
    }

    @Override
    public void onReceivedScanResult(String scanInfo) {
        setResult(RESULT_OK, new Intent().putExtra("result", scanInfo));
        finish();
    }
}
