/*
 * Runs the Baidu location client as a bound service, tracks a route from successive fixes and
 * pushes position, distance, altitude, speed and address to MainActivity. A client binds, gets the
 * instance from MyBinder.getService, then calls excute, which builds the location client and
 * starts fixes every 5000 ms. Each fix reaches MyLocationListenner: the first is kept as the
 * start, and every later fix adds its GetDistance step to a running total. The static isStop flag
 * pauses handling of fixes, and the static start, end and address strings are shared with other
 * classes.
 */
package com.veltedor.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.LocationData;
import com.veltedor.btlinker.LineInfo;
import com.veltedor.btlinker.MainActivity;
import com.veltedor.lib.util.XrzUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class BaiduService extends Service {
	/**
	 * Radius in metres, so GetDistance turns the central angle in radians into metres.
	 */
	private final static double EARTH_RADIUS = 6378137.0;  
	/**
	 * "lat,lng" text of the first fix, set once per service instance.
	 */
	public static String latlng_start="";
	public static String latlng_end="";
	/**
	 * When true the listener drops every fix, so neither the list nor the distance changes while
	 * paused.
	 */
	static boolean isStop = false;
    public static String endLocation = "";
	private final IBinder binder = new MyBinder();

	/**
	 * Receives every update and stays null until excute runs, so no UI calls happen before then.
	 */
	MainActivity goActivity;
	LocationClient mLocClient;
	LocationData locData = null;
	private MyLocationListenner myListener = new MyLocationListenner();
	LocationClientOption option = new LocationClientOption();
	public boolean isFirst = true;

	/**
	 * Index 0 keeps the start fix and index 1 the newest one, with older fixes pushed further
	 * back.
	 */
	public ArrayList<LocationData> list = new ArrayList<LocationData>();

	/**
	 * Running route length in metres; tempLength holds the latest step only.
	 */
	double countLength = 0;
	double tempLength = 0;
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	int i=1;

	public IBinder onBind(Intent arg0) {
		return binder;
	}

	public class MyBinder extends Binder {
		public BaiduService getService() {
			return BaiduService.this;
		}
	}

	/**
	 * Must be called after binding; it starts the location client, so no fix is handled before.
	 */
	public void excute(MainActivity activity) {
		goActivity = activity;
		locData = new LocationData();
		init_location();

	}

	@Override
	public void onDestroy() {
		// The GPS option is cleared before the client stops; this expects excute to have created
		// mLocClient.
		option.setOpenGps(false);
		mLocClient.stop();
		super.onDestroy();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	/**
	 * Registers the listener before start, so no fix is missed.
	 */
	private void init_location() {

		// 初始化定位
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		option.setOpenGps(true);// 可选，默认false,设置是否使用gps
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setPriority(LocationClientOption.NetWorkFirst);
		// Fixes come in Baidu's bd09ll latitude and longitude degrees, which GetDistance takes as
		// plain degrees.
		option.setCoorType("bd09ll");
		option.setScanSpan(5000);// 设置发起定位请求的间隔时间为5000ms

		mLocClient.setLocOption(option);
		mLocClient.start();
		// Clears the saved start address and time, so values from an earlier trip don't show
		// before the first fix stores new ones.
		XrzUtils.saveSharedPreferences(getApplicationContext(), "startLocation", "");
		XrzUtils.saveSharedPreferences(getApplicationContext(),"startDate", "");
	}
	
	
	public static boolean isStop() {
		return isStop;
	}

	public static void setStop(boolean isStop) {
		BaiduService.isStop = isStop;
	}
	/** 

	* 计算两地之间的距离 

	* @param lng_a 第一点经度

	* @param lat_a 第一点纬度

	* @param lng_b 第二点经度 

	* @param lat_b 第二点纬度

	* return 返回距离 单位m 

	*/

	public static double GetDistance(double lng_a, double lat_a, double lng_b,

	double lat_b) {
		// Haversine formula: example, two points 0.001 degrees of latitude apart on one longitude
		// give a ≈ 1.7453e-5 rad, so s ≈ 1.7453e-5 × 6378137 ≈ 111.319 m.
		double radLat1 = (lat_a * Math.PI / 180.0);
		double radLat2 = (lat_b * Math.PI / 180.0);
		double a = radLat1 - radLat2;
		double b = (lng_a - lng_b) * Math.PI / 180.0;
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		s = s * EARTH_RADIUS;

		// Rounds to four decimal places of a metre before returning.
		s = Math.round(s * 10000) / 10000.0;
		return s;
	}

	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {

			if (location == null || location == null) {
				return;
			}
			if (BaiduService.isStop()) {
				return;
			}
			// A new locData for every fix, so each list entry keeps its own coordinates.
			locData = new LocationData();
			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();
		
			// The first fix starts the route at zero length and stores its address and time as the
			// trip start.
			if (isFirst) {
				latlng_start=locData.latitude+","+locData.longitude;
				countLength = 0;
				list.add(locData);
				
				if (goActivity != null) {
					goActivity.relush(locData);
					goActivity.relush(countLength + "", location.getAltitude() + "", location.getSpeed() + "", location.getAddrStr());
				}
				XrzUtils.saveSharedPreferences(getApplicationContext(), "startLocation", location.getAddrStr());
				XrzUtils.saveSharedPreferences(getApplicationContext(),"startDate", sdf.format(new Date()));
				isFirst = false;
			} else {
				latlng_end=locData.latitude+","+locData.longitude;
				int listSize = list.size();   //求出数组的长度
				// The last fix is at index 1 (or the start at 0); the step from it adds to the distance.
				LocationData last = list.get(listSize > 1 ? 1 : 0);
				tempLength = GetDistance(last.longitude, last.latitude, locData.longitude, locData.latitude);
				countLength += tempLength;

				// Inserting at 1 keeps the newest fix at index 1 for the next step's distance.
				list.add(1, locData);

				if (goActivity != null) {
					goActivity.relush(locData);
					endLocation = location.getAddrStr();
					// The line is drawn from the newest point back to the start point.
					goActivity.relush(new LineInfo(latlng_end,latlng_start));
					
					goActivity.relush(countLength + "", location.getAltitude() + "", location.getSpeed() + "", location.getAddrStr());
				}
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
}
