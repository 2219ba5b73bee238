/*
 * Runs a Bluetooth LE device search screen: holding the search button plays a looping sound,
 * starts a ripple animation and starts an LE scan, and releasing it stops all three. Scan results
 * reach the UI thread, where the list adapter keeps only new devices whose names contain "btl" and
 * appends each to mLeDevices with its RSSI in mLeDevicesRSSI at the same index. The scan callback
 * then fills the next of nine fixed slot layouts with a label, a Connected/Available status and
 * signal bars. Tapping a slot saves that device in UserInfor, stops scanning, and either opens the
 * test screen when a marker file exists on external storage or closes the activity. A background
 * thread steps the ripple values held in CircleWaterView static fields and asks a main-thread
 * handler to redraw, with boolean flags shared between the two threads deciding when it starts and
 * ends.
 */
package com.veltedor.btlinker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dravitix.abovebeyond.R;
import com.veltedor.layout.CircleWaterView;
import com.veltedor.lib.bluetooth.BTLinkerUtils;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class DeviceScanActivity extends Activity {

	/**
	 * Request code for the system prompt to turn Bluetooth on; onActivityResult closes the screen
	 * when that prompt comes back cancelled.
	 */
	private static final int REQUEST_ENABLE_BT = 1;

	public static BidirSlidingLayout bidirSldingLayout;

	private LeDeviceListAdapter mLeDeviceListAdapter;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * True from startLeScan until a stop; BindTheDevice and BindCancel read it so they call
	 * stopLeScan only while a scan is marked as running.
	 */
	private boolean mScanning;
	/**
	 * Created in onCreate on the main thread's looper; scanLeDevice uses it to post the delayed
	 * scan stop.
	 */
	private Handler mHandler;

	private ListView scanDevices;
	private ImageView iv_return;
	private Button btnSkip;
	private Button button;
	/**
	 * Tracks whether the help popup is showing. The help button flips it, and a touch on the
	 * search button or the shop label closes the popup and sets it back to false.
	 */
	private boolean isOpenHelp;
	private PopupWindow popupWindow;
	private WebView webView;
	private TextView tv_signal;
	private TextView tv_web;
	private TextView tv_scan;
	private AnimationDrawable drawable;

	private LinearLayout scan_layout;
	private Button btn_sacn;
	private LinearLayout device01;
	private LinearLayout device02;
	private LinearLayout device03;
	private LinearLayout device04;
	private LinearLayout device05;
	private LinearLayout device06;
	private LinearLayout device07;
	private LinearLayout device08;
	private LinearLayout device09;
	
	private ImageView mDeviceView1;
	private ImageView mDeviceView2;
	private ImageView mDeviceView3;
	private ImageView mDeviceView4;
	private ImageView mDeviceView5;
	private ImageView mDeviceView6;
	private ImageView mDeviceView7;
	private ImageView mDeviceView8;
	private ImageView mDeviceView9;


	private TextView tv_device01;
	private TextView tv_device02;
	private TextView tv_device03;
	private TextView tv_device04;
	private TextView tv_device05;
	private TextView tv_device06;
	private TextView tv_device07;
	private TextView tv_device08;
	private TextView tv_device09;

	private TextView tv_device01_name;
	private TextView tv_device02_name;
	private TextView tv_device03_name;
	private TextView tv_device04_name;
	private TextView tv_device05_name;
	private TextView tv_device06_name;
	private TextView tv_device07_name;
	private TextView tv_device08_name;
	private TextView tv_device09_name;

	/**
	 * Ordered list of accepted devices: entry i is shown in slot i+1 and bound when that slot is
	 * tapped. It is appended only together with mLeDevicesRSSI in addDevice, so both lists keep
	 * the same indices.
	 */
	public ArrayList<BluetoothDevice> mLeDevices;
	public ArrayList<Integer> mLeDevicesRSSI;

	private TextView tv_serach;
	private Button button_serach;
	private SoundPool soundPool;

	/**
	 * In milliseconds, so 100000 stops a scan after 100 seconds if the search button has not been
	 * released first.
	 */
	private static final long SCAN_PERIOD = 100000;
	Animation shake;
	
	/**
	 * Per-slot counters of scan callbacks seen while the list had exactly that many devices. They
	 * are reset to 0 on release, and ImgDeviceShake shakes a slot's image only when its counter is
	 * 1, so each slot shakes once when it first fills.
	 */
	int m_idevice1 = 0;
	int m_idevice2 = 0;
	int m_idevice3 = 0;
	int m_idevice4 = 0;
	int m_idevice5 = 0;
	int m_idevice6 = 0;
	int m_idevice7 = 0;
	int m_idevice8 = 0;
	int m_idevice9 = 0;
	
	/**
	 * Stream id returned by soundPool.play on press; it is stopped on release and in onPause.
	 */
	private int StopSoundi = 1;
	
	/**
	 * Message codes for mHandlerCircleProgressView; only m_iWaterMessage1 is sent and handled.
	 */
	public static final int m_iLoadingMessage = 1;
	public static final int m_iWaterMessage1 = 2;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Handler bound to the main looper, so the delayed scan stop runs on the UI thread.
		mHandler = new Handler();
		setContentView(R.layout.activity_scandevice);
		shake = AnimationUtils.loadAnimation(this, R.anim.shake);
		scanDevices = (ListView) findViewById(R.id.ListViewDevice);
		iv_return = (ImageView) this.findViewById(R.id.iv_return);
		iv_return.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BindCancel();
				finish();
			}
		});

		// Help popup sized to its content; the help button below shows it as a drop-down under
		// itself and dismisses it.
		View cotentView = getLayoutInflater().inflate(R.layout.helppupowindow,
				null);
		popupWindow = new PopupWindow(cotentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		btnSkip = (Button) this.findViewById(R.id.button_skip);
		btnSkip.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap flips between showing the popup with the close icon and hiding it with
				// the help icon.
				if (!isOpenHelp) {
					btnSkip.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.close_help));
					popupWindow.showAsDropDown(btnSkip);
					isOpenHelp = true;
				} else {
					btnSkip.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.help));
					popupWindow.dismiss();
					isOpenHelp = false;
				}

			}
		});

		tv_signal = (TextView) this.findViewById(R.id.tv_signal);

		// An idle handler that returns false is removed after its first call, so this one runs
		// once and does nothing.
		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {

			public boolean queueIdle() {
				return false;
			}
		});

		device01 = (LinearLayout) this.findViewById(R.id.device01);
		device02 = (LinearLayout) this.findViewById(R.id.device02);
		device03 = (LinearLayout) this.findViewById(R.id.device03);
		device04 = (LinearLayout) this.findViewById(R.id.device04);
		device05 = (LinearLayout) this.findViewById(R.id.device05);
		device06 = (LinearLayout) this.findViewById(R.id.device06);
		device07 = (LinearLayout) this.findViewById(R.id.device07);
		device08 = (LinearLayout) this.findViewById(R.id.device08);
		device09 = (LinearLayout) this.findViewById(R.id.device09);
		
		mDeviceView1 = (ImageView) this.findViewById(R.id.img1);
		mDeviceView2 = (ImageView) this.findViewById(R.id.img2);
		mDeviceView3 = (ImageView) this.findViewById(R.id.img3);
		mDeviceView4 = (ImageView) this.findViewById(R.id.img4);
		mDeviceView5 = (ImageView) this.findViewById(R.id.img5);
		mDeviceView6 = (ImageView) this.findViewById(R.id.img6);
		mDeviceView7 = (ImageView) this.findViewById(R.id.img7);
		mDeviceView8 = (ImageView) this.findViewById(R.id.img8);
		mDeviceView9 = (ImageView) this.findViewById(R.id.img9);


		tv_device01 = (TextView) this.findViewById(R.id.tv_device01);
		tv_device02 = (TextView) this.findViewById(R.id.tv_device02);
		tv_device03 = (TextView) this.findViewById(R.id.tv_device03);
		tv_device04 = (TextView) this.findViewById(R.id.tv_device04);
		tv_device05 = (TextView) this.findViewById(R.id.tv_device05);
		tv_device06 = (TextView) this.findViewById(R.id.tv_device06);
		tv_device07 = (TextView) this.findViewById(R.id.tv_device07);
		tv_device08 = (TextView) this.findViewById(R.id.tv_device08);
		tv_device09 = (TextView) this.findViewById(R.id.tv_device09);

		tv_device01_name = (TextView) this.findViewById(R.id.tv_device01_name);
		tv_device02_name = (TextView) this.findViewById(R.id.tv_device02_name);
		tv_device03_name = (TextView) this.findViewById(R.id.tv_device03_name);
		tv_device04_name = (TextView) this.findViewById(R.id.tv_device04_name);
		tv_device05_name = (TextView) this.findViewById(R.id.tv_device05_name);
		tv_device06_name = (TextView) this.findViewById(R.id.tv_device06_name);
		tv_device07_name = (TextView) this.findViewById(R.id.tv_device07_name);
		tv_device08_name = (TextView) this.findViewById(R.id.tv_device08_name);
		tv_device09_name = (TextView) this.findViewById(R.id.tv_device09_name);


		// Both lists start empty here and are cleared again on each new press of the search
		// button.
		mLeDevices = new ArrayList<BluetoothDevice>();
		mLeDevicesRSSI = new ArrayList<Integer>();
		
		
		// A pool of at most one simultaneous stream on the system audio stream; the sample loaded
		// next gets sound id 1.
		soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 3);
		//音频是R.raw下的文件,这里用序号“1”标志，方便后面调用
		soundPool.load(this, R.raw.press_music_2, 1);
		

		tv_serach = (TextView) this.findViewById(R.id.tv_serach);
		tv_serach.setVisibility(View.VISIBLE);
		mCircleWaterView = (CircleWaterView) this.findViewById(R.id.water_circle);

		button_serach = (Button) this.findViewById(R.id.button_serach);
		// Press and release of the search button drive the whole search. Returning false leaves
		// the event unconsumed.
		button_serach.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				// On press: close the help popup, start the looping sound, start the ripples,
				// empty both device lists and begin a fresh scan.
				case MotionEvent.ACTION_DOWN:

					btnSkip.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.help));
					popupWindow.dismiss();
					isOpenHelp = false;
					
					// Sound id 1 is the one loaded in onCreate. A loop count of -1 repeats it
					// until it is stopped on ACTION_UP; play gives the stream id to stop, or 0
					// while the sample is still loading.
					StopSoundi = soundPool.play(1, 1, 1, 0, -1, 1);	
					StartAnimation();
					// Both lists are cleared together so that device and RSSI entries for the new
					// scan start at index 0 in step.
					mLeDevices.clear();
					mLeDevicesRSSI.clear();
					StartScan();

					break;
				case MotionEvent.ACTION_MOVE:

					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// Stops the stream that play() gave on ACTION_DOWN. A cancelled touch (taken
					// by a parent or the system) ends the hold as a release does.
					soundPool.stop(StopSoundi);
					// m_bLoadingWater lets the animation thread finish once the ripples reach
					// their start, and clearing m_bonClick freezes the timer so no new second or
					// third ripple starts.
					m_bLoadingWater = true;
					m_bonClick = false;
					m_ionClickTime= 0;
					m_idevice1 = 0;
					m_idevice2 = 0;
					m_idevice3 = 0;
					m_idevice4 = 0;
					m_idevice5 = 0;
					m_idevice6 = 0;
					m_idevice7 = 0;
					m_idevice8 = 0;
					m_idevice9 = 0;
					// The scan runs only while the button is held; the prompt then depends on
					// whether any device was accepted.
					scanLeDevice(false);
					if(mLeDevices.size() != 0)
			    	{
						tv_serach.setText(getResources().getString(R.string.selecteDevice));
			    	}
			    	else
			    	{
						tv_serach.setText(getResources().getString(R.string.SerachAgain));
			    	}
					
					break;
				}
				return false;
			}
		});

		// Devices without the Bluetooth LE system feature get a short toast and the activity is
		// closed.
		if (!getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT)
					.show();
			finish();
		}
		// getAdapter returns null when the device has no Bluetooth, and the return skips the rest
		// of setup in that case.
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		setProgressBarIndeterminateVisibility(true);

		if (mBluetoothAdapter == null) {
			Toast.makeText(this, R.string.error_bluetooth_not_supported,
					Toast.LENGTH_SHORT).show();
			finish();
			return;
		} else {
			// Tapping the shop label closes the help popup and loads the shop page into the
			// embedded WebView.
			webView = (WebView) this.findViewById(R.id.webview);
			tv_web = (TextView) this.findViewById(R.id.tv_taobao);
			tv_web.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) 
				{
					btnSkip.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.help));
					popupWindow.dismiss();
					isOpenHelp = false;
					webView.loadUrl("http://shop.example/shop/view_shop.htm?tracelog=twddp");
				}
			});

			// Slot 1 binds mLeDevices index 0. The size check ignores taps before that entry
			// exists, and String.valueOf on a BluetoothDevice gives its hardware address.
			device01.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mLeDevices.size() > 0) {
						BindTheDevice(String.valueOf(mLeDevices.get(0)),
								mLeDevicesRSSI.get(0), mLeDevices.get(0)
										.getName());
						// Test mode keeps this screen open and launches the test screen; otherwise
						// the chosen device is saved and the screen closes.
						if (isTestMode())
							GoTest();
						else
							finish();
					}
				}
			});
			
			device02.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mLeDevices.size() > 1) {
						BindTheDevice(String.valueOf(mLeDevices.get(1)),
								mLeDevicesRSSI.get(1), mLeDevices.get(1)
										.getName());
						if (isTestMode())
							GoTest();
						else
							finish();
					}
				}
			});
			
			device03.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mLeDevices.size() > 2) {
						BindTheDevice(String.valueOf(mLeDevices.get(2)),
								mLeDevicesRSSI.get(2), mLeDevices.get(2)
										.getName());
						if (isTestMode())
							GoTest();
						else
							finish();
					}
				}
			});
			
			device04.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mLeDevices.size() > 3) {
						BindTheDevice(String.valueOf(mLeDevices.get(3)),
								mLeDevicesRSSI.get(3), mLeDevices.get(3)
										.getName());
						if (isTestMode())
							GoTest();
						else
							finish();
					}
				}
			});
			device05.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mLeDevices.size() > 4) {
						BindTheDevice(String.valueOf(mLeDevices.get(4)),
								mLeDevicesRSSI.get(4), mLeDevices.get(4)
										.getName());
						if (isTestMode())
							GoTest();
						else
							finish();
					}
				}
			});
			
			device06.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mLeDevices.size() > 5) {
						BindTheDevice(String.valueOf(mLeDevices.get(5)),
								mLeDevicesRSSI.get(5), mLeDevices.get(5)
										.getName());
						if (isTestMode())
							GoTest();
						else
							finish();
					}
				}
			});
			
			device07.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mLeDevices.size() > 6) {
						BindTheDevice(String.valueOf(mLeDevices.get(6)),
								mLeDevicesRSSI.get(6), mLeDevices.get(6)
										.getName());
						if (isTestMode())
							GoTest();
						else
							finish();
					}
				}
			});
			
			device08.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mLeDevices.size() > 7) {
						BindTheDevice(String.valueOf(mLeDevices.get(7)),
								mLeDevicesRSSI.get(7), mLeDevices.get(7)
										.getName());
						if (isTestMode())
							GoTest();
						else
							finish();
					}
				}
			});
			
			device09.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mLeDevices.size() > 8) {
						BindTheDevice(String.valueOf(mLeDevices.get(8)),
								mLeDevicesRSSI.get(8), mLeDevices.get(8)
										.getName());
						if (isTestMode())
							GoTest();
						else
							finish();
					}
				}
			});

			// Asks the system to turn Bluetooth on; the answer arrives in onActivityResult under
			// REQUEST_ENABLE_BT.
			if (!mBluetoothAdapter.isEnabled()) {
				if (!mBluetoothAdapter.isEnabled()) {
					Intent enableBtIntent = new Intent(
							BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
				}
			}

			// The adapter constructor sets mLeDevices to a new empty list, and addDevice writes
			// into the shared mLeDevices and mLeDevicesRSSI fields.
			mLeDeviceListAdapter = new LeDeviceListAdapter();
			scanDevices.setAdapter(mLeDeviceListAdapter);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the looping sound and ends the animation thread's loop, then puts the three
		// ripples back at radius 0 and alpha 180 so the next press starts from rest.
		soundPool.stop(StopSoundi);
		m_bLoadingView = false;
		CircleWaterView.innerCircle = 0;
		CircleWaterView.innerCircle1 = 0;
		CircleWaterView.innerCircle2 = 0;
		CircleWaterView.iCircleTransparent = 180;
		CircleWaterView.iCircleTransparent1 = 180;
		CircleWaterView.iCircleTransparent2 = 180;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the sound pool and resets the shared ripple state, because those CircleWaterView
		// fields are static and would otherwise carry over to the next instance.
		soundPool.release();
		m_bLoadingView = false;
		CircleWaterView.innerCircle = 0;
		CircleWaterView.innerCircle1 = 0;
		CircleWaterView.innerCircle2 = 0;
		CircleWaterView.iCircleTransparent = 180;
		CircleWaterView.iCircleTransparent1 = 180;
		CircleWaterView.iCircleTransparent2 = 180;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled Bluetooth prompt closes the screen; every other result goes to the default
		// handling.
		if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_CANCELED) {
			finish();
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@SuppressLint("NewApi")
	private void scanLeDevice(final boolean enable) 
	{
		if (enable) 
		{
			// Stops scanning after a pre-defined scan period.
			mHandler.postDelayed(new Runnable() 
			{
				@SuppressLint("NewApi")
				@Override
				public void run() {
					mScanning = false;
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
					invalidateOptionsMenu();
				}
			}, SCAN_PERIOD);

			mScanning = true;
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		} else {
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
		invalidateOptionsMenu();
	}

	// Device scan callback.
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {		
		@Override  
		public void onLeScan(final BluetoothDevice device, final int rssi,
				final byte[] scanRecord) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {					
					Log.i("DeviceScan", "device num="+mLeDevices.size());
					// addDevice may add nothing (duplicate, unnamed, or no "btl"). The branch
					// below keys on the current list size, so size n fills slot n from entry n-1.
					// For example, the third accepted device makes size 3 and fills device03 from
					// mLeDevices.get(2). When nothing was added, the same slot runs again and its
					// counter passes 1, so it does not shake again. Entries after the ninth have
					// no slot.
					mLeDeviceListAdapter.addDevice(device, rssi);
					mLeDeviceListAdapter.notifyDataSetChanged();
					if(mLeDevices.size()==1){
						device01.setVisibility(View.VISIBLE);
						m_idevice1++;
						ImgDeviceShake(mLeDevices.size(),m_idevice1);
						// Names longer than 8 characters show the text from index 8 onward, so a
						// 12-character name shows its last 4 characters; shorter names show the
						// address instead.
						if( (mLeDevices.get(0).getName()!=null ) && (mLeDevices.get(0).getName().length()>8 )){
							tv_device01.setText(mLeDevices.get(0).getName().substring(8));
						}else{
							tv_device01.setText(mLeDevices.get(0).getAddress());
						}
						// UserInfor.sMacAddress holds the address saved by the last BindTheDevice,
						// so a match marks this slot as connected.
						if(mLeDevices.get(0).getAddress().equals(UserInfor.sMacAddress))
							tv_device01_name.setText(getResources().getString(R.string.Connected));
						else
							tv_device01_name.setText(getResources().getString(R.string.Available));
						// The bars use this callback's rssi, which at this point is the RSSI of
						// the device just reported.
						SetSignal(R.id.tv_device01_signal01,R.id.tv_device01_signal02, R.id.tv_device01_signal03,rssi);		
						
					}else if(mLeDevices.size()==2){
						device02.setVisibility(View.VISIBLE);
						m_idevice2++;
						ImgDeviceShake(mLeDevices.size(),m_idevice2);
						if((mLeDevices.get(1).getName()!=null ) && (mLeDevices.get(1).getName().length()>8) ){
							tv_device02.setText(mLeDevices.get(1).getName().substring(8));
						}else{
							tv_device02.setText(mLeDevices.get(1).getAddress());
						}
						if(mLeDevices.get(1).getAddress().equals(UserInfor.sMacAddress))
							tv_device02_name.setText(getResources().getString(R.string.Connected));
	              	    else
	              	    	tv_device02_name.setText(getResources().getString(R.string.Available));
						SetSignal(R.id.tv_device02_signal01,R.id.tv_device02_signal02, R.id.tv_device02_signal03,rssi);
					}else if(mLeDevices.size()==3){
						device03.setVisibility(View.VISIBLE);
						m_idevice3++;
						ImgDeviceShake(mLeDevices.size(),m_idevice3);
						if( (mLeDevices.get(2).getName()!=null) && (mLeDevices.get(2).getName().length()>8) ){
							tv_device03.setText(mLeDevices.get(2).getName().substring(8));
						}else{
							tv_device03.setText(mLeDevices.get(2).getAddress());
						}
						if(mLeDevices.get(2).getAddress().equals(UserInfor.sMacAddress))
							tv_device03_name.setText(getResources().getString(R.string.Connected));
	              	    else
	              	    	tv_device03_name.setText(getResources().getString(R.string.Available));	
						SetSignal(R.id.tv_device03_signal01,R.id.tv_device03_signal02, R.id.tv_device03_signal03,rssi);
					}else if(mLeDevices.size()==4){
						device04.setVisibility(View.VISIBLE);
						m_idevice4++;
						ImgDeviceShake(mLeDevices.size(),m_idevice4);
						if( (mLeDevices.get(3).getName()!=null) && (mLeDevices.get(3).getName().length()>8) ){
							tv_device04.setText(mLeDevices.get(3).getName().substring(8));
						}else{
							tv_device04.setText(mLeDevices.get(3).getAddress());
						}
						if(mLeDevices.get(3).getAddress().equals(UserInfor.sMacAddress))
							tv_device04_name.setText(getResources().getString(R.string.Connected));
	              	    else
	              	    	tv_device04_name.setText(getResources().getString(R.string.Available));
						SetSignal(R.id.tv_device04_signal01,R.id.tv_device04_signal02, R.id.tv_device04_signal03,rssi);
					}else if(mLeDevices.size()==5){
						device05.setVisibility(View.VISIBLE);
						m_idevice5++;
						ImgDeviceShake(mLeDevices.size(),m_idevice5);
						if( (mLeDevices.get(4).getName()!=null) && (mLeDevices.get(4).getName().length()>8) ){
							tv_device05.setText(mLeDevices.get(4).getName().substring(8));
						}else{
							tv_device05.setText(mLeDevices.get(4).getAddress());
						}
						if(mLeDevices.get(4).getAddress().equals(UserInfor.sMacAddress))
							tv_device05_name.setText(getResources().getString(R.string.Connected));
	              	    else
	              	    	tv_device05_name.setText(getResources().getString(R.string.Available));
						SetSignal(R.id.tv_device05_signal01,R.id.tv_device05_signal02, R.id.tv_device05_signal03,rssi);
					}else if(mLeDevices.size()==6){
						device06.setVisibility(View.VISIBLE);
						m_idevice6++;
						ImgDeviceShake(mLeDevices.size(),m_idevice6);
						if( (mLeDevices.get(5).getName()!=null ) && (mLeDevices.get(5).getName().length()>8) ){
							tv_device06.setText(mLeDevices.get(5).getName().substring(8));
						}else{
							tv_device06.setText(mLeDevices.get(5).getAddress());
						}
						if(mLeDevices.get(5).getAddress().equals(UserInfor.sMacAddress))
							tv_device06_name.setText(getResources().getString(R.string.Connected));
	              	    else
	              	    	tv_device06_name.setText(getResources().getString(R.string.Available));
						SetSignal(R.id.tv_device06_signal01,R.id.tv_device06_signal02, R.id.tv_device06_signal03,rssi);
					}else if(mLeDevices.size()==7){
						device07.setVisibility(View.VISIBLE);
						m_idevice7++;
						ImgDeviceShake(mLeDevices.size(),m_idevice7);
						if( (mLeDevices.get(6).getName()!=null ) && (mLeDevices.get(6).getName().length()>8) ){
							tv_device07.setText(mLeDevices.get(6).getName().substring(8));
						}else{
							tv_device07.setText(mLeDevices.get(6).getAddress());
						}
						if(mLeDevices.get(6).getAddress().equals(UserInfor.sMacAddress))
							tv_device07_name.setText(getResources().getString(R.string.Connected));
	              	    else
	              	    	tv_device07_name.setText(getResources().getString(R.string.Available));
						SetSignal(R.id.tv_device07_signal01,R.id.tv_device07_signal02, R.id.tv_device07_signal03,rssi);
					}else if(mLeDevices.size()==8){
						device08.setVisibility(View.VISIBLE);
						m_idevice8++;
						ImgDeviceShake(mLeDevices.size(),m_idevice8);
						if( (mLeDevices.get(7).getName()!=null ) && (mLeDevices.get(7).getName().length()>8) ){
							tv_device08.setText(mLeDevices.get(7).getName().substring(8));
						}else{
							tv_device08.setText(mLeDevices.get(7).getAddress());
						}
						if(mLeDevices.get(7).getAddress().equals(UserInfor.sMacAddress))
							tv_device08_name.setText(getResources().getString(R.string.Connected));
	              	    else
	              	    	tv_device08_name.setText(getResources().getString(R.string.Available));
						SetSignal(R.id.tv_device08_signal01,R.id.tv_device08_signal02, R.id.tv_device08_signal03,rssi);
					}else if(mLeDevices.size()==9){
						device09.setVisibility(View.VISIBLE);
						m_idevice9++;
						ImgDeviceShake(mLeDevices.size(),m_idevice9);
						if( (mLeDevices.get(8).getName()!=null ) && (mLeDevices.get(8).getName().length()>8) ){
							tv_device09.setText(mLeDevices.get(8).getName().substring(8));
						}else{
							tv_device09.setText(mLeDevices.get(8).getAddress());
						}
						if(mLeDevices.get(8).getAddress().equals(UserInfor.sMacAddress))
							tv_device09_name.setText(getResources().getString(R.string.Connected));
	              	    else
	              	    	tv_device09_name.setText(getResources().getString(R.string.Available));
						SetSignal(R.id.tv_device09_signal01,R.id.tv_device09_signal02, R.id.tv_device09_signal03,rssi);
					}
					
				}
			});
			
			
		
		}
	};
	
	/**
	 * Starts one background thread that about every 15 ms steps the active ripples and sends
	 * m_iWaterMessage1, so mCircleWaterView is redrawn on the main thread. StartAnimation calls
	 * this only when m_bWaterView shows that no such thread is running.
	 */
	private void playAnimation() {
		new Thread() {
			public void run() {
				// Each pass takes about 15 ms. The loop ends once scanning has been released
				// (m_bLoadingWater) and all three circles are back at 0, or the screen pauses.
				// Setting m_bWaterView after it then lets StartAnimation start a new thread.
				while (m_bLoadingView) {					
					// After release, the first ripple stops once its radius wraps to 0, and the
					// loop ends when the other two are also at 0.
					if (CircleWaterView.innerCircle == 0 && m_bLoadingWater) {
						m_bWater1 = false;
						if(CircleWaterView.innerCircle1 == 0   && CircleWaterView.innerCircle2 == 0 ){
							m_bLoadingView = false;
						}
						Thread.interrupted();
					}
					// While held, the timer counts 0 to 150 and wraps, so it repeats every 151
					// passes, about 2.3 s at 15 ms a pass.
					if(m_bonClick){
						if(m_ionClickTime==150){
							m_ionClickTime = 0;
						}else{
							m_ionClickTime++;
						}
					}
					// Pass 50 (about 0.75 s) starts the second ripple and pass 100 (about 1.5 s)
					// starts the third, which staggers the three rings.
					if(m_ionClickTime == 50){
						m_bWater2  = true;
					}
					if(m_ionClickTime == 100){
						m_bWater3  = true;
					}
					StartShowDFirstWaterAnimation(m_bWater1);	
					StartShowDSecondWaterAnimation(m_bWater2);
					StartShowDThirdWaterAnimation(m_bWater3);
					mHandlerCircleProgressView.sendEmptyMessage(m_iWaterMessage1);
					try {
						Thread.sleep(15);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				m_bWaterView = true;
			}
		}.start();
	}
	
	/**
	 * Resets the flags and ripple values for a new press. If the previous thread is still looping
	 * it picks up this state because m_bLoadingView is set true again; a new thread is started
	 * only after the old one has set m_bWaterView.
	 */
	void StartAnimation(){
		m_bWater1  = true;
		m_bWater2  = false;
		m_bWater3  = false;
		m_bonClick = true;
		m_bLoadingView     = true;
		m_bLoadingWater    = false;
		m_bLoadingWater1   = false;
		m_bLoadingWater2   = false;
		CircleWaterView.innerCircle        = 0;
		CircleWaterView.innerCircle1        = 0;
		CircleWaterView.innerCircle2        = 0;
		CircleWaterView.iCircleTransparent = 180;
		CircleWaterView.iCircleTransparent1 = 180;
		CircleWaterView.iCircleTransparent2 = 180;
		if (m_bWaterView) {
			m_bWaterView = false;
			playAnimation();
		}
	}
	
	/**
	 * ikey is the slot number 1 to 9 and itimes that slot's callback counter. The slot's image
	 * plays the shake animation only when itimes is 1, and any other ikey is ignored.
	 */
	void  ImgDeviceShake(int ikey,int itimes){
		switch(ikey){
		case 1:
			if(itimes == 1){
				itimes++;
				mDeviceView1.startAnimation(shake);
			}
			break;
		case 2:
			if(itimes == 1){
				itimes++;
				mDeviceView2.startAnimation(shake);
			} 
			break;
		case 3:
			if(itimes == 1){
				itimes++;
				mDeviceView3.startAnimation(shake);
			} 
			break;
		case 4:
			if(itimes == 1){
				itimes++;
				mDeviceView4.startAnimation(shake);
			} 
			break;
		case 5:
			if(itimes == 1){
				itimes++;
				mDeviceView5.startAnimation(shake);
			} 
			break;
		case 6:
			if(itimes == 1){
				itimes++;
				mDeviceView6.startAnimation(shake);
			} 
			break;
		case 7:
			if(itimes == 1){
				itimes++;
				mDeviceView7.startAnimation(shake);
			} 
			break;
		case 8:
			if(itimes == 1){
				itimes++;
				mDeviceView8.startAnimation(shake);
			} 
			break;
		case 9:
			if(itimes == 1){
				itimes++;
				mDeviceView9.startAnimation(shake);
			} 
			break;
		}
	}
	
	/**
	 * Touches that reach the activity without a view handling them are consumed here.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	/**
	 * Maps dBm to three bars by switching weaker bars to the signal_bg02 background. For example,
	 * -100 is not at or below -110 but is at or below -95, so bars 2 and 3 change; -80 changes
	 * only bar 3; -60 leaves all three as set in the layout.
	 */
	void SetSignal(int iResSignal01, int iResSignal02, int iResSignal03,
			int Signl) {
		TextView signal01 = (TextView) this.findViewById(iResSignal01);
		TextView signal02 = (TextView) this.findViewById(iResSignal02);
		TextView signal03 = (TextView) this.findViewById(iResSignal03);
		if (Signl <= -110) {
			signal01.setBackgroundResource(R.drawable.signal_bg02);
			signal02.setBackgroundResource(R.drawable.signal_bg02);
			signal03.setBackgroundResource(R.drawable.signal_bg02);
		} else if (Signl <= -95) {
			signal02.setBackgroundResource(R.drawable.signal_bg02);
			signal03.setBackgroundResource(R.drawable.signal_bg02);
		} else if (Signl <= -75) {
			signal03.setBackgroundResource(R.drawable.signal_bg02);
		}
	}

	/**
	 * Saves the chosen address and name in UserInfor and the RSSI for GoTest, raises
	 * BTLinkerUtils.m_bNewDevice, and stops an active scan.
	 */
	void BindTheDevice(String sAddress, int iRSSI, String sName) {
		UserInfor.sMacAddress = sAddress;
		UserInfor.sDeviceName = sName;
		Log.e("DeviceScan",sAddress+sName);
		mSigal = iRSSI;
		BTLinkerUtils.m_bNewDevice = true;
		if (mScanning == true) {
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
			mScanning = false;
		}

	}

	/**
	 * Raises the same flag as BindTheDevice and stops any active scan, but leaves the saved device
	 * unchanged.
	 */
	void BindCancel() {
		BTLinkerUtils.m_bNewDevice = true;
		if (mScanning == true) {
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
			mScanning = false;
		}
	}

	/**
	 * Back cancels binding and closes the screen and is reported as handled; other keys get the
	 * default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BindCancel();
			finish();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	

	// Adapter for holding devices found through scanning.
	private class LeDeviceListAdapter extends BaseAdapter {
		private LayoutInflater mInflator;

		public LeDeviceListAdapter() {
			super();
			mLeDevices = new ArrayList<BluetoothDevice>();
			mInflator = DeviceScanActivity.this.getLayoutInflater();
		}

		/**
		 * Keeps a device only if it is not already listed (BluetoothDevice equality compares
		 * addresses) and it has a name containing "btl" in any case. For example, "BTL-Sensor"
		 * lowercases to "btl-sensor" and is kept, while "Speaker" or a null name is skipped.
		 */
		public void addDevice(BluetoothDevice device, int iRSSI) {
			if (!mLeDevices.contains(device)) {
				if(device.getName()!=null){
					Log.e("DeviceScan", "device.getName().toLowerCase()=" +device.getName().toLowerCase());
			        if(device.getName().toLowerCase().contains("btl"))
			        {
			          mLeDevices.add(device);
			          mLeDevicesRSSI.add(iRSSI);
			        }
				}
			}
		}

		public BluetoothDevice getDevice(int position) {
			return mLeDevices.get(position);
		}

		public void clear() {
			mLeDevices.clear();
		}

		@Override
		public int getCount() {
			return mLeDevices.size();
		}

		@Override
		public Object getItem(int i) {
			return mLeDevices.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) { 
			
			return view;
		}
	}

	/**
	 * Hides all nine slots, empties the device list and calls BTLinkerUtils.diconnect before the
	 * new scan, so slots refill from slot 1 in discovery order.
	 */
	public void StartScan() {
		device01.setVisibility(View.GONE);
		device02.setVisibility(View.GONE);
		device03.setVisibility(View.GONE);
		device04.setVisibility(View.GONE);
		device05.setVisibility(View.GONE);
		device06.setVisibility(View.GONE);
		device07.setVisibility(View.GONE);
		device08.setVisibility(View.GONE);
		device09.setVisibility(View.GONE);
		mLeDevices.clear();
		BTLinkerUtils.diconnect();
		tv_serach.setText(getResources().getString(R.string.SerachDevice));
		scanLeDevice(true);
	}

	/**
	 * Builds the path btlinker/testmode under external storage, or returns an empty string when
	 * storage is not mounted.
	 */
	public String getTestfile() {
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		File sdDir = null;
		if (sdCardExist)
			sdDir = Environment.getExternalStorageDirectory();
		else
			return ""; // no storage, so no test file: new File("") does not exist

		String BTLpath = sdDir.toString() + "/btlinker/";
		return BTLpath + "testmode";
	}

	/**
	 * Test mode is on when that marker file exists.
	 */
	boolean isTestMode() {
		String path = getTestfile();
		File fFile = new File(path);
		return fFile.exists();
	}

	/**
	 * Opens BtLinkerTest with the saved address under "BTDevice" and the chosen RSSI under
	 * "sigal"; this screen is not finished.
	 */
	void GoTest() {
		Intent intent = new Intent(this, BtLinkerTest.class);
		intent.putExtra("BTDevice", UserInfor.sMacAddress);
		intent.putExtra("sigal", mSigal);
		startActivity(intent);
	}
	
	/**
	 * m_bLoadingView keeps the animation loop running, and m_bWaterView is true while no animation
	 * thread is running. It starts true so the first press launches one.
	 */
	boolean m_bLoadingView     = true; 
	boolean m_bWaterView     = true;
	/**
	 * Per-ripple enable flags. The first ripple repeats for as long as its flag is set, while the
	 * second and third clear their own flag after one cycle and are set again by the timer.
	 */
	boolean m_bWater1  = true;
	boolean m_bWater2  = false;
	boolean m_bWater3  = false;
	/**
	 * Set on release to let the animation thread wind down, and cleared by StartAnimation.
	 */
	boolean m_bLoadingWater    = false;
	boolean m_bLoadingWater1   = false;
	boolean m_bLoadingWater2   = false;
	
	/**
	 * RSSI of the device chosen in BindTheDevice, passed on by GoTest.
	 */
	int mSigal = 0;
	/**
	 * While true the animation thread advances m_ionClickTime; release clears both.
	 */
	boolean m_bonClick = true;
	int m_ionClickTime = 0;
	
	/**
	 * Created with the activity on the main thread, so the invalidate runs there even though the
	 * animation thread sends the messages.
	 */
	Handler mHandlerCircleProgressView = new Handler(){
		@Override
		public void handleMessage(Message msg) {			
			switch (msg.what) {
			case m_iWaterMessage1:
				mCircleWaterView.invalidate();
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * One step of the first ripple: alpha falls by 1 and radius grows by 1 for each pass. From 180
	 * down to 30 takes 150 passes (about 2.25 s), and then the ripple restarts at alpha 180 and
	 * radius 0. The fields are the static CircleWaterView ones reset elsewhere.
	 */
	void StartShowDFirstWaterAnimation(boolean bStart){
		if(bStart){
			if (mCircleWaterView.iCircleTransparent == 30) {
				mCircleWaterView.iCircleTransparent = 180;
				mCircleWaterView.innerCircle = 0;
			} else {
				mCircleWaterView.iCircleTransparent--;
				mCircleWaterView.innerCircle++;
			}
		}
	}
	
	/**
	 * Same step for the second ripple. On reaching alpha 30 it resets and clears m_bWater2, so it
	 * stays idle until the timer reaches 50 again.
	 */
	void StartShowDSecondWaterAnimation(boolean bStart){
		if(bStart){
			if (mCircleWaterView.iCircleTransparent1 == 30) {
				mCircleWaterView.iCircleTransparent1 = 180;
				mCircleWaterView.innerCircle1 = 0;
				m_bWater2 = false;
			} else {
				mCircleWaterView.iCircleTransparent1--;
				mCircleWaterView.innerCircle1++;
			}
		}
	}
	
	/**
	 * Same step for the third ripple, which clears m_bWater3 after one cycle until the timer
	 * reaches 100 again.
	 */
	void StartShowDThirdWaterAnimation(boolean bStart){
		if(bStart){
			if (mCircleWaterView.iCircleTransparent2 == 30) {
				mCircleWaterView.iCircleTransparent2 = 180;
				mCircleWaterView.innerCircle2 = 0;
				m_bWater3 = false;
			} else {
				mCircleWaterView.iCircleTransparent2--;
				mCircleWaterView.innerCircle2++;
			}
		}
	}
	
	/**
	 * Ripple view bound in onCreate and redrawn by mHandlerCircleProgressView.
	 */
	CircleWaterView mCircleWaterView;
}
