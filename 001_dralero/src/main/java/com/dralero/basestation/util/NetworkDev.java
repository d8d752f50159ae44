/*
 * Wraps the connectivity and telephony system services of a Context to report the subscriber ID
 * and the state of the mobile and Ethernet connections.
 */
package com.dralero.basestation.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.apache.log4j.Logger;

public class NetworkDev {

	private final Logger logger = Logger.getLogger(NetworkDev.class);
	//存放基站信息
	public static final String LAC = "lac";
	public static final String CI = "ci";

	//Context
	private Context context = null;
	
	public NetworkDev(Context context) {
		this.context = context;
		//获取系统的连接服务
		connMng = (ConnectivityManager)this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		telephonyMgr = (TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * These field initializers run before the constructor body, so the services assigned in the
	 * constructor are not overwritten with null.
	 */
	private ConnectivityManager connMng = null;
	private TelephonyManager telephonyMgr = null;

	/**
	 * USIM唯一标识IMSI (国际移动用户识别码)
	 */
	public String getIMSI() {
		// A null subscriber ID and an empty one both come back as null.
		String subscriberID = telephonyMgr.getSubscriberId();
		if(CommonUtil.isEmptyString(subscriberID)) {
			return null;
		} else {
			return subscriberID;
		}
	}

	/**
	 * 获取数据网络连接状态
	 * @return NetworkInfo
	 */
	public NetworkInfo getMobileInfo() {
		// getNetworkInfo may return null when the device has no network of that type.
		return connMng.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	}

	/**
	 * 获取以太网络连接状态
	 * @return  NetworkInfo
	 */
	public NetworkInfo getEthernetnfo() {
		return connMng.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
	}
}
