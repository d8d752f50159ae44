/*
 * Holds app start-up until the network is up, then either runs a database-and-pages sync or sends
 * the user to SetActivity to enter server settings. Each resume posts message 1 to mhandler, which
 * starts a polling thread. Once the network is connected, the UI thread copies globals.txt
 * settings (from app files or from assets) into shared preferences and calls updateSystem.
 * updateSystem creates the card reader, printer and device objects from the hybrid config and runs
 * SyncDBAndPagesTask with this activity as its progress notifier, and notifyDone then opens
 * MainActivity on the local www/index.html. The syncing flag stops a resume from starting a second
 * wait while a sync runs.
 */
package com.taldalin.hybrid.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.taldalin.hybrid.R;
import com.taldalin.hybrid.android.service.TickService;
import com.taldalin.hybrid.application.AFApplication;
import com.taldalin.hybrid.plugin.H5Param;
import com.taldalin.hybrid.pos.device.Device;
import com.taldalin.hybrid.pos.printer.AfPrinter;
import com.taldalin.hybrid.pos.printer.PrintAgent;
import com.taldalin.hybrid.pos.reader.CardAgent;
import com.taldalin.hybrid.pos.reader.ICardReader;
import com.taldalin.hybrid.sync.IProgressNotifier;
import com.taldalin.hybrid.sync.MD5Manager;
import com.taldalin.hybrid.sync.SyncDBAndPagesTask;
import com.taldalin.hybrid.sync.SyncParam;
import com.taldalin.hybrid.util.CommUtil;
import com.taldalin.hybrid.util.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreludeActivity extends Activity implements IProgressNotifier {

    private static final String TAG                  = PreludeActivity.class.getCanonicalName();
    private static final String NETWORK_MOBILE = "MOBILE";
    private static final String NETWORK_WIFI = "WIFI";

    /**
     * Horizontal, non-cancelable progress dialog: prelude shows it, notifyProgress advances it and
     * notifyDone dismisses it.
     */
    ProgressDialog pd;
    TextView hint;

    /**
     * Read by the hint handlers and notifyDone to choose between retrying the update, opening
     * settings, and which hint to show; no code in this class sets them.
     */
    public static boolean getVersionErr = false;
    public static boolean needUpdate    = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // isConnectNet, checkNetConnect and the wait thread's UI step all read this static
        // context, so it must be set before onResume posts the first wait.
        context = this;

        setContentView(R.layout.guide);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        pd = new ProgressDialog(this);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setCancelable(false);

        hint = (TextView) findViewById(R.id.tvHint);
        // A tap retries the update only after a version fetch error; otherwise the tap does
        // nothing.
        findViewById(R.id.tvHint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getVersionErr)
                    updateSystem();
            }
        });

        // A long press retries the update after a version error and otherwise opens SetActivity;
        // returning false leaves the event unconsumed.
        findViewById(R.id.tvHint).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                clicked();
               return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        hint.setText("");
        if (syncing) return;

        // The wait is started through mhandler rather than called here. It runs on every resume
        // while no sync runs, including the return from SetActivity; onPause stops it.
        Message message = new Message();
        message.what = 1;
        mhandler.sendMessage(message);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops any pending start message and interrupts the polling thread, which returns from
        // its sleep. Setting waitThread to null also makes a thread that has already left its loop
        // skip its UI step.
        mhandler.removeMessages(1);
        if (waitThread != null) {
            waitThread.interrupt();
            waitThread = null;
        }
    }

    /**
     * The only polling thread allowed to act; the UI step compares itself against this field, so
     * only the latest thread proceeds.
     */
    private Thread waitThread;
    /**
     * Set once updateSystem has started the task and cleared in notifyDone; while it is true,
     * onResume starts no network wait.
     */
    private boolean syncing = false;

    /**
     * Orientation "-1" makes SetActivity leave the orientation unspecified.
     */
    private void toSet() {
        Intent intent = new Intent(this, SetActivity.class);
        Bundle b = new Bundle();
        b.putString("SCREEN_ORIENTATION" , "-1");
        intent.putExtras(b);
        startActivity(intent);
    }

    private void clicked() {
        if(getVersionErr)
            updateSystem();
        else{
            toSet();
        }
    }

    /**
     * Always replaces the card and printer agents. A reader and printer are attached when pos or
     * bluetooth is "true" in any case, and the device is created and initialised, with its serial
     * stored in AFApplication.SN, only when pos is "true". Class names come from getDRPStr, and
     * any bad name throws out of the reflective construction.
     */
    public static void initPos(Context context, JSONObject config) throws Exception{
        AFApplication.card = new CardAgent();
        AFApplication.printer = new PrintAgent();
        String[] drp = getDRPStr(config);

        // && binds tighter than ||, so this reads (pos is true) or (bluetooth is true); cloud_url
        // is then required, while socket_url is optional and defaults to empty.
        if(config.has("pos") && "true".equals(config.getString("pos").toLowerCase())
                || config.has("bluetooth") && "true".equals(config.getString("bluetooth").toLowerCase())){
            AFApplication.card.setCloudUrl(config.getString("cloud_url"));

            // drp[1] names the reader class and drp[2] the printer class; each class needs a
            // public no-argument constructor.
            ICardReader cr = (ICardReader)Class.forName(drp[1]).getConstructor().newInstance();
            AfPrinter ap = (AfPrinter)Class.forName(drp[2]).getConstructor().newInstance();
            String socket_url = config.has("socket_url")? config.getString("socket_url") : "";
            AFApplication.card.setSocketUrl(socket_url);
            AFApplication.card.setReader(cr);
            AFApplication.printer.setPrinter(ap);
        }
        if(config.has("pos") && "true".equals(config.getString("pos").toLowerCase())){
            AFApplication.device = (Device)Class.forName(drp[0]).getConstructor().newInstance();
            AFApplication.device.initDevice(context);
            AFApplication.SN = AFApplication.device.getSN();
        }
    }

    /**
     * Returns device, reader and printer class names in that order. The manufacturer sets the
     * defaults, and each non-empty config value replaces its slot. For example, on a LANDI unit
     * with reader set to another class and device and printer empty, the result keeps LDDevice and
     * LDPrinter but uses that reader. The device, reader and printer keys must exist, because
     * getString throws on an absent key.
     */
    private static String[] getDRPStr(JSONObject config) throws Exception{
        String factory = Build.MANUFACTURER;
        String[] drp = {"","",""};
        if("Dralero".equals(factory)){
            drp[0] = "com.taldalin.hybrid.pos.device.CTDevice";
            drp[1] = "com.taldalin.hybrid.pos.reader.CTChangAnReader";
            drp[2] = "com.taldalin.hybrid.pos.printer.CTPrinter";
        }else if("LANDI".equals(factory)){
            drp[0] = "com.taldalin.hybrid.pos.device.LDDevice";
            drp[1] = "com.taldalin.hybrid.pos.reader.LDChangAnReader";
            drp[2] = "com.taldalin.hybrid.pos.printer.LDPrinter";
        }
        String device = config.getString("device");
        if(!"".equals(device)){
            drp[0] = device;
        }
        String reader = config.getString("reader");
        if(!"".equals(reader)){
            drp[1] = reader;
        }
        String printer = config.getString("printer");
        if(!"".equals(printer)){
            drp[2] = printer;
        }
        return drp;
    }

    /**
     * Reads the stored last-update time, sets up the POS objects and MD5 data, optionally starts
     * TickService, then builds one SyncParam whose endpoints all sit under WWW_BASE + "/rs" and
     * runs the task. Any config or setup failure is rethrown unchecked, and syncing is set only
     * after execute returns.
     */
    private void updateSystem() {
        String APP_ID = getApplicationContext().getPackageName();
        String strDt  = CommUtil.getPreference(this, APP_ID, SyncDBAndPagesTask.UPDATE_MOST_RECENT_TIME);
        SyncDBAndPagesTask task = new SyncDBAndPagesTask(this, this);
        try {
            JSONObject config = CommUtil.getHybridContext(this);
            initPos(this, config);
            initMd5(config);
            if("true".equals(config.getString("startService").toLowerCase())){
                startService();
            }

            String WWW_BASE  = config.has("sync_url")? config.getString("sync_url") : config.getString("cc_base_url");
            String BASE_URL  = WWW_BASE + "/rs";

            String REMOTE_WWW_PREFIX = config.getString("REMOTE_WWW_PREFIX");
            String LOCAL_PATH_PREFIX = getFilesDir().getAbsolutePath() + File.separator;
            String REMOTE_BZ_PREFIX = config.getString("REMOTE_BZ_PREFIX");
            String UPDATE_SERVICE_URL = BASE_URL + "/dir/version";

            String entities =  config.has("entities")? config.getString("entities") : "";

            SyncParam sp = new SyncParam(APP_ID, BASE_URL + "/db/meta2/", entities, BASE_URL + "/dir?path=", REMOTE_WWW_PREFIX, LOCAL_PATH_PREFIX, REMOTE_BZ_PREFIX, BASE_URL + "/dir/", UPDATE_SERVICE_URL, strDt, WWW_BASE);
            SyncParam[] params = new SyncParam[1];
            params[0] = sp;
            task.execute(params);
            syncing = true;

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Gives the MD5Manager singleton the config before loading, so loadMd5 works from the current
     * hybrid config.
     */
    private void initMd5(JSONObject config){
        MD5Manager md5 = MD5Manager.getInstance();
        md5.config = config;
        md5.loadMd5();
    }

    @Override
    public void notifyProgress(int progress) {

        pd.setProgress(progress);
    }

    /**
     * Clears syncing so a later resume can wait again, then chooses a hint. A version fetch error
     * shows the retry text and stops here. A failed run shows update-failed or already-latest
     * depending on needUpdate.
     */
    @Override
    public void notifyDone(boolean done) {
        syncing = false;
        pd.dismiss();

        Log.d(TAG, "系统更新" + (done? "成功" : "失败"));

        String APP_ID = getApplicationContext().getPackageName();
        String strDt  = CommUtil.getPreference(this, APP_ID, SyncDBAndPagesTask.UPDATE_MOST_RECENT_TIME);

        if(getVersionErr){
            hint.setText("获取后台版本信息失败，请检查网络正常后点击文字重新获取。");
            return;
        }
        if(!done && !getVersionErr){

            if(needUpdate)
                hint.setText("系统更新失败，请检查网络是否正常。");
            else
                hint.setText("系统版本已是最新，无需更新。");
        }

        // Without the early return, MainActivity opens whenever a last-update time is stored, even
        // after a failed run. It gets an H5Param for www/index.html under the files directory,
        // plus orientation and full_screen (default "false") from the config.
        if (strDt != null) {

            Intent intent = new Intent(this, MainActivity.class);
            Bundle b = new Bundle();

            try{
                JSONObject config = CommUtil.getHybridContext(this);
                String ProjectNativeMethod = config.getString("ProjectNativeMethod");
                b.putSerializable("param", new H5Param("file://" + getFilesDir().getAbsolutePath() + "/www/index.html", ProjectNativeMethod));
                b.putString("SCREEN_ORIENTATION", config.getString("SCREEN_ORIENTATION"));
                b.putString("full_screen", config.has("full_screen")? config.getString("full_screen") : "false");
                intent.putExtras(b);
                startActivity(intent);
            }catch(JSONException e){

                throw new RuntimeException(e);
            }
        }
    }

    /**
     * On Android 8.0 (API 26) and later the service has to be started with startForegroundService;
     * older versions use startService.
     */
    public void startService() {
        //启动服务

        LogUtil.e("应用","启动背景服务");
        Intent intent =  new Intent(this,TickService.class);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        }else{
            startService(intent);
        }
    }

    /**
     * Reads assets/globals.txt as one JSON object. Each string value, and each array joined with
     * commas, is written to shared preferences, while keys already in the hybrid context are
     * skipped. Other value types are ignored. Returns false for an empty file or any failure, such
     * as a missing asset or bad JSON.
     */
    private boolean loadContextByAssets(Context context){
        BufferedReader reader = null;
        try {
            JSONObject jo = CommUtil.getHybridContext(context);
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open("globals.txt")));

            String mLine;
            String str = "";

            // Lines are joined with no separator, so line breaks in the file are dropped.
            while ((mLine = reader.readLine()) != null) {
                str = str + mLine;
            }

            if("".equals(str))
                return false;

            JSONObject json = new JSONObject(str);

            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = json.get(key);
                if(jo.has(key)) continue;

                if(value instanceof String){
                    CommUtil.setSharedPreference(context, key, (String)value);
                }else if(value instanceof JSONArray){
                    str = toString((JSONArray)value);
                    CommUtil.setSharedPreference(context, key, str);
                }
            }

            return true;

        } catch ( Exception e) {
            Log.i("loadContextByAssets", "Assets not global");

        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Does the same copy as loadContextByAssets, but from globals.txt in the app files directory
     * and without skipping keys that are already in the hybrid context.
     */
    private boolean loadContext(Context context){
        BufferedReader reader = null;
        String globalPath = context.getFilesDir().toString()+"/globals.txt";
        File global = new File(globalPath);
        try {
            // The result is discarded, but if this call throws, the method returns false before
            // opening the file.
            CommUtil.getHybridContext(context);
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(global)));

            String mLine;
            String str = "";

            while ((mLine = reader.readLine()) != null) {
                str = str + mLine;
            }

            // An empty file is deleted and false is returned; the caller then tries the asset
            // copy.
            if("".equals(str)){
                global.delete();
                return false;
            }

            JSONObject json = new JSONObject(str);

            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = json.get(key);

                if(value instanceof String){
                    CommUtil.setSharedPreference(context, key, (String)value);
                }else if(value instanceof JSONArray){
                    str = toString((JSONArray)value);
                    CommUtil.setSharedPreference(context, key, str);
                }
            }

            return true;

        } catch ( Exception e) {
            e.printStackTrace();

        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Joins the elements with commas, so ["a","b","c"] gives "a,b,c".
     */
    private static String toString(JSONArray array){
        String result = "";
        for(int i = 0; i< array.length(); i++){
            // The comma check looks at the text built so far, so leading empty elements add no
            // comma: ["","b"] gives "b".
            if(!result.equals("")) result = result + ",";
            try {
                String s = array.getString(i);
                result = result + s.toString();
            }catch(JSONException e){
                throw new RuntimeException(e);
            }
        }
        return result;
    }

    /**
     * Notifier callback that resets the progress dialog to zero with the checking message and
     * shows it.
     */
    @Override
    public void prelude() {

        pd.setMessage("检查系统更新......");
        pd.setProgress(0);
        pd.show();
    }

    /**
     * Returns null for a null context or when there is no ConnectivityManager; otherwise returns
     * what getActiveNetworkInfo reports, which is null when no network is active.
     */
    public static NetworkInfo getActiveNetwork(Context context) {
        if (null == context) return null;
        ConnectivityManager mConnMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == mConnMgr) return null;
        NetworkInfo aActiveInfo = mConnMgr.getActiveNetworkInfo(); // 获取活动网络连接信息
        return aActiveInfo;
    }

    /**
     * True when an active network exists and reports itself available. The Wi-Fi and mobile
     * branches only log, so any other network type also counts as connected.
     */
    public static boolean isConnectNet() {
        NetworkInfo networkInfo = getActiveNetwork(context); //获取活动网络连接信息
        if (null == networkInfo) {
            Log.d(TAG, "isConnectNet: 无可用网络连接，请检查网络设置");
            return false;
        }
        if (!networkInfo.isAvailable()) {
            Log.d(TAG, "isConnectNet: 无可用网络连接，请检查网络设置");
            return false;
        }
        String networkType = networkInfo.getTypeName();
        if (NETWORK_WIFI.equalsIgnoreCase(networkType)) {
            Log.d(TAG, "isConnectNet: 已连接到wifi网络+ networkInfo.getExtraInfo(");
        } else if (NETWORK_MOBILE.equalsIgnoreCase(networkType)) {
            Log.d(TAG, "isConnectNet: 您当前使用的是移动网络");
        }
        return true;
    }

    private static AlertDialog alert;

    public static Context context;

    /**
     * Shows a non-cancelable dialog and blocks the calling thread, checking once a second until
     * isConnectNet succeeds, then dismisses the dialog. An interrupt is only logged, and the loop
     * keeps going.
     */
    public static void checkNetConnect() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setMessage("正在等待网络连接完成，请检查网络连接是否正常");
            alertDialog.setCancelable(false);
            alert = alertDialog.create();
            alert.show();
        while(true) {
            if(isConnectNet()){
                break;
            }
            try {
                //睡眠1s
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Log.e(TAG, "onCreate: 线程睡眠错误", e);
            }
        }
       alert.dismiss();
    }

    /**
     * Polls on a new thread once a second; each resume starts one and a pause stops it. Once
     * connected, message 2 clears the hint and the next step runs on the UI thread.
     */
    private void checkISConnect() {
            // The hint is set on the UI thread before the polling thread starts.
            hint.setText("正在等待网络连接完成，如果长时间未连接，请检查网络是否正常");
        //定义一个线程，while睡眠1s检查网络
        Thread th = new Thread(){
            public void run(){
                while (true) {
                    if(isConnectNet()) {
                        break;
                    }
                    try {
                        //睡眠1s
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        Log.e(SetActivity.class.getSimpleName(), "run: 出现错误", e);
                        return;
                    }
                }
                Message message = new Message();
                message.what = 2;
                mhandler.sendMessage(message);

                // self lets the UI step check whether this thread is still the current waitThread.
                final Thread self = this;
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (waitThread != self) return;
                        waitThread = null;
                        // && binds tighter than ||. Saved settings are used when sync_url is set,
                        // a config exists and the files copy of globals.txt loads; otherwise the
                        // asset copy is tried. If neither works, the user goes to SetActivity.
                        if( !"".equals(CommUtil.getSharedPreference(context,"sync_url"))
                                && CommUtil.hasConfig(context) && loadContext(context)
                                || loadContextByAssets(context)
                        ){
                            updateSystem();
                        }else{
                            toSet();
                        }
                    }
                });
            }
        };
        waitThread = th;
        th.start();
    }
    /**
     * Message 1 starts the network wait and message 2 clears the hint. The no-argument Handler is
     * bound to the looper of the thread that builds the activity, so both run on the UI thread.
     */
    private Handler mhandler = new Handler(){

        public void handleMessage(Message msg)
        {
            switch(msg.what){
                case 1:
                    checkISConnect();
                    break;
                case 2:
                    hint.setText("");
                    break;


            }
        }

    };

}
