package com.baidu.location;

/**
 * Stand-in (stubs/sdk) for the Baidu Location SDK's fix: position, altitude, speed and, when looked
 * up, the address with its city and district (null without one).
 */
public class BDLocation {
	private final double latitude;
	private final double longitude;
	private final double altitude;
	private final float speed;
	private final String addrStr;
	private final String city;
	private final String district;

	BDLocation(double latitude, double longitude, double altitude, float speed, String addrStr, String city,
			String district) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
		this.speed = speed;
		this.addrStr = addrStr;
		this.city = city;
		this.district = district;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getAltitude() {
		return altitude;
	}

	public float getSpeed() {
		return speed;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}
}
