/*
 * Restarts the Bluetooth adapter and can then run a low-energy scan for the one device whose
 * address equals UserInfor.sMacAddress. RebootBluetooth disables the adapter, a runnable
 * re-enables it about one second later, and a handler message starts the scan three seconds after
 * that. BluetoothScanCallback and ScanFinishTask feed each scan result into addDevice and stop the
 * scan once a match is stored. All state is static and shared with those classes.
 */
package com.veltedor.lib.bluetooth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.veltedor.btlinker.UserInfor;

import java.util.ArrayList;

public class BlueToothTools {
	
	static Context m_context = null;
	static BluetoothAdapter mBluetoothAdapter;
	public static ArrayList<BluetoothDevice> mLeDevices;
	static  final int MESSAGE_SCAN_DEVICE = 1;
	public static boolean m_bRuning = false;
	public static String BTLINKER_UTILS_RECEIVER = BTLinkerUtils.BTLINKER_UTILS_RECEIVER;
	public static boolean m_bScan = false;	
	/**
	 * Restarts only when an adapter exists but is switched off, with scanning requested. With no
	 * adapter the context is cast to Activity and finished, so callers must pass an Activity.
	 */
	public static void  BluetoothOpen(Context context)
	{
		if (context == null)
			return;
				
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			((Activity) context).finish();
			return;
		}
		
		if (!mBluetoothAdapter.isEnabled())
		{
			RebootBluetooth(context,true);
		}
	}
	
	@SuppressLint("NewApi")
	public static void  RebootBluetooth(Context context,boolean bScan)
	{
		Log.e("Lam","RebootBluetooth");
		m_context = context;		
		m_bRuning = true;
		m_bScan = bScan;
		final BluetoothManager bluetoothManager = (BluetoothManager) m_context.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		if (mBluetoothAdapter == null)
		{
			Log.e("Lam","Not able to RebootBluetooth");
		}
		else
		{
			// mLeDevices is created here and nowhere else in this class, so addDevice needs this
			// call to have run first. The receiver stays registered until a "connected" broadcast
			// arrives.
			m_context.registerReceiver(BTLinkerReceiver, new IntentFilter(BTLinkerUtils.BTLINKER_UTILS_RECEIVER));
			mLeDevices = new ArrayList<BluetoothDevice>();
			mLeDevices.clear();
			mBluetoothAdapter.disable();
			// The timeline is: disable now, enable at about 1 s, and, when bScan is true, scan
			// about 3 s after that, roughly 4 s after this call.
			mHandlerRestartBluetooth.postDelayed(mRunnableRestartBluetooth, 1000);		
		}
	}
	
	static Handler mHandlerRestartBluetooth  = new Handler() {
		@Override
		public void handleMessage(Message msg) {		
			switch (msg.what) {
			case MESSAGE_SCAN_DEVICE:
				ScanBluetoothDevice();
				break;
			default:
				break;
			}
		}
	};
	
	static  Runnable mRunnableRestartBluetooth = new Runnable() {
		public void run() {
			Log.e("Lam","Enableing bluetooth ");
			mBluetoothAdapter.enable();
			if (m_bScan)
			{
				mHandlerRestartBluetooth.sendEmptyMessageDelayed(MESSAGE_SCAN_DEVICE, 1000*3); // scan devices while reboot bluetooth			
			}
			mHandlerRestartBluetooth.removeCallbacks(mRunnableRestartBluetooth);
		}
	};
	
	@SuppressLint("NewApi")
	static BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothScanCallback();
	
	@SuppressLint("NewApi")
	static void ScanBluetoothDevice()
	{
		if (mBluetoothAdapter == null)
		{
			Log.e("Lam","Fail to scan bluetooth ");
			return ;
		}

	    	mBluetoothAdapter.startLeScan(mLeScanCallback);	   		
	}

	/**
	 * Stores only an unseen device that has a non-null name and an address equal to
	 * UserInfor.sMacAddress, so every entry has that address.
	 */
	public static void addDevice(BluetoothDevice device) 
	{
		if (!mLeDevices.contains(device)) 
		{
			
			if (device.getName() != null)
			{
				
				Log.e("Lam",device.getAddress()+UserInfor.sMacAddress);
				if (device.getAddress() != null)
				{					
					if (device.getAddress().equals(UserInfor.sMacAddress))
					{
						mLeDevices.add(device);
					}
				}
			}
		}
	}
	
	
	 private static  BroadcastReceiver BTLinkerReceiver = new  BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					// Reacts only to this action carrying Action "connected". It replies
					// "RebootFinished" on the same action and unregisters itself, so a later
					// RebootBluetooth registers it again.
					if (BTLinkerUtils.BTLINKER_UTILS_RECEIVER.equals(action)
							&& intent.getStringExtra("Action").equals("connected")) {
						Log.e("Lam","BluetoothTool Connected");
						Intent intentnew = new Intent(BTLINKER_UTILS_RECEIVER);
						intentnew.putExtra("Action", "RebootFinished");
						m_context.sendBroadcast(intentnew);
						m_context.unregisterReceiver(BTLinkerReceiver);
					}
				}
	 };
}
