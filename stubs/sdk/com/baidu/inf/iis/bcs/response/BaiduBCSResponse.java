package com.baidu.inf.iis.bcs.response;

/**
 * Stub (stubs/sdk): the answer of a Baidu BCS call, its result and the request id.
 */
public class BaiduBCSResponse<T> {
	private final T result;
	private final String requestId;

	public BaiduBCSResponse(T result, String requestId) {
		this.result = result;
		this.requestId = requestId;
	}

	public T getResult() {
		return result;
	}

	public String getRequestId() {
		return requestId;
	}
}
