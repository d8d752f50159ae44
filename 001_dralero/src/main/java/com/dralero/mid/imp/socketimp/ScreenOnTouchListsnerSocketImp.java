/*
 * Polls the touch device in a loop on the calling thread and hands the first byte of each event to
 * the listener as an unsigned value from 0 to 255. The loop keeps running until close clears the
 * shared flag, so close has to come from another thread.
 */
package com.dralero.mid.imp.socketimp;

import com.dralero.dev_manager.TouchDevNative;
import com.dralero.mid.inf.ScreenTouchListener;
import com.dralero.mid.util.ScreenOnTouchListsner;

import java.io.IOException;

class ScreenOnTouchListsnerSocketImp implements ScreenTouchListener {

	private boolean listenerFlag = true;

	private TouchDevNative touchDevNative;

	private static int GET_TOUCH_EVENT_TIMEOUT = 1000;

	public ScreenOnTouchListsnerSocketImp() throws IOException {
		touchDevNative = new TouchDevNative();
	}

	public void setOnTouchListsner(ScreenOnTouchListsner listsner) throws Exception {
		while (listenerFlag) {
			byte[] event = touchDevNative.monitorTouchEvent(GET_TOUCH_EVENT_TIMEOUT);
			if (event != null && event.length > 0) {
				// The flag is checked again so that an event read after close is not delivered.
				if (listenerFlag) {
					listsner.onTouchEvent(event[0] & 0xFF);
				}
			}

		}

	}

	public void close() throws Exception {
		listenerFlag = false;
	}

}
