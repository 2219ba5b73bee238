package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in (stubs/sdk) for the Baidu Map SDK v2 map controller: keeps the centre and zoom of its map.
 */
public class MapController {
	private final MapView mapView;
	GeoPoint center;
	float zoom = 12;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setZoom(float zoom) {
		this.zoom = zoom;
		mapView.invalidate();
	}

	public void enableClick(boolean enabled) {
	}

	public void setCenter(GeoPoint point) {
		center = point;
		mapView.invalidate();
	}

	/**
	 * Jumps here; the SDK animates.
	 */
	public void animateTo(GeoPoint point) {
		setCenter(point);
	}
}
