/*
 * Checked exception, as a subclass of IllegalAccessException, carrying only a message.
 */
package com.dralero.frame.exception;

public class DeviceIllegalAccessException extends IllegalAccessException {

	public DeviceIllegalAccessException(String message) {
		super(message);
	}

}
