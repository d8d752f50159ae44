/*
 * Binds the settings screen's fields and buttons to actions. Both network commands copy url into a
 * final local before their worker thread starts, so later edits do not change the address in use.
 * Each command reports back through runOnUiThread. Control group 1 is disabled when checkUrl
 * starts and is enabled again only when the server answers 200.
 */
package com.taldalin.hybrid.modelview;

import android.view.View;

import com.taldalin.hybrid.activity.SetActivity;
import com.taldalin.hybrid.sync.SyncDBAndPagesTask;
import com.taldalin.hybrid.util.CommUtil;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

import java.io.File;

import gueei.binding.Command;
import gueei.binding.observables.StringObservable;

/**
 * Model of the settings screen (layout set_view): host, port and application of the sync server,
 * a notice line, and the commands of its buttons. checkUrl builds the address and tries the
 * server's version service over HTTP; ensure takes the server's config into the files dir with the
 * sync's step 3 (SyncDBAndPagesTask.fetchGlobals), then stores the address as sync_url and starts again.
 */
public class SetModel {

    public final StringObservable NOTICE = new StringObservable("");
    public final StringObservable IP = new StringObservable("");
    public final StringObservable PORT = new StringObservable("");
    public final StringObservable APPLICATION = new StringObservable("");

    /**
     * Base address read by checkUrl and ensure; service paths such as /rs/dir/version are appended
     * to it.
     */
    public String url;

    private final SetActivity activity;

    public SetModel(SetActivity activity) {
        this.activity = activity;
    }

    public final Command cancel = new Command() {
        @Override
        public void Invoke(View view, Object... args) {
            activity.cancel();
        }
    };

    public final Command checkUrl = new Command() {
        @Override
        public void Invoke(View view, Object... args) {
            activity.enableContols(1, false);
            // When the input is invalid, the controls stay disabled; nothing else enables them
            // again in this command.
            if (!activity.checkinput()) return;
            activity.convertUrl();
            final String checked = url;
            new Thread(new Runnable() {
                public void run() {
                    String msg;
                    boolean ok = false;
                    try {
                        HttpResponse response = CommUtil.getTimeoutHttpClient().execute(new HttpGet(checked + "/rs/dir/version"));
                        // Any status other than 200, such as 404, counts as a failure, and the
                        // status line is shown.
                        ok = response.getStatusLine().getStatusCode() == HttpStatus.SC_OK;
                        msg = ok ? "连接成功：" + checked : "连接失败：" + response.getStatusLine();
                    } catch (Exception e) {
                        msg = "连接失败：" + e.getMessage();
                    }
                    // Copied into finals so the UI-thread runnable can read them; NOTICE and the
                    // controls are changed only on the UI thread.
                    final String notice = msg;
                    final boolean enable = ok;
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            NOTICE.set(notice);
                            activity.enableContols(1, enable);
                        }
                    });
                }
            }).start();
        }
    };

    public final Command ensure = new Command() {
        @Override
        public void Invoke(View view, Object... args) {
            final String confirmed = url;
            new Thread(new Runnable() {
                public void run() {
                    String msg = null;
                    try {
                        // A false return is shown as the server having no config, and an exception
                        // as a failed fetch; either way msg becomes non-null.
                        if (!SyncDBAndPagesTask.fetchGlobals(CommUtil.getTimeoutHttpClient(), confirmed + "/rs/dir/",
                                new File(activity.getFilesDir(), "globals.txt"))) {
                            msg = "服务器没有配置：" + confirmed;
                        }
                    } catch (Exception e) {
                        msg = "获取配置失败：" + e.getMessage();
                    }
                    final String notice = msg;
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            // A non-null notice means failure, so the address is not saved and the
                            // screen stays. Only on success is sync_url stored, and it is stored
                            // before jumpTo is called.
                            if (notice != null) {
                                NOTICE.set(notice);
                                return;
                            }
                            CommUtil.setSharedPreference(activity, "sync_url", confirmed);
                            activity.jumpTo();
                        }
                    });
                }
            }).start();
        }
    };
}
