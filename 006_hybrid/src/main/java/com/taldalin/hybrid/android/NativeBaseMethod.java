/*
 * Static bridge methods that a WebView page calls to reach native features: payment and settings
 * screens, notifications, preferences, location, Bluetooth LE, the POS printer and card reader,
 * code scanning, local files, HTTP posts and a JSON logic engine. Most public methods take the
 * calling WebView and use its context, casting it to Activity or HybridActivity wherever they
 * start screens or async tasks. Results come back either directly as strings or JSONObjects, or
 * later through javascript: URLs loaded into a WebView, or through callbacks handed to the async
 * task classes. Shared state lives in static fields: a cache of service instances, the BLE
 * connection, the current player, and parameter buffers that param_cache and organizeJSON fill
 * before a sync* or runSyncLogic call consumes them.
 */
package com.taldalin.hybrid.android;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.taldalin.hybrid.activity.HybridActivity;
import com.taldalin.hybrid.activity.MainActivity;
import com.taldalin.hybrid.android.peripheral.AutoQuickScanActivity;
import com.taldalin.hybrid.android.peripheral.CaptureActivity;
import com.taldalin.hybrid.android.peripheral.LDScanActivity;
import com.taldalin.hybrid.android.peripheral.SignActivity;
import com.taldalin.hybrid.android.receiver.PhoneStatus;
import com.taldalin.hybrid.android.receiver.PhoneStatusReceiver;
import com.taldalin.hybrid.android.service.Player;
import com.taldalin.hybrid.android.task.CardAsyncTask;
import com.taldalin.hybrid.android.task.GenericAsyncTask;
import com.taldalin.hybrid.android.task.HintPlugin;
import com.taldalin.hybrid.android.task.PrintAsyncTask;
import com.taldalin.hybrid.android.task.SimpleAsyncTask;
import com.taldalin.hybrid.application.AFApplication;
import com.taldalin.hybrid.plugin.H5Param;
import com.taldalin.hybrid.plugin.NativeCallJS;
import com.taldalin.hybrid.plugin.TaskExecutor;
import com.taldalin.hybrid.pos.device.LDDevice;
import com.taldalin.hybrid.pos.reader.CTNativeReader;
import com.taldalin.hybrid.pos.reader.CardAgent;
import com.taldalin.hybrid.pos.reader.PrmtReader;
import com.taldalin.hybrid.service.GenericService;
import com.taldalin.hybrid.service.LogicService;
import com.taldalin.hybrid.service.PathService;
import com.taldalin.hybrid.sync.SyncDBAndPagesTask;
import com.taldalin.hybrid.util.AndroidIdentification;
import com.taldalin.hybrid.util.BytesStringUtil;
import com.taldalin.hybrid.util.CommUtil;
import com.taldalin.hybrid.util.GetAddressUtil;
import com.taldalin.hybrid.util.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeBaseMethod {
	/**
	 * Cache of service objects keyed by the raw "type" string. _executeTask and _executeAsyncTask
	 * share it, so each type is built once per process with the application context and then
	 * reused.
	 */
	private static Map<String, Object> services = new HashMap<String, Object>();
	/**
	 * Counter that notify post-increments, so each notification gets a new id, starting from 0.
	 */
	private static int NOTIFICATION_ID = 0;
	private static final String LD_BANKOFHEBEI = "LD_BANKOFHEBEI";
	private static final String LD_BANKOFCHINA = "LD_BANKOFCHINA";
	private static final String CT_CHINAUMS = "CT_CHINAUMS";
	/**
	 * Sentinel key that has no entry in PayWayMap, so looking it up yields null; pay treats both
	 * null and this value as an unknown method.
	 */
	private static final String NOTEXSITS = "NOTEXSITS";
	/**
	 * Player started by the most recent voice call; stopPlayer can only stop this last one.
	 */
	private static Player player;

    /**
     * Maps a payment-way key to the fully qualified Activity class that pay loads by reflection.
     */
    private static final HashMap<String, String> PayWayMap = new HashMap<String, String>();
    static {
    	PayWayMap.put(LD_BANKOFHEBEI,	"com.taldalin.hybrid.activity.PayTransferActivity");
    	PayWayMap.put(LD_BANKOFCHINA, 	"com.taldalin.hybrid.activity.BOCPayActivity");
    	PayWayMap.put(CT_CHINAUMS, 		"com.taldalin.hybrid.activity.ChinaUmsPayActivity");
    }
    
    /**
     * Resolves a payment key to an Activity class name. A null key falls back to the default
     * entry, and an unknown key resolves to null, because NOTEXSITS is never stored in the map.
     */
    public static String getPayWay(String payway){
    	if(payway == null)
    		return PayWayMap.get(LD_BANKOFHEBEI);
    	
    	if(PayWayMap.containsKey(payway)) { 
    		return PayWayMap.get(payway);
		}else{
			return PayWayMap.get(NOTEXSITS);
		}
    	
    }
	
	public static void pay(WebView view, JSONObject json, String pay_way) throws ClassNotFoundException{
		String pay_page = getPayWay(pay_way);
		
		// Stops here before Class.forName would receive a null name.
		if(pay_page == null || NOTEXSITS.equals(pay_page)){
        	alert(view, "未知支付方式");
        	return;
        }
		
		Context context = view.getContext(); 
		// The class is loaded by name, so a renamed or missing Activity surfaces as
		// ClassNotFoundException thrown to the caller.
		Intent intent = new Intent(context, Class.forName(pay_page));
		Bundle bundle = new Bundle();
		bundle.putString("params", json.toString());
		// The caller's JSON is passed as a single string extra under "params"; the started screen
		// must parse it back.
		intent.putExtras(bundle);
		((Activity)context).startActivityForResult(intent, 555);
	}
	
	/**
	 * Uses the default payment way, because a null key selects the default entry in getPayWay.
	 */
	public static void pay(WebView view, JSONObject json) throws ClassNotFoundException{
		pay(view, json, null);
	}
	
	/**
	 * Joins versionCode and versionName with a dot, e.g. code 12 and name "1.3" give "12.1.3". Any
	 * lookup failure comes back as an error string rather than an exception.
	 */
	public static String getVersion(WebView view){
		try {
			PackageInfo manager = view.getContext().getPackageManager()
					.getPackageInfo(view.getContext().getApplicationInfo().packageName, 0);
			return manager.versionCode + "." + manager.versionName;
		} catch (Exception e) {
			return "获取版本信息错误:" + e.getMessage();
		}
	}
	
	/**
	 * Reports true when the server's app version code is higher than the installed one. Otherwise
	 * it compares the server timestamp with the locally stored last sync time. Any missing key or
	 * parse error yields false.
	 */
	public static boolean needUpdate(WebView view, JSONObject appVer){
		try {
			// The JSON key to read can be redirected through the "appVer" preference; an empty
			// preference value means the literal key "appVer" is used.
			String appVerName = "".equals(CommUtil.getSharedPreference(view.getContext(), "appVer")) ? "appVer" : CommUtil.getSharedPreference(view.getContext(), "appVer");
			int serverVersion = appVer.getInt(appVerName);
			int appVersion = CommUtil.getVersionCode(view.getContext());
			if (appVersion < serverVersion){
				return true;
			}else{
				// Server timestamps must match this exact pattern, or parse throws and the method
				// returns false.
				SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
				// Same indirection as above for the timestamp key, with "hybrid_version" as the
				// default.
				String version = "".equals(CommUtil.getSharedPreference(view.getContext(), "hybrid_version"))?"hybrid_version" : CommUtil.getSharedPreference(view.getContext(), "hybrid_version");
				LogUtil.d("Async server timestamp", appVer.getString(version));
				// Stored as epoch milliseconds in a string; Long.parseLong fails on an empty
				// value, which ends in the catch.
				String lastModifiedTime = CommUtil.getSharedPreference(view.getContext(), SyncDBAndPagesTask.UPDATE_MOST_RECENT_TIME);
				LogUtil.d("Async client timestamp", sdf.format(new Date(Long.parseLong(lastModifiedTime))));
				
				Date newModifiedDate = sdf.parse(appVer.getString(version));
				// Example: a stored 1000 ms against a server time one day later gives before()
				// true, so an update is needed.
				return new Date(Long.parseLong(lastModifiedTime)).before(newModifiedDate);
			}
		} catch (Exception e) {
			return false;
		}
	}
	
	public static void updateSystem(WebView view) throws ClassNotFoundException{
		Context context = view.getContext(); 
		String page = "com.taldalin.hybrid.activity.PreludeActivity";
		
		Intent intent = new Intent(context, Class.forName(page));
		// With CLEAR_TOP, if PreludeActivity is already in the task, the activities above it are
		// finished instead of stacking a new copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		((Activity)context).startActivity(intent);
	}
	
	public static void back_home(WebView view){
		// Uses MainActivity's static context rather than the WebView's, so it works no matter
		// which screen calls it.
		MainActivity.backHome(MainActivity.context);
	}
	
	public static String getSellId(WebView view){
		return MainActivity.getsellSId();
	}
	
	/**
	 * Shortcut that uses the launcher drawable for both icons and the "ding" raw sound.
	 */
	public static void notify2(WebView webView, String title, String msg, String insistent) throws Exception{
		notify(webView, title, msg, insistent, "ic_launcher", "ic_launcher", "ding");
	}
	
	public static void notify(WebView webView, String title, String msg, String insistent, 
			String smallIconName, String largeIconName, String soundRawName) throws Exception{
		Context ctx = webView.getContext();
		Resources res = ctx.getResources();
		int smallIconId = res.getIdentifier(smallIconName, "drawable", ctx.getPackageName());
		int largeIconId = res.getIdentifier(largeIconName, "drawable", ctx.getPackageName());
		int soundId = res.getIdentifier(soundRawName, "raw", ctx.getPackageName());
		
		// insistent is compared with exactly "true", so "TRUE" counts as false, and a null value
		// throws.
		CommUtil.notify(webView.getContext(), 
				NOTIFICATION_ID++, 
				title, 
				msg, 
				insistent.equals("true"),
				smallIconId,
				largeIconId,
				soundId);
	}
	
	public static void setPreference(WebView webView, String key, String value){
		CommUtil.setSharedPreference(webView.getContext(), key, value);
	}
	public static String getPreference(WebView webView, String key){
		return CommUtil.getSharedPreference(webView.getContext(), key);
	}
	
	public static int getAppVersion(WebView webView){
		return CommUtil.getVersionCode(webView.getContext());
	}
	
	/**
	 * Reads phone status for the current moment and first sets up the status receivers if no
	 * signal strength has been stored yet.
	 */
	public static JSONObject getPhoneStatus(WebView webView) throws Exception{
		Context context = webView.getContext();
		Date date = new Date();
		// An empty "signalStrength" preference is taken to mean the receivers were never set up;
		// they are registered on the application context so they are not tied to this screen.
		if("".equals(CommUtil.getSharedPreference(context, "signalStrength")))
			new PhoneStatusReceiver(context.getApplicationContext()).setupReceivers();
		
		return PhoneStatus.getPhoneStatus(context, date);
	}
	
	/**
	 * Returns the last known location as an address, or the fixed failure text when no provider,
	 * permission or fix is available.
	 */
	public static String getDetailAddress(WebView webView) throws Exception{
		Context context = webView.getContext();
		Location location = getLocation(context);
		if(location == null)
			return "获取失败";
		
		double lat = location.getLatitude();  
        double lng = location.getLongitude();  
		// The helper is given longitude first, then latitude.
		return new GetAddressUtil(context).getAddress(lng, lat);
	}
	
	/**
	 * Reverse-geocodes one result and builds text by slicing the Address's toString output, not by
	 * using its getters.
	 */
	public static String getAddress(double latitude,double longitude,Context context){ 
      Geocoder geocoder = new Geocoder(context, Locale.getDefault());  
      try {
          List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);  
          // An empty result list returns the fixed failure text instead of indexing into the list.
          if(addresses.size()<=0){
              return "获取失败";
          }
          Address address = addresses.get(0);
          String data = address.toString();
          // The city part is the quoted text after the first `1:"` marker, up to the next double
          // quote.
          int startCity = data.indexOf("1:\"")+"1:\"".length();
          int endCity = data.indexOf("\"", startCity);
          String city = data.substring(startCity, endCity);
          // The place part is the text after "feature=" up to the next comma; the two parts are
          // joined with no separator.
          int startPlace = data.indexOf("feature=")+"feature=".length();
          int endplace = data.indexOf(",",startPlace);
          String place = data.substring(startPlace, endplace);
          return city+place;
      } catch (IOException e) {
          e.printStackTrace();
}      
return "获取失败";
	}
	
	/**
	 * Returns the last cached fix from the preferred provider without requesting a new one, so the
	 * result can be null even when a provider is enabled.
	 */
	public static Location getLocation(Context context){
		//获取地理位置管理器
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		String locationProvider=getProvider(locationManager);
		if(locationProvider == null){
			// 0 is Toast.LENGTH_SHORT.
			Toast.makeText(context, "定位失败", 0).show();
			return null;
		}
		// Either fine or coarse permission is enough; with neither granted the method returns null
		// without asking for it.
		if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && 
				ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
		    return null;
		}
		Location location = locationManager.getLastKnownLocation(locationProvider);
		return location;
	}
	/**
     * 获取最佳定位提供者
     */
    private static String getProvider(LocationManager locationManager){
        //获取所有可用的位置提供器
        List<String> providers = locationManager.getProviders(true);
        // Only enabled providers are considered, and network is preferred over GPS when both are
        // on.
        if(providers.contains(android.location.LocationManager.NETWORK_PROVIDER)){
            //网络定位
            return android.location.LocationManager.NETWORK_PROVIDER;
        }else if(providers.contains(android.location.LocationManager.GPS_PROVIDER)){
            //GPS定位
            return android.location.LocationManager.GPS_PROVIDER;
        }
        // With neither provider enabled, getLocation reports the failure with a toast.
        return null;
    }   
	/**
	 * Copies the app's hybrid.db to dbBackup/hybrid.db on external storage, overwriting any
	 * earlier backup. Failures are only printed, so the caller cannot tell whether the copy
	 * happened.
	 */
	public static void backupDatabase(WebView webView){
		FileChannel inChannel = null;
		FileChannel outChannel = null;
		try {  
		    File dbFile = webView.getContext().getDatabasePath("hybrid.db");
		    //备份文件存放在外部的sd卡的dbBackup文件夹下
		    File exportDir = new File(Environment.getExternalStorageDirectory(), "dbBackup");  
		    if (!exportDir.exists()) {  
		        exportDir.mkdirs();  
		    }  
		    File backup = new File(exportDir, "hybrid.db");
		    // createNewFile does nothing if the file exists; the FileOutputStream below truncates
		    // it anyway.
		    backup.createNewFile();
		    inChannel = new FileInputStream(dbFile).getChannel();  
		    outChannel = new FileOutputStream(backup).getChannel();  
		    // Copies the whole file in one call, from position 0 to the source size.
		    inChannel.transferTo(0, inChannel.size(), outChannel);  
		} catch (Exception e) {  
		    e.printStackTrace();
		} finally {
		    // Both channels are closed here whether or not the copy succeeded; a null check covers
		    // a failure before either channel was opened.
		    try {  
		        if (inChannel != null)  
		        	inChannel.close();  
		        if (outChannel != null)  
		        	outChannel.close();  
		    } catch (Exception e) {  
		        e.printStackTrace();  
		    }
		}
	}
	
	public static JSONObject getAppContext(WebView webView) throws JSONException {
		Context ctx = webView.getContext();
		return CommUtil.getHybridContext(ctx);
	}
	
	/**
	 * Starts a print task with a progress hint for the "params" text and reports the result to
	 * "callback". Without a non-null "backresult" nothing is started and no error is shown.
	 */
	public static void printWithHint(WebView webView, JSONObject jo) throws Exception {
		try {
			String params = jo.getString("params");
			String callback = jo.getString("callback");
            PrintAsyncTask dat = null;
            if(jo.has("backresult") && !jo.isNull("backresult")){
            	int backresult = jo.getInt("backresult");
            	dat = new PrintAsyncTask(((HybridActivity)webView.getContext()), params, callback, backresult);
            }else{
            	return;
            }
            dat.execute();
		} catch (Exception e) {
			LogUtil.d("NativeBaseMethod", "printWithHint执行带进度的打印出错。");
			alert(webView, "异步调用print相关方法异常,请联系系统管理员,异常原因:"+e.getMessage());	
			throw e;
		}
	}
	
	/**
	 * BLE state shared by the scan and connect methods; only one scan result list and one GATT
	 * connection exist at a time.
	 */
	private static BluetoothAdapter mBtAdapter					= BluetoothAdapter.getDefaultAdapter();
	private static BluetoothGatt mGatt							= null;
	/**
	 * WebView that receives scan results; each scanBle call replaces it.
	 */
	private static WebView afWebView							= null;
	private static List<BluetoothDevice> bleDevices				= null;
	/**
	 * Characteristic found during service discovery; wirteBle writes to it and is unusable until
	 * discovery has set it.
	 */
	private static BluetoothGattCharacteristic character		= null;
	
	/*
	 * syncPrintWithHint 根据上次传入的参数进行打印
	 * 打印参数改为通过 param_cache方法 传入
	 */
	public static void syncPrintWithHint(WebView webView, JSONObject jo) throws Exception {
		try {
			// The buffer is taken and cleared before validation, so a rejected or failed call
			// still discards the cached chunks and the caller must send them again.
			String temp_json = json_str;
			json_str = "";
			if(temp_json.equals("")){
				alert(webView, "异步调用打印失败,请先传入参数");
				return;
			}
			//验证参数是否为jsonArray
			JSONArray param = null;
			// Parsed only to check that the text is a JSON array; the original string is what goes
			// to the print task.
			try{
				param = new JSONArray(temp_json);
			}catch (JSONException e) {
	            //The params is not a jsonArray
				alert(webView, "异步调用打印失败,参数不是jsonArray："+temp_json);
				return;
	        }
			String callback = jo.getString("callback");
            PrintAsyncTask dat = null;
            if(jo.has("backresult") && !jo.isNull("backresult")){
            	int backresult = jo.getInt("backresult");
            	dat = new PrintAsyncTask(((HybridActivity)webView.getContext()), temp_json, callback, backresult);
            }else{
            	return;
            }
            dat.execute();
		} catch (Exception e) {
			LogUtil.d("NativeBaseMethod", "printWithHint执行带进度的打印出错。");
			alert(webView, "异步调用print相关方法异常,请联系系统管理员,异常原因:"+e.getMessage());	
			throw e;
		}
	}
	
	/**
	 * Runs the card operation named by "method" in an async task with a progress hint; as with
	 * printing, a missing "backresult" means nothing runs.
	 */
	public static void cardWithHint(WebView webView, JSONObject jo) throws Exception {
		try {
			String method = jo.getString("method");
			String callback = jo.getString("callback");
			CardAsyncTask dat = null;
			if(jo.has("backresult") && !jo.isNull("backresult")){
            	int backresult = jo.getInt("backresult");
            	dat = new CardAsyncTask(((HybridActivity)webView.getContext()), method, callback, backresult);
            }else{
            	return;
            }
			dat.execute();
		} catch (Exception e) {
			LogUtil.d("NativeBaseMethod", "cardWithHint执行带进度的逻辑出错。");
			alert(webView, "异步调用card相关方法异常,请联系系统管理员,异常原因:"+e.getMessage());	
			throw e;
		}
	}
	
	/**
	 * Runs a named logic in a GenericAsyncTask. The "backresult" value is optional here and
	 * chooses which constructor is used.
	 */
	public static void logicWithHint(WebView webView, JSONObject jo) throws Exception {
		try {
			String logic = jo.getString("logic");
			String callback = jo.getString("callback");
			// Removing these keys keeps them out of the payload when the rest of jo is sent as the
			// input.
			jo.remove("logic");
			jo.remove("callback");
			GenericAsyncTask dat = null;
			if(jo.has("backresult") && !jo.isNull("backresult")){
            	int backresult = jo.getInt("backresult");
            	dat = new GenericAsyncTask(((HybridActivity)webView.getContext()), logic, callback, backresult);
            }else{
            	dat = new GenericAsyncTask(((HybridActivity)webView.getContext()), logic, callback);
            }
			// If "data" exists its string form is the input. Otherwise the rest of jo is used,
			// e.g. {"logic":"x","callback":"cb","a":1} sends {"a":1}, and any backresult key stays
			// in that payload.
			if(jo.has("data")){
				dat.execute(jo.getString("data"));
			}else{
				dat.execute(jo.toString());
			}
		} catch (Exception e) {
			LogUtil.d("NativeBaseMethod", "logicWithHint执行带进度的逻辑出错。");
			alert(webView, "异步调用logic异常,请联系系统管理员,异常原因:"+e.getMessage());	
			throw e;
		}
	}
	
	/**
	 * Runs a logic synchronously with all of jo except "logic" as its input, and registers a
	 * HintPlugin under "hint" for the logic to use.
	 */
	public static JSONObject logic(WebView webView, JSONObject jo) throws Exception {
		try{
			String logic = jo.getString("logic");
	    	jo.remove("logic");
	        LogicService ls = new LogicService(webView.getContext());
	        ls.addService("hint", new HintPlugin(null));
	        
	        // The cast assumes the logic returns a JSONObject; any failure, including a failed
	        // cast, becomes {"state":"nok","err_msg":...}.
	        return (JSONObject) ls.run(logic, jo);
		}catch(Exception e){
			JSONObject error = new JSONObject();
			error.put("state", "nok");
			error.put("err_msg", e.getMessage());
			return error;
		}
	}
	
	/**
	 * 备注：调用bzLogic方法，会将传入的json中data作为bzLogic的输入参数
	 */
	public static JSONObject bzLogic(WebView webView, JSONObject jo) throws Exception {
		try{
			String logic = jo.getString("logic");
	    	jo.remove("logic");
	        LogicService ls = new LogicService(webView.getContext());
	        ls.addService("hint", new HintPlugin(null));
	        
	        return (JSONObject) ls.run(logic, jo.getJSONObject("data"));
		}catch(Exception e){
			JSONObject error = new JSONObject();
			error.put("state", "nok");
			error.put("err_msg", e.getMessage());
			return error;
		}
	}
	
	/**
	 * Parses the string first, so malformed JSON throws to the caller rather than being turned
	 * into a nok object.
	 */
	public static JSONObject bzLogic(WebView webView, String param) throws Exception {
		JSONObject jo = new JSONObject(param);
		return bzLogic(webView, jo);
	}
	
	/**
	 * Runs bzLogic on the text built up by param_cache. The buffer is cleared before parsing, and
	 * invalid JSON throws instead of showing an alert.
	 */
	public static JSONObject syncBzLogic(WebView webView) throws Exception {
		String temp_json = json_str;
		json_str = "";
		JSONObject params = null; 
		//验证json是否正确
		params = new JSONObject(temp_json);
		return bzLogic(webView, params);
	}
	
	/**
	 * Passes jo to a new PathService and returns its result; errors are logged and rethrown.
	 */
	public static JSONObject path(WebView webView, JSONObject jo) throws Exception {
		try {
			PathService ps = new PathService(webView.getContext());
			return ps.action(jo);
		} catch (Exception e) {
			LogUtil.d("NativeBaseMethod", "执行逻辑出错。");
			throw e;
		}
	}
	
	@SuppressLint("DefaultLocale")
	public static void _open_a_page(WebView webView, JSONObject jo) throws Exception {
		try{
			Context context = webView.getContext();
			String pageType = jo.getString("type").toLowerCase();
			if(pageType.equals("native")){
				startupNativePage(jo.getString("page"), jo.getJSONObject("param"), context);
			}else if(pageType.equals("h5")){
				startupH5Page(jo.getString("page"), jo.getString("method"), context);
			}else if(pageType.equals("boomerang")){
				// 以param中的requestCode启动页面并等待回传结果
				startupBoomerangPage(jo.getString("page"), jo.getJSONObject("param"), context);
			}
		}catch(Exception e){
			LogUtil.d("NativeBaseMethod", "打开新页面出错。");
			throw e;
		}
	}
	
	/**
	 * Overloads default to no UUID filter and a 10-second scan.
	 */
	public static void scanBle(WebView webView, boolean isScan){
		scanBle(webView, isScan, null, 10);
	}
	public static void scanBle(WebView webView, boolean isScan, String uuid){
		// A malformed UUID string makes UUID.fromString throw before any scanning starts.
		scanBle(webView, isScan, new UUID[]{UUID.fromString(uuid)}, 10);
	}
	public static void scanBle(WebView webView, boolean isScan, long scanTime){
		scanBle(webView, isScan, null, scanTime);
	}
	/**
	 * scanTime is in seconds, e.g. 10 becomes a 10000 ms delay before the scan stops itself. The
	 * device list is reset on every call, so duplicates are filtered only within one scan.
	 */
	public static void scanBle(WebView webView, boolean isScan, UUID[] uuid, final long scanTime){
		afWebView = webView;
		bleDevices = new ArrayList<BluetoothDevice>();
		if(isScan){
			// The stop task is posted before the scan starts, so every started scan has a
			// scheduled stop.
			new Handler().postDelayed(new Runnable() { 
		        public void run() { 
		        	mBtAdapter.stopLeScan(mLeScanCallback);
		        } 
		    }, scanTime * 1000);
			mBtAdapter.startLeScan(uuid, mLeScanCallback);
		}else{
			mBtAdapter.stopLeScan(mLeScanCallback);
		}
	}
	
	/**
	 * Reports each device once per scan by calling HostApp.__callback__(name, address) in the
	 * page, on the UI thread, because WebView must be touched only there.
	 */
	private static BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {			
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			if(!bleDevices.contains(device)){
				bleDevices.add(device);
				((Activity)afWebView.getContext()).runOnUiThread(new Runnable() {
	                @Override
	                public void run() {
	                	afWebView.loadUrl(String.format("javascript:HostApp.__callback__(%s,%s);", jsString(device.getName()), jsString(device.getAddress())));
	                }
	            });
			}
		}
	};
	
	private static String jsString(String s){
		return JSONObject.quote(String.valueOf(s)).replace("%", "\\u0025");
	}
	
	/**
	 * Connects without a service UUID, so the characteristic is searched for in every service.
	 */
	public static void connectBle(WebView webView, String address, String characterUUID){
		connectBle(webView, address, null, characterUUID);
	}
	
	/**
	 * Stops any scan and drops an existing connection before connecting. That makes mGatt null, so
	 * the check below always passes and a new connection is made each time.
	 */
	public static void connectBle(final WebView webView, String address, final String serviceUUID, final String characterUUID){
		mBtAdapter.stopLeScan(mLeScanCallback);
		unconnectBle(webView);
		BluetoothDevice mCurDevice = mBtAdapter.getRemoteDevice(address);
		if (mGatt == null) {
	        // autoConnect is false, so the connection is tried directly once rather than waited
	        // for in the background.
	        mGatt = mCurDevice.connectGatt(webView.getContext(), false, new BluetoothGattCallback() {
	            
	            @Override
	            public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
	                switch (newState) {
	                case BluetoothProfile.STATE_CONNECTED:
	                	((Activity)webView.getContext()).runOnUiThread(new Runnable() {
	    	                @Override
	    	                public void run() {
	    	                	webView.loadUrl("javascript:HostApp.__callback__(\"蓝牙已连接\");");
	    	                }
	    	            });
	                    // Service discovery starts only after connecting; its result arrives in
	                    // onServicesDiscovered.
	                    gatt.discoverServices();
	                    break;
	                // After telling the page, the case runs on into default, which only breaks.
	                case BluetoothProfile.STATE_DISCONNECTED:
	                	((Activity)webView.getContext()).runOnUiThread(new Runnable() {
    	                    @Override
    	                    public void run() {
    	                    	webView.loadUrl("javascript:HostApp.__callback__(\"蓝牙已断开\");");
    	                    }
    	                });
	                default:
	                    break;
	                }
	                super.onConnectionStateChange(gatt, status, newState);
	            }
	            
	            @Override
	            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
	                if (status == BluetoothGatt.GATT_SUCCESS) {
	                	// Without a service UUID, the first service that has the characteristic
	                	// wins.
	                	if(serviceUUID == null){//不知道服务UUID
	                		for(BluetoothGattService bgs:gatt.getServices()){
	                			character = bgs.getCharacteristic(UUID.fromString(characterUUID));
	                			if(character != null)
	                				break;
	                		}
	                	}else{
	                		BluetoothGattService mService = gatt.getService(UUID.fromString(serviceUUID));
	                		// An unknown service leaves the characteristic null instead of
	                		// throwing.
	                		character = mService != null ? mService.getCharacteristic(UUID.fromString(characterUUID)) : null;
	                	}
	                	// Enables local change callbacks so that onCharacteristicChanged receives
	                	// the device's updates.
	                	if(character != null)
	                		mGatt.setCharacteristicNotification(character, true);
	                }
	                super.onServicesDiscovered(gatt, status);
	            }
	            
	            @Override
	            public void onCharacteristicChanged(BluetoothGatt gatt,
	                    BluetoothGattCharacteristic characteristic) {
	                // Incoming bytes are sent to the page as a hex string, the same format that
	                // wirteBle expects for outgoing data.
	                final String message = BytesStringUtil.bytesToHexString(characteristic.getValue());
	                ((Activity)webView.getContext()).runOnUiThread(new Runnable() {
	                    @Override
	                    public void run() {
	                    	webView.loadUrl(String.format("javascript:HostApp.__callback__(\"%s\");", message));
	                    }
	                });
	                super.onCharacteristicChanged(gatt, characteristic);
	            }
	        });
	    }
	}
	
	/**
	 * Precondition: a connect and a successful discovery must have set mGatt and character. data
	 * is hex text that is converted to bytes before writing.
	 */
	public static void wirteBle(WebView webView, String data){
		character.setValue(BytesStringUtil.hexStringToBytes(data));
		mGatt.writeCharacteristic(character);
	}
	
	/**
	 * Disconnects, then closes and forgets the GATT object so the next connectBle starts fresh;
	 * calling it with no connection does nothing.
	 */
	public static void unconnectBle(WebView webView){
		if(mGatt != null){
			mGatt.disconnect();
			mGatt.close();
			mGatt = null;
		}
	}
	
	/**
	 * Initializes the POS stack lazily on first use. If that fails, a fixed code 500 JSON is
	 * returned instead of throwing; otherwise the printer's string reply is parsed as JSON.
	 */
	public static JSONObject print(WebView view, String params) throws JSONException{
		if(AFApplication.printer == null){
			try {
				AFApplication.initPos(view.getContext());
			} catch (Exception e) {
				Log.e("erro", "NativeBaseMethod，初始化pos失败" + e.getMessage());
				return new JSONObject("{\"code\":500, \"msg\":\"调用打印机失败，需要重启设备\"}");
			}
		}
		return new JSONObject(AFApplication.printer.print(params));
	}
	
	public static String getSN(WebView view){
		// The "pos" preference is compared case-insensitively with "true"; on any other value a
		// device id is returned instead of asking the POS hardware.
		if(!"true".equals(CommUtil.getSharedPreference(view.getContext(), "pos").toLowerCase())){
			return AndroidIdentification.getUniqueId();
		}
		if(AFApplication.device == null){
			try {
				AFApplication.initPos(view.getContext());
			} catch (Exception e) {
				Log.e("erro", "NativeBaseMethod，初始化pos失败" + e.getMessage());
				// Returns null when the POS stack cannot be initialized.
				return null;
			}
		}
		return AFApplication.device.getSN();
	}
	
	public static String getIP(WebView view){
		// Off a POS device this returns the same device id as getSN, not an IP.
		if(!"true".equals(CommUtil.getSharedPreference(view.getContext(), "pos").toLowerCase())){
			return AndroidIdentification.getUniqueId();
		}
		if(AFApplication.device == null){
			try {
				AFApplication.initPos(view.getContext());
			} catch (Exception e) {
				Log.e("erro", "NativeBaseMethod，初始化pos失败" + e.getMessage());
				return null;
			}
		}
		return AFApplication.device.getIP();
	}
	
	public static String getAddress(WebView view){
		// Same rule as getSN: off a POS device the device id is returned.
		if(!"true".equals(CommUtil.getSharedPreference(view.getContext(), "pos").toLowerCase())){
			return AndroidIdentification.getUniqueId();
		}
		if(AFApplication.device == null){
			try {
				AFApplication.initPos(view.getContext());
			} catch (Exception e) {
				Log.e("erro", "NativeBaseMethod，初始化pos失败" + e.getMessage());
				return null;
			}
		}
		return AFApplication.device.getAddress();
	}
	
	/**
	 * Plays a file from files/www/static/voice/ by name and replaces the stored player; any
	 * earlier player is not stopped here.
	 */
	public static void voicePromptOnce(WebView view, String voiceName){
		Context ctx = view.getContext(); 
		player = new Player();
		player.playByPathOnce(ctx, ctx.getFilesDir() + "/www/static/voice/" + voiceName);
	}
		
	/**
	 * Same path rule as voicePromptOnce, using Player's repeating playback method.
	 */
	public static void voicePrompts(WebView view, String voiceName){
		Context ctx = view.getContext(); 
		player = new Player();
		player.playByPath(ctx, ctx.getFilesDir() + "/www/static/voice/" + voiceName);
	}
	
	public static void stopPlayer(WebView view){
		if(player != null){
			player.stop();
			player = null;
		}
	}
	
	/**
	 * The reader and device must both exist; if either is missing the POS stack is initialized
	 * first, and a failure returns a fixed code 500 JSON.
	 */
	public static JSONObject read(WebView view) throws JSONException{
		if(AFApplication.card == null || AFApplication.device == null){
			try {
				AFApplication.initPos(view.getContext());
			} catch (Exception e) {
				Log.e("erro", "NativeBaseMethod，初始化pos失败" + e.getMessage());
				return new JSONObject("{\"code\":500, \"msg\":\"调用读卡器失败，需要重启设备\"}");
			}
		}
		String json = AFApplication.card.read("");
		return new JSONObject(json);
	}
	
	public static JSONObject read(WebView view, String Area) throws JSONException{
		if(AFApplication.card == null || AFApplication.device == null){
			try {
				AFApplication.initPos(view.getContext());
			} catch (Exception e) {
				Log.e("erro", "NativeBaseMethod，初始化pos失败" + e.getMessage());
				return new JSONObject("{\"code\":500, \"msg\":\"调用读卡器失败，需要重启设备\"}");
			}
		}
		String json = AFApplication.card.read(Area);
		return new JSONObject(json);
	}
	
	/**
	 * mdmCode is either plain text or a JSON object. Text starting with "{" is parsed: if it has
	 * an "mdmCode" key, that value and the object go to the reader, otherwise only the object
	 * does. Plain text is passed with a null object.
	 */
	public static JSONObject read(WebView view, String Area, String mdmCode) throws JSONException{
		if(AFApplication.card == null || AFApplication.device == null){
			try {
				AFApplication.initPos(view.getContext());
			} catch (Exception e) {
				Log.e("erro", "NativeBaseMethod，初始化pos失败" + e.getMessage());
				return new JSONObject("{\"code\":500, \"msg\":\"调用读卡器失败，需要重启设备\"}");
			}
		}
		String json = "";
		if(mdmCode.startsWith("{")){
			JSONObject encry = new JSONObject(mdmCode);
			if(encry.has("mdmCode")){
				String code = encry.getString("mdmCode");
				json = AFApplication.card.read(Area, code, encry);
			}else{
				json = AFApplication.card.read(Area, encry);
			}
		}else{
			json = AFApplication.card.read(Area, mdmCode, null);
		}
		return new JSONObject(json);
	}
	
	public static JSONObject sell(WebView view, String params) throws JSONException{
		if(AFApplication.card == null || AFApplication.device == null){
			try {
				AFApplication.initPos(view.getContext());
			} catch (Exception e) {
				Log.e("erro", "NativeBaseMethod，初始化pos失败" + e.getMessage());
				return new JSONObject("{\"code\":500, \"msg\":\"调用读卡器失败，需要重启设备\"}");
			}
		}
		String result = AFApplication.card.sell(new JSONObject(params));
		return new JSONObject(result);
	}
	
	/**
	 * encry is used only when it starts with "{"; any other value falls back to the one-argument
	 * sell and is ignored.
	 */
	public static JSONObject sell(WebView view, String params, String encry) throws JSONException{
		if(AFApplication.card == null || AFApplication.device == null){
			try {
				AFApplication.initPos(view.getContext());
			} catch (Exception e) {
				Log.e("erro", "NativeBaseMethod，初始化pos失败" + e.getMessage());
				return new JSONObject("{\"code\":500, \"msg\":\"调用读卡器失败，需要重启设备\"}");
			}
		}
		String result = "";
		if(encry.startsWith("{")){
			result = AFApplication.card.sell(new JSONObject(params), new JSONObject(encry));
		}else{
			result = AFApplication.card.sell(new JSONObject(params));
		}
		return new JSONObject(result);
	}
	
	/**
	 * Precondition: AFApplication.card is set and its reader is a PrmtReader; otherwise the cast
	 * or call throws.
	 */
	public static void searchPRMT(WebView view){
		PrmtReader pr = (PrmtReader)AFApplication.card.getReader();
		pr.ScanBluetooth(view.getContext(), "");
	}
	
	public static boolean isConnect(WebView view){
		if(AFApplication.card == null || AFApplication.device == null){
			try {
				AFApplication.initPos(view.getContext());
			} catch (Exception e) {
				Log.e("error", "NativeBaseMethod，初始化pos失败" + e.getMessage());
				return false;
			}
		}
		// Connection is judged by the static PrmtReader.device alone.
		return PrmtReader.device != null ? true : false;
	}
	
	public static boolean hasCard(WebView view){
		if(AFApplication.card == null || AFApplication.device == null){
			try {
				AFApplication.initPos(view.getContext());
			} catch (Exception e) {
				Log.e("error", "NativeBaseMethod，初始化pos失败" + e.getMessage());
				return false;
			}
		}
		return AFApplication.card.hasCard();
	}
	
	/**
	 * Unlike the other card calls, this one does not initialize the POS stack first.
	 */
	public static JSONObject issue(WebView view, String params) throws JSONException{
		return new JSONObject(AFApplication.card.issue(new JSONObject(params)));
	}
	
	public static void toSet(WebView webView) throws ClassNotFoundException{
		Context context = webView.getContext();
		String page = "com.taldalin.hybrid.activity.SetActivity";
		
		Intent intent = new Intent(context, Class.forName(page));
		
		Bundle bundle = new Bundle();
		// Passes the current screen orientation so the settings screen can match it.
		bundle.putString("SCREEN_ORIENTATION", HybridActivity.SCREEN_ORIENTATION);
		intent.putExtras(bundle);
		
		((Activity)context).startActivity(intent);
	}
	
	/**
	 * Builds or reuses the service for "type" right away, then runs its action on "data" on the UI
	 * thread and passes the result to jsCallback. Errors inside the scheduled task are only
	 * logged, so the callback is then never called.
	 */
	public static void _executeAsyncTask(final WebView webView, final JSONObject jo, final NativeCallJS jsCallback) throws Exception {
		try{
			final String className = jo.getString("type");
			final Object service;
			if(!services.containsKey(className)){
				// Example: type "print" gives com.taldalin.hybrid.service.PrintService. An empty
				// type throws from substring; the class must have a public constructor that takes
				// a Context.
				String mangledName = "com.taldalin.hybrid.service." + className.substring(0, 1).toUpperCase() + className.substring(1) + "Service";
				Class<?> clazz = Class.forName(mangledName);
				Constructor<?> ctor = clazz.getConstructor(Context.class);
				service = ctor.newInstance(webView.getContext().getApplicationContext());
				services.put(className, service);
			}else{
				service = services.get(className);
			}
			
			TaskExecutor.scheduleTaskOnUiThread(0, new Runnable() {
				@Override
				public void run() {
					try {
						jsCallback.apply(((GenericService) service).action(jo.getJSONObject("data")));
					} catch (Exception e) {
						LogUtil.d("NativeBaseMethod", "调用服务出错。");
					}
				}
			});
							
		} catch (Exception e) {
			LogUtil.d("NativeBaseMethod", "调用服务出错。");
			throw e;
		}
	}
	
	/**
	 * Starts a SimpleAsyncTask with all of jo; the callback name is optional and passed as null
	 * when it is absent or JSON null.
	 */
	public static void simpleTask(WebView webView, JSONObject jo) throws Exception {
		try {
			SimpleAsyncTask dat = new SimpleAsyncTask(((HybridActivity)webView.getContext()), jo);
			String callback = null;
	            if(jo.has("callback") && !jo.isNull("callback")){
	            	callback = jo.getString("callback");
	            }
	        dat.execute(callback);
		} catch (Exception e) {
			LogUtil.d("NativeBaseMethod", "执行简单异步任务出错。");
			throw e;
		}
	}
	
	/**
	 * Synchronous form of _executeAsyncTask with the same naming rule and the shared cache,
	 * returning the action's result directly.
	 */
	public static JSONObject _executeTask(WebView webView, JSONObject jo) throws Exception {
		try{
			String className = jo.getString("type");
			Object service;
			if(!services.containsKey(className)){
				String mangledName = "com.taldalin.hybrid.service." + className.substring(0, 1).toUpperCase() + className.substring(1) + "Service";
				Class<?> clazz = Class.forName(mangledName);
				Constructor<?> ctor = clazz.getConstructor(Context.class);
				service = ctor.newInstance(webView.getContext().getApplicationContext());
				services.put(className, service);
			}else{
				service = services.get(className);
			}
			
			return ((GenericService) service).action(jo.getJSONObject("data"));
		} catch (Exception e) {
			LogUtil.d("NativeBaseMethod", "调用服务出错。");
			throw e;
		}
	}
	
	/**
	 * Modal dialog with one OK button; because it is not cancelable, only that button closes it.
	 */
	public static void alert(WebView webView, String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(webView.getContext());
        builder.setTitle("系统提示");
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.create();
        builder.show();
	}
	
	public static void alert(WebView webView, int msg){
		alert(webView, String.valueOf(msg));
	}
	
	public static void alert(WebView webView, boolean msg){
		alert(webView, String.valueOf(msg));
	}
	
	public static void toast(WebView webView, String message){
		Toast.makeText(webView.getContext(), message, Toast.LENGTH_SHORT).show();
	}

	public static void toast(WebView webView, JSONObject jo){
		Toast.makeText(webView.getContext(), jo.toString(), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * isShowLong is passed straight through as the Toast duration, so 0 is short and 1 is long.
	 */
	public static void toast(WebView webView, String message, int isShowLong){
		Toast.makeText(webView.getContext(), message, isShowLong).show();
	}
	
	public static void goBack(WebView view){
		// Finishes the hosting screen only when the context is an Activity; otherwise nothing
		// happens.
		if(view.getContext() instanceof Activity){
			((Activity)view.getContext()).finish();
		}
	}
	
	/**
	 * Loads the Activity class by name and passes param as a JSON string under "param".
	 */
	private static void startupNativePage(String page, JSONObject param, Context context) throws Exception{
		LogUtil.d("NativeBaseMethod", page);
		Intent intent = new Intent(context, Class.forName(page));
		Bundle bundle = new Bundle();
		bundle.putString("param", param.toString());
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
	
	/**
	 * The request code comes from param's "requestCode"; a missing key throws before the activity
	 * is started.
	 */
	private static void startupBoomerangPage(String page, JSONObject param, Context context) throws Exception{
		LogUtil.d("NativeBaseMethod", page);
		Intent intent = new Intent(context, Class.forName(page));
		Bundle bundle = new Bundle();
		bundle.putString("param", param.toString());
		intent.putExtras(bundle);
		((Activity)context).startActivityForResult(intent, param.getInt("requestCode"));
	}
	
	private static void startupH5Page(String page, String method, Context context){
		Intent intent = new Intent(context, HybridActivity.class);
		Bundle bundle = new Bundle();
		if(!page.startsWith("http://"))
			page = "file://" + context.getFilesDir().getAbsolutePath() + File.separator + "www/" + page;
		LogUtil.d("NativeBaseMethod", page);
		bundle.putSerializable("param", new H5Param(page, method));
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
	
	/**
	 * ACTION_CALL places the call straight away and needs the CALL_PHONE permission.
	 */
	public static void makeAPhoneCall(WebView webView, String phoneNumber){
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		callIntent.setData(Uri.parse("tel:" + phoneNumber));
		((HybridActivity) webView.getContext()).startActivity(callIntent);
	}
	
	public static void delfile(WebView webView, String path){
		if(path.startsWith("file://"))
			path = path.substring("file://".length());
		
		int n = path.indexOf("?");
		// Only a "?" after the first character is stripped; n>0 leaves a leading "?" in place.
		if(n>0) path = path.substring(0, n);//去掉?之后的部分
		File file = new File(path);
		file.delete();
	}
	
	public static void viewPic(WebView webView, String path){
		Intent intent = new Intent();   
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(path), "image/*");
		webView.getContext().startActivity(intent);
	}
	
	/**
	 * On OK, js is loaded into the WebView as a URL, so it should be a javascript: URL; Cancel
	 * only closes the dialog.
	 */
	public static void confirm(final WebView webView, String msg, final String js) throws Exception{
		AlertDialog.Builder builder = new AlertDialog.Builder(webView.getContext());
        builder.setTitle("系统确认");
        builder.setMessage(msg);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @SuppressLint("NewApi")
			public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                webView.loadUrl(js);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.create();
        builder.show();
	}
	
	/**
	 * Starts the signature screen with request code 421, passing jo as the "param" string.
	 */
	public static void getSignature(WebView webView, JSONObject jo) throws Exception {
		Context context = webView.getContext();
		Intent intent = new Intent(context, SignActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("param", jo.toString());
		intent.putExtras(bundle);
		((Activity)context).startActivityForResult(intent, 421);
	}
	
	/**
	 * Reads cc_base_url from the hybrid context; a missing key throws JSONException.
	 */
	public static String getProxyUrl(WebView webView) throws Exception {
		Context context = webView.getContext();
		JSONObject config = CommUtil.getHybridContext(context);
		String result = config.getString("cc_base_url");
		return result;
	}
	
	public static String getFullFileName(WebView webView, String fileName) throws Exception {
		String fullFillName ="";
		if (fileName.trim().length()>0){
			fullFillName ="file://" + Environment.getExternalStorageDirectory()+File.separator+"safecheck"+File.separator+ fileName;
		}
		return fullFillName;
	}
	/**
	 * Deletes APP_DATA plus the name, and only if that path is an existing regular file.
	 */
	public static void delFileName(WebView webView, String FileName) throws Exception {
		String Path = AFApplication.APP_DATA+FileName;
		if (Path.trim().length()>0){
		    File file = new File(Path);
		    if(file.exists()&&file.isFile())
		        file.delete();
		}
	}
	
	/**
	 * Picks the scan screen from the hardware: the quick-scan screen for a CTNativeReader, the LD
	 * scanner for an LDDevice, and the camera capture screen otherwise. The result comes back with
	 * request code 0.
	 */
	public static void scanCode(WebView webView, JSONObject params) {
		Intent intent = null;
		if(AFApplication.card != null && AFApplication.card.getReader() instanceof CTNativeReader){
			intent = new Intent(webView.getContext(), AutoQuickScanActivity.class);
		}else if(AFApplication.device instanceof LDDevice){
			intent = new Intent(webView.getContext(), LDScanActivity.class);
		}else{
			intent = new Intent(webView.getContext(), CaptureActivity.class);
		}
		Bundle bundle = new Bundle();
		bundle.putString("param", params.toString());
		intent.putExtras(bundle);
		((Activity) webView.getContext()).startActivityForResult(intent, 0);
	}
	
	/**
	 * Reads and clears the last code from the same scan screen that scanCode chooses, so a second
	 * call returns "" until a new scan happens.
	 */
	public static String getCode(WebView webView) throws JSONException {
		if(AFApplication.card != null && AFApplication.card.getReader() instanceof CTNativeReader){
			String cadeStr = AutoQuickScanActivity.codeStr;
			AutoQuickScanActivity.codeStr = "";
			return cadeStr;
		}else if(AFApplication.device instanceof LDDevice){
			String cadeStr = LDScanActivity.codeStr;
			LDScanActivity.codeStr = "";
			return cadeStr;
		}else{
			String cadeStr = CaptureActivity.codeStr;
			CaptureActivity.codeStr = "";
			return cadeStr;
		}
	}
	
	@SuppressWarnings("resource")
	public static JSONObject readLocalFile(WebView webView, String fileName) throws JSONException, IOException {
		BufferedReader reader = null;
		JSONObject result = new JSONObject();
		CardAgent.log("readLocalFile fileName = " + fileName);
		try {
			File baseDir = new File(webView.getContext().getFilesDir(), "www/static/");
			File file = new File(baseDir, fileName);
			if (file != null) {
				// Files that resolve outside the base directory, such as "../x", are skipped.
				if (file.exists() && isInsideDir(baseDir, file)) {
					reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
					String mLine = "";
					String str = "";
					while ((mLine = reader.readLine()) != null) {
						str += mLine;
					}
					result.put("code", 200);
					result.put("data", str);
				}
			}
		} catch (Exception e) {
			result.put("code", 500);
			result.put("err", e.getMessage());
		} finally {
			if (reader != null) {
				reader.close();
				reader = null;
			}
			Log.d("读取文件返回给前台的json=>", result.toString());
			CardAgent.log("读取文件返回给前台的json = " + result.toString());
			// Returning from finally means an IOException from close is dropped and the result is
			// still returned.
			return result;
		}
	}
	
	/**
	 * Compares canonical paths, so ".." and links are resolved first. The added separator stops a
	 * sibling like "static2/x" from matching the "static" prefix.
	 */
	private static boolean isInsideDir(File baseDir, File file) throws IOException {
		String basePath = baseDir.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(basePath);
	}
	
	/**
	 * Buffer for large parameters sent in pieces; each consumer reads it and resets it to "".
	 */
	public static String json_str = "";
	/**
	 * 缓存分段传入的参数，
	 * 由syncPrintWithHint、syncLogic、syncBzLogic取出使用并清空
	 */
	public static void param_cache(WebView webView, String splitStr){
		// Chunks are joined in call order, e.g. "{\"a\":" then "1}" gives {"a":1}.
		json_str += splitStr;
	}
	
	/**
	 * Input built up by organizeJSON for runSyncLogic; both fields stay set until the next isStart
	 * call.
	 */
	public static JSONObject logic_param = null;
	public static JSONArray devices_array = null;
	
	/**
	 * 组织异步调用发生node执行的参数
	 */
	public static JSONObject organizeJSON(WebView webView, JSONObject jo) throws JSONException{
		JSONObject result = null;
		try {
			result = new JSONObject();
			if (!jo.isNull("isStart") && jo.getBoolean("isStart")) {
				logic_param = new JSONObject();
				devices_array = new JSONArray();
			}
			if (!jo.isNull("isDevice") && jo.getBoolean("isDevice")) {
				devices_array.put(new JSONObject(jo.getString("device")));
			} else if (!jo.isNull("isJSON") && jo.getBoolean("isJSON")) {
				logic_param = new JSONObject(jo.getString("jsonstr"));
			}
			result.put("code", 200);
		} catch (Exception e) {
			result.put("code", 500);
			result.put("err", e.getMessage());
		}
		return result;
	}
	
	/**
	 * 用organizeJSON组织好的参数异步执行logic
	 */
	public static void runSyncLogic(WebView webView, JSONObject jo) throws Exception {
		try {
			String logic = jo.getString("logic");
			String callback = jo.getString("callback");
			jo.remove("logic");
			jo.remove("callback");
			GenericAsyncTask dat = null;
			if(jo.has("backresult") && !jo.isNull("backresult")){
				int backresult = jo.getInt("backresult");
				dat = new GenericAsyncTask(((HybridActivity) webView.getContext()), logic, callback, backresult);
			} else {
				dat = new GenericAsyncTask(((HybridActivity) webView.getContext()), logic, callback);
			}
			// Parses "row" from its string form and stores it back as an object, so a second run
			// on the same logic_param would fail on getString.
			JSONObject row = new JSONObject(logic_param.getString("row"));	
			row.put("f_devices", devices_array);
			logic_param.put("row", row);
			dat.execute(logic_param.toString());
		} catch (Exception e) {
			LogUtil.d("NativeBaseMethod", "runSyncLogic执行异常:"+e.getMessage());
			alert(webView, "异步调用logic异常,请联系系统管理员,异常原因:"+e.getMessage());	
		}
	}
	
	/**
	 * 用param_cache缓存的参数异步执行logic
	 */
	public static void syncLogic(WebView webView, JSONObject jo) throws Exception {
		try {
			String logic = jo.getString("logic");
			String callback = jo.getString("callback");
			jo.remove("logic");
			jo.remove("callback");
			GenericAsyncTask dat = null;
			if(jo.has("backresult") && !jo.isNull("backresult")){
            	int backresult = jo.getInt("backresult");
            	dat = new GenericAsyncTask(((HybridActivity)webView.getContext()), logic, callback, backresult);
            }else{
            	dat = new GenericAsyncTask(((HybridActivity)webView.getContext()), logic, callback);
            }
			String temp_json = json_str;
			json_str = "";
			if(temp_json.equals("")){
				alert(webView, "异步调用logic失败,请先传入参数");
				return ;
			}
			//验证json是否正确
			JSONObject param = null; 
			try {
				param = new JSONObject(temp_json);
			} catch (JSONException e) {
				//The params is not a json
				alert(webView, "异步调用logic失败,参数不是json格式："+temp_json);
				return ;
			}
			dat.execute(param.toString());
		} catch (Exception e) {
			LogUtil.d("NativeBaseMethod", "syncLogic执行异常:"+e.getMessage());
			alert(webView, "异步调用logic异常,请联系系统管理员,异常原因:"+e.getMessage());	
		}
	}
	
	/**
	 * Posts to url with an optional Authorization header and returns {"code":status}, plus "data"
	 * for a 200 reply whose body parses as JSON. Errors are only logged, so the object may hold
	 * just the code or be empty.
	 */
	public static JSONObject postUrl(WebView webView, String url, String token, String body) throws Exception {
		JSONObject jsonObject = new JSONObject(); 
		try {
			HttpClient httpClient = CommUtil.getClient(); 
			if(body != null && !"".equals(body)) {
				// A non-empty body is used only to rewrite the URL through CardAgent.parseUrl;
				// nothing is sent as the request entity.
				url = CardAgent.parseUrl(url,new JSONObject(body));
			}
			HttpPost httpPost = new HttpPost(url); 
			
			if(token != null && !"".equals(token)) {
				httpPost.addHeader("Authorization",token);
			}
			HttpResponse response = httpClient.execute(httpPost); 
			int code = response.getStatusLine().getStatusCode();
			jsonObject.put("code", code);
			if(code == HttpStatus.SC_OK) {
				String rev = EntityUtils.toString(response.getEntity());
				jsonObject.put("data", new JSONObject(rev));
			}
		} catch (Exception e) {
			CardAgent.log("post执行异常:"+e.getMessage());
		}finally{
			CardAgent.log("posturl 返回 jsonObject = " + jsonObject);
			// The collected log is posted after every call; an exception from this step, or from
			// reading the proxy URL, does reach the caller.
			CardAgent.postlog2(getProxyUrl(webView));
		}
		return jsonObject;
	}
	
	
	/**
	 * Asks the server's /rs/dir endpoint for a JSON file under static and returns the value stored
	 * under sn. Any failure, including a non-200 status or a missing key, returns "".
	 */
	public static String getTerminalCode(WebView webView, String filename, String sn) throws Exception {
		String result = "";
		CardAgent.log("getTerminalCode filename = " +filename);
		try {
			Context context = webView.getContext();
			JSONObject config = CommUtil.getHybridContext(context);
			String url = config.getString("cc_base_url");
			String dir = config.getString("REMOTE_WWW_PREFIX");
			String fileDownloadUrl = url + "/rs/dir";
			// Example: a prefix "www\" and "t.json" give "www\static\t.json", which is sent as the
			// raw request body.
			String path = dir + "static\\" + filename;
			HttpClient client = CommUtil.getTimeoutHttpClient();
			HttpPost post = new HttpPost(fileDownloadUrl);
			post.setEntity(new StringEntity(path, "UTF-8"));
			HttpResponse response = client.execute(post);
			int code = response.getStatusLine().getStatusCode();
			if(code == HttpStatus.SC_OK) {
				String result0 = EntityUtils.toString(response.getEntity());
				JSONObject jsonObject = new JSONObject(result0);
				result = jsonObject.getString(sn);
			}
		} catch (Exception e) {
			CardAgent.log("loadContextByAssets  Assets not " +filename);
			CardAgent.log("错误 " + e.getMessage());
		}finally{
			CardAgent.postlog2(getProxyUrl(webView));
		}
		return result;
		
	}
	
	/**
	 * Appends the message to the agent's log and posts the log to the proxy URL at once.
	 */
	public static void log(WebView webView,String message) throws Exception{
		CardAgent.log(message);
		CardAgent.postlog2(getProxyUrl(webView));
	}
	
	/**
	 * Returns the same value as getSN.
	 */
	public static String getZTSN(WebView webView) throws Exception{
		return getSN(webView);
	}
}
