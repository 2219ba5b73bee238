package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in (stubs/sdk) for the Baidu Map SDK v2 layer of marker items: draws nothing, so keeps no
 * items; taps are handled by the subclass (both onTap return false here, as unhandled).
 */
public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	protected final MapView mMapView;

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		this.mMapView = mapView;
	}

	public void addItem(Item item) {
	}

	protected boolean onTap(int index) {
		return false;
	}

	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
