/*
 * Builds a WebView page from the launching intent: it reads the extras, applies window and
 * orientation settings, attaches the HostAppBridge for the scope class and loads the url. Window
 * features must be requested before setContentView, so the content is set only after that setup.
 * The progress methods share one dialog field, so createProgressDialog must run before setMessage,
 * showProgress or closeProgress.
 */
package com.taldalin.hybrid.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.taldalin.hybrid.plugin.H5Param;
import com.taldalin.hybrid.plugin.HostAppBridge;

/**
 * Host of an H5 page. The extra "param" (H5Param) gives the page url and the scope class the
 * page reaches through HostApp; "SCREEN_ORIENTATION" ("0" sensor landscape, "1" portrait,
 * "2" landscape, "-1" unspecified) is kept for the pages opened later, "full_screen" hides the
 * title and status bar. Results of pages opened for a result come back as a ready javascript:
 * url in the extra "callback".
 */
public class HybridActivity extends Activity {

    /**
     * Static, so an orientation passed once stays in force for every later HybridActivity whose
     * intent does not carry its own.
     */
    public static String SCREEN_ORIENTATION = "-1";

    public WebView mWebView;

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bridge calls are served on the UI thread, and some of them (postUrl, card reads) use
        // the network.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitNetwork().build());

        Bundle extras = getIntent().getExtras();
        // Precondition: the intent must carry extras with a "param" H5Param, since both are
        // dereferenced below.
        H5Param param = (H5Param) extras.getSerializable("param");
        if (extras.getString("SCREEN_ORIENTATION") != null) {
            SCREEN_ORIENTATION = extras.getString("SCREEN_ORIENTATION");
        }
        if ("true".equalsIgnoreCase(extras.getString("full_screen"))) {
            // requestWindowFeature works only before content is added, so this runs ahead of
            // setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if ("0".equals(SCREEN_ORIENTATION)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if ("1".equals(SCREEN_ORIENTATION)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if ("2".equals(SCREEN_ORIENTATION)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        mWebView = new WebView(this);
        // Allows file: urls, which the locally stored pages need in order to load.
        mWebView.getSettings().setAllowFileAccess(true);
        new HostAppBridge(param.scopeClass).attach(mWebView);
        setContentView(mWebView);
        mWebView.loadUrl(param.url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null && data.getStringExtra("callback") != null) {
            // The callback text is a javascript: url, so loading it runs the script in the current
            // page rather than navigating away.
            mWebView.loadUrl(data.getStringExtra("callback"));
        }
    }

    public void createProgressDialog(int style) {
        // The user cannot cancel it; only closeProgress dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(style);
        progressDialog.setCancelable(false);
    }

    public void setMessage(String message) {
        progressDialog.setMessage(message);
    }

    public void showProgress() {
        progressDialog.show();
    }

    public void closeProgress() {
        progressDialog.dismiss();
    }
}
