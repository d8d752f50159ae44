/*
 * Runs the launcher's prelude screen against a SyncServer that serves a temporary folder. sync_url
 * is set in the preferences beforehand, so no settings screen is needed. The first test checks the
 * main page intent, the synced files, the database table and the stored sync time, then builds the
 * main page from that intent. The second takes the network away before setup, pauses and resumes
 * the screen, restores the network and checks that the main page is started only once.
 */
package com.taldalin.hybrid.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.taldalin.hybrid.activity.MainActivity;
import com.taldalin.hybrid.activity.PreludeActivity;
import com.taldalin.hybrid.plugin.H5Param;
import com.taldalin.hybrid.sync.SyncDBAndPagesTask;
import com.taldalin.hybrid.util.CommUtil;
import com.taldalin.stubs.SyncServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher start waits for the network, takes the config, syncs and opens the main page. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private SyncServer server;

    /**
     * Runs after every test; the null check covers a test that failed before it created the
     * server.
     */
    @After
    public void stop() {
        if (server != null) server.stop();
    }

    @Test
    public void launcherSyncsPagesAndDatabaseThenOpensTheMainPage() throws Exception {
        File folder = AppTestSupport.serverFolder(tmp.newFolder());
        server = new SyncServer(folder, 0, "/hybrid");
        Application app = RuntimeEnvironment.getApplication();
        // Setting sync_url before the launcher screen is built sends the start straight to the
        // sync instead of the settings screen.
        CommUtil.setSharedPreference(app, "sync_url", "http://127.0.0.1:" + server.port() + "/hybrid");

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(PreludeActivity.class, launcher).setup();

        final Intent[] main = new Intent[1];
        AppTestSupport.waitFor(() -> (main[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), main[0].getComponent().getClassName());
        // The param extra is an H5Param carrying the page URL and the bridge scope class the main
        // page will use.
        H5Param param = (H5Param) main[0].getSerializableExtra("param");
        assertEquals("file://" + app.getFilesDir() + "/www/index.html", param.url);
        assertEquals("com.taldalin.hybrid.android.NativeBaseMethod", param.scopeClass);

        // the pages came from the server, the database got its tables, the time was kept
        assertEquals(new String(Files.readAllBytes(new File(folder, "www/index.html").toPath()), "UTF-8"),
                new String(Files.readAllBytes(new File(app.getFilesDir(), "www/index.html").toPath()), "UTF-8"));
        // terminal.json and sell_total.js show that both the www tree and the logic tree were
        // synced.
        assertTrue(new File(app.getFilesDir(), "www/static/terminal.json").exists());
        assertTrue(new File(app.getFilesDir(), "logic/sell_total.js").exists());
        SQLiteDatabase db = app.openOrCreateDatabase("hybrid.db", 0, null);
        // The bound arguments look up t_sell in sqlite_master; moveToFirst returns true only when
        // that table exists.
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ? AND name = ?", new String[]{"table", "t_sell"});
        assertTrue(c.moveToFirst());
        c.close();
        db.close();
        // A non-empty UPDATE_MOST_RECENT_TIME shows that the sync recorded when it ran, and
        // getVersionErr shows the version request succeeded.
        assertFalse(CommUtil.getSharedPreference(app, SyncDBAndPagesTask.UPDATE_MOST_RECENT_TIME).isEmpty());
        assertFalse(PreludeActivity.getVersionErr);

        // the main page loads the synced index.html
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main[0]).setup().get();
        // Building the main page from the same intent shows that it loads exactly the URL it was
        // handed.
        assertEquals(param.url, shadowOf(activity.mWebView).getLastLoadedUrl());
    }

    @Test
    public void leftAndResumedWhileOfflineTheStartSyncsAndOpensTheMainPageOnce() throws Exception {
        server = new SyncServer(AppTestSupport.serverFolder(tmp.newFolder()), 0, "/hybrid");
        Application app = RuntimeEnvironment.getApplication();
        CommUtil.setSharedPreference(app, "sync_url", "http://127.0.0.1:" + server.port() + "/hybrid");
        ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
        // The online NetworkInfo is kept so it can be restored; a null active network makes the
        // device look offline.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The pause and resume happen while offline, and the network returns only after them, so
        // any waits started by the two resumes are pending at once.
        Robolectric.buildActivity(PreludeActivity.class, launcher).setup().pause().resume();
        shadowOf(network).setActiveNetworkInfo(online);
        AppTestSupport.waitFor(() -> shadowOf(app).getNextStartedActivity() != null);
        // a second wait left running would sync again and open the main page again
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
