package com.veltedor.stubs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.veltedor.lib.bluetooth.BluetoothLeService;

import org.robolectric.shadows.ShadowBluetoothDevice;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in (stubs/host, test classpath): the fitness band, behind Robolectric's Bluetooth shadows.
 * It advertises its name every half second to the phone's LE scans while in range and the phone's
 * Bluetooth is on; a GATT client opened to its address connects at the next advertisement (or
 * fails after 30 s), and the link's first connection sends the system's ACL_CONNECTED, its loss
 * ACL_DISCONNECTED (at once when out of range or Bluetooth goes off, 1 s after the app's last
 * disconnect). It offers the service and the write and notify characteristics that
 * BluetoothLeService looks for, and answers each command frame written to it with the reply of
 * the band protocol, worked out from its own state: clock (set by A7), personal data (A2), name (C6),
 * alarms (AB), caller (AC), firmware and sensor versions, battery, temperature, UV, today's sport
 * record, sleep slots by days back, signal. Replies are notified only after the app has
 * enabled notifications. A run or test presses its key, sets its readings, takes it out of range.
 */
public class BandStandIn implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {
	public static final String DEFAULT_NAME = "BTL00901-A1";
	public static final String DEFAULT_ADDRESS = "C8:FD:19:4A:21:07";
	static final int ADVERTISING_MS = 500;
	static final int CONNECT_TIMEOUT_MS = 30000;
	static final int LINK_IDLE_MS = 1000;
	static final int GATT_ERROR = 133;

	public final BluetoothDevice device;
	public final String address;
	public String name;
	/** Readings: temperature (degrees C), UV level (-1: no UV sensor), battery (%), signal (dBm). */
	public int temperature = 30, uv = 3, battery = 100, signal = -60;
	public int[] firmware = { 1, 1, 0 };
	public int[] sensorVersion = { 0x14, 0x03, 0x00, 0x01 };
	/** Today's sport record: steps, distance, calories, sleep, walk, run, jog, rest. */
	private int[] sport;
	/** What the band was sent: personal data (height, weight, sex, walk, jog, run, target calories),
	 * alarm bytes, the caller's number, the beeps. */
	public int[] personal;
	public byte[] alarms;
	public String caller;
	public boolean callerVibrates;
	public int beeps;

	private final int[][] sleepSlots = new int[8][96];
	private final int[][] sleepWindow = new int[8][2];
	private LocalDateTime clockSet = LocalDateTime.of(2000, 1, 1, 0, 0);
	private long clockSetAt = System.currentTimeMillis();
	private boolean inRange = true;
	private boolean aclUp;
	private final Context context;
	private final Handler radio = new Handler(Looper.getMainLooper());
	private final Map<BluetoothGatt, Link> links = new LinkedHashMap<BluetoothGatt, Link>();

	public BandStandIn(Context context, String name, String address) {
		this.context = context;
		this.name = name;
		this.address = address;
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		shadowOf(device).setName(name);
		shadowOf(device).setGattConnectionInterceptor(this);
		setSport(2345, 1760, 96, 0, 0, 0, 0, 0);
		radio.post(advertising);
	}

	public LocalDateTime clock() {
		return clockSet.plus(Duration.ofMillis(System.currentTimeMillis() - clockSetAt));
	}

	public void setSport(int... values) {
		sport = values.clone();
	}

	/** The night of a day back: states (0 deep, 1 light, 2 awake, 3 active) from a 15-min slot on. */
	public void setSleep(int daysBack, int startSlot, int... states) {
		System.arraycopy(states, 0, sleepSlots[daysBack], startSlot, states.length);
		sleepWindow[daysBack] = new int[] { startSlot, startSlot + states.length };
	}

	/** Out of range the band is neither found nor reachable; the change shows at the next advertisement. */
	public void setInRange(boolean inRange) {
		this.inRange = inRange;
	}

	public void pressKey() {
		notifyLinks(frame(0xB0));
	}

	@Override
	public void onNewGattConnection(BluetoothGatt gatt) {
		links.put(gatt, new Link(gatt));
	}

	private final Runnable advertising = new Runnable() {
		@Override
		public void run() {
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			boolean reachable = inRange && adapter.isEnabled();
			if (reachable) {
				byte[] n = name.getBytes(StandardCharsets.US_ASCII);
				byte[] record = new byte[5 + n.length];
				record[0] = 2;
				record[1] = 0x01;
				record[2] = 0x06;
				record[3] = (byte) (n.length + 1);
				record[4] = 0x09;
				System.arraycopy(n, 0, record, 5, n.length);
				for (BluetoothAdapter.LeScanCallback callback : new ArrayList<BluetoothAdapter.LeScanCallback>(
						shadowOf(adapter).getLeScanCallbacks())) {
					callback.onLeScan(device, signal, record);
				}
			}
			for (Link link : new ArrayList<Link>(links.values())) {
				link.advertised(reachable);
			}
			radio.postDelayed(this, ADVERTISING_MS);
		}
	};

	private void notifyLinks(byte[] value) {
		for (Link link : links.values()) {
			link.send(value);
		}
	}

	private void aclBroadcast(String action) {
		context.sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
	}

	private final Runnable idleLinkDrop = new Runnable() {
		@Override
		public void run() {
			for (Link link : links.values()) {
				if (link.connected) {
					return;
				}
			}
			if (aclUp) {
				aclUp = false;
				aclBroadcast(BluetoothDevice.ACTION_ACL_DISCONNECTED);
			}
		}
	};

	/** One GATT client of the app: sits between the GATT shadow and the app's callback. */
	private class Link extends BluetoothGattCallback {
		final BluetoothGatt gatt;
		final BluetoothGattCallback app;
		final BluetoothGattCharacteristic notify;
		final long opened = SystemClock.uptimeMillis();
		boolean pending = true;
		boolean connected;

		Link(BluetoothGatt gatt) {
			this.gatt = gatt;
			app = shadowOf(gatt).getGattCallback();
			shadowOf(gatt).setGattCallback(this);
			BluetoothGattService service = new BluetoothGattService(BluetoothLeService.UUID_BAND_SERVICE,
					BluetoothGattService.SERVICE_TYPE_PRIMARY);
			service.addCharacteristic(new BluetoothGattCharacteristic(BluetoothLeService.UUID_BAND_WRITE,
					BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
			notify = new BluetoothGattCharacteristic(BluetoothLeService.UUID_BAND_NOTIFY,
					BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
			notify.addDescriptor(new BluetoothGattDescriptor(BluetoothLeService.CLIENT_CHARACTERISTIC_CONFIG,
					BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
			service.addCharacteristic(notify);
			shadowOf(gatt).addDiscoverableService(service);
			shadowOf(gatt).allowCharacteristicNotification(notify);
		}

		void advertised(boolean reachable) {
			if (shadowOf(gatt).isClosed()) {
				links.remove(gatt);
				if (connected) {
					connected = false;
					ended();
				}
			} else if (pending && reachable) {
				pending = false;
				shadowOf(gatt).setRssi(signal);
				shadowOf(gatt).notifyConnection(address);
			} else if (pending && SystemClock.uptimeMillis() - opened > CONNECT_TIMEOUT_MS) {
				links.remove(gatt);
				app.onConnectionStateChange(gatt, GATT_ERROR, BluetoothProfile.STATE_DISCONNECTED);
			} else if (connected && !reachable) {
				shadowOf(gatt).notifyDisconnection(address);
			} else if (connected) {
				shadowOf(gatt).setRssi(signal);
			}
		}

		void send(byte[] value) {
			byte[] ccc = notify.getDescriptor(BluetoothLeService.CLIENT_CHARACTERISTIC_CONFIG).getValue();
			if (connected && Arrays.equals(ccc, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
				notify.setValue(value);
				app.onCharacteristicChanged(gatt, notify);
			}
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			boolean was = connected;
			connected = newState == BluetoothProfile.STATE_CONNECTED;
			app.onConnectionStateChange(g, status, newState);
			if (connected && !aclUp) {
				aclUp = true;
				aclBroadcast(BluetoothDevice.ACTION_ACL_CONNECTED);
			} else if (was && !connected) {
				ended();
			}
		}

		/** The link's loss takes the ACL link down at once, the app's disconnect only when idle. */
		void ended() {
			radio.removeCallbacks(idleLinkDrop);
			radio.postDelayed(idleLinkDrop, inRange && BluetoothAdapter.getDefaultAdapter().isEnabled()
					? LINK_IDLE_MS : 0);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			app.onServicesDiscovered(g, status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
			app.onDescriptorWrite(g, descriptor, status);
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
			app.onReadRemoteRssi(g, rssi, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
			app.onCharacteristicWrite(g, characteristic, status);
			final byte[] reply = answer(characteristic.getValue());
			if (reply != null) {
				radio.post(new Runnable() {
					@Override
					public void run() {
						send(reply);
					}
				});
			}
		}
	}

	private static int u(byte b) {
		return b & 0xFF;
	}

	private static byte[] frame(int code) {
		byte[] r = new byte[20];
		r[0] = (byte) 0x81;
		r[1] = 0x11;
		r[2] = (byte) code;
		r[3] = 1;
		r[4] = 1;
		return r;
	}

	private static void put16(byte[] r, int at, int value) {
		r[at] = (byte) (value >> 8);
		r[at + 1] = (byte) value;
	}

	/** The band protocol's reply to a command frame, or null where the band sends none. */
	byte[] answer(byte[] f) {
		if (f == null || f.length != 20 || u(f[0]) != 0x80 || f[1] != 0x11) {
			return null;
		}
		int cmd = u(f[2]);
		byte[] r = frame(cmd + 0x10);
		switch (cmd) {
		case 0xA0:
			beeps++;
			return null;
		case 0xA2:
			personal = new int[] { u(f[5]), u(f[6]), u(f[7]), u(f[8]), u(f[9]), u(f[10]), u(f[11]) << 8 | u(f[12]) };
			return r;
		case 0xA5:
			for (int i = 0; i < 8; i++) {
				put16(r, 3 + 2 * i, sport[i]);
			}
			return r;
		case 0xA7:
			clockSet = LocalDateTime.of(u(f[5]) << 8 | u(f[6]), u(f[7]), u(f[8]), u(f[9]), u(f[10]), u(f[11]));
			clockSetAt = System.currentTimeMillis();
			LocalDateTime now = clock();
			put16(r, 5, now.getYear());
			r[7] = (byte) now.getMonthValue();
			r[8] = (byte) now.getDayOfMonth();
			r[9] = (byte) now.getHour();
			r[10] = (byte) now.getMinute();
			return r;
		case 0xA9:
		case 0xC3:
			return sleep(r, f, cmd == 0xA9 ? 0 : u(f[5]));
		case 0xAB:
			alarms = Arrays.copyOfRange(f, 5, 15);
			return r;
		case 0xAC:
			callerVibrates = (f[5] & 0x80) != 0;
			caller = new String(f, 7, u(f[6]), StandardCharsets.US_ASCII);
			return null;
		case 0xAE:
			r[5] = (byte) firmware[0];
			r[7] = (byte) firmware[1];
			r[9] = (byte) firmware[2];
			for (int i = 0; i < 4; i++) {
				r[10 + i] = (byte) sensorVersion[i];
			}
			r[14] = (byte) battery;
			r[15] = (byte) clock().getHour();
			r[16] = (byte) clock().getMinute();
			return r;
		case 0xAF:
			put16(r, 5, uv < 0 ? 0xFFFF : uv);
			return r;
		case 0xC1:
			put16(r, 5, temperature);
			return r;
		case 0xC5:
			put16(r, 5, temperature);
			put16(r, 7, uv < 0 ? 0xFFFF : uv);
			put16(r, 9, sport[0]);
			put16(r, 11, sport[1]);
			r[13] = (byte) firmware[0];
			r[15] = (byte) firmware[1];
			r[17] = (byte) firmware[2];
			r[18] = (byte) battery;
			return r;
		case 0xC6:
			int end = 5;
			while (end < 20 && f[end] != 0) {
				end++;
			}
			name = new String(f, 5, end - 5, StandardCharsets.US_ASCII);
			shadowOf(device).setName(name);
			return r;
		default:
			return null;
		}
	}

	/**
	 * A night in two packages: the app asks with (1, 1) and gets package 1; it acknowledges with
	 * (2, 1) and gets package 2, which ends with the window's start and end times.
	 */
	private byte[] sleep(byte[] r, byte[] f, int daysBack) {
		int index = u(f[3]) > 1 ? Math.min(u(f[4]) + 1, 2) : 1;
		byte[] data = new byte[24];
		int[] window = { 0, 0 };
		if (daysBack < sleepSlots.length) {
			for (int i = 0; i < 96; i++) {
				data[i / 4] |= sleepSlots[daysBack][i] << (6 - 2 * (i % 4));
			}
			window = sleepWindow[daysBack];
		}
		r[3] = 2;
		r[4] = (byte) index;
		if (index == 1) {
			System.arraycopy(data, 0, r, 5, 15);
		} else {
			System.arraycopy(data, 15, r, 5, 9);
			r[14] = (byte) (window[0] / 4);
			r[15] = (byte) (window[0] % 4 * 15);
			r[16] = (byte) (window[1] / 4);
			r[17] = (byte) (window[1] % 4 * 15);
		}
		return r;
	}
}
