/*
 * Callbacks that KQZLOverlay hands its taps to: one for a tap at a map point, one for a tap on the
 * item at an index.
 */
package com.veltedor.btlinker;

import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Description:自己的地图图层监听<br>
 */
interface KQZLOverlayListener {

	boolean onTap(GeoPoint geoPoint, MapView mapView);

	boolean onTap(int index);

}
