package com.baidu.mapapi.map;

import android.graphics.Bitmap;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in (stubs/sdk) for the Baidu Map SDK v2 popup layer: draws nothing; showing and hiding the
 * popup redraw the map.
 */
public class PopupOverlay extends Overlay {
	private final MapView mapView;

	public PopupOverlay(MapView mapView, PopupClickListener listener) {
		this.mapView = mapView;
	}

	public void showPopup(Bitmap bitmap, GeoPoint point, int yOffset) {
		mapView.invalidate();
	}

	public void hidePop() {
		mapView.invalidate();
	}
}
