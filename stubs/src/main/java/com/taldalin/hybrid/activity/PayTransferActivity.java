/*
 * Stand-in for the bank payment app that a LANDI terminal hands a payment to (pay way
 * LD_BANKOFHEBEI, also the default). The real app takes the card and talks to the bank; this one
 * settles at once and answers like a payment app: result code, amount, trace and reference
 * numbers and time, computed from the "params" extra the page gave.
 */
package com.taldalin.hybrid.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class PayTransferActivity extends Activity {

	private static int traceNo = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		try {
			JSONObject params = new JSONObject(getIntent().getStringExtra("params"));
			double amount = Double.parseDouble(params.getString("amount"));
			if (amount <= 0) {
				throw new IllegalArgumentException("金额错误:" + amount);
			}
			Date now = new Date();
			JSONObject result = new JSONObject();
			result.put("code", "00");
			result.put("msg", "交易成功");
			result.put("payWay", getClass().getSimpleName());
			result.put("amount", String.format(Locale.ROOT, "%.2f", amount));
			result.put("traceNo", String.format("%06d", ++traceNo));
			result.put("referenceNo", new SimpleDateFormat("HHmmss").format(now) + String.format("%06d", traceNo));
			result.put("transTime", new SimpleDateFormat("yyyyMMddHHmmss").format(now));
			data.putExtra("result", result.toString());
			if (params.has("callback")) {
				data.putExtra("callback", String.format(params.getString("callback"), result.toString()));
			}
			setResult(RESULT_OK, data);
		} catch (Exception e) {
			data.putExtra("result", "{\"code\":\"-1\",\"msg\":\"" + e.getMessage() + "\"}");
			setResult(RESULT_CANCELED, data);
		}
		finish();
	}
}
