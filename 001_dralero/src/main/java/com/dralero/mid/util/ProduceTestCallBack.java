/*
 * Callback that receives text content from pin pad production testing.
 */
package com.dralero.mid.util;

/**
 * 密码键盘生产测试回调
 */
public interface ProduceTestCallBack {

	void excute(String content);
}
