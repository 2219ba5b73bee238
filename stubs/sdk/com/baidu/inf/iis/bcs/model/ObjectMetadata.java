package com.baidu.inf.iis.bcs.model;

/**
 * Stub (stubs/sdk): metadata of a Baidu BCS object; the storage replacement fills in the length
 * of the stored object.
 */
public class ObjectMetadata {
	/**
	 * Only the length is kept here; the SDK's metadata also holds the content type.
	 */
	private long contentLength;

	public void setContentLength(long contentLength) {
		this.contentLength = contentLength;
	}

	@Override
	public String toString() {
		return "ObjectMetadata [contentLength=" + contentLength + "]";
	}
}
