package com.veltedor.model;

/**
 * One GPS run as stored in gpslibrary: where and when it started and ended, and the sport mode.
 */
public class GpsHistoryInfo {

	/**
	 * All fields are set once by the constructor and never changed; times and locations stay the
	 * strings given, with no parsing or checks.
	 */
	private String startLocation;
	private String startTime;
	private String endLocation;
	private String endTime;
	private String type;

	public GpsHistoryInfo(String startLocation, String startTime,
			String endLocation, String endTime, String type) {
		this.startLocation = startLocation;
		this.startTime = startTime;
		this.endLocation = endLocation;
		this.endTime = endTime;
		this.type = type;
	}

	public String getStartLocation() {
		return startLocation;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndLocation() {
		return endLocation;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getType() {
		return type;
	}
}
