/*
 * Checked DeviceStateIllegalException subtype carrying only its message, caught by handlers of the
 * base type.
 */
package com.dralero.frame.exception;

public class MagcardSwipeTimeoutException extends DeviceStateIllegalException {

	public MagcardSwipeTimeoutException(String message) {
		super(message);
	}

}
