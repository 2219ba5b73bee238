/*
 * Handles one scanned device on the UI thread.
 */
package com.veltedor.lib.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

class ScanFinishTask implements Runnable{

final BluetoothScanCallback outer;
	
	
    private final BluetoothDevice device;
    
    ScanFinishTask(BluetoothScanCallback o,BluetoothDevice device)
    {
        outer = o; 
        this.device = device;
    }
		public void run() {
			BlueToothTools.addDevice(device);
			// addDevice keeps only the device with the wanted address, so a non-empty list means
			// the target was found. That is when the scan stops and m_bRuning is cleared.
			if (BlueToothTools.mLeDevices.size()>=1)
			{
				Log.e("Lam","Scan finished ");
				BlueToothTools.mBluetoothAdapter.stopLeScan(BlueToothTools.mLeScanCallback);
				BlueToothTools.m_bRuning = false;
			}
		}
};
