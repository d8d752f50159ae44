/*
 * Starts listeners that keep the latest readings in shared preferences for PhoneStatus to report.
 * Signal strength is stored on a 0–4 scale; location (longitude, latitude, altitude, provider) and
 * a satellite count are stored too. The location and GPS-status listeners are static, so repeated
 * setupGPSReceiver calls register each only once. Registering and removing are posted to the main
 * looper, so callers may run on any thread. Without a usable provider, the location keys are reset
 * to "0".
 */
package com.taldalin.hybrid.android.receiver;

import android.content.Context;
import android.location.Criteria;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.taldalin.hybrid.util.CommUtil;
import com.taldalin.hybrid.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Iterator;

/**
 * 手机状态接收器
 */
public class PhoneStatusReceiver {

	//应用上下文
	private Context context;	
	//可能获得的最大信号强度值
	public static int MAX_SIGNAL_DBM_VALUE = 31;
	
	/**
	 * Kept for the listener callbacks, which write preferences through it.
	 */
	public PhoneStatusReceiver(Context context) {
		this.context = context;
	}
	
	/**
	 * 设置广播接收器
	 */
	public void setupReceivers() {
		//监听电话状态获得信号强度和GPS位置改变
		setupPhoneStateReceiver();
		// setupGPSReceiver is static and can also be called on its own to pick a provider again.
		setupGPSReceiver(context);
	}
	
	/**
	 * Shared by all instances; null means not yet registered, or removed after no provider was
	 * found.
	 */
	public static LocationListener locListener;
	private static GpsStatus.Listener gpsListener;
	/**
	 * 监听GPS位置改变
	 */
	public static void setupGPSReceiver(Context context){
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);// 设置获取位置信息的准确度
		criteria.setAltitudeRequired(true);// 是否需要海拔高度
		criteria.setBearingRequired(true);// 是否需要方向
		criteria.setCostAllowed(true);// 是否允许付费
		criteria.setPowerRequirement(Criteria.POWER_LOW);// 获取位置信息所需要的电量
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// With enabledOnly set to true, this returns null when no enabled provider is available.
		final String provider = locationManager.getBestProvider(criteria, true);// 获取最优的位置提供器
		// requestLocationUpdates without an explicit looper needs a looper thread, so registration
		// runs on the main thread through this handler.
		Handler mHandler = new Handler(context.getMainLooper());   
		if (provider == null) {
			LogUtil.e("位置","位置监听失效");
			//无可用位置提供器，注销已有监听
			if (locListener != null) {
				// The field is cleared inside the posted task, so a call made before the task runs
				// still sees the old listener.
				mHandler.post(new Runnable() {					
					@Override
					public void run() {
						locationManager.removeUpdates(locListener);
						locListener = null;
					}
				});
			}
			CommUtil.setSharedPreference(
					context, "longitude", "0");
			CommUtil.setSharedPreference(
					context, "latitude", "0");
			CommUtil.setSharedPreference(
					context, "altitude", "0");
			CommUtil.setSharedPreference(
					context, "provider", "0");
			return;
		}
		// The last known fix fills the preferences at once, so reports have a value before the
		// first update; it may be null.
		final Location location = locationManager.getLastKnownLocation(provider);
		LogUtil.e("位置","位置监听激活");
		if (location == null) {
			CommUtil.setSharedPreference(
					context, "longitude", "0");
			CommUtil.setSharedPreference(
					context, "latitude", "0");
			CommUtil.setSharedPreference(
					context, "altitude", "0");
			CommUtil.setSharedPreference(
					context, "provider", "0");
		} else {
			CommUtil.setSharedPreference(
					context, "longitude", 
					location.getLongitude()+"");
			CommUtil.setSharedPreference(
					context, "latitude", 
					location.getLatitude()+"");
			CommUtil.setSharedPreference(
					context, "altitude", 
					location.getAltitude()+"");
			CommUtil.setSharedPreference(
					context, "provider", 
					location.getProvider());
		}

		// Once a listener exists, later calls do not register again, so updates keep coming from
		// the provider chosen at first registration.
		if (locListener == null) {
			// Define a listener that responds to location updates
			locListener = new LocationListener() {
				public void onLocationChanged(Location location) {
					// 记录位置
					SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					LogUtil.e("位置","收到位置改变=>时间:"+sdf.format(location.getTime())+",经度："
							+location.getLongitude()+",纬度:"+location.getLatitude()+",海拔:"+location.getAltitude()
							+",供应方:"+location.getProvider()+",速度:"+location.getSpeed()
							+",方向:"+location.getBearing()+"，卫星数:"+CommUtil.getSharedPreference(context, "satellite"));
					CommUtil.setSharedPreference(
							context, "longitude", 
							location.getLongitude()+"");
					CommUtil.setSharedPreference(
							context, "latitude", 
							location.getLatitude()+"");
					CommUtil.setSharedPreference(
							context, "altitude", 
							location.getAltitude()+"");
					CommUtil.setSharedPreference(
							context, "provider", 
							location.getProvider());
				}
				public void onStatusChanged(String provider, int status, Bundle extras) {
					LogUtil.d("onStatusChanged","GPS状态发生变化");
					// provider状态变化时触发，比如一直找不到gps信号而处于out of service状态
				}

				public void onProviderEnabled(String provider) {
					LogUtil.d("onProviderEnabled","GPS开启触发");
					//当provider被enable时触发此函数，比如GPS被打开
				}

				public void onProviderDisabled(String provider) {
					LogUtil.d("onProviderDisabled","GPS禁用触发");
					//provider被disable时触发此函数，比如GPS被关闭
				}
			};
			// Asks for updates at most every 1000 ms and after at least 10 m of movement.
			mHandler.post(new Runnable() {					
				@Override
				public void run() {
					// 注册监听函数
					locationManager.requestLocationUpdates(provider, 1000, 10, locListener);
				}
			});
		}

		// This guard also covers the posted registration below, so the satellite callback is
		// registered once.
		if (gpsListener == null) {
		gpsListener = new GpsStatus.Listener() {
			public void onGpsStatusChanged(int event) {
				switch (event) {
					case GpsStatus.GPS_EVENT_FIRST_FIX:
						LogUtil.d("GpsListener", "第一次定位");
						break;
					case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
						LogUtil.d("GpsListener", "卫星状态改变");
						// 获取当前状态
						GpsStatus gpsStatus = locationManager.getGpsStatus(null);
						// 获取卫星颗数的默认最大值
						int maxSatellites = gpsStatus.getMaxSatellites();
						// 创建一个迭代器保存所有卫星
						Iterator<GpsSatellite> iters = gpsStatus.getSatellites().iterator();
						int count = 0;
						while (iters.hasNext() && count <= maxSatellites) {
							iters.next();
							count++;
						}
						LogUtil.e("GpsListener:", "搜索到=>" + count + "颗卫星");
						CommUtil.setSharedPreference(
								context, "satellite", count+"");
						break;
					case GpsStatus.GPS_EVENT_STARTED:
						LogUtil.d("GpsListener", "定位启动");
						break;
					case GpsStatus.GPS_EVENT_STOPPED:
						LogUtil.d("GpsListener", "定位结束");
						break;
				}
			};
		};
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// GpsStatus throws from targetSdk 31 on; from API 24 the count comes from GnssStatus.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					// From API 24, the GnssStatus callback stores getSatelliteCount and
					// gpsListener is created but never added.
					locationManager.registerGnssStatusCallback(new GnssStatus.Callback() {
						@Override
						public void onSatelliteStatusChanged(GnssStatus status) {
							CommUtil.setSharedPreference(
									context, "satellite", status.getSatelliteCount()+"");
						}
					});
				} else {
					locationManager.addGpsStatusListener(gpsListener);
				}
			}
		});
		}
	}
	
	/**
	 * 监听电话状态获得信号强度
	 */
	private void setupPhoneStateReceiver() {
		// The level is reset to 0 until the first strength callback arrives.
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		tm.listen(new AFPhoneStateListener(), PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		CommUtil.setSharedPreference(
				context, "signalStrength", 0+"");
	}
	
	/**
	 * 电话状态监听器
	 */
	private class AFPhoneStateListener extends PhoneStateListener { 
		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			super.onSignalStrengthsChanged(signalStrength);
			//当前信号强度(多少DBM)
			int dbm = 0;
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			int pt = tm.getPhoneType();
			//GSM
			if (pt == TelephonyManager.PHONE_TYPE_GSM) {
				int asu = signalStrength.getGsmSignalStrength();
				// Converts GSM ASU with dBm = −113 + 2·ASU, and ASU 99 (unknown) maps to −113. ASU
				// 20 gives −73 dBm, which is level 3.
				dbm = (asu == 99) ? -113 : -113 + 2 * asu;
			}
			//CDMA
			else if (pt == TelephonyManager.PHONE_TYPE_CDMA) {
				// CDMA already reports dBm.
				dbm = signalStrength.getCdmaDbm();
			}
			//没有无线电
			else {
			}
			//将获得的DBM转换为4的刻度
			CommUtil.setSharedPreference(
					context, "signalStrength", 
					get4DegreeSignalStrength(dbm)+"");		
		}
	}
	
	/**
	 * 将信号强度转换为4度刻度
	 * 
	 * @param dbm
	 *            信号强度（DBm, 不是dB）
	 * @return 4度的信号强度
	 */
	private int get4DegreeSignalStrength(int dbm) {
		// Strict thresholds: −64 maps to 4, −65 to 3, −79 to 2, −89 to 1, and −99 or below to 0. A
		// phone type that is neither GSM nor CDMA leaves dbm at 0, which maps to 4.
		if (dbm > -65) {
			return 4;
		} else if (dbm > -79) {
			return 3;
		} else if (dbm > -89) {
			return 2;
		} else if (dbm > -99) {
			return 1;
		} else {
			return 0;
		}
	}
}
