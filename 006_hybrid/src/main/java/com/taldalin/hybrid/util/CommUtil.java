/*
 * Collects app-wide helpers: access to the package-named preferences file that doubles as the
 * hybrid context, app version lookup, notifications, and Apache HTTP clients with fixed timeouts.
 * The sync task reads and writes its version markers and digests through the preference helpers,
 * and it gets its client from getTimeoutHttpClient.
 */
package com.taldalin.hybrid.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import com.dralero.basestation.util.CommonUtil;

import java.io.File;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared helpers of the app. The hybrid context is the app's shared preferences file, named by
 * the package, read as one JSON object; config keys and values written by pages live there.
 */
public class CommUtil {

    /**
     * Timeouts are in milliseconds: 10 s for ordinary clients and 30 s for the card service
     * client.
     */
    private static final int TIMEOUT = 10000;
    private static final int CARD_SERVICE_TIMEOUT = 30000;
    /**
     * The same text serves as the channel id and as the channel name the user sees.
     */
    private static final String CHANNEL_ID = "hybrid";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static JSONObject getHybridContext(Context context) throws JSONException {
        // Takes a snapshot of all entries at call time; later writes do not show up in the
        // returned object.
        return new JSONObject(prefs(context).getAll());
    }

    /** null when the key is absent. */
    public static String getPreference(Context context, String prefsName, String key) {
        // Reads another named preferences file, unlike the helpers below, which always use the
        // package-named one.
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, null);
    }

    /** "" when the key is absent. */
    public static String getSharedPreference(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void setSharedPreference(Context context, String key, String value) {
        // commit writes synchronously on the calling thread, and its success result is dropped.
        prefs(context).edit().putString(key, value).commit();
    }

    /** A config is present once the sync or the settings screen has written globals.txt into the files dir. */
    public static boolean hasConfig(Context context) {
        return new File(context.getFilesDir(), "globals.txt").exists();
    }

    /** True for an IPv4 literal such as 127.0.0.1. */
    public static boolean checkIP(String ip) {
        return CommonUtil.isIpValid(ip);
    }

    public static int getVersionCode(Context context) {
        try {
            // Any failure is logged and reported as 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            LogUtil.e("CommUtil", "getVersionCode: " + e.getMessage());
            return 0;
        }
    }

    public static void notify(Context context, int id, String title, String msg, boolean insistent,
                              int smallIcon, int largeIcon, int soundRaw) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // Android O and later require a channel; creating one that already exists leaves it
        // unchanged, so this runs on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setContentTitle(title).setContentText(msg).setAutoCancel(true)
                .setSmallIcon(smallIcon != 0 ? smallIcon : android.R.drawable.ic_dialog_info);
        if (largeIcon != 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon));
        }
        if (soundRaw != 0) {
            // The resource URI is built from the package name and the raw resource id.
            builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + soundRaw));
        }
        Notification notification = builder.build();
        if (insistent) {
            // FLAG_INSISTENT makes the sound repeat until the notification is cancelled or the
            // notification window is opened.
            notification.flags |= Notification.FLAG_INSISTENT;
        }
        nm.notify(id, notification);
    }

    public static HttpClient getClient() {
        // A plain client with the library's default timeouts.
        return new DefaultHttpClient();
    }

    public static HttpClient getTimeoutHttpClient() {
        return timeoutClient(TIMEOUT);
    }

    public static HttpClient getCardServiceHttpClient() {
        return timeoutClient(CARD_SERVICE_TIMEOUT);
    }

    /**
     * The same value is applied to the connection timeout and to the socket read timeout.
     */
    private static HttpClient timeoutClient(int millis) {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, millis);
        HttpConnectionParams.setSoTimeout(params, millis);
        return new DefaultHttpClient(params);
    }
}
