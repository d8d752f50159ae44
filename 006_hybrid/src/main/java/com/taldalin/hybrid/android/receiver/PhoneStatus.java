/*
 * Builds JSON status reports from battery level, free storage, device ID and values that other
 * code keeps in shared preferences. PhoneStatusReceiver stores signal level and location there. It
 * also keeps per-day traffic counters as decimal strings: "traffic_yyyyMMdd_base" is the last
 * reading of this app's tx+rx bytes, and "traffic_yyyyMMdd_acc" is the bytes counted for that day.
 * Both report methods call getTraffic before reading an acc key so the current day is up to date.
 */
package com.taldalin.hybrid.android.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.TrafficStats;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;

import com.taldalin.hybrid.util.CommUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 手机状态
 */
public class PhoneStatus {
	
	/**
	 * 获取手机状态
	 * @param context 上下文
	 * @param date 要查询的日期
	 * @return JSONObject
	 * @throws Exception JSONObject发生的
	 */
	public static JSONObject getPhoneStatus(Context context, Date date) throws Exception {
		JSONObject jo=new JSONObject();
		jo.put("f_battery_level", getBatteryLevel(context));
		jo.put("f_internal_quote", getFreeInternalSDCapacity());
		jo.put("f_sn", getDeviceId(context));
		//日期
		SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd");
		String ymdToday=sdf.format(date);	

		// Called for its side effect on today's counters; the KB string it returns is ignored.
		getTraffic(context);
		// The acc value is in bytes. getTraffic updates only the current day, so a past date with
		// no stored acc gives an empty string. Integer.valueOf rejects that, and any value above
		// 2147483647, with NumberFormatException.
		jo.put("f_traffic", Integer.valueOf(getPrefValue(context,"traffic_" + ymdToday + "_acc")));
		// Holds the 0–4 level written by PhoneStatusReceiver.
		jo.put("f_signal_strength", Integer.valueOf(getPrefValue(context,"signalStrength")));
		jo.put("f_longitude", getPrefValue(context,"longitude"));
		jo.put("f_latitude", getPrefValue(context,"latitude"));
		jo.put("f_altitude", getPrefValue(context,"altitude"));
		jo.put("f_provider", getPrefValue(context,"provider"));
		
		return jo;

	}
	
	/**
	 * 获取每日或者第一次数据上报的信息
	 * @param context 上下文
	 * @param ymd 要查询的日期
	 */
	public static JSONObject getDailyPhoneStatus(Context context,String ymd)throws Exception {
		JSONObject map=new JSONObject();
		getTraffic(context);
		// Dashes are removed so a "yyyy-MM-dd" argument matches the "yyyyMMdd" key format.
		map.put("f_traffic", Integer.valueOf(getPrefValue(context,"traffic_" + ymd.replace("-", "") + "_acc")));
		map.put("f_sn", getDeviceId(context));
		return map;
	}
	
	/**
	 * 获取手机电量
	 * @param context 上下文
	 * @return 0-100
	 */
	public static int getBatteryLevel(final Context context) {
		// Registering a null receiver returns the last sticky ACTION_BATTERY_CHANGED intent. Level
		// 45 on scale 50 gives (45·100)/50 = 90.
		Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		return (level*100)/scale;
	}

	/**
	 * 获取手机今日流量
	 * 
	 * @param context
	 *            上下文
	 * @return 今日流量(KB)，出错时为"0"
	 */
	private static String getTraffic(Context context){
		try {
			// 当前程序 UID
			int uid = context.getPackageManager().getApplicationInfo(
					context.getApplicationContext().getPackageName(), 0).uid;
			
			//今日、昨日日期
			SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd");
			Date dt=new Date();
			String ymdToday=sdf.format(dt);
			//判断今日是否抄表过
			boolean hasTraffic = hasPrefValue(context, "traffic_" + ymdToday + "_base");
			// Yesterday is taken as exactly 24 hours before now.
			dt=new Date((new Date()).getTime()-24 * 60 * 60 * 1000);
			String ymdYesterday=sdf.format(dt);
			//判断昨日是否抄表过
			boolean hasYesterdayTraffic = hasPrefValue(context, "traffic_" + ymdYesterday + "_base");
			
			if (hasTraffic) {
				updateTodayTraffic(context, ymdToday, uid);
			} else {
				createTodayAndUpdateYesterdayTraffic(context, ymdToday,
						ymdYesterday, uid, hasYesterdayTraffic);
			}
			
			// 删除冗余的故障数据（base值过大导致基线提升）
			eliminateRedundancy(context, ymdToday);
			
			// 返回今日使用的流量
			return (Long.valueOf(getPrefValue(context, "traffic_" + ymdToday + "_acc")) / 1024) + "";
		} catch (Exception e) {
		}
		
		// Any exception yields "0"; counters already written before the failure stay as written.
		return "0";
	}
	
	/**
	 * 滤除冗余故障数据
	 * 
	 * @param context
	 *            上下文
	 * @param ymdToday
	 *            当日日期
	 */
	private static void eliminateRedundancy(Context context, String ymdToday) {
	}
	
	/**
	 * 昨日操作上次抄表之后，今天第一次抄表
	 * 
	 * @param context
	 *            上下文
	 * @param ymdToday
	 *            当日日期
	 * @param ymdYesterday
	 *            昨日日期
	 * @param uid
	 *            应用uid
	 * @param hasYesterdayTraffic
	 *            是否具有昨日操作应用的流量信息
	 */
	private static void createTodayAndUpdateYesterdayTraffic(Context context,
			String ymdToday, String ymdYesterday, int uid,
			boolean hasYesterdayTraffic) {
		// On the first reading of a day, today's base becomes the current count and acc becomes 0.
		// If yesterday has a base and the count has grown, the growth is split evenly. Yesterday's
		// base 10,000 and a count now of 14,000 give a delta of 4,000, so yesterday's acc gains
		// 2,000 and today's acc is set to 2,000. A count at or below yesterday's base splits
		// nothing.
		long trafficNow = getTrafficByUid(uid);
		setPrefValue(context, "traffic_" + ymdToday + "_base", trafficNow);
		setPrefValue(context, "traffic_" + ymdToday + "_acc", 0);
		
		//今日与昨日流量分摊
		if (hasYesterdayTraffic) {
			long trafficYesterday = Long.valueOf(getPrefValue(context,
					"traffic_" + ymdYesterday + "_base"));
			if (trafficNow > trafficYesterday) {
				long trafficDelta = trafficNow - trafficYesterday;
				// 昨日当次没有数据流量，增加昨日合计流量
				long lytraffic=Long.valueOf(getPrefValue(context,
								"traffic_" + ymdYesterday + "_acc"));
				setPrefValue(context,
						"traffic_" + ymdYesterday + "_acc", lytraffic + trafficDelta / 2);
				// 今日按二日平均分配流量
				setPrefValue(context,
						"traffic_" + ymdToday + "_acc", trafficDelta / 2);
			}
		}
	}

	/**
	 * 更新今日流量
	 * 
	 * @param context
	 *            上下文
	 * @param ymdToday
	 *            当日日期
	 * @param uid
	 *            应用uid
	 */
	private static void updateTodayTraffic(Context context, String ymdToday,
			int uid) {
		// Adds growth since the last reading and moves the base forward. With base 5,000, acc
		// 1,200 and a count of 6,000, acc becomes 2,200 and base 6,000. A count of 300 is below
		// the base and is taken as a reset counter, so acc becomes 1,500 and base 300.
		long trafficNow = getTrafficByUid(uid);
		long preBase = Long.valueOf(getPrefValue(context,
				"traffic_" + ymdToday + "_base"));
		long preTraffic = Long.valueOf(getPrefValue(context,
				"traffic_" + ymdToday + "_acc"));
			// 计数小于基线（如系统重启），从零开始累计
			if (trafficNow < preBase) {
				preBase = trafficNow;
				setPrefValue(context, "traffic_" + ymdToday
						+ "_base", preBase);
				preTraffic += trafficNow;
			} else {
				preTraffic += (trafficNow - preBase);
			}
			// 更新今日数据
			setPrefValue(context, "traffic_" + ymdToday
					+ "_acc", preTraffic);
			setPrefValue(context, "traffic_" + ymdToday
					+ "_base", trafficNow);
	}

    /**
     * 保存偏好数据
     *
     * @param context
     *            上下文
     * @param key
     *            key
     * @param value
     *            值
     */
	private static void setPrefValue(Context context, String key, long value) {
		// Stored as a decimal string; readers parse it back with Long.valueOf.
		CommUtil.setSharedPreference(context, key, value+"");
	}

	/**
	 * 使用应用UID获取手机流量
	 * 
	 * @param uid
	 *            应用UID
	 * @return 应用所占用流量
	 */
	private static long getTrafficByUid(int uid) {
		// Each call returns TrafficStats.UNSUPPORTED (−1) where per-UID stats are unavailable.
		long preTraffic = TrafficStats.getUidTxBytes(uid)
				+ TrafficStats.getUidRxBytes(uid);
		return preTraffic;
	}

	/**
	 * 判断是否包含指定的键名
	 * 
	 * @param context
	 *            上下文
	 * @param key
	 *            key
	 * @return true:包含；false:不包含
	 */
	private static boolean hasPrefValue(Context context, String key) {
		// 返回配置值
		return !(CommUtil.getSharedPreference(context, key)).equals("");
	}

	/**
	 * 获取偏好数据
	 * 
	 * @param key
	 *            key
	 * @return 键值
	 */
	private static String getPrefValue(Context context, String key) {
		// 返回配置值
		return CommUtil.getSharedPreference(context, key);
	}
	
	/** 
     * 获取手机内部剩余存储空间 
     * @return 剩余空间(MB)
     */
	public static long getFreeInternalSDCapacity() {
		// Available blocks times block size on the data partition, integer-divided down to MB. For
		// example, 1,000,000 blocks of 4,096 bytes give 3,906 MB.
		File path = Environment.getDataDirectory();
		StatFs sf = new StatFs(path.getPath());
		long fBlock = sf.getAvailableBlocks();
		long Block = sf.getBlockSize();
		return (fBlock * Block) / 1024 / 1024;
	}

	/**
     * 获取手机的IMEI或者MEID
     * @return 
     */
	public static String getDeviceId(Context context) {
		// Requires the READ_PHONE_STATE permission; without it the call throws SecurityException.
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
}
