/*
 * Runs as its own thread, so callers call start and carry on. run posts log as a UTF-8 text body
 * to url and discards the response; failures are only logged.
 */
package com.taldalin.hybrid.pos.reader;

import android.util.Log;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 上传读写卡日志。没有地址时只写入本机日志。
 */
public class CardLog extends Thread {
	private String log;
	private String url;

	public CardLog(String log) {
		this(log, null);
	}

	public CardLog(String log, String url) {
		this.log = log;
		this.url = url;
	}

	@Override
	public void run() {
		if (url == null || "".equals(url)) {
			// String.valueOf turns a null log into the text "null" instead of throwing.
			Log.d("CardLog", String.valueOf(log));
			return;
		}
		try {
			HttpPost post = new HttpPost(url);
			post.setEntity(new StringEntity(String.valueOf(log), "UTF8"));
			HttpClient hc = new DefaultHttpClient();
			hc.execute(post).getEntity().consumeContent();
		} catch (Exception e) {
			Log.e("CardLog", "run: ", e);
		}
	}
}
