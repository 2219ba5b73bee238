package com.baidu.mapapi.map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in (stubs/sdk) for the Baidu Map SDK v2 map view. It draws no map: it keeps what it is given
 * (overlays, centre and zoom through its controller) so that the app runs and a run can read it.
 */
public class MapView extends View {
	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	/**
	 * Ignored here; the SDK shows zoom buttons.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	public void refresh() {
		invalidate();
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void destroy() {
		overlays.clear();
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putFloat("mapZoom", controller.zoom);
		if (controller.center != null) {
			outState.putInt("mapLatE6", controller.center.getLatitudeE6());
			outState.putInt("mapLonE6", controller.center.getLongitudeE6());
		}
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		controller.setZoom(savedInstanceState.getFloat("mapZoom", controller.zoom));
		if (savedInstanceState.containsKey("mapLatE6"))
			controller.setCenter(new GeoPoint(savedInstanceState.getInt("mapLatE6"),
					savedInstanceState.getInt("mapLonE6")));
	}
}
