/*
 * Checked DeviceStateIllegalException subtype carrying only a message, so handlers of the base
 * type catch it.
 */
package com.dralero.frame.exception;

public class DeviceIsBusyException extends DeviceStateIllegalException {

	public DeviceIsBusyException(String message) {
		super(message);
	}

}
