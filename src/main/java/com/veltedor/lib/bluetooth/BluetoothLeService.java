package com.veltedor.lib.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.UUID;

/**
 * Keeps the GATT link to the band: connects to an address, finds the band's write and notify
 * characteristics, enables notifications, writes 20-byte command frames and reads the remote
 * RSSI. Each notified frame is broadcast as ACTION_DATA_AVAILABLE with EXTRA_DATA holding its bytes
 * as uppercase hex tokens, each followed by a space, the form BTLinkerUtils.DataToInfo parses.
 */
public class BluetoothLeService extends Service {
	private final static String TAG = "BluetoothLeService";

	/**
	 * Receivers filter on these exact strings, so they must change together.
	 */
	public final static String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
	public final static String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
	public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
	public final static String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
	public final static String EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA";

	// The band's service, the characteristic that takes command frames and the one that notifies
	// the replies.
	public final static UUID UUID_BAND_SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	public final static UUID UUID_BAND_WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
	public final static UUID UUID_BAND_NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
	public final static UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	// Reported by GetRSSI until the first reading arrives; BopLostActivity takes 10 as no reading.
	static final int RSSI_NONE = -10;

	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mBluetoothGatt;
	private BluetoothGattCharacteristic mWriteCharacteristic;
	private boolean mConnected = false;
	private int mRSSI = RSSI_NONE;

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				mConnected = true;
				broadcastUpdate(ACTION_GATT_CONNECTED);
				// Discovery runs only after connecting, and its result comes to
				// onServicesDiscovered.
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				mConnected = false;
				// Cleared so that WriteToDevice drops frames until services are found again on a
				// new link.
				mWriteCharacteristic = null;
				broadcastUpdate(ACTION_GATT_DISCONNECTED);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			BluetoothGattService service = gatt.getService(UUID_BAND_SERVICE);
			if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
				Log.w(TAG, "Band service not found: " + status);
				return;
			}
			BluetoothGattCharacteristic notify = service.getCharacteristic(UUID_BAND_NOTIFY);
			// Notifications need both this local switch and the write of the band's configuration
			// descriptor; either one alone delivers nothing.
			gatt.setCharacteristicNotification(notify, true);
			BluetoothGattDescriptor descriptor = notify.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			gatt.writeDescriptor(descriptor);
			// Set before the broadcast, so a receiver of SERVICES_DISCOVERED can write at once.
			mWriteCharacteristic = service.getCharacteristic(UUID_BAND_WRITE);
			broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			byte[] data = characteristic.getValue();
			StringBuilder hex = new StringBuilder(data.length * 3);
			for (byte b : data) {
				// "%02X" on a byte prints its unsigned value, so the bytes 0x0A and -1 give "0A FF
				// ".
				hex.append(String.format("%02X ", b));
			}
			Intent intent = new Intent(ACTION_DATA_AVAILABLE);
			intent.putExtra(EXTRA_DATA, hex.toString());
			sendBroadcast(intent);
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			// A failed read keeps the last value.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				mRSSI = rssi;
			}
		}
	};

	private void broadcastUpdate(String action) {
		sendBroadcast(new Intent(action));
	}

	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			// This is only for clients in the same process; the binder hands out this object
			// itself.
			return BluetoothLeService.this;
		}
	}

	private final IBinder mBinder = new LocalBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public boolean initialize() {
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				return false;
			}
		}
		// getAdapter is null on devices without Bluetooth, and initialize then returns false.
		mBluetoothAdapter = mBluetoothManager.getAdapter();
		return mBluetoothAdapter != null;
	}

	/**
	 * Closes any earlier GATT client and opens a new one to the address; the result of the attempt
	 * comes through the callback.
	 */
	public void connect(String address) {
		if (mBluetoothAdapter == null || address == null) {
			Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
			return;
		}
		if (mBluetoothGatt != null) {
			// Only one GATT client exists at a time, so callbacks from an earlier link do not mix
			// in.
			mBluetoothGatt.close();
		}
		mConnected = false;
		mWriteCharacteristic = null;
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		// autoConnect is false, so this is a direct attempt to this device now. mConnected becomes
		// true only through the callback.
		mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
	}

	public void disconnect() {
		if (mBluetoothGatt != null) {
			// The client stays open and is closed by the next connect. mConnected turns false when
			// the callback reports the drop.
			mBluetoothGatt.disconnect();
		}
	}

	public boolean isConnected() {
		return mConnected;
	}

	/**
	 * Writes one frame to the band's write characteristic; nothing while the link or its services
	 * are not up.
	 */
	public void WriteToDevice(byte[] value) {
		if (mBluetoothGatt == null || mWriteCharacteristic == null) {
			return;
		}
		mWriteCharacteristic.setValue(value);
		mBluetoothGatt.writeCharacteristic(mWriteCharacteristic);
	}

	/**
	 * Asks the band for a new reading and returns the last one received (dBm, negative).
	 */
	public int GetRSSI() {
		// The read is asynchronous, so this returns the reading from an earlier call. Right after
		// InitRSSI it returns RSSI_NONE.
		if (mBluetoothGatt != null && mConnected) {
			mBluetoothGatt.readRemoteRssi();
		}
		return mRSSI;
	}

	public void InitRSSI() {
		mRSSI = RSSI_NONE;
	}

	/**
	 * Pixel offset for a signal: iK per unit of RSSI magnitude above iMin, 0 at or below it.
	 */
	public int ConvertRSSI2Distance(int iMin, int iK, int iRSSI) {
		if (iRSSI <= iMin) {
			return 0;
		}
		// Example: iMin -90, iK 3 and iRSSI -60 give 30 * 3 = 90.
		return (iRSSI - iMin) * iK;
	}
}
