package com.veltedor.stubs;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.compat.Compatibility;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.veltedor.btlinker.UserInfor;
import com.veltedor.lib.bluetooth.BluetoothLeService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Host part (stubs/host, test classpath) around the band stand-in, for runs and tests under
 * Robolectric: a phone with Bluetooth LE switched on, whose bindService hands out the real
 * BluetoothLeService as Android would (Robolectric does not create bound services by itself), and
 * a band set going beside it.
 */
public final class BandHost {

	private BandHost() {
	}

	public static BandStandIn start(String name, String address) {
		final Application app = RuntimeEnvironment.getApplication();
		// Android redacts BluetoothDevice.toString() (change 265103382) only for apps that target
		// SDK 34 or later; Robolectric turns every change on, whatever the target.
		Compatibility.setBehaviorChangeDelegate(new Compatibility.BehaviorChangeDelegate() {
			@Override
			public boolean isChangeEnabled(long change) {
				return change != 265103382L || app.getApplicationInfo().targetSdkVersion >= 34;
			}
		});
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
		Intent intent = new Intent(app, BluetoothLeService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
				service.onBind(intent));
		// Android calls onServiceDisconnected only when the service dies, never on unbindService.
		shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
		return new BandStandIn(app, name, address);
	}

	/** Binds the band in the app's settings, as choosing it on the scan screen and saving does. */
	public static void bind(BandStandIn band) {
		UserInfor.sMacAddress = band.address;
		UserInfor.sDeviceName = band.name;
		RuntimeEnvironment.getApplication().getSharedPreferences("BTLinkerUserInfo", Context.MODE_PRIVATE).edit()
				.putString("macAddress", band.address).putString("deviceName", band.name).commit();
	}
}
