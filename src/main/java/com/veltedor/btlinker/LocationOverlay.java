/*
 * A Baidu current-location overlay that passes taps on the location marker to a
 * LocationOverlayListener and returns its answer; with no listener set, the tap is reported as
 * handled.
 */
package com.veltedor.btlinker;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;

/**
 * Description:当前位置图层<br>
 */
class LocationOverlay extends MyLocationOverlay {

	LocationOverlayListener locationOverlayListener;

	public void setLocationOverlayListener(
			LocationOverlayListener locationOverlayListener) {
		this.locationOverlayListener = locationOverlayListener;
	}

	public LocationOverlay(MapView mapView) {
		super(mapView);
	}

	@Override
	protected boolean dispatchTap() {
		if (locationOverlayListener != null) {
			return locationOverlayListener.dispatchTap();
		}
		// With no listener, returning true consumes the tap without any further handling.
		return true;
	}
}
