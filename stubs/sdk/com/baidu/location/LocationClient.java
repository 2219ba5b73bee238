package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in (stubs/sdk) for the Baidu Location SDK client. While started it delivers, at once and then
 * every scan span (1000 ms or more; a shorter span asks once), the last fix of Android's
 * LocationManager (network before GPS when the option says NetWorkFirst; GPS only when opened),
 * with the address Geocoder gives for it when the address type is "all". No fix, nothing is
 * delivered. Coordinates are passed on as they are, without conversion.
 */
public class LocationClient {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable scan = new Runnable() {
		@Override
		public void run() {
			BDLocation location = locate();
			if (location != null) {
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners))
					listener.onReceiveLocation(location);
			}
			if (started && option.scanSpan >= 1000)
				handler.postDelayed(this, option.scanSpan);
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(scan);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(scan);
	}

	private BDLocation locate() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		String[] providers = option.priority == LocationClientOption.NetWorkFirst
				? new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }
				: new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
		Location fix = null;
		for (String provider : providers) {
			if (fix == null && (option.openGps || !provider.equals(LocationManager.GPS_PROVIDER)))
				fix = manager.getLastKnownLocation(provider);
		}
		if (fix == null)
			return null;
		Address address = null;
		if ("all".equals(option.addrType)) {
			try {
				List<Address> found = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
				if (found != null && !found.isEmpty())
					address = found.get(0);
			} catch (IOException e) {
				// no address service: the fix comes without an address, as the SDK gives it
			}
		}
		return new BDLocation(fix.getLatitude(), fix.getLongitude(), fix.getAltitude(), fix.getSpeed(),
				address == null ? null : address.getAddressLine(0),
				address == null ? null : address.getLocality(),
				address == null ? null : address.getSubLocality());
	}
}
