package com.baidu.inf.iis.bcs.http;

/**
 * Stub (stubs/sdk): the HTTP method that BaiduBCS.generateUrl makes an address for.
 */
public enum HttpMethodName {
	GET
}
