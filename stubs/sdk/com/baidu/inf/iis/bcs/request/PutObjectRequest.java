/*
 * Holds an upload's bucket, object, local file and optional metadata for BaiduBCS.putObject.
 */
package com.baidu.inf.iis.bcs.request;

import com.baidu.inf.iis.bcs.model.ObjectMetadata;

import java.io.File;

/**
 * Stub (stubs/sdk): a Baidu BCS upload of a local file as bucket/object.
 */
public class PutObjectRequest {
	private final String bucket;
	private final String object;
	private final File file;
	private ObjectMetadata metadata;

	public PutObjectRequest(String bucket, String object, File file) {
		this.bucket = bucket;
		this.object = object;
		this.file = file;
	}

	public void setMetadata(ObjectMetadata metadata) {
		this.metadata = metadata;
	}

	public String getBucket() {
		return bucket;
	}

	public String getObject() {
		return object;
	}

	public File getFile() {
		return file;
	}

	public ObjectMetadata getMetadata() {
		return metadata;
	}
}
