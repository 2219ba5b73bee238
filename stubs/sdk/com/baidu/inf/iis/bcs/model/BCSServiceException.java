package com.baidu.inf.iis.bcs.model;

/**
 * Stub (stubs/sdk): a refusal of the Baidu BCS storage replacement (missing object or bucket, bucket
 * already there or not empty), with the HTTP status and error code the service gives.
 */
public class BCSServiceException extends RuntimeException {
	public BCSServiceException(int httpErrorCode, String errorCode, String resource) {
		super(httpErrorCode + " " + errorCode + ": " + resource);
	}
}
