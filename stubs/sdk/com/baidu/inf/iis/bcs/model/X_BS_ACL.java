package com.baidu.inf.iis.bcs.model;

/**
 * Stub (stubs/sdk): access rule of a Baidu BCS bucket; the storage replacement keeps no rules.
 */
public enum X_BS_ACL {
	PublicRead
}
