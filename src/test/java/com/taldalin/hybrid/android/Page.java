/*
 * Opens a HybridActivity on a local asset page with NativeBaseMethod as the bridge scope and
 * exposes its WebView. Helpers read which activity the page started, feed a finished activity's
 * result back to it, and read or wait for the urls it loaded. started and receive work as a pair:
 * the request taken from started is passed to receive together with the activity built from its
 * intent.
 */
package com.taldalin.hybrid.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.taldalin.hybrid.activity.HybridActivity;
import com.taldalin.hybrid.app.AppTestSupport;
import com.taldalin.hybrid.plugin.H5Param;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** A page in a HybridActivity whose bridge scope is NativeBaseMethod, as the start opens it; the app's page tests share it. */
public class Page {

    final HybridActivity activity;
    public final WebView webView;

    public Page() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HybridActivity.class);
        intent.putExtra("param", new H5Param("file:///android_asset/index.html", NativeBaseMethod.class.getName()));
        // setup() takes the activity through create, start and resume, so the WebView exists by
        // the time mWebView is read.
        activity = Robolectric.buildActivity(HybridActivity.class, intent).setup().get();
        webView = activity.mWebView;
    }

    /** The activity the last bridge call started for a result. */
    ShadowActivity.IntentForResult started() {
        // Each call removes the request it returns, and gives null once nothing further was
        // started.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Hands a started activity's result back to the page, as Android does when it finishes. */
    void receive(ShadowActivity.IntentForResult started, android.app.Activity finished) {
        ShadowActivity shadow = shadowOf(finished);
        // The result is matched to the page's request through the original intent, so the page's
        // onActivityResult gets the request code it chose.
        shadowOf(activity).receiveResult(started.intent, shadow.getResultCode(), shadow.getResultIntent());
    }

    String lastUrl() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** Runs the main looper until the page got a javascript: url starting with prefix. */
    String awaitUrl(String prefix) throws Exception {
        return AppTestSupport.awaitUrl(webView, prefix);
    }
}
