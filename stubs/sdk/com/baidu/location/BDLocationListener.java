package com.baidu.location;

/**
 * Stand-in (stubs/sdk) for the Baidu Location SDK's listener; the stand-in client calls
 * onReceiveLocation with each fix.
 */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
