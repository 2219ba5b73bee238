package com.baidu.inf.iis.bcs.auth;

/**
 * Stub (stubs/sdk): the access and secret key of the Baidu BCS client; the storage replacement
 * keeps them and checks nothing with them.
 */
public class BCSCredentials {
	private final String accessKey;
	private final String secretKey;

	public BCSCredentials(String accessKey, String secretKey) {
		this.accessKey = accessKey;
		this.secretKey = secretKey;
	}
}
