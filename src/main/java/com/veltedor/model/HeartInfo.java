package com.veltedor.model;

/**
 * Plain holder for one heart reading; both fields stay as strings, null until set.
 */
public class HeartInfo {

	private String timeStr;
    private String heartValue;
	/**
	 * @return the timeStr
	 */
	public String getTimeStr() {
		return timeStr;
	}
	/**
	 * @param timeStr the timeStr to set
	 */
	public void setTimeStr(String timeStr) {
		this.timeStr = timeStr;
	}
	/**
	 * @return the heartValue
	 */
	public String getHeartValue() {
		return heartValue;
	}
	/**
	 * @param heartValue the heartValue to set
	 */
	public void setHeartValue(String heartValue) {
		this.heartValue = heartValue;
	}
	public HeartInfo() {
		
	}
	/**
	 * Takes the time text and the value text in that order.
	 */
	public HeartInfo(String timeStr, String heartValue) {
		this.timeStr = timeStr;
		this.heartValue = heartValue;
	}

}
