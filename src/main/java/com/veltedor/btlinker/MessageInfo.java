package com.veltedor.btlinker;

/**
 * One bulletin of the activity list: title, date, text and the path of its picture.
 */
public class MessageInfo {
	private String title;
	private String time;
	/**
	 * This holds the bulletin's text, not an Android Context.
	 */
	private String context;
	private String imgPicture;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String getImgPicture() {
		return imgPicture;
	}

	public void setImgPicture(String imgPicture) {
		this.imgPicture = imgPicture;
	}
}
