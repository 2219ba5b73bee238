package com.baidu.inf.iis.bcs.request;

import com.baidu.inf.iis.bcs.model.X_BS_ACL;

/**
 * Stub (stubs/sdk): a Baidu BCS request to make a bucket with an access rule.
 */
public class CreateBucketRequest {
	private final String bucket;

	public CreateBucketRequest(String bucket, X_BS_ACL acl) {
		this.bucket = bucket;
	}

	public String getBucket() {
		return bucket;
	}
}
