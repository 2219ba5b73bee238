package com.baidu.inf.iis.bcs.model;

/**
 * Stub (stubs/sdk): a failure on the client side of the Baidu BCS storage replacement, such as a
 * local file that cannot be read or written.
 */
public class BCSClientException extends RuntimeException {
	public BCSClientException(String message, Throwable cause) {
		super(message, cause);
	}
}
