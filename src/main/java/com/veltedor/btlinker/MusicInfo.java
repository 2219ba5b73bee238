package com.veltedor.btlinker;

/**
 * A piece of music on the phone, by its file path.
 */
public class MusicInfo {
	/**
	 * The path is set only through setPath.
	 */
	private String path;

	public void setPath(String path) {
		this.path = path;
	}
}
