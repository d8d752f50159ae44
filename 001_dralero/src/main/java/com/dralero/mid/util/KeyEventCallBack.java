package com.dralero.mid.util;

/**
 * 密码键盘按键回调
 */
public interface KeyEventCallBack {

	/**
	 * @param keyValue 提示序号或已输入的按键个数
	 * @param keyType 提示文字，没有时为null
	 */
	void excute(byte keyValue, String keyType);
}
