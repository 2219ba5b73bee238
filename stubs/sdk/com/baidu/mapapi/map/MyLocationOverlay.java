package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in (stubs/sdk) for the Baidu Map SDK v2 "my location" layer: keeps the location, the mode and
 * the compass setting; in FOLLOWING mode the map's centre follows the location.
 */
public class MyLocationOverlay extends Overlay {
	public enum LocationMode {
		NORMAL, FOLLOWING, COMPASS
	}

	private final MapView mapView;
	private LocationData data;
	private LocationMode mode = LocationMode.NORMAL;
	private boolean compass;

	public MyLocationOverlay(MapView mapView) {
		this.mapView = mapView;
	}

	public void setData(LocationData data) {
		this.data = data;
		follow();
	}

	public LocationData getMyLocation() {
		return data;
	}

	public boolean enableCompass() {
		compass = true;
		return true;
	}

	public void setLocationMode(LocationMode mode) {
		this.mode = mode;
		follow();
	}

	public LocationMode getLocationMode() {
		return mode;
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
