package com.baidu.inf.iis.bcs.auth;

/**
 * Stub (stubs/sdk): the access and secret key of the Baidu BCS client; the storage replacement
 * checks nothing with them.
 */
public class BCSCredentials {
	public BCSCredentials(String accessKey, String secretKey) {
	}
}
