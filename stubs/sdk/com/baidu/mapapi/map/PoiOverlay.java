package com.baidu.mapapi.map;

import android.app.Activity;

/**
 * Stand-in (stubs/sdk) for the Baidu Map SDK v2 layer of points of interest.
 */
public class PoiOverlay extends ItemizedOverlay<OverlayItem> {
	public PoiOverlay(Activity activity, MapView mapView) {
		super(null, mapView);
	}
}
