package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in (stubs/sdk) for the Baidu Map SDK v2 "my location" layer: keeps the location and the mode;
 * in FOLLOWING mode the map's centre follows the location.
 */
public class MyLocationOverlay extends Overlay {
	public enum LocationMode {
		NORMAL, FOLLOWING, COMPASS
	}

	private final MapView mapView;
	private LocationData data;
	private LocationMode mode = LocationMode.NORMAL;

	public MyLocationOverlay(MapView mapView) {
		this.mapView = mapView;
	}

	public void setData(LocationData data) {
		this.data = data;
		follow();
	}

	public boolean enableCompass() {
		return true;
	}

	public void setLocationMode(LocationMode mode) {
		this.mode = mode;
		follow();
	}

	protected boolean dispatchTap() {
		return false;
	}

	private void follow() {
		if (mode == LocationMode.FOLLOWING && data != null)
			mapView.getController().setCenter(
					new GeoPoint((int) (data.latitude * 1e6), (int) (data.longitude * 1e6)));
	}
}
