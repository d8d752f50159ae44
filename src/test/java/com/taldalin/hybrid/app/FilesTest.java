/*
 * Drives the page's file and preference calls through the bridge on a MainActivity and checks the
 * effects on disk directly. The first test covers several calls in turn: a preference round trip,
 * reading a file under www/static, copying the database to external storage, and deleting files by
 * bare name and by file url. The second checks that reads outside the static folder, reads of
 * missing files and unset preferences all give empty answers.
 */
package com.taldalin.hybrid.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.webkit.WebView;

import com.taldalin.hybrid.activity.MainActivity;
import com.taldalin.hybrid.application.AFApplication;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Pages keep preferences, read their static files, delete files and back up the database. */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {

    @Test
    public void pagesKeepPreferencesReadFilesDeleteFilesAndBackUpTheDatabase() throws Exception {
        MainActivity main = AppTestSupport.openPage(MainActivity.class, "index.html");
        WebView page = main.mWebView;

        AppTestSupport.call(page, "setPreference", "cashier", "张三");
        assertEquals("张三", AppTestSupport.call(page, "getPreference", "cashier").getString("result"));

        // readLocalFile resolves a bare name under files/www/static, and its answer wraps the
        // file's text as data with code 200.
        File terminal = new File(main.getFilesDir(), "www/static/terminal.json");
        terminal.getParentFile().mkdirs();
        Files.write(terminal.toPath(), "{\"demo-sn\":\"T0001\"}".getBytes("UTF-8"));
        JSONObject read = AppTestSupport.call(page, "readLocalFile", "terminal.json").getJSONObject("result");
        assertEquals(200, read.getInt("code"));
        assertEquals("{\"demo-sn\":\"T0001\"}", read.getString("data"));

        SQLiteDatabase db = main.openOrCreateDatabase("hybrid.db", 0, null);
        db.execSQL("CREATE TABLE t_sell (id INTEGER PRIMARY KEY, amount REAL)");
        db.execSQL("INSERT INTO t_sell (amount) VALUES (?)", new Object[]{120.5});
        // The database is closed before the backup so its table and row are in the file that gets
        // copied.
        db.close();
        AppTestSupport.call(page, "backupDatabase");
        File backup = new File(Environment.getExternalStorageDirectory(), "dbBackup/hybrid.db");
        // The backup must match the file at the app's database path byte for byte.
        assertArrayEquals(Files.readAllBytes(main.getDatabasePath("hybrid.db").toPath()), Files.readAllBytes(backup.toPath()));

        // getFullFileName builds a file url under the safecheck folder of external storage without
        // needing the file to exist.
        assertEquals("file://" + Environment.getExternalStorageDirectory() + "/safecheck/p1.jpg",
                AppTestSupport.call(page, "getFullFileName", "p1.jpg").getString("result"));
        File photo = new File(AFApplication.APP_DATA, "p1.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[]{1});
        // delFileName takes the same bare name and deletes the file under AFApplication.APP_DATA.
        AppTestSupport.call(page, "delFileName", "p1.jpg");
        assertFalse(photo.exists());

        File sign = new File(main.getFilesDir(), "s.png");
        Files.write(sign.toPath(), new byte[]{1});
        AppTestSupport.call(page, "delfile", "file://" + sign + "?t=1");
        assertFalse(sign.exists());
    }

    @Test
    public void onlyExistingFilesInsideTheStaticFolderAreRead() throws Exception {
        MainActivity main = AppTestSupport.openPage(MainActivity.class, "index.html");
        File secret = new File(main.getFilesDir(), "www/secret.txt");
        secret.getParentFile().mkdirs();
        Files.write(secret.toPath(), "x".getBytes("UTF-8"));
        // The static folder exists, so the empty answers below come from the checks on the name,
        // not from a missing folder.
        new File(main.getFilesDir(), "www/static").mkdirs();

        // ../secret.txt points at www/secret.txt, which exists, yet the answer is an empty object.
        assertEquals("{}", AppTestSupport.call(main.mWebView, "readLocalFile", "../secret.txt").getJSONObject("result").toString());
        assertEquals("{}", AppTestSupport.call(main.mWebView, "readLocalFile", "none.json").getJSONObject("result").toString());
        // An unset preference gives an empty string, not an error.
        assertEquals("", AppTestSupport.call(main.mWebView, "getPreference", "unset").getString("result"));
    }
}
