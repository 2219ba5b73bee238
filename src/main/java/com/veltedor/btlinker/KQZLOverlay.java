/*
 * A Baidu map item overlay that forwards both kinds of tap to a KQZLOverlayListener when one is
 * set and returns that listener's answer; without a listener, the base ItemizedOverlay handles the
 * tap.
 */
package com.veltedor.btlinker;

import android.graphics.drawable.Drawable;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Description:自己的地图图层，点击交给监听处理<br>
 */
class KQZLOverlay extends ItemizedOverlay<OverlayItem> {
	/**
	 * Stays null until the setter runs, and it can be replaced or cleared at any time because each
	 * tap reads it fresh.
	 */
	private KQZLOverlayListener kQZLOverlayListener;

	public void setkQZLOverlayListener(KQZLOverlayListener kQZLOverlayListener) {
		this.kQZLOverlayListener = kQZLOverlayListener;
	}

	public KQZLOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker, mapView);
	}

	@Override
	public boolean onTap(GeoPoint geoPoint, MapView mapView) {
		if (kQZLOverlayListener != null) {
			return kQZLOverlayListener.onTap(geoPoint, mapView);
		}
		return super.onTap(geoPoint, mapView);
	}

	@Override
	protected boolean onTap(int index) {
		if (kQZLOverlayListener != null) {
			return kQZLOverlayListener.onTap(index);
		}
		return super.onTap(index);
	}

}
