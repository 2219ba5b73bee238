package com.baidu.mapapi.map;

/**
 * Stand-in (stubs/sdk) for the Baidu Map SDK v2 layer of drawn shapes; the app adds it empty.
 */
public class GraphicsOverlay extends Overlay {
	public GraphicsOverlay(MapView mapView) {
	}
}
