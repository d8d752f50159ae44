/*
 * Opens MainActivity on index.html and drives HostApp calls through AppTestSupport.call, then
 * checks each effect where Android shows it: dialogs, toasts, notifications, started activities
 * and the url last loaded into the page. The first test covers calls that reply at once, calls
 * that wait on the user or another activity, and calls that hand a function back. The second
 * covers how argument types pick an overload and how failures come back in an error field.
 */
package com.taldalin.hybrid.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.taldalin.hybrid.activity.HybridActivity;
import com.taldalin.hybrid.activity.MainActivity;
import com.taldalin.hybrid.android.peripheral.SignActivity;
import com.taldalin.hybrid.plugin.H5Param;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The page host puts HostApp into the page; its calls reach NativeBaseMethod and come back. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    @Test
    public void pageCallsReturnResultsAndCallbacksReachThePage() throws Exception {
        MainActivity main = AppTestSupport.openPage(MainActivity.class, "index.html");
        WebView page = main.mWebView;
        String injected = shadowOf(page).getLastLoadedUrl();
        // The first url loaded once the page has finished is the injected bridge script, and it
        // lists the method names, here _open_a_page.
        assertTrue(injected, injected.startsWith("javascript:") && injected.contains("\"_open_a_page\""));

        assertEquals("1.1.0", AppTestSupport.call(page, "getVersion").getString("result"));

        // confirm runs the page's script once the user says yes
        AppTestSupport.call(page, "confirm", "提交吗？", "javascript:submitted()");
        // The call shows a dialog with the first argument as its message; the second argument is
        // loaded into the page only after the positive button is clicked.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提交吗？", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so anything the click posted runs before the url is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:submitted()", shadowOf(page).getLastLoadedUrl());

        // a notification with the app's icon and sound, and a phone call
        AppTestSupport.call(page, "notify2", "加气提醒", "卡已插入", "true");
        // The text "true" as third argument sets FLAG_INSISTENT, which repeats the sound until the
        // user acts.
        Notification note = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("加气提醒", shadowOf(note).getContentTitle());
        assertTrue((note.flags & Notification.FLAG_INSISTENT) != 0);
        AppTestSupport.call(page, "makeAPhoneCall", "10086");
        // makeAPhoneCall starts an activity whose data is a tel: uri of the number.
        assertEquals("tel:10086", shadowOf(main).getNextStartedActivity().getDataString());

        // a function handed over comes back through HostApp.__call__
        JSONObject task = new JSONObject().put("type", "path").put("data", new JSONObject().put("root", "www").put("file", "a.html"));
        // The task asks for a path built from root www and file a.html, and the function is passed
        // by its id f0.
        AppTestSupport.call(page, "_executeAsyncTask", task, new AppTestSupport.Function("f0"));
        shadowOf(Looper.getMainLooper()).idle();
        String back = shadowOf(page).getLastLoadedUrl();
        // The async result comes back as HostApp.__call__ with the function id first and the
        // result after it, here including a.html.
        assertTrue(back, back.startsWith("javascript:HostApp.__call__(\"f0\",") && back.contains("a.html"));

        // a page opened for a result hands its ready callback back to this page
        AppTestSupport.call(page, "getSignature", new JSONObject().put("file", "s.png").put("callback", "signed('%s')"));
        // getSignature replies by starting SignActivity for a result.
        Intent sign = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SignActivity.class.getName(), sign.getComponent().getClassName());
        // The callback extra of the result intent is loaded into the calling page exactly as
        // given.
        shadowOf(main).receiveResult(sign, Activity.RESULT_OK, new Intent().putExtra("callback", "javascript:signed('file:///s.png')"));
        assertEquals("javascript:signed('file:///s.png')", shadowOf(page).getLastLoadedUrl());

        // an h5 page opens in a new host; back_home returns here, goBack closes the page
        AppTestSupport.call(page, "_open_a_page", new JSONObject().put("type", "h5").put("page", "sell.html")
                .put("method", "com.taldalin.hybrid.android.NativeBaseMethod"));
        Intent h5 = shadowOf(main).getNextStartedActivity();
        assertEquals(HybridActivity.class.getName(), h5.getComponent().getClassName());
        assertEquals("file://" + main.getFilesDir() + "/www/sell.html", ((H5Param) h5.getSerializableExtra("param")).url);
        // Robolectric does not launch the started intent, so a HybridActivity is opened on
        // sell.html here to go on from the new page.
        HybridActivity sell = AppTestSupport.openPage(HybridActivity.class, "sell.html");
        AppTestSupport.call(sell.mWebView, "back_home");
        Intent home = shadowOf(sell).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // CLEAR_TOP brings the existing MainActivity forward and closes everything above it.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        AppTestSupport.call(sell.mWebView, "goBack");
        assertTrue(sell.isFinishing());
    }

    @Test
    public void overloadsFollowTheJsTypesAndFailuresComeBackAsErrors() throws Exception {
        WebView page = AppTestSupport.openPage(MainActivity.class, "index.html").mWebView;

        // The same method name takes a string and then a JSONObject, and the object is shown as
        // its JSON text; a number given to alert is shown as its decimal text.
        AppTestSupport.call(page, "toast", "加气完成");
        assertEquals("加气完成", ShadowToast.getTextOfLatestToast());
        AppTestSupport.call(page, "toast", new JSONObject().put("code", 200));
        assertEquals("{\"code\":200}", ShadowToast.getTextOfLatestToast());
        AppTestSupport.call(page, "alert", 42);
        assertEquals("42", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());

        // An unknown method replies with an error whose text begins with the method's name.
        assertTrue(AppTestSupport.call(page, "noSuchMethod").getString("error").startsWith("noSuchMethod"));
        // A boolean matches no toast, so the reply carries an error instead of a result.
        assertTrue(AppTestSupport.call(page, "toast", true).has("error"));
        // a method that throws: no cc_base_url in the config
        assertEquals("No value for cc_base_url", AppTestSupport.call(page, "getProxyUrl").getString("error"));
    }
}
