/*
 * Checked exception that the busy, unknown, swipe-timeout and plugin exceptions extend.
 */
package com.dralero.frame.exception;

/**
 * sdk异常基类
 */
public class DeviceStateIllegalException extends Exception {

	/**
	 * @param message
	 *            异常信息
	 */
	public DeviceStateIllegalException(String message) {
		super(message);
	}

}
