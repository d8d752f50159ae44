/*
 * Stand-in for the LANDI terminal's scanner. The scan head sends the code as key strokes ended by
 * Enter; this activity collects them, keeps the code in codeStr for getCode and returns.
 */
package com.taldalin.hybrid.android.peripheral;

import android.app.Activity;
import android.view.KeyEvent;

public class LDScanActivity extends Activity {

	public static String codeStr = "";

	private StringBuilder code = new StringBuilder();

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			codeStr = code.toString();
			setResult(RESULT_OK);
			finish();
			return true;
		}
		int c = event.getUnicodeChar();
		if (c != 0) {
			code.append((char) c);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
