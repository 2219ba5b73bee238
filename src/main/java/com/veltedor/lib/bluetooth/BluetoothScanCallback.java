/*
 * Receives low-energy scan results and hands each device to a ScanFinishTask on the UI thread,
 * which needs BlueToothTools.m_context to be an Activity.
 */
package com.veltedor.lib.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

class BluetoothScanCallback  implements BluetoothAdapter.LeScanCallback{
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi,
                byte[] scanRecord) {
			((Activity) BlueToothTools.m_context).runOnUiThread(new ScanFinishTask(this,device));
		}		
	};
