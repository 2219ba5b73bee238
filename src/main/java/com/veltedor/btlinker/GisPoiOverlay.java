/*
 * Map overlay of points of interest that sends each tap, by index, to a GisPoiOverlayListener when
 * one is set, and otherwise to the base PoiOverlay handling.
 */
package com.veltedor.btlinker;

import android.app.Activity;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.PoiOverlay;

class GisPoiOverlay extends PoiOverlay {
	
	/**
	 * Null until set; it can be set or replaced at any time because onTap checks it on every tap.
	 */
	private GisPoiOverlayListener gisPoiOverlayListener;

	public void setGisPoiOverlayListener(GisPoiOverlayListener gisPoiOverlayListener) {
		this.gisPoiOverlayListener = gisPoiOverlayListener;
	}

	/**
	 * 构造函数
	 * 
	 * @param activity
	 *            地图Activity
	 * @param mapView
	 *            地图View
	 */
	public GisPoiOverlay(Activity activity, MapView mapView) {
		super(activity, mapView);
		
	}

	/**
	 * 触发兴趣点事件，有监听器时交给监听器处理
	 * 
	 * @param index
	 *            兴趣点下标
	 */
	protected boolean onTap(int index) {
		return gisPoiOverlayListener!=null?gisPoiOverlayListener.onTap(index):super.onTap(index);
	}

	
}
