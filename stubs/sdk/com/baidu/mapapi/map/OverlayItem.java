package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in (stubs/sdk) for the Baidu Map SDK v2 marker item at a point; title, snippet and marker
 * are not drawn, so not kept.
 */
public class OverlayItem {
	private final GeoPoint point;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
	}

	public void setMarker(Drawable marker) {
	}

	public GeoPoint getPoint() {
		return point;
	}
}
