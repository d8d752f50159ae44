/*
 * Static helpers that build and match the Message objects used as callbacks, and that reformat
 * amounts, dates, times and card numbers for display. Both createCallbackMsg forms go through
 * newCallbackMsg, so every callback carries the same name and result keys and differs only in its
 * payload.
 */
package com.dralero.smartpos.util;

import android.os.Bundle;
import android.os.Message;
import android.os.Parcel;

import com.dralero.smartpos.bean.ICLog;
import com.dralero.smartpos.dev.Constant;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 回调消息与数据格式的公共方法
 *
 * A callback message carries its name in obj (matched by isThatMsg) and, in its data Bundle, the
 * success flag under Constant.PBOC.result and the text under Constant.PBOC.info, or the card log
 * list under Constant.PBOC.icLogs.
 */
public class Utility {

	public static Message createCallbackMsg(String name, boolean result, String info) {
		Message msg = newCallbackMsg(name, result);
		msg.getData().putString(Constant.PBOC.info, info);
		return msg;
	}

	public static Message createCallbackMsg(String name, boolean result, List<ICLog> icLogs) {
		Message msg = newCallbackMsg(name, result);
		// The list is copied into an ArrayList because putSerializable needs a Serializable type,
		// which the List interface is not; later changes to the caller's list do not reach the
		// message.
		msg.getData().putSerializable(Constant.PBOC.icLogs, (Serializable) new ArrayList<ICLog>(icLogs));
		return msg;
	}

	private static Message newCallbackMsg(String name, boolean result) {
		Message msg = Message.obtain();
		msg.obj = name;
		Bundle data = new Bundle();
		data.putBoolean(Constant.PBOC.result, result);
		msg.setData(data);
		return msg;
	}

	/**
	 * 判断消息是否为指定名称的回调消息
	 */
	public static boolean isThatMsg(Message msg, String name) {
		return msg != null && name != null && name.equals(msg.obj);
	}

	/**
	 * 12位以分为单位的金额转为元, 如 "000000001234" 转为 "12.34"（formartAmount的逆转换）
	 */
	public static String unformatMount(String amount) {
		// Any digit string works, not only twelve digits: "000000000005" gives 0.05, and
		// toPlainString keeps the result out of exponent notation.
		return new BigDecimal(amount).movePointLeft(2).toPlainString();
	}

	/**
	 * yyMMdd 转为 yyyy-MM-dd; 无法解析时原样返回
	 */
	public static String formatDate(String date) {
		return reformat(date, "yyMMdd", "yyyy-MM-dd");
	}

	/**
	 * HHmmss 转为 HH:mm:ss; 无法解析时原样返回
	 */
	public static String formatTime(String time) {
		return reformat(time, "HHmmss", "HH:mm:ss");
	}

	private static String reformat(String value, String from, String to) {
		try {
			SimpleDateFormat in = new SimpleDateFormat(from, Locale.US);
			// Strict parsing turns an impossible value such as month 13 into a ParseException, so
			// the input comes back unchanged instead of rolling over.
			in.setLenient(false);
			return new SimpleDateFormat(to, Locale.US).format(in.parse(value));
		} catch (ParseException e) {
			return value;
		}
	}

	/**
	 * 卡号掩码, 仅保留前6位和后4位; 10位及以下全部隐藏; null 返回 ""
	 */
	public static String enctryCardNo(String cardNo) {
		if (cardNo == null) {
			return "";
		}
		if (cardNo.length() <= 10) {
			return "******";
		}
		StringBuilder sb = new StringBuilder(cardNo.substring(0, 6));
		// One star per digit past the tenth keeps the length: a 16-digit number becomes its first
		// 6 digits, six stars and its last 4.
		for (int i = 10; i < cardNo.length(); i++) {
			sb.append('*');
		}
		return sb.append(cardNo.substring(cardNo.length() - 4)).toString();
	}

	/**
	 * Parcel中是否还有未读的数据（对方写入了更多参数）
	 */
	public static boolean isMoreParam(Parcel source) {
		return source.dataAvail() > 0;
	}
}
