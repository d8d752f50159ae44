/*
 * Builds the modal Android dialogs used during a card transaction: free-text PIN entry,
 * single-application confirmation, a multi-application list, an electronic-cash choice, a plain
 * tip, and offline-PIN entry driven by a PIN pad. Every dialog reports back through ClickBack,
 * with loadData carrying a result (or null) and loadDataCancel on refusal. The hex-string parsers
 * slice fixed offsets and decode GBK text for titles and list items. For offline PIN, fresh random
 * keys are loaded into the pad, and pad callbacks are relayed as messages to a Handler that masks
 * the input and, on success, recovers the PIN and formats it.
 */
package com.dralero.smartpos.bean;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.EditText;

import com.dralero.smartpos.dev.IPinPadDev;
import com.dralero.smartpos.dev.impl.PinCallback;
import com.dralero.smartpos.dev.impl.SmartPayFactory;
import com.dralero.smartpos.util.dataconverter.DataConverter;
import com.dralero.smartpos.util.dataconverter.HexUtil;
import com.dralero.smartpos.util.dataconverter.SecurityUtil;

import java.security.SecureRandom;
import java.util.Arrays;

public class PbocWiget {
	private Loger logger = Loger.getLogger(PbocWiget.class);
	private IPinPadDev pinPadDev = null;
	/**
	 * Static, so a value set by one instance is seen by every instance.
	 */
	private static boolean pinInputCancelled = false;
	/**
	 * Message codes posted by the PinCallback in InputOffPINDailog; the handler's switch
	 * dispatches on them.
	 */
	private final int msgPadException = 0xe1;
	private final int msgTimeout = 0xe2;
	private final int msgPining = 0x01;
	private final int msgCancel = 0x02;
	private final int msgSpare = 0x03;
	private final int msgDecrypted = 0x11;
	/**
	 * Written by readPinSuccess before msgDecrypted is posted, so the handler reads the block that
	 * the pad just returned.
	 */
	private byte[] pinBlock;
	private boolean timedOut = false;
	/**
	 * Digit count last reported by the pad, used as the number of mask characters shown.
	 */
	private int pinLength = 0;

	/**
	 * loadData gets null when a dialog only confirms and has no value to return.
	 */
	public interface ClickBack {
		void loadData(String data);

		void loadDataCancel();
	}

	/**
	 * The entered text goes to loadData unchanged; the negative button has a null listener, so it
	 * closes the dialog without calling loadDataCancel. Home is swallowed, and back both cancels
	 * and dismisses.
	 */
	public static void createOffPINDailog(Context context, final ClickBack callback) {

		final EditText editText = new EditText(context);
		editText.setMaxLines(1);
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
		AlertDialog.Builder inputDialog = new AlertDialog.Builder(context);
		inputDialog.setTitle("请输入持卡人密码:").setView(editText).setNegativeButton("取消", null);
		inputDialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String inputStr = editText.getText().toString();
				callback.loadData(inputStr);
			}
		});
		inputDialog.setCancelable(false);
		inputDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
				if (arg1 == KeyEvent.KEYCODE_HOME) {
					return true;
				} else if (arg1 == KeyEvent.KEYCODE_BACK) {
					callback.loadDataCancel();
					arg0.dismiss();
					return true;
				} else
					return false;
			}

		});
		inputDialog.show();

	}

	/**
	 * The layout is in the comment below, and lengths are counted in bytes, so hex offsets double
	 * them. For example, if chars 4-6 are "03", the name spans chars 6-12, the next field 12-14,
	 * and the message runs from 14 to the end. Any parse failure is logged and null is returned
	 * without any callback, so callers must handle a null dialog.
	 */
	public Dialog oneAIDSelect(Context context, String value, final ClickBack cb) {
		String jfsl, appName, fwf;
		int appNameLen;
		Dialog dialog = null;
		final String json = value;
		if (json == null)
			return dialog;
		try {
			// 格式：2位 + 2位 + 应用名长度(十六进制) + 应用名 + 2位长度 + 提示信息，均为十六进制串
			json.substring(0, 2);
			json.substring(2, 4);
			appNameLen = Integer.parseInt(json.substring(4, 6), 16);
			appName = json.substring(6, 6 + 2 * appNameLen);
			if (appName != null && !"".equals(appName)) {
				appName = new String(HexUtil.hexStringToByte(appName), "gbk");
			}
			jfsl = json.substring(6 + 2 * appNameLen, 8 + 2 * appNameLen);
			// A field that is not hex throws here, so no dialog is built.
			Integer.parseInt(jfsl, 16);
			fwf = json.substring(8 + 2 * appNameLen);
			fwf = new String(HexUtil.hexStringToByte(fwf), "gbk");

			// An empty name falls back to a generic title.
			dialog = new AlertDialog.Builder(context).setTitle(appName == null || "".equals(appName) ? "单应用确认" : appName)
					.setMessage(fwf).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							cb.loadDataCancel();
						}
					}).setPositiveButton("确认", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							cb.loadData(null);
						}
					}).setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
							if (arg1 == KeyEvent.KEYCODE_HOME) {
								return true;
							} else if (arg1 == KeyEvent.KEYCODE_BACK) {
								cb.loadDataCancel();
								arg0.dismiss();
								return true;
							} else
								return false;
						}

					}).create();// 创建
			dialog.setCancelable(false);
			dialog.show();
		} catch (Exception e) {
			Log.e("PbocWiget", "提示信息解析异常" + e);
		}
		return dialog;
	}

	/**
	 * The positive listener dismisses first, then reports loadData(null).
	 */
	public Dialog createTipShowDialog(Context context, String content, final ClickBack cb) {
		Dialog dialog = new DialogMessage(context).alert("提示", content, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
				cb.loadData(null);
			}

		}, null);
		dialog.show();
		return dialog;
	}

	/**
	 * Each item is 80 hex chars (40 GBK bytes) after a 2-char header. A value of length 162 gives
	 * (162-2)/80 = 2 items, chars 2-82 and 82-162; a trailing part shorter than 80 is ignored. On
	 * a parse failure the dialog is still built with whatever entries were filled.
	 */
	public Dialog createSelectedDailog(Context context, String value, final ClickBack cb) {
		String appName;
		final String json = value;
		if (json == null)
			return null;
		final String[] item = new String[(json.length() - 2) / 80];
		try {
			// The header is decoded, then overwritten by the first item in the loop.
			appName = json.substring(0, 2);
			appName = new String(HexUtil.hexStringToByte(appName), "gbk");
			// 每个应用名占80个十六进制字符
			for (int amount = 1; amount <= (json.length() - 2) / 80; amount++) {
				appName = json.substring(2 + 80 * (amount - 1), 2 + 80 * amount);
				item[amount - 1] = new String(HexUtil.hexStringToByte(appName), "gbk");
			}
		} catch (Exception e) {
			Log.e("PbocWiget", "多应用选择，应用名解析异常", e);
		}
		Dialog dialog = new AlertDialog.Builder(context).setTitle("请选择应用：").setItems(item, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// Reports a 1-based index as text, so tapping the first entry sends "1".
				cb.loadData(String.valueOf(arg1 + 1));
			}
		}).setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
				if (arg1 == KeyEvent.KEYCODE_HOME) {
					return true;
				} else if (arg1 == KeyEvent.KEYCODE_BACK) {
					cb.loadDataCancel();
					arg0.dismiss();
					return true;
				} else
					return false;
			}

		}).create();
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}

	/**
	 * Yes maps to loadData(null) and no to loadDataCancel. Home and back are both swallowed, so
	 * the user has to pick one.
	 */
	public Dialog createSaleAppSelectDailog(Context context, final ClickBack cb) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle("提示").setMessage("卡片有电子现金，是否使用?").setNegativeButton("否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				cb.loadDataCancel();
				arg0.dismiss();
			}

		});
		alertDialog.setPositiveButton("是", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				cb.loadData(null);
				arg0.dismiss();
			}

		});
		alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
				if (arg1 == KeyEvent.KEYCODE_HOME || arg1 == KeyEvent.KEYCODE_BACK) {
					return true;
				} else {
					return false;
				}
			}
		});
		Dialog dialog = alertDialog.create();
		dialog.setCancelable(false);
		dialog.show();

		return dialog;
	}

	public Dialog InputOffPINDailog(int mkeyId, Context context, String cardNo, final ClickBack cb) {
		try {
			pinPadDev = SmartPayFactory.getPinPadDev(mkeyId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 每次输入用新的随机主密钥和PIN密钥数据
		byte[] keys = new byte[32];
		// Of the 32 random bytes, the first 16 become the master key and the last 16 the PIN key
		// data, each passed as a hex string.
		new SecureRandom().nextBytes(keys);
		String mainKey = HexUtil.bcd2str(Arrays.copyOfRange(keys, 0, 16));// 主密钥

		// 分散主密钥
		pinPadDev.disperseMkey((byte) 7, mainKey);

		// 分散PIN密钥
		String keyData = HexUtil.bcd2str(Arrays.copyOfRange(keys, 16, 32));// 密钥数据
		// Key slot 7 matches the work-key id set on pinCmd below, so the pad encrypts under the
		// key loaded here.
		pinPadDev.dispersePik(keyData, (byte) 0x07, (byte) 0x07);

		// Twelve mask chars; pinLength selects a prefix, and the pad limit of 6 keeps it in range.
		final char[] amount = { '*', '*', '*', '*', '*', '*', '*', '*', '*', '*', '*', '*' };
		final EditText editText = new EditText(context);
		String title = "请输入脱机密码";
		// With no key listener the field cannot be typed into; only pad events change it.
		editText.setKeyListener(null);
		AlertDialog.Builder inputDialog = new AlertDialog.Builder(context);
		inputDialog.setTitle(title).setView(editText).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				pinInputCancelled = true;
				cb.loadDataCancel();
			}
		}).setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
				// Only the Cancel button or a successful read closes this dialog.
				if (arg1 == KeyEvent.KEYCODE_HOME || arg1 == KeyEvent.KEYCODE_BACK) {
					return true;
				} else {
					return false;
				}
			}
		});
		final Dialog dialog = inputDialog.create();
		dialog.setCancelable(false);
		dialog.show();
		// A no-argument Handler binds to the calling thread's Looper, so this method must run on a
		// looper thread such as the UI thread. Pad callbacks only post here, and all view work
		// happens on that thread.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Pad errors, cancel and the spare code take no action, and the dialog stays open.
				case msgPadException: // 密码异常|系统异常|外设异常
					break;
				case msgTimeout: // 超时
					timedOut = true;
					break;
				case msgPining: // pin输入中
					// For example, a length of 3 shows "***", and 0 clears the field.
					pinLength = msg.arg1;
					if (pinLength == 0) {
						editText.setText("");
					} else {
						editText.setText(amount, 0, pinLength);
					}
					break;
				case msgCancel:
					break;
				case msgSpare:
					break;
				case msgDecrypted:

					// 输入脱机密码，组包
					byte[] mkeyZmkTmp = SecurityUtil.decrypt3Des(DataConverter.hexStringToByte(mainKey.toUpperCase()),
							DataConverter.hexStringToByte(keyData.toUpperCase()));
					// The key data is first decrypted under the master key to recover the working
					// key, which then decrypts the block.
					byte[] mkeyByte = SecurityUtil.decrypt3Des(mkeyZmkTmp, pinBlock); // 解析出pinblock，并且解密密码

					// Four zeros plus the 12 chars at 3-14 give 16 hex digits, or 8 bytes, so
					// cardNo needs at least 15 characters.
					byte[] tAccount = SecurityUtil.hexStringToByte("0000" + cardNo.substring(3, 15));// pboc脱机逻辑
					// 需要的是0000+卡号3~14位
					byte[] tX = null;
					try {
						// XOR with the account field leaves the plain PIN field: a control nibble,
						// a length nibble, the digits, then F padding.
						tX = SecurityUtil.xor(tAccount, mkeyByte);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					if (tX != null) {
						String tStr = SecurityUtil.bcd2str(tX);
						// Chars 2-8 hold the six digits after the control and length nibbles, and
						// min = max = 6 guarantees six. For example, "06123456FFFFFFFF" yields
						// "123456".
						String pin = tStr.substring(2, 2 + 6);
						String s = formatCardNumber(pin);
						cb.loadData(s);
					}
					// The dialog closes even when the XOR failed and loadData was not called.
					if (dialog != null) {
						dialog.dismiss();
					}

					break;
				default:
					break;
				}
			}

		};
		// Requests a fixed six-digit, non-cancellable entry under work key 7 that uses the card
		// number.
		IPinPadDev.PinCmd pinCmd = new IPinPadDev.PinCmd();
		pinCmd.setCancelable(false);
		pinCmd.setCardNo(cardNo, (byte) 0);
		pinCmd.setwKeyId((byte) 7);
		pinCmd.setEncryMode(IPinPadDev.PinCmd.MODE_ISO_ENCRYPT_ZERO);
		pinCmd.setInputTimes(IPinPadDev.PinCmd.MODE_INPUT_TIMES_ONCE);
		pinCmd.setPINEncryMode(IPinPadDev.PinCmd.MODE_SELECT_PIN_MODE_WKEY);
		pinCmd.setMax((byte) 6);
		pinCmd.setMin((byte) 6);
		pinCmd.setNeedCardCalc(IPinPadDev.PinCmd.MODE_NEED_CARD);
		// Each callback only posts a message, leaving decryption and view updates to the handler.
		pinPadDev.getPinWithMethodOne(pinCmd, new PinCallback() {
			@Override
			public void readPinSuccess(byte[] data) {
				pinBlock = data;
				Message msg = Message.obtain();
				msg.what = msgDecrypted;
				handler.sendMessage(msg);
			}

			@Override
			public void readPinTimeOut() {
				Message msg = Message.obtain();
				msg.what = msgTimeout;
				handler.sendMessage(msg);
			}

			@Override
			public void readPinCancel() {
				Message msg = Message.obtain();
				msg.what = msgCancel;
				handler.sendMessage(msg);
			}

			@Override
			public void readPining(int length, String msg) {
				Message message = Message.obtain();
				message.what = msgPining;
				message.arg1 = length;
				handler.sendMessage(message);
			}

			@Override
			public void pindPadException(String msg) {
				Message message = Message.obtain();
				message.what = msgPadException;
				message.obj = msg;
				handler.sendMessage(message);
			}

			@Override
			public void readPinError() {
				Message message = Message.obtain();
				message.what = msgPadException;
				message.obj = "pin输入异常";
				handler.sendMessage(message);
			}
		});
		// Returned at once; the PIN arrives later through cb.loadData.
		return dialog;
	}

	/**
	 * Builds "2", the length, the digits, and F padding from a 14-char string. For "123456": num =
	 * 6, padding = substring(6) = 8 F's, giving "26123456FFFFFFFF" (16 chars). Null input returns
	 * null.
	 */
	private static String formatCardNumber(String number) {
		if (number == null) {
			return null;
		} else {
			int num = number.length();
			String cnt = String.valueOf(num);
			String sql = "FFFFFFFFFFFFFF".substring(num);
			return (new StringBuilder("2")).append(cnt).append(number).append(sql).toString();
		}
	}
}
