/*
 * Keeps the app running as a foreground service so the phone status listeners stay registered.
 * onCreate first posts a low-importance notification built by buildNotification, then registers
 * PhoneStatusReceiver with the application context. The service is only started, never bound.
 */
package com.taldalin.hybrid.android.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.taldalin.hybrid.R;
import com.taldalin.hybrid.android.receiver.PhoneStatusReceiver;
import com.taldalin.hybrid.util.LogUtil;

/**
 * 背景服务：以前台服务常驻，保持手机状态（信号强度、位置）的监听。
 * PreludeActivity在startService为true时启动它。
 */
public class TickService extends Service {

	private static final int NOTIFICATION_ID = 1;
	private static final String CHANNEL_ID = "tick";

	@Override
	public void onCreate() {
		super.onCreate();
		// startForegroundService之后必须立即转为前台服务
		startForeground(NOTIFICATION_ID, buildNotification());
		new PhoneStatusReceiver(getApplicationContext()).setupReceivers();
		LogUtil.d("TickService", "背景服务已启动");
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null refuses every bind request, so the service can only be started.
		return null;
	}

	private Notification buildNotification() {
		Notification.Builder builder;
		// Notification channels are required from Android O on; older versions build the
		// notification without a channel id.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "背景服务", NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		return builder.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getString(R.string.app_name))
				.setContentText("背景服务运行中")
				.build();
	}
}
