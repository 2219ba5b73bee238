package com.veltedor.lib.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;

/**
 * The map layer of a run's start and end markers.
 */
public class PointOverlay extends ItemizedOverlay<OverlayItem> {

	public PointOverlay(Drawable defaultMarker, Context context, MapView mapView) {
		super(defaultMarker, mapView);
	}

	/**
	 * Centres the map on the item.
	 */
	public void onCenter(OverlayItem item) {
		// Animates the move instead of jumping, ending with the item's point at the map's centre.
		mMapView.getController().animateTo(item.getPoint());
	}
}
