/*
 * Runs the whole app as a single Robolectric test that prints each screen instead of asserting.
 * start() takes the launcher intent and, for up to six steps, builds the activity the previous one
 * started: the settings screen is driven by useSettings, and any other screen is left to work in
 * waitForNext. The walk stops at the first HybridActivity, whose page and bridge calls showPage
 * prints. Runner can strip the bundled config from the resource package. startPos runs before the
 * first screen; it sets the manufacturer and the pos preference and starts the card cloud and
 * relay, and start() later uses those fields to run showPos and to stop the servers.
 */
package com.taldalin.hybrid.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.dralero.stub.dev_manager.Card;
import com.dralero.stub.dev_manager.DeviceStandIn;
import com.taldalin.hybrid.R;
import com.taldalin.hybrid.activity.HybridActivity;
import com.taldalin.hybrid.activity.SetActivity;
import com.taldalin.hybrid.application.AFApplication;
import com.taldalin.hybrid.pos.PosJobsTest;
import com.taldalin.hybrid.pos.printer.PrintAgent;
import com.taldalin.hybrid.util.CommUtil;
import com.taldalin.stubs.ApduRelayServer;
import com.taldalin.stubs.CardCloudServer;
import com.taldalin.stubs.SyncServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start, not a test of the suite: runs the app in Robolectric as a phone would. The
 * stand-in sync server serves stubs/sync-server on 127.0.0.1:18080 (the address in
 * assets/globals.txt); the launcher intent opens the start screen, and each screen the app opens
 * next is opened in turn and printed, until the main page. With -Dstart.noconfig=true the app
 * runs without assets/globals.txt and shows the settings screen, where the stand-in's address is
 * entered, checked and confirmed; the confirm takes the server's config and the start goes on to
 * the main page. With -Dstart.pos=true the app runs on a Dralero terminal with
 * pos on, the stand-in card cloud and APDU relay on the ports of assets/globals.txt, and the page
 * reads a gas card put into the device stand-in and prints.
 */
@RunWith(StartApp.Runner.class)
public class StartApp {
    /**
     * relay and cloud stay null unless start.pos is set; start() takes cloud != null as the sign
     * that both were started.
     */
    private ApduRelayServer relay;
    private CardCloudServer cloud;

    /** Robolectric, with the app's resources but, for -Dstart.noconfig=true, without its config. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        /**
         * Robolectric takes the resource package path from android_resource_apk. With
         * start.noconfig, the zip is copied to a temporary file without assets/globals.txt and the
         * property is pointed at the copy. All other properties pass through unchanged.
         */
        @Override
        protected Properties getBuildSystemApiProperties() {
            Properties properties = super.getBuildSystemApiProperties();
            if (Boolean.getBoolean("start.noconfig")) {
                try {
                    File apk = File.createTempFile("noconfig", ".ap_");
                    try (ZipFile in = new ZipFile(properties.getProperty("android_resource_apk"));
                         ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
                        for (Enumeration<? extends ZipEntry> e = in.entries(); e.hasMoreElements(); ) {
                            ZipEntry entry = e.nextElement();
                            if (entry.getName().equals("assets/globals.txt")) continue;
                            ZipEntry copy = new ZipEntry(entry);
                            // The copied entry keeps the source's compressed size. Clearing it
                            // lets ZipOutputStream compute the size after compressing again;
                            // otherwise the write fails whenever the new compressed length
                            // differs.
                            copy.setCompressedSize(-1);
                            out.putNextEntry(copy);
                            try (InputStream data = in.getInputStream(entry)) {
                                data.transferTo(out);
                            }
                        }
                    }
                    properties.setProperty("android_resource_apk", apk.getPath());
                } catch (Exception e) {
                    // The override cannot throw checked exceptions, so any I/O failure is wrapped,
                    // and the run fails before the test starts.
                    throw new IllegalStateException(e);
                }
            }
            return properties;
        }
    }

    @Test
    public void start() throws Exception {
        // The relative path is resolved against the working directory, so the run has to start
        // from the project root.
        SyncServer server = new SyncServer(new File("stubs/sync-server"), 18080, "/hybrid");
        System.out.println("== stand-in sync server on http://127.0.0.1:" + server.port() + "/hybrid");
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Runs before any screen is built, so the manufacturer and the pos preference are
            // already set when the app starts.
            if (Boolean.getBoolean("start.pos")) startPos(app);
            // a phone always holds the battery state
            app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                    .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
            // This is the launcher activity's intent from the manifest; screenOf turns its
            // component into the activity class to build.
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity screen = Robolectric.buildActivity(screenOf(intent), intent).setup().get();
            // Six steps bound the walk, so screens that keep opening one another cannot loop
            // forever. A null from either helper ends the walk early.
            for (int step = 0; step < 6; step++) {
                Intent next = screen instanceof SetActivity ? useSettings((SetActivity) screen) : waitForNext(screen);
                if (next == null) break;
                screen = Robolectric.buildActivity(screenOf(next), next).setup().get();
                // Only the first HybridActivity is shown. The break means any screen it opens
                // afterwards is not followed.
                if (screen instanceof HybridActivity) {
                    print(screen);
                    showPage((HybridActivity) screen);
                    // showPos needs the card cloud and the relay, which exist only when startPos
                    // ran.
                    if (cloud != null) showPos(((HybridActivity) screen).mWebView);
                    break;
                }
            }
        } finally {
            server.stop();
            // relay is stopped inside the same check because startPos creates both servers
            // together.
            if (cloud != null) {
                cloud.stop();
                relay.stop();
            }
        }
    }

    /** A Dralero terminal with pos on, the stand-in card cloud and APDU relay at the config's addresses. */
    private void startPos(Application app) throws Exception {
        ShadowBuild.setManufacturer("Dralero");
        CommUtil.setSharedPreference(app, "pos", "true");
        // The \A delimiter makes Scanner return the whole asset as one token, which is then parsed
        // as a single JSON object.
        JSONObject globals = new JSONObject(new Scanner(app.getAssets().open("globals.txt"), "UTF-8").useDelimiter("\\A").next());
        relay = new ApduRelayServer();
        relay.start(Integer.parseInt(globals.getString("socket_url").split(":")[1]));
        cloud = new CardCloudServer(relay);
        // cloud_url is a full URL, and only its port is taken from it.
        cloud.start(new URL(globals.getString("cloud_url")).getPort());
        // Registers card 87654321 with the cloud. That is the number held in PosJobsTest.CPU,
        // which showPos later puts into the device.
        cloud.addCard("87654321", "", "nn", "K7");
        System.out.println("== Dralero terminal, pos on; stand-in card cloud on " + globals.getString("cloud_url")
                + " (card 87654321 open), APDU relay on " + globals.getString("socket_url"));
    }

    /** The reader and printer the start set up, a gas card read and a print through HostApp. */
    private void showPos(WebView webView) throws Exception {
        // printer is a private field of PrintAgent, so reflection is used to read it and print
        // which printer class is in use.
        Field printer = PrintAgent.class.getDeclaredField("printer");
        printer.setAccessible(true);
        System.out.println("== terminal: device " + AFApplication.device.getClass().getSimpleName() + ", reader "
                + AFApplication.card.getReader().getClass().getSimpleName() + ", printer "
                + printer.get(AFApplication.printer).getClass().getSimpleName());
        // hasCard is printed both before and after the card goes in, so the output shows the
        // change.
        System.out.println("   HostApp.hasCard() -> " + AppTestSupport.call(webView, "hasCard"));
        DeviceStandIn.insertCard(DeviceStandIn.IC, new Card("3B6900005744290830161010").file("0001", PosJobsTest.CPU));
        System.out.println("-- gas card 87654321 (CPU card, bought 2 times, 100 gas) into the IC slot");
        System.out.println("   HostApp.hasCard() -> " + AppTestSupport.call(webView, "hasCard"));
        System.out.println("   HostApp.read('01') -> " + AppTestSupport.call(webView, "read", "01"));
        // The relay's log shows the APDUs the cloud sent to the card during the read.
        System.out.println("   APDU relay: " + relay.log);
        System.out.println("   HostApp.print(" + PosJobsTest.LINES + ") -> " + AppTestSupport.call(webView, "print", PosJobsTest.LINES));
        System.out.println("   printed: " + DeviceStandIn.printed().length + " bytes (the SDK printer's text charset is blanked)");
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> screenOf(Intent intent) throws ClassNotFoundException {
        // The cast is unchecked, so a component naming a non-activity class would only fail when
        // Robolectric tries to build it.
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    /** Lets the screen work (network wait, sync), printing it as it changes; the screen it opens, or null. */
    private static Intent waitForNext(Activity screen) throws Exception {
        // next and shown are one-element arrays so the lambda can write to them. The screen is
        // printed only when its rendering changes, so each state appears once. The wait ends when
        // an activity starts or after 10 seconds; in the second case next[0] is still null.
        Intent[] next = new Intent[1];
        String[] shown = {""};
        long end = System.currentTimeMillis() + 10000;
        AppTestSupport.waitFor(() -> {
            String now = render(screen);
            if (!now.equals(shown[0])) System.out.print(shown[0] = now);
            // The assignment sits inside the condition because getNextStartedActivity removes the
            // intent it returns.
            return (next[0] = shadowOf(screen).getNextStartedActivity()) != null || System.currentTimeMillis() > end;
        });
        return next[0];
    }

    /** On the settings screen: enters the stand-in's address, checks it and confirms it; the screen it opens, or null. */
    private static Intent useSettings(SetActivity set) throws Exception {
        print(set);
        ((EditText) set.findViewById(R.id.ip)).setText("127.0.0.1");
        ((EditText) set.findViewById(R.id.port)).setText("18080");
        ((EditText) set.findViewById(R.id.application)).setText("hybrid");
        System.out.println("-- enter 127.0.0.1, 18080, hybrid and tap 检查");
        set.findViewById(R.id.checkUrl).performClick();
        // The wait ends on either outcome, so a server that does not answer cannot hang the run.
        // Confirm is tapped either way, and the next wait also ends as soon as the notice leaves
        // the success text.
        AppTestSupport.waitFor(() -> set.findViewById(R.id.ensure).isEnabled()
                || ((TextView) set.findViewById(R.id.notice)).getText().toString().startsWith("连接失败"));
        print(set);
        System.out.println("-- tap 确定");
        set.findViewById(R.id.ensure).performClick();
        Intent[] next = new Intent[1];
        AppTestSupport.waitFor(() -> (next[0] = shadowOf(set).getNextStartedActivity()) != null
                || !((TextView) set.findViewById(R.id.notice)).getText().toString().startsWith("连接成功"));
        // The screen is printed again only when nothing was opened, so the notice explaining why
        // appears in the output.
        if (next[0] == null) print(set);
        System.out.println("== takes the server's config and opens " + (next[0] == null ? "nothing" : next[0].getComponent().getShortClassName()));
        return next[0];
    }

    private static void print(Activity screen) {
        System.out.print(render(screen));
    }

    /** What the screen shows: its views' texts and the dialog over it. */
    private static String render(Activity screen) {
        // The header comes first, then the view tree, then the latest dialog if it is showing.
        // ProgressDialog is tested first because it is also a Dialog, and its message and
        // percentage say more than a title.
        StringBuilder out = new StringBuilder("== screen " + screen.getClass().getSimpleName() + "\n");
        render(screen.getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof ProgressDialog && dialog.isShowing()) {
            out.append("   dialog: ").append(shadowOf((ProgressDialog) dialog).getMessage())
                    .append(' ').append(((ProgressDialog) dialog).getProgress()).append("%\n");
        } else if (dialog != null && dialog.isShowing()) {
            out.append("   dialog: ").append(shadowOf(dialog).getTitle()).append('\n');
        }
        return out.toString();
    }

    /**
     * A view that is not VISIBLE returns before its children, so a hidden container hides its
     * whole subtree. CompoundButton is tested before Button, and EditText before TextView, because
     * each is a subclass of the later one. For example, a disabled button labelled OK prints as
     * "[OK] (off)", an empty field prints its hint, and an empty TextView prints nothing.
     */
    private static void render(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        String line = null;
        if (view instanceof WebView) {
            line = "web page " + shadowOf((WebView) view).getLastLoadedUrl();
        } else if (view instanceof CompoundButton) {
            line = (((CompoundButton) view).isChecked() ? "(x) " : "( ) ") + ((CompoundButton) view).getText();
        } else if (view instanceof Button) {
            line = "[" + ((Button) view).getText() + "]" + (view.isEnabled() ? "" : " (off)");
        } else if (view instanceof EditText) {
            EditText field = (EditText) view;
            line = field.getText().length() > 0 ? "_" + field.getText() + "_" : "_(" + field.getHint() + ")_";
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line = ((TextView) view).getText().toString();
        }
        if (line != null) out.append("   ").append(line).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) render(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The page as a WebView shows it, then HostApp put into it and one call through it. */
    private static void showPage(HybridActivity host) throws Exception {
        WebView webView = host.mWebView;
        String url = shadowOf(webView).getLastLoadedUrl();
        String html = new String(Files.readAllBytes(new File(url.substring("file://".length())).toPath()), "UTF-8");
        // Whole script and head blocks are removed first (dotall and non-greedy, so they may span
        // lines), then every remaining tag, and then runs of whitespace are collapsed. For
        // example, "<p>Hi</p>\n<b>x</b>" becomes "Hi x".
        System.out.println("   page text: " + html.replaceAll("(?s)<script.*?</script>|<head.*?</head>", " ")
                .replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ").trim());
        // Calling onPageFinished by hand runs the page client's injection; the bridge script is
        // then the last loaded URL, which is why its length is read straight afterwards.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        String bridge = shadowOf(webView).getLastLoadedUrl();
        System.out.println("   HostApp put into the page (" + bridge.length() + " chars of javascript)");
        System.out.println("   HostApp.getVersion() -> " + AppTestSupport.call(webView, "getVersion"));
        System.out.println("   HostApp.getSN() -> " + AppTestSupport.call(webView, "getSN"));
        System.out.println("   HostApp.logic({logic:'sell_total', price:3.5, volume:10}) -> " + AppTestSupport.call(webView, "logic",
                new org.json.JSONObject().put("logic", "sell_total").put("price", 3.5).put("volume", 10)));
        // Robolectric does not run a started service by itself, so the first one recorded is
        // built, created and given a start command before getPhoneStatus is called.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (service != null) {
            Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service)
                    .create().startCommand(0, 1);
            System.out.println("== background service " + service.getComponent().getShortClassName() + " runs");
            System.out.println("   HostApp.getPhoneStatus() -> " + AppTestSupport.call(webView, "getPhoneStatus"));
        }
    }
}
