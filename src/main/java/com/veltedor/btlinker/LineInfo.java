package com.veltedor.btlinker;

/**
 * A stretch of a run from its start to its current end, each as "lat,lng".
 */
public class LineInfo {
	public String end;
	public String start;

	/**
	 * The end comes before the start in this constructor.
	 */
	public LineInfo(String end, String start) {
		this.end = end;
		this.start = start;
	}
}
