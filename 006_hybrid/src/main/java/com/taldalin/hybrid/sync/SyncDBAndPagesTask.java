/*
 * Runs the sync off the UI thread as an AsyncTask and reports to an IProgressNotifier on the UI
 * thread. doInBackground drives the steps in order through get and download, which share one
 * timeout client. It publishes up to 90 percent during the file downloads and 100 after the
 * tables. Results also travel through PreludeActivity's static flags and through preferences.
 */
package com.taldalin.hybrid.sync;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.taldalin.hybrid.activity.PreludeActivity;
import com.taldalin.hybrid.util.CommUtil;
import com.taldalin.hybrid.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Brings the pages, the logic files and the database up to the server's version.
 * 1. GET updateServiceUrl: {"hybrid_version":"yyyy-MM-dd HH:mm:ss", "appVer":n}; a failure sets
 *    PreludeActivity.getVersionErr. An update is needed when there was none yet or the server's
 *    time is after lastUpdate.
 * 2. GET dirListUrl + prefix, for the www and the logic prefix: {"<server path>":"<md5>", …}, every
 *    file under the prefix, paths with '\'. Each file whose digest differs from the last sync's
 *    (MD5Manager) is fetched from dirFileUrl + path into localPathPrefix + path with '/'.
 * 3. GET dirFileUrl + "globals.txt", if the server has one, into the files dir: the next start
 *    takes its config from there.
 * 4. GET dbMetaUrl + entities: {"<table>":{"<column>":"<type>", …}, …}; each table is created in
 *    hybrid.db if missing.
 * Then the server's time is stored as UPDATE_MOST_RECENT_TIME (milliseconds) and done is true.
 */
public class SyncDBAndPagesTask extends AsyncTask<SyncParam, Integer, Boolean> {

    public static final String UPDATE_MOST_RECENT_TIME = "UPDATE_MOST_RECENT_TIME";

    private static final String TAG = "SyncDBAndPagesTask";

    private final Context context;
    private final IProgressNotifier notifier;
    private final HttpClient client = CommUtil.getTimeoutHttpClient();

    public SyncDBAndPagesTask(Context context, IProgressNotifier notifier) {
        this.context = context;
        this.notifier = notifier;
    }

    @Override
    protected void onPreExecute() {
        notifier.prelude();
    }

    @Override
    protected Boolean doInBackground(SyncParam... params) {
        // Only the first SyncParam is read, so execute must pass at least one.
        SyncParam p = params[0];
        // Cleared first, so an error from an earlier run does not linger.
        PreludeActivity.getVersionErr = false;
        long serverTime;
        try {
            JSONObject version = new JSONObject(get(p.updateServiceUrl));
            String key = CommUtil.getSharedPreference(context, "hybrid_version");
            // If the preference hybrid_version is set, its value names the response key to read;
            // when it is unset (""), the key hybrid_version itself is read.
            String time = version.getString("".equals(key) ? "hybrid_version" : key);
            serverTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
        } catch (Exception e) {
            LogUtil.e(TAG, "version: " + e);
            // Any failure here, whether in the request, the JSON or the date, ends the task with
            // false and sets the error flag.
            PreludeActivity.getVersionErr = true;
            return false;
        }
        // The server time must be strictly later: a lastUpdate of 1000 and a server time of 1000
        // need no update. lastUpdate must be null or a decimal long.
        PreludeActivity.needUpdate = p.lastUpdate == null || Long.parseLong(p.lastUpdate) < serverTime;
        if (!PreludeActivity.needUpdate) {
            // A false result here, with getVersionErr clear, means the app is already up to date.
            return false;
        }
        try {
            MD5Manager md5 = MD5Manager.getInstance();
            JSONObject files = new JSONObject(get(p.dirListUrl + URLEncoder.encode(p.remoteWwwPrefix, "UTF-8")));
            JSONObject logic = new JSONObject(get(p.dirListUrl + URLEncoder.encode(p.remoteBzPrefix, "UTF-8")));
            Iterator<String> keys = logic.keys();
            while (keys.hasNext()) {
                String path = keys.next();
                // Logic entries are merged into the www map, so a path present in both keeps the
                // logic digest.
                files.put(path, logic.getString(path));
            }
            int done = 0;
            keys = files.keys();
            while (keys.hasNext()) {
                String path = keys.next();
                String digest = files.getString(path);
                // The server path www\js\a.js becomes localPathPrefix + "www/js/a.js", and the
                // prefix is joined without a separator.
                File local = new File(p.localPathPrefix + path.replace('\\', '/'));
                // A missing local file is downloaded again even when its recorded digest still
                // matches.
                if (!local.exists() || !md5.unchanged(path, digest)) {
                    write(local, download(p.dirFileUrl + URLEncoder.encode(path, "UTF-8")));
                    // The digest is recorded only after the write succeeds, so a failed download
                    // keeps the old digest and still counts as changed next time.
                    md5.put(path, digest);
                }
                // With 3 files, progress goes 30, 60, 90, which leaves the last 10 percent for the
                // tables. An empty map skips the loop, so there is no division by zero.
                publishProgress(++done * 90 / files.length());
            }
            // Saved before the later steps, so the digests survive a failure in globals or tables.
            CommUtil.setSharedPreference(context, MD5Manager.MD5_KEY, md5.toString());

            // The boolean result is ignored, because a server without globals.txt is not a sync
            // failure.
            fetchGlobals(client, p.dirFileUrl, new File(p.localPathPrefix + "globals.txt"));

            createTables(new JSONObject(get(p.dbMetaUrl + URLEncoder.encode(p.entities, "UTF-8"))));
            publishProgress(100);

            // Written last, so any earlier failure leaves the old time in place.
            CommUtil.setSharedPreference(context, UPDATE_MOST_RECENT_TIME, String.valueOf(serverTime));
            return true;
        } catch (Exception e) {
            LogUtil.e(TAG, "sync: " + e);
            return false;
        }
    }

    /**
     * Builds one CREATE TABLE IF NOT EXISTS per table from its column map. For example,
     * {"t":{"id":"INTEGER","name":"TEXT"}} runs CREATE TABLE IF NOT EXISTS t (id INTEGER, name
     * TEXT). An existing table is left as it is, even if its columns differ.
     */
    private void createTables(JSONObject meta) throws JSONException {
        SQLiteDatabase db = context.openOrCreateDatabase("hybrid.db", Context.MODE_PRIVATE, null);
        try {
            Iterator<String> tables = meta.keys();
            while (tables.hasNext()) {
                String table = tables.next();
                JSONObject columns = meta.getJSONObject(table);
                StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table + " (");
                Iterator<String> names = columns.keys();
                while (names.hasNext()) {
                    String name = names.next();
                    sql.append(name).append(' ').append(columns.getString(name)).append(names.hasNext() ? ", " : ")");
                }
                db.execSQL(sql.toString());
            }
        } finally {
            db.close();
        }
    }

    /** Step 3, also the settings screen's confirm: false when the server has no globals.txt. */
    public static boolean fetchGlobals(HttpClient client, String dirFileUrl, File into) throws IOException {
        HttpResponse globals = client.execute(new HttpGet(dirFileUrl + "globals.txt"));
        if (globals.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            write(into, EntityUtils.toByteArray(globals.getEntity()));
            return true;
        }
        if (globals.getEntity() != null) {
            // The unused body is consumed so the same client can reuse the connection.
            globals.getEntity().consumeContent();
        }
        return false;
    }

    private String get(String url) throws IOException {
        return new String(download(url), "UTF-8");
    }

    private byte[] download(String url) throws IOException {
        HttpResponse response = client.execute(new HttpGet(url));
        // The body is read before the status check, so the connection is released even when a bad
        // status throws.
        byte[] body = EntityUtils.toByteArray(response.getEntity());
        if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
            throw new IOException(url + ": " + response.getStatusLine());
        }
        return body;
    }

    private static void write(File file, byte[] data) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        notifier.notifyProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Boolean done) {
        notifier.notifyDone(done);
    }
}
