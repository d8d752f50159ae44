package com.dralero.mid.util;

/**
 * XZF10密码键盘按键回调
 */
public interface XZF10KeyEventCallBack {
}
