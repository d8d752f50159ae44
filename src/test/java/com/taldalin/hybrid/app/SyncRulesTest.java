/*
 * Checks the start's sync rules in three ways. The first test points sync_url at a port that was
 * just closed. The second writes a globals.txt into getFilesDir() that lacks keys. The third runs
 * SyncDBAndPagesTask directly through sync() and compares three runs against one SyncServer.
 * start() builds the prelude screen from the launcher intent, as the app does when it is launched.
 */
package com.taldalin.hybrid.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.taldalin.hybrid.R;
import com.taldalin.hybrid.activity.PreludeActivity;
import com.taldalin.hybrid.sync.IProgressNotifier;
import com.taldalin.hybrid.sync.MD5Manager;
import com.taldalin.hybrid.sync.SyncDBAndPagesTask;
import com.taldalin.hybrid.sync.SyncParam;
import com.taldalin.hybrid.util.CommUtil;
import com.taldalin.stubs.SyncServer;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The start's sync rules: where the config comes from, a server that is down, files that did not change. */
@RunWith(RobolectricTestRunner.class)
public class SyncRulesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * JUnit makes a new instance for each test and Robolectric a new application, so this field
     * belongs to one test only.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private PreludeActivity start() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(PreludeActivity.class, launcher).setup().get();
    }

    @Test
    public void aServerThatIsDownLeavesTheRetryHintAndNoMainPage() throws Exception {
        int port;
        // Binding port 0 and closing the socket at once gives a port with no listener, so the sync
        // connection is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        CommUtil.setSharedPreference(app, "sync_url", "http://127.0.0.1:" + port + "/hybrid");
        PreludeActivity prelude = start();
        TextView hint = (TextView) prelude.findViewById(R.id.tvHint);
        // The test waits for the hint text to change before it asserts the error flag, the missing
        // main page and the closed dialog.
        AppTestSupport.waitFor(() -> hint.getText().toString().startsWith("获取后台版本信息失败"));

        assertTrue(PreludeActivity.getVersionErr);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse("the progress dialog no longer covers the hint", ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theSyncedConfigWinsOverTheAssetsAndAMissingKeyStopsTheStart() throws Exception {
        // The address on port 1 is never reached, because the start fails on the config first.
        CommUtil.setSharedPreference(app, "sync_url", "http://127.0.0.1:1/hybrid");
        // This config has only cc_base_url. The start reads it instead of the bundled asset, as
        // the preference assert below shows, and then fails on the missing device key.
        Files.write(new File(app.getFilesDir(), "globals.txt").toPath(),
                "{\"cc_base_url\":\"http://127.0.0.1:1/other\"}".getBytes("UTF-8"));
        RuntimeException stopped = assertThrows(RuntimeException.class, () -> {
            start();
            // The condition never becomes true, so the block can end only by throwing; the assert
            // expects the start's failure to come out through this wait.
            AppTestSupport.waitFor(() -> false);
        });
        // "No value for device" is the message org.json gives when the key device is missing.
        assertTrue(stopped.getMessage(), stopped.getMessage().contains("No value for device"));
        assertEquals("http://127.0.0.1:1/other", CommUtil.getSharedPreference(app, "cc_base_url"));
    }

    @Test
    public void unchangedFilesAreNotFetchedAgainAndAnUnchangedServerIsNoUpdate() throws Exception {
        File folder = AppTestSupport.serverFolder(tmp.newFolder());
        SyncServer server = new SyncServer(folder, 0, "/hybrid");
        try {
            String base = "http://127.0.0.1:" + server.port() + "/hybrid";
            File local = app.getFilesDir();
            // The first run fetches everything, so it reports an update.
            assertTrue(sync(base));
            File index = new File(local, "www/index.html");
            File terminal = new File(local, "www/static/terminal.json");
            // The local terminal.json is overwritten; it stays "kept" only if later runs skip it
            // because its server copy did not change.
            Files.write(terminal.toPath(), "kept".getBytes("UTF-8"));

            File changed = new File(folder, "www/index.html");
            Files.write(changed.toPath(), "<p>new</p>".getBytes("UTF-8"));
            // Setting the modification time five seconds ahead makes index.html newer than the
            // last sync time, so the next run fetches it again.
            changed.setLastModified(System.currentTimeMillis() + 5000);
            assertTrue(sync(base));
            assertEquals("<p>new</p>", new String(Files.readAllBytes(index.toPath()), "UTF-8"));
            assertEquals("kept", new String(Files.readAllBytes(terminal.toPath()), "UTF-8"));

            // The third run finds nothing newer and reports no update, and needUpdate stays false.
            assertFalse(sync(base));
            assertFalse(PreludeActivity.needUpdate);
        } finally {
            server.stop();
        }
    }

    /** One run of the task as the start runs it; true when it updated. */
    private boolean sync(String base) throws Exception {
        // The stored hashes are loaded into the MD5Manager singleton before the task runs, since
        // the task compares files against them.
        MD5Manager md5 = MD5Manager.getInstance();
        md5.config = CommUtil.getHybridContext(app);
        md5.loadMd5();
        // notifyDone may come from another thread, so the value is collected in a list and the
        // first one is returned after the wait.
        final List<Boolean> done = new ArrayList<Boolean>();
        IProgressNotifier notifier = new IProgressNotifier() {
            public void prelude() { }
            public void notifyProgress(int progress) { }
            public void notifyDone(boolean d) { done.add(d); }
        };
        String rs = base + "/rs";
        // The last sync time is read from the preferences named after the package and passed to
        // the task, so the server compares against it; an empty value means no earlier sync.
        String last = CommUtil.getPreference(app, app.getPackageName(), SyncDBAndPagesTask.UPDATE_MOST_RECENT_TIME);
        // The www and logic prefixes end in a backslash and the local root ends in a slash,
        // matching the arguments the start passes.
        new SyncDBAndPagesTask(app, notifier).execute(new SyncParam(app.getPackageName(), rs + "/db/meta2/", "",
                rs + "/dir?path=", "www\\", app.getFilesDir() + "/", "logic\\", rs + "/dir/", rs + "/dir/version", last, base));
        AppTestSupport.waitFor(() -> !done.isEmpty());
        return done.get(0);
    }
}
