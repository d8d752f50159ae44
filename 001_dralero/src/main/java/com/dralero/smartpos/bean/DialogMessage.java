/*
 * Builds and shows modal dialogs for the given Context: an alert with one or two buttons, and a
 * progress dialog with a message. Each dialog is returned already visible. Both kinds consume Home
 * and Back key presses and are made non-cancelable, so they close only through a button or when
 * the caller dismisses the returned object.
 */
package com.dralero.smartpos.bean;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;

/**
 * 通用dialog
 */
public class DialogMessage {
	private Context context;

	public DialogMessage(Context c) {
		this.context = c;
	}

	/**
	 * @param title
	 *            标题
	 * @param message
	 *            内容
	 * @param positive
	 *            确定监听
	 * @param negative
	 *            取消监听
	 * @return Dialog
	 */
	public Dialog alert(CharSequence title, CharSequence message,
			final DialogInterface.OnClickListener positive,
			final DialogInterface.OnClickListener negative) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		// The cancel button is added only when a listener is given. The confirm button is always
		// added, even when its listener is null.
		if (negative != null) {
			builder.setNegativeButton("取消", negative);
		}
		builder.setPositiveButton("确定", positive);
		Dialog dialog = builder.create();
		dialog.setOnKeyListener(new Dialog.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// 屏蔽home和返回键
				if (keyCode == KeyEvent.KEYCODE_HOME
						|| keyCode == KeyEvent.KEYCODE_BACK) {

					return true;
				}

				return false;
			}
		});
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.show();
		// This is called after show(). Together with the key listener, it stops Back or a touch
		// outside the window from closing the dialog.
		dialog.setCancelable(false);
		return dialog;
	}

	public ProgressDialog createProgressDialog(String msg) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		dialog.show();
		dialog.setCancelable(false);
		dialog.setOnKeyListener(new Dialog.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// 屏蔽home和返回键

				if (keyCode == KeyEvent.KEYCODE_HOME
						|| keyCode == KeyEvent.KEYCODE_BACK) {

					return true;
				}

				return false;
			}
		});

		return dialog;
	}
}
