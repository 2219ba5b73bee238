package com.baidu.inf.iis.bcs.model;

/**
 * Stub (stubs/sdk): the empty result of a Baidu BCS delete or bucket call.
 */
public class Empty {
	@Override
	public String toString() {
		return "Empty";
	}
}
