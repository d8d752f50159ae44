/*
 * Bridges two PIN pads to page JavaScript, with pad 0 held in ipinpad and pad 1 in opinpad. Random
 * numbers, key downloads and cancel/confirm answer synchronously. MAC and encryption run on worker
 * threads that take mlock in turn, while PIN entry and display report through device callbacks.
 * Every asynchronous result goes through the inherited commonHd as a javascript: URL that calls
 * the caller's callback with a jsString-quoted argument. Pad 0 mostly passes the device's raw
 * string back, and pad 1 passes a JsResponse JSON with a success flag and message.
 */
package com.dralero.smartpos.webview;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dralero.smartpos.bean.JsResponse;
import com.dralero.smartpos.dev.IPinPadDev;
import com.dralero.smartpos.dev.IPinPadDev.DisplayCallback;
import com.dralero.smartpos.dev.IPinPadDev.MacCmd;
import com.dralero.smartpos.dev.IPinPadDev.PinCmd;
import com.dralero.smartpos.dev.impl.PinCallback;
import com.dralero.smartpos.dev.impl.SmartPayFactory;
import com.dralero.smartpos.util.dataconverter.HexUtil;

import org.json.JSONException;
import org.json.JSONObject;

class PinPadJsIfc extends AbstractDevJsIfc {

	public PinPadJsIfc(WebView webview) {
		super(webview);
		ipinpad = SmartPayFactory.getPinPadDev(0);
		opinpad = SmartPayFactory.getPinPadDev(1);
	}

	/**
	 * The null initializers run before the constructor body, so the fields keep the factory
	 * results assigned there.
	 */
	private IPinPadDev ipinpad = null;

	private IPinPadDev opinpad = null;

	private static final int MESSAGE_GETPIN_COMPLE = 0;

	private static final int MESSAGE_GETMAC_COMPLE = 1;

	private static final int MESSAGE_DISPLAY_COMPLE = 2;


	/**
	 * One lock covers both pads, so at most one getMac or encryptData thread talks to either pad
	 * at a time; later requests wait for the lock.
	 */
	private Object mlock = new Object();

	/**
	 * Returns the chosen pad's random string; an unknown pad type or any exception gives null.
	 */
	@JavascriptInterface
	public String getRandom(int pinpadType) {
		try {
				if(pinpadType == 0){
					return ipinpad.getRandom();
				}else if(pinpadType == 1){
					return opinpad.getRandom();
				}

		} catch (Exception e) {
			e.printStackTrace();

		}
		return null;
	};


	@JavascriptInterface
	public void display(String line1, String line2,final String callback) {
		// Only pad 1 can display. The callback always passes the string '1' to JavaScript, and the
		// device lines are only logged.
		opinpad.display(line1, line2, new DisplayCallback() {

			@Override
			public void execute(String line1, String line2) {
				System.out.println("str1:" + line1 + "\nstr2:"
						+ line2);
				commonHd.sendMessage(commonHd.obtainMessage(
						MESSAGE_DISPLAY_COMPLE, "javascript:" + callback
								+ "('" + 1 + "')"));
			}
		});
	}


	@JavascriptInterface
	public void getMac(final int pinpadtype, final String maccmdjson,
			final String callback) {

		new Thread() {
			public void run() {
				synchronized (mlock) {
					try {
						// Pad 0 calls setIsForceX919EndFill80Return8Bytes(false), sets pad type
						// false and returns the MAC as is. Pad 1 leaves that option untouched,
						// sets pad type true and wraps the MAC in JSON under "mac".
						if (pinpadtype == 0) {
							MacCmd maccmd = new MacCmd();
							maccmd.setIsForceX919EndFill80Return8Bytes(false);
							JSONObject json = new JSONObject(maccmdjson);
							setMacFromJson(maccmd, json);
							maccmd.setPinPadType(false);
							String mac = ipinpad.getMac(maccmd);
							commonHd.sendMessage(commonHd.obtainMessage(
									MESSAGE_GETMAC_COMPLE, "javascript:"
											+ callback + "(" + jsString(mac) + ")"));
						} else if (pinpadtype == 1) {
							MacCmd maccmd = new MacCmd();
							JSONObject json = new JSONObject(maccmdjson);
							setMacFromJson(maccmd, json);
							maccmd.setPinPadType(true);
							String mac = opinpad.getMac(maccmd);
							JsResponse resp = new JsResponse();
							resp.setSuc(true, "MAC计算成功...");
							resp.addData("mac", mac);
							commonHd.sendMessage(commonHd.obtainMessage(
									MESSAGE_GETMAC_COMPLE, "javascript:"
											+ callback + "(" + jsString(resp.toJson())
											+ ")"));
						}
					} catch (Exception e) {
						// setMacFromJson logs and swallows its own errors, so this failure reply
						// comes from a malformed maccmdjson or a device exception, for either pad.
						// A pad type other than 0 or 1 sends no callback at all.
						e.printStackTrace();
						JsResponse resp = new JsResponse();
						resp.setSuc(false, "MAC计算失败...");
						commonHd.sendMessage(commonHd.obtainMessage(
								MESSAGE_GETMAC_COMPLE, "javascript:" + callback
										+ "(" + jsString(resp.toJson()) + ")"));
					}

				}
			}
		}.start();

	}



	@JavascriptInterface
	public void encryptData(final int pinpadtype, final int mode,
			final int wKeyId, final String random, final String data,
			final String callback) {

		new Thread() {
			public void run() {
				synchronized (mlock) {
					try {
						// mode and wKeyId are cut to a byte, so 300 arrives as 44. random and data
						// are hex strings decoded by HexUtil, and results are posted under the MAC
						// message code.
						if (pinpadtype == 0) {
							String ret = ipinpad.encryptData((byte) mode,
									(byte) wKeyId, HexUtil.hexStringToByte(random),
									HexUtil.hexStringToByte(data));
							commonHd.sendMessage(commonHd.obtainMessage(
									MESSAGE_GETMAC_COMPLE, "javascript:"
											+ callback + "(" + jsString(ret) + ")"));
						} else if (pinpadtype == 1) {
							String ret = opinpad.encryptData((byte) mode,
									(byte) wKeyId, HexUtil.hexStringToByte(random),
									HexUtil.hexStringToByte(data));
							JsResponse resp = new JsResponse();
							resp.setSuc(true, "加密成功...");
							resp.addData("data", ret);
							commonHd.sendMessage(commonHd.obtainMessage(
									MESSAGE_GETMAC_COMPLE, "javascript:"
											+ callback + "(" + jsString(resp.toJson())
											+ ")"));
						}
					} catch (Exception e) {
						e.printStackTrace();
						JsResponse resp = new JsResponse();
						resp.setSuc(false, "加密失败...");
						commonHd.sendMessage(commonHd.obtainMessage(
								MESSAGE_GETMAC_COMPLE, "javascript:" + callback
										+ "(" + jsString(resp.toJson()) + ")"));
					}

				}
			}
		}.start();
	}

	/**
	 * Returns 0 whenever the pad type is known, whatever the device did, and -1 only for other pad
	 * types.
	 */
	@JavascriptInterface
	public int cancelGetPin(int pinpadType) {
		if (pinpadType == 0) {
			ipinpad.cancelGetPin();

		} else if (pinpadType == 1) {
			opinpad.cancelGetPin();
		} else {
			return -1;
		}
		return 0;
	}


	@JavascriptInterface
	public int confirmPin() {

		// Always confirms on pad 0.
		ipinpad.confirmGetPin();
		return 0;

	}

	/**
	 * index is cut to a byte, and the device's string is returned as is; an unknown pad type gives
	 * null.
	 */
	@JavascriptInterface
	public String downloadMk(int pinpadType, int index, final String mk) {
		if (pinpadType == 0) {
			return ipinpad.disperseMkey((byte) index, mk);
		} else if (pinpadType == 1) {
			return opinpad.disperseMkey((byte) index, mk);
		} else {
			return null;
		}
	}

	@JavascriptInterface
	public String downloadWK(int pinpadType, int wkeytype, int index,
			int wKeyId, final String wk) {
		// wkeytype 1, 2 and 3 select dispersePik, disperseMak and disperseTdk, which take wKeyId
		// before index, the reverse of the JavaScript order. Any other key type or pad gives null.
		if (pinpadType == 0) {
			if (wkeytype == 1) {
				return ipinpad.dispersePik(wk, (byte) wKeyId, (byte) index);
			} else if (wkeytype == 2) {
				return ipinpad.disperseMak(wk, (byte) wKeyId, (byte) index);
			} else if (wkeytype == 3) {
				return ipinpad.disperseTdk(wk, (byte) wKeyId, (byte) index);
			} else {
				return null;
			}

		} else if (pinpadType == 1) {
			if (wkeytype == 1) {
				return opinpad.dispersePik(wk, (byte) wKeyId, (byte) index);
			} else if (wkeytype == 2) {
				return opinpad.disperseMak(wk, (byte) wKeyId, (byte) index);
			} else if (wkeytype == 3) {
				return opinpad.disperseTdk(wk, (byte) wKeyId, (byte) index);
			} else {
				return null;
			}
		} else {
			return null;
		}

	}

	/**
	 * 获取PINBLOCK
	 * 
	 * @param pinpadType
	 *            0:内置密码键盘 1:外置密码键盘
	 * @param pinCmdStr
	 *            JSON，key 为pan:卡号 inputtimes:最大输入次数 wkeyid:工作密钥id encryptmode
	 *            needcardcal pinmode minlen maxlen random cancelable
	 * @param callback
	 *            JS回调函数名
	 */
	@JavascriptInterface
	public void getPin(final int pinpadType, final String pinCmdStr,
			final String callback) {
		// Runs on the calling bridge thread. If pinCmdStr fails to parse, the error is only logged
		// and getPin still goes ahead with whatever PinCmd holds. An unknown pad type starts
		// nothing, and the callback is never called.
		PinCmd pinCmd = new PinCmd();
		try {
			JSONObject jsonObj = new JSONObject(pinCmdStr);
			setPinCmdFromJson(pinCmd, jsonObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (pinpadType == 0) {
			ipinpad.getPin(pinCmd, new MyPinCallBack(callback));
		} else if (pinpadType == 1) {
			opinpad.getPin(pinCmd, new MyPinCallBack(callback));
		}
	}

	// 密码输入监听
	private class MyPinCallBack implements PinCallback {

		/**
		 * Name of the JavaScript function that receives every event of one PIN entry.
		 */
		private String jscallback;

		public MyPinCallBack(String jscallback) {
			this.jscallback = jscallback;
		}

		// 输入PIN成功操作
		public void readPinSuccess(byte[] pinBlock) {
			// The final success reply has type "0" and the PIN block turned to hex by
			// HexUtil.bcd2str.
			JsResponse resp = new JsResponse();
			resp.setSuc(true, "PINBLOCK获取成功..");
			resp.addData("type", "0");
			resp.addData("pinblock", HexUtil.bcd2str(pinBlock));
			commonHd.sendMessage(commonHd.obtainMessage(MESSAGE_GETPIN_COMPLE,
					"javascript:" + jscallback + "(" + jsString(resp.toJson()) + ")"));
		}

		// 输入PIN错误
		public void readPinError() {
			// Failure replies keep type "0" and a null pinblock. The "error" code is 2 here, 0 for
			// a timeout and 1 for a device exception.
			JsResponse resp = new JsResponse();
			resp.setSuc(false, "两次输入PIN不一致...");
			resp.addData("type", "0");
			resp.addData("pinblock", null);
			resp.addData("error", "2");
			commonHd.sendMessage(commonHd.obtainMessage(MESSAGE_GETPIN_COMPLE,
					"javascript:" + jscallback + "(" + jsString(resp.toJson()) + ")"));
		}

		// 输入PIN超时
		public void readPinTimeOut() {
			JsResponse resp = new JsResponse();
			resp.setSuc(false, "获取PIN超时..");
			resp.addData("type", "0");
			resp.addData("error", "0");
			resp.addData("pinblock", null);
			commonHd.sendMessage(commonHd.obtainMessage(MESSAGE_GETPIN_COMPLE,
					"javascript:" + jscallback + "(" + jsString(resp.toJson()) + ")"));
		}

		public void readPining(int pinLen, String pinMessage) {
			// Sent on each key event with type "1", so JavaScript must check type to tell progress
			// from the final result; len is the entered length as a string.
			JsResponse resp = new JsResponse();
			resp.setSuc(true, "按键事件获取成功..");
			resp.addData("len", pinLen + "");
			resp.addData("msg", pinMessage);
			resp.addData("type", "1");
			commonHd.sendMessage(commonHd.obtainMessage(MESSAGE_GETPIN_COMPLE,
					"javascript:" + jscallback + "(" + jsString(resp.toJson()) + ")"));

		}

		@Override
		public void pindPadException(String msg) {
			JsResponse resp = new JsResponse();
			resp.setSuc(false, "获取PIN失败..");
			resp.addData("type", "0");
			resp.addData("pinblock", null);
			resp.addData("error", "1");
			commonHd.sendMessage(commonHd.obtainMessage(MESSAGE_GETPIN_COMPLE,
					"javascript:" + jscallback + "(" + jsString(resp.toJson()) + ")"));
		}

		/**
		 * Cancel sends nothing, so a cancelled entry never reaches the JavaScript callback.
		 */
		@Override
		public void readPinCancel() {
			// do nothing
		}
	}

	/**
	 * Copies mode, wKeyID and random, plus type with mab only when both are present; absent or
	 * null keys are not set. An exception stops the copy and is only logged, so a bad mode value
	 * leaves wKeyID, mab and random unset too.
	 */
	private static void setMacFromJson(MacCmd maccmd, JSONObject object) {
		try {
			if (!object.isNull("mode")) {
				maccmd.setMode((byte) object.getInt("mode"));
			}
			if (!object.isNull("wKeyID")) {
				maccmd.setwKeyID((byte) object.getInt("wKeyID"));
			}
			if ((!object.isNull("type")) && (!object.isNull("mab"))) {
				maccmd.setDataAndType(
						HexUtil.hexStringToByte(object.getString("mab")),
						(byte) object.getInt("type"));
			}
			if (!object.isNull("random")) {
				maccmd.setRandom(HexUtil.hexStringToByte(object
						.getString("random")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Follows the same pattern for PinCmd: each present, non-null key is copied, numbers are cut
	 * to a byte and random is decoded from hex. The first bad value silently ends the copy,
	 * leaving later keys unset, and the caller cannot tell.
	 */
	private static void setPinCmdFromJson(PinCmd pinCmd, JSONObject jsonObj) {
		try {
			if (!jsonObj.isNull("pan")) {
				pinCmd.setPan(jsonObj.getString("pan"));
			}
			if (!jsonObj.isNull("inputtimes")) {
				pinCmd.setInputTimes((byte) jsonObj.getInt("inputtimes"));
			}
			if (!jsonObj.isNull("wkeyid")) {
				pinCmd.setwKeyId((byte) jsonObj.getInt("wkeyid"));
			}
			if (!jsonObj.isNull("encryptmode")) {
				pinCmd.setEncryMode((byte) jsonObj.getInt("encryptmode"));
			}
			if (!jsonObj.isNull("needcardcal")) {
				pinCmd.setNeedCardCalc((byte) jsonObj.getInt("needcardcal"));
			}
			if (!jsonObj.isNull("pinmode")) {
				pinCmd.setPINEncryMode((byte) jsonObj.getInt("pinmode"));
			}
			if (!jsonObj.isNull("minlen")) {
				pinCmd.setMin((byte) jsonObj.getInt("minlen"));
			}
			if (!jsonObj.isNull("maxlen")) {
				pinCmd.setMax((byte) jsonObj.getInt("maxlen"));
			}
			if (!jsonObj.isNull("random")) {
				pinCmd.setRandom(HexUtil.hexStringToByte(jsonObj.getString("random")));
			}
			if (!jsonObj.isNull("cancelable")) {
				pinCmd.setCancelable(jsonObj.getBoolean("cancelable"));
			}
			if (!jsonObj.isNull("inputtimes")) {
				pinCmd.setInputTimes((byte) jsonObj.getInt("inputtimes"));
			}
			System.out.println("pincmd:\n" + pinCmd.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String jsString(String value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length() + 2).append('\'');
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c < 0x20 || c == '\'' || c == '"' || c == '\\' || c == '%'
					|| c == '<' || c == '>' || c == 0x2028 || c == 0x2029) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.append('\'').toString();
	}

}
