package com.dralero.mid.util;

/**
 * 屏幕触摸事件回调
 */
public interface ScreenOnTouchListsner {

	/**
	 * @param event 触摸事件（0~255）
	 */
	void onTouchEvent(int event);
}
