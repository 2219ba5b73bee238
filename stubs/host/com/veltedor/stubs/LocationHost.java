package com.veltedor.stubs;

import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.veltedor.service.BaiduService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.robolectric.Shadows.shadowOf;

/**
 * Host part (stubs/host, test classpath) of the phone's location for runs and tests under
 * Robolectric: fixes of Android's LocationManager, the addresses that the Geocoder gives for them
 * (Places, a shadow to name in @Config: Robolectric's own Geocoder shadow keeps its addresses per
 * instance, and the Baidu location stand-in makes a new Geocoder for each fix), and a bindService
 * that hands out the real BaiduService as Android would.
 */
public final class LocationHost {

	private LocationHost() {
	}

	public static BaiduService start() {
		Application app = RuntimeEnvironment.getApplication();
		BaiduService service = Robolectric.setupService(BaiduService.class);
		Intent intent = new Intent(app, BaiduService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
				service.onBind(intent));
		return service;
	}

	/** The phone is at lat, lng now, a place that the Geocoder calls name. */
	public static void fix(double lat, double lng, String name) {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Application.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(manager).simulateLocation(location);
		Address place = new Address(Locale.getDefault());
		place.setLatitude(lat);
		place.setLongitude(lng);
		place.setAddressLine(0, name);
		place.setLocality(name);
		Places.known.add(place);
	}

	/** The Geocoder: the known places nearest to the point asked, nearest first. */
	@Implements(Geocoder.class)
	public static class Places {
		static final List<Address> known = new ArrayList<Address>();

		/**
		 * Always true here; Android's Geocoder gives false without a geocoding service.
		 */
		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		/**
		 * Unlike Android, out-of-range coordinates are not rejected here, and every known place
		 * counts, however far.
		 */
		@Implementation
		protected List<Address> getFromLocation(final double lat, final double lng, int max) {
			List<Address> found = new ArrayList<Address>(known);
			found.sort((a, b) -> Double.compare(distance(a, lat, lng), distance(b, lat, lng)));
			return found.subList(0, Math.min(max, found.size()));
		}

		private static double distance(Address a, double lat, double lng) {
			return Math.hypot(a.getLatitude() - lat, a.getLongitude() - lng);
		}
	}
}
