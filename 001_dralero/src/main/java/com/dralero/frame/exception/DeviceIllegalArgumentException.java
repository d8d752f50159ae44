/*
 * Unchecked exception carrying only a message; callers need not declare or catch it.
 */
package com.dralero.frame.exception;

public class DeviceIllegalArgumentException extends RuntimeException {

	public DeviceIllegalArgumentException(String message) {
		super(message);
	}

}
