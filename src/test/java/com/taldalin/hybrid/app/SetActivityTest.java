/*
 * Drives the server settings screen under Robolectric. open() builds the screen from an intent,
 * and check() fills in host and port, taps the check button and returns the notice text. Each test
 * then reads the state of the confirm button, the sync_url preference and the activities started.
 * The first test serves a folder through SyncServer with globals.txt removed, so the first confirm
 * fails; it then puts the file back, so the second confirm stores the address, copies the config,
 * starts the prelude screen and runs it to the main page. The second test covers the input checks
 * and an address where nothing answers.
 */
package com.taldalin.hybrid.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.taldalin.hybrid.R;
import com.taldalin.hybrid.activity.MainActivity;
import com.taldalin.hybrid.activity.PreludeActivity;
import com.taldalin.hybrid.activity.SetActivity;
import com.taldalin.hybrid.util.CommUtil;
import com.taldalin.stubs.SyncServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The server settings screen checks the address it is given, takes its config and keeps it as sync_url. */
@RunWith(RobolectricTestRunner.class)
public class SetActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * setup() takes the screen through create, start and resume, so its views exist before any
     * findViewById in the tests.
     */
    private static SetActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetActivity.class);
        intent.putExtra("SCREEN_ORIENTATION", "-1");
        return Robolectric.buildActivity(SetActivity.class, intent).setup().get();
    }

    /**
     * Both fields are set before the click so the check sees them together. The notice is read
     * straight after the click, so an asynchronous check shows only its first text here, as the
     * third call in the second test expects.
     */
    private static String check(SetActivity set, String host, String port) {
        ((EditText) set.findViewById(R.id.ip)).setText(host);
        ((EditText) set.findViewById(R.id.port)).setText(port);
        set.findViewById(R.id.checkUrl).performClick();
        return ((TextView) set.findViewById(R.id.notice)).getText().toString();
    }

    @Test
    public void confirmTakesTheServersConfigAndTheStartThenSyncs() throws Exception {
        // serverFolder builds the served tree in a fresh temporary folder. The config bytes are
        // kept in memory and the file deleted, so the server first answers without a config.
        File folder = AppTestSupport.serverFolder(tmp.newFolder());
        File globals = new File(folder, "globals.txt");
        byte[] config = Files.readAllBytes(globals.toPath());
        globals.delete();
        // Port 0 lets SyncServer take a free port, which server.port() reads back for every
        // address below.
        SyncServer server = new SyncServer(folder, 0, "/hybrid");
        try {
            SetActivity set = open();
            ((EditText) set.findViewById(R.id.application)).setText("hybrid");
            check(set, "127.0.0.1", String.valueOf(server.port()));
            // The confirm button turns on only after the asynchronous check reaches the server, so
            // the test polls for it rather than clicking at once.
            AppTestSupport.waitFor(() -> set.findViewById(R.id.ensure).isEnabled());

            // a server without a config: the screen says so and stays
            set.findViewById(R.id.ensure).performClick();
            // Both checks follow the wait on the notice, so the failed confirm has finished before
            // the test asserts that sync_url is empty and that nothing was started.
            AppTestSupport.waitFor(() -> ((TextView) set.findViewById(R.id.notice)).getText().toString().startsWith("服务器没有配置"));
            assertEquals("", CommUtil.getSharedPreference(set, "sync_url"));
            assertNull(shadowOf(set).getNextStartedActivity());

            // Writing back the same bytes lets the later assert compare the app's copy in
            // getFilesDir() byte for byte with what was served.
            Files.write(globals.toPath(), config);
            set.findViewById(R.id.ensure).performClick();
            Intent[] next = new Intent[1];
            // getNextStartedActivity removes the intent it returns, so the lambda keeps it in the
            // one-element array; asking again would give null.
            AppTestSupport.waitFor(() -> (next[0] = shadowOf(set).getNextStartedActivity()) != null);
            assertEquals("http://127.0.0.1:" + server.port() + "/hybrid", CommUtil.getSharedPreference(set, "sync_url"));
            assertArrayEquals(config, Files.readAllBytes(new File(set.getFilesDir(), "globals.txt").toPath()));
            assertEquals(PreludeActivity.class.getName(), next[0].getComponent().getClassName());
            // The flag is tested by masking because other flags may be set alongside
            // FLAG_ACTIVITY_CLEAR_TOP.
            assertTrue((next[0].getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

            // the start takes that config, syncs and opens the main page
            Robolectric.buildActivity(PreludeActivity.class, next[0]).setup();
            // The main page's intent is polled on the settings screen's shadow, so the
            // started-activity queue it reads is shared with the prelude screen built just above.
            AppTestSupport.waitFor(() -> (next[0] = shadowOf(set).getNextStartedActivity()) != null);
            assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
            assertTrue(new File(set.getFilesDir(), "www/index.html").exists());
        } finally {
            // Stopped in finally so that a failing assert still releases the server's port.
            server.stop();
        }
    }

    @Test
    public void checkinputStopsOnAnEmptyHostAnIpWithoutPortAndAnAddressThatDoesNotAnswer() throws Exception {
        SetActivity set = open();
        // An empty host is refused first, before the port field is looked at.
        assertEquals("请输入ip地址或域名\u05b7", check(set, "", ""));
        // A numeric IP address with an empty port is refused.
        assertEquals("请输入端口号", check(set, "127.0.0.1", ""));
        assertFalse(set.findViewById(R.id.ensure).isEnabled());

        // a host name may go without a port; nothing answers there, so confirm stays off
        assertEquals("正在检查url连接...", check(set, "localhost", ""));
        // "localhost" passes the input checks, so the check starts; the test then waits for the
        // notice to change to the connection failure text.
        AppTestSupport.waitFor(() -> ((TextView) set.findViewById(R.id.notice)).getText().toString().startsWith("连接失败"));
        assertFalse(set.findViewById(R.id.ensure).isEnabled());
        assertEquals("", CommUtil.getSharedPreference(set, "sync_url"));
    }
}
