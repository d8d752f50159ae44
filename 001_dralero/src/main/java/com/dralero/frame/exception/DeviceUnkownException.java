/*
 * Checked DeviceStateIllegalException subtype carrying only its message, caught by handlers of the
 * base type.
 */
package com.dralero.frame.exception;

public class DeviceUnkownException extends DeviceStateIllegalException {

	public DeviceUnkownException(String message) {
		super(message);
	}

}
