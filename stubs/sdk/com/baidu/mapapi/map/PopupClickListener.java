package com.baidu.mapapi.map;

/**
 * Stand-in (stubs/sdk) for the Baidu Map SDK v2 popup listener.
 */
public interface PopupClickListener {
	void onClickedPopup(int index);
}
