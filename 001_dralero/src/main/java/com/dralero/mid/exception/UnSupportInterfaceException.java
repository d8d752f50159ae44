/*
 * A checked exception with no message, cause or fields of its own.
 */
package com.dralero.mid.exception;

/**
 * 接口不支持
 */
public class UnSupportInterfaceException extends Exception {

	public UnSupportInterfaceException() {
	}
}
