package com.baidu.mapapi.map;

/**
 * Stand-in (stubs/sdk) for the Baidu Map SDK v2 location that MyLocationOverlay shows.
 */
public class LocationData {
	public double latitude;
	public double longitude;
}
