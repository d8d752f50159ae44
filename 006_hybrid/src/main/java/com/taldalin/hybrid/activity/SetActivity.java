/*
 * Settings screen where the user enters a server address and chooses HTTP or HTTPS, bound to a
 * SetModel through the gueei binding library. onCreate applies the orientation from the
 * SCREEN_ORIENTATION extra, binds set_view to the model (which is given this activity) and sets
 * the control defaults. The public methods checkinput, convertUrl, enableContols, cancel and
 * jumpTo are for outside callers and work on the model's IP, PORT, APPLICATION, NOTICE and url
 * fields. jumpTo returns to the existing PreludeActivity.
 */
package com.taldalin.hybrid.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.taldalin.hybrid.R;
import com.taldalin.hybrid.modelview.SetModel;
import com.taldalin.hybrid.util.CommUtil;

import gueei.binding.Binder;
import gueei.binding.app.BindingActivity;

public class SetActivity extends BindingActivity{

    private SetModel model;

    private Button cancel;
    private Button checkUrl;
    private Button ensure;
    private RadioButton httpRadio;
    private RadioButton httpsRadio;

    private int index = -1;

    private int screen;

    /**
     * Set before super.onCreate and used as the activity when the model is built and bound.
     */
    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        context = this;
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Bundle bundle = getIntent().getExtras();
        // The extra is required: a launch without extras or without this key throws. "0", "2" and
        // "-1" select sensor landscape, landscape and unspecified; any other value requests
        // nothing.
        String SCREEN_ORIENTATION = bundle.getString("SCREEN_ORIENTATION");

        if (SCREEN_ORIENTATION.equals("0")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if (SCREEN_ORIENTATION.equals("2")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (SCREEN_ORIENTATION.equals("-1")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        model = new SetModel((SetActivity) context);
        Binder.setAndBindContentView(((Activity) context), R.layout.set_view, model);


        initControls();
        addListener();
    }

    /**
     * Polls PreludeActivity.isConnectNet once a second on a new thread and ends when connected. An
     * interrupt is logged and polling continues. Relies on PreludeActivity's static context being
     * set.
     */
    private void checkISConnect() {
        //定义一个线程，while睡眠1s检查网络
        Thread th = new Thread(new Runnable(){
            public void run(){
                while (true) {
                    if(PreludeActivity.isConnectNet()) {
                        break;
                    }
                    try {
                        //睡眠1s
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        Log.e("SetActivity", "run: 出现错误", e);
                    }
                }

            }
        });
        th.start();
    }

    /**
     * HTTP is preselected, and the confirm button stays disabled until enableContols turns it on.
     */
    private void initControls() {
        cancel = (Button) findViewById(R.id.cancel);
        checkUrl= (Button) findViewById(R.id.checkUrl);
        ensure = (Button) findViewById(R.id.ensure);
        httpRadio = (RadioButton) findViewById(R.id.httpRadio);
        httpsRadio = (RadioButton) findViewById(R.id.httpsRadio);
        httpRadio.setChecked(true);
        ensure.setEnabled(false);
        model.NOTICE.set("带*为必填项");
    }

    private void addListener() {

        EditText ipET = (EditText) findViewById(R.id.ip);
        ipET.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void afterTextChanged(Editable s) { }
        });

        EditText portET = (EditText) findViewById(R.id.port);
        portET.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void afterTextChanged(Editable s) { }
        });

    }

    /**
     * Only bts 1, the confirm button, is handled; any other value does nothing.
     */
    public void enableContols(int bts, boolean enable) {
        if (bts == 1)
            ensure.setEnabled(enable);
    }

    /**
     * Requires an IP or domain. A port is required only when the text passes CommUtil.checkIP, so
     * a domain may leave it out. On success the notice switches to the checking message; on
     * failure the notice names the missing field and false is returned.
     */
    public boolean checkinput() {

        if (model.IP.get() == null || "".equals(model.IP.get())) {
            model.NOTICE.set("请输入ip地址或域名\u05b7");
            return false;
        }

        if (CommUtil.checkIP(model.IP.get()) && (model.PORT.get() == null || "".equals(model.PORT.get()))) {
            model.NOTICE.set("请输入端口号");
            return false;
        }
        model.NOTICE.set("正在检查url连接...");
        return true;
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    public void cancel(){
        finish();
    }

    /**
     * CLEAR_TOP with SINGLE_TOP removes the activities above an existing PreludeActivity and
     * reuses that instance. Its onResume then runs again and, unless a sync is running, starts a
     * new network wait.
     */
    public void jumpTo() {
        Intent intent = new Intent(this, PreludeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    public void convertUrl() {
        if (httpRadio.isChecked())
            model.url = "http://";
        else
            model.url = "https://";

        String appli = "".equals(model.APPLICATION.get()) ? "" : "/" + model.APPLICATION.get();
        String port = model.PORT.get() == null || "".equals(model.PORT.get()) ? "" : ":" + model.PORT.get();
        model.url += model.IP.get() + port + appli;
    }

}
