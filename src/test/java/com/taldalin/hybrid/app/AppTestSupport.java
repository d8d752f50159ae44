/*
 * Helpers the app tests share for starting a page host and talking to it as a page would. openPage
 * starts an activity with an H5Param and fires onPageFinished so the bridge script is injected.
 * call packs a method name and JS type tags into the prompt message the bridge reads, and returns
 * the bridge's JSON reply. waitFor and awaitUrl pump the main looper until work done on other
 * threads has come back, and serverFolder gives a test its own writable copy of the sync server's
 * files.
 */
package com.taldalin.hybrid.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.taldalin.hybrid.activity.HybridActivity;
import com.taldalin.hybrid.plugin.H5Param;
import com.taldalin.hybrid.plugin.HostAppBridge;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Shared by the tests: the stand-in sync server's demo folder, waiting on the app, the bridge as a page calls it. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** A copy of stubs/sync-server that a test may change. */
    static File serverFolder(File into) throws IOException {
        // The source is a relative path, so the tests must run with the project folder as working
        // directory.
        Path from = new File("stubs/sync-server").toPath();
        try (Stream<Path> paths = Files.walk(from)) {
            // Files.walk yields each folder before its contents, so every target folder exists
            // before a file is copied into it; the root maps to an empty relative path and so to
            // into itself.
            for (Path p : (Iterable<Path>) paths::iterator) {
                Path to = into.toPath().resolve(from.relativize(p).toString());
                // REPLACE_EXISTING lets a copy be made again into a folder that already holds one.
                if (Files.isDirectory(p)) Files.createDirectories(to);
                else Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        return into;
    }

    /** Runs the main looper until the condition holds, as the app's threads post back to it. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Waits up to 15 s of wall time; the condition is checked first, so one that already holds
        // returns without idling.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Each round runs what other threads posted to the main looper, then sleeps 20 ms to
            // give them time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Waits for the page to be sent a url (a javascript: callback) that starts with prefix, and returns it. */
    public static String awaitUrl(WebView webView, String prefix) throws Exception {
        waitFor(() -> {
            String url = shadowOf(webView).getLastLoadedUrl();
            return url != null && url.startsWith(prefix);
        });
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** A page function handed to a bridge call; the page side keeps it under this id. */
    static final class Function {
        /**
         * Sent as the argument's value under the type tag function; a callback names this id when
         * it comes back, as HostApp.__call__("f0", ...) in BridgeTest shows.
         */
        final String id;

        Function(String id) {
            this.id = id;
        }
    }

    /** Opens an H5 host as the app does, on a page under files/www, with NativeBaseMethod as scope. */
    static <T extends HybridActivity> T openPage(Class<T> host, String page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), host);
        intent.putExtra("param", new H5Param("file://" + RuntimeEnvironment.getApplication().getFilesDir() + "/www/" + page,
                "com.taldalin.hybrid.android.NativeBaseMethod"));
        intent.putExtra("SCREEN_ORIENTATION", "1");
        T activity = Robolectric.buildActivity(host, intent).setup().get();
        // the WebView reports the loaded page, and the bridge puts HostApp into it
        shadowOf(activity.mWebView).getWebViewClient().onPageFinished(activity.mWebView, shadowOf(activity.mWebView).getLastLoadedUrl());
        return activity;
    }

    /** HostApp.method(args…) as the page side of the bridge sends it: the reply {"result"} or {"error"}. */
    static JSONObject call(WebView webView, String method, Object... args) throws Exception {
        // The two arrays are filled in step, one entry per argument, so the tag at each index
        // describes the value at the same index.
        JSONArray types = new JSONArray();
        JSONArray values = new JSONArray();
        for (Object a : args) {
            if (a == null) {
                types.put("null");
                values.put(JSONObject.NULL);
            } else if (a instanceof Function) {
                types.put("function");
                values.put(((Function) a).id);
            } else {
                // The tag follows the Java class: a String is string, any Number is number, a
                // Boolean is boolean, and anything else, such as a JSONObject, is object. So
                // call(page, "toast", true) sends types ["boolean"] and args [true].
                types.put(a instanceof String ? "string" : a instanceof Number ? "number" : a instanceof Boolean ? "boolean" : "object");
                values.put(a);
            }
        }
        String message = HostAppBridge.PREFIX + new JSONObject().put("method", method).put("types", types).put("args", values);
        // The result's own callback does nothing, and the reply is read straight from what the
        // bridge confirmed on it.
        JsPromptResult result = new JsPromptResult(r -> { });
        // The message goes through onJsPrompt of the WebChromeClient the host installed, the same
        // path a page's prompt call takes.
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, "file:///", message, "", result);
        return new JSONObject(result.getStringResult());
    }
}
