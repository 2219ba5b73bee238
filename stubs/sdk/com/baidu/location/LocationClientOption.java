package com.baidu.location;

/**
 * Stand-in (stubs/sdk) for the Baidu Location SDK's request options, read by the stand-in
 * LocationClient.
 */
public class LocationClientOption {
	public static final int NetWorkFirst = 2;

	boolean openGps;
	String addrType = "";
	int priority;
	int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	/**
	 * Ignored here; the SDK converts fixes.
	 */
	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setProdName(String prodName) {
	}
}
