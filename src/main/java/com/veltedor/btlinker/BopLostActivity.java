/*
 * Shows a radar screen for a linked Bluetooth device. It reads signal-strength broadcasts and
 * draws the device and a chain at a height derived from the value. When the value reaches the
 * chosen threshold, it breaks the chain, vibrates and/or loops a sound, and fetches the current
 * address once per loss. That address and time are shown on screen and inserted into a local
 * SQLite table. The radar on/off and near/far choices live in shared UserInfor fields, saved on
 * each toggle and read back by showRadarSwitch in onCreate, while a handler countdown started in
 * onResume opens the lock screen unless a button press resets it.
 */
package com.veltedor.btlinker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.LocationData;
import com.dravitix.abovebeyond.R;
import com.veltedor.lib.bluetooth.BTLinkerUtils;
import com.veltedor.service.DatabaseHelper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BopLostActivity extends Activity {
	
	private ImageView	imv_chain;
	private ImageView	imv_device;
	private ImageView   iv_return;
	private ImageView   save;
	private Button		btn_on_off;
	private Button		btn_near_far;
	private Button		btn_search;
	private TextView	lost_time;
	private TextView	lost_address;
	private TextView	tv_switch;
	private TextView	tv_distance;
	RelativeLayout		rlBopLostBag;
	RelativeLayout		rl_distance;
	RelativeLayout		rl_switch;
	
	private MediaPlayer		mediaPlayer;
	private int iRSSI;
	private View NearView;
	private View FarView;
	private	String		LostTheWayRemind;
	/**
	 * Counts consecutive out-of-range updates; UpdateRSSI sounds the alarm when it is a multiple
	 * of three and resets it to zero once the value drops below the threshold.
	 */
	private int 		alarmControl ;
	/**
	 * Countdown ticks toward opening the lock screen; every button except return sets it back to
	 * zero.
	 */
	private int m_iAutomaticLockScreenTimes = 0;

	/**
	 * Passed with RSSI_K to BTLinkerUtils.ConvertRSSI2Distance in UpdateRSSI.
	 */
	final int RSSI_MIN	= 40;
	final int RSSI_K	= 10;
	final int RSSI_NOTIFY_NEAR = 90;
	final int RSSI_NOTIFY_FAR  = 110;
	/**
	 * Starts at 110, the threshold the "Near" setting uses; showRadarSwitch only overwrites it
	 * when the saved setting is "Far", so a saved "Near" relies on this initial value.
	 */
	int m_iRssiNotify = RSSI_NOTIFY_FAR;
	
	/**
	 * SAFE_RANGE * 5 = 1000 is the fixed device position used in place of the converted distance
	 * once the value reaches the threshold.
	 */
	final int SAFE_RANGE = 200;
	private BroadcastReceiver	BTLinkerReceiver;

	LocationClient	mLocClientFirst;
	MyLocationListenner	myListenerFirst	= new MyLocationListenner();

	LocationData	locDataFirst			= null;
	LocationClientOption optionFirst		= new LocationClientOption();

	/**
	 * An empty string means no address has been requested for the current loss; UpdateRSSI calls
	 * GetAddress only then, the listener fills it, and coming back in range clears it again.
	 */
	String			m_sLostAddress			= "";

	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Runs for each fix the client delivers; stopping the client below ends the repeating
			// requests after the first non-null location.
			if (location != null) {
				m_sLostAddress = location.getAddrStr();
				
				if (m_sLostAddress == null)
					m_sLostAddress = "Unknown";
				
				ShowTheLostInfo(DateTime2String(new Date()), m_sLostAddress);
				// Note the argument order: SaveDBLostInfo takes the address first, while
				// ShowTheLostInfo takes the time first.
				SaveDBLostInfo(m_sLostAddress, DateTime2String(new Date()));
				
				mLocClientFirst.stop();
				optionFirst.setOpenGps(false);
			}
		}
		@Override
		public void onReceivePoi(BDLocation poiLocation) {}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bop_lost);
		// Picks the saved reminder mode for the device language; UpdateRSSI compares it with
		// localized strings, and it is read only here, not refreshed while the screen stays open.
		LostTheWayRemind = UserInfor.ShowRightLanguage().equals("zh") ? UserInfor.m_sSettingWay : UserInfor.m_sSettingWay_en;
		// findAllView and the two lookups below must run before showRadarSwitch and the listeners,
		// which use these fields.
		findAllView();
		FarView=findViewById(R.id.boplost_far);
		NearView =findViewById(R.id.boplost_near);
		showRadarSwitch();
		btn_on_off.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each press restarts the lock-screen countdown.
				m_iAutomaticLockScreenTimes = 0;
				if (UserInfor.sRadarOpen == false ) {
					btn_on_off.setBackgroundResource(R.drawable.on_rghit);
					UserInfor.sRadarOpen = true;
					// Starting polling here and stopping it in the else branch keeps the RSSI
					// broadcasts in step with the saved switch.
					BTLinkerUtils.RSSIStart(2000);
					UserInfor.Save();
				} else if (UserInfor.sRadarOpen == true ) {
					btn_on_off.setBackgroundResource(R.drawable.off_left);
					UserInfor.sRadarOpen = false;
					BTLinkerUtils.RSSIStop();
					// Dropping the player lets the next alarm create a new one, since UpdateRSSI
					// only creates a player when the field is null.
					if (mediaPlayer != null) {
						mediaPlayer.stop();
						mediaPlayer.reset();
						mediaPlayer = null;
					}
					VibratorUtil.StopVibrate(BopLostActivity.this);
					UserInfor.Save();
					imv_device.setVisibility(View.GONE);
					imv_chain.setVisibility(View.GONE);
				}
			}
		});
		btn_near_far.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_iAutomaticLockScreenTimes = 0;
				// Saved "Near" maps to the 110 threshold and saved "Far" to 90; since the alarm
				// fires at or above the threshold, "Far" triggers on a smaller value.
				if (UserInfor.sRadarNear_Far.equals("Far")) {
					btn_near_far.setBackgroundResource(R.drawable.on_left);
					UserInfor.sRadarNear_Far = "Near";
					m_iRssiNotify = RSSI_NOTIFY_FAR;
					UserInfor.Save();
					FarView.setVisibility(View.GONE);
					NearView.setVisibility(View.VISIBLE);
				} else {
					btn_near_far.setBackgroundResource(R.drawable.on_rghit);
					UserInfor.sRadarNear_Far = "Far";
					m_iRssiNotify = RSSI_NOTIFY_NEAR;
					UserInfor.Save();
					FarView.setVisibility(View.VISIBLE);
					NearView.setVisibility(View.GONE);
				}
			}
		});
		
		btn_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_iAutomaticLockScreenTimes = 0;
				BTLinkerUtils.BLECommandBeep(0);
			}
		});
		
		iv_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_iAutomaticLockScreenTimes = 0;
				Intent intent = new Intent(BopLostActivity.this, LostInfoActivity.class);
				BopLostActivity.this.startActivity(intent);
			}
		});
	}
	/**
	 * Applies saved UserInfor state to the buttons and images; called once from onCreate.
	 */
	public void showRadarSwitch() {
		if (UserInfor.sRadarOpen == true) {
			btn_on_off.setBackgroundResource(R.drawable.on_rghit);
			imv_device.setVisibility(View.VISIBLE);
			imv_chain.setVisibility(View.VISIBLE);
			// Polling resumes here only when the saved switch is on, because onDestroy stops it.
			BTLinkerUtils.RSSIStart(2000);
		} else {
			imv_device.setVisibility(View.GONE);
			imv_chain.setVisibility(View.GONE);
			btn_on_off.setBackgroundResource(R.drawable.off_left);
		}
		if(UserInfor.sRadarNear_Far.equals("Near")){
			btn_near_far.setBackgroundResource(R.drawable.on_left);
			FarView.setVisibility(View.GONE);
			NearView.setVisibility(View.VISIBLE);
		}else{
			btn_near_far.setBackgroundResource(R.drawable.on_rghit);
			// The saved "Far" takes the threshold that the toggle gives it.
			m_iRssiNotify = RSSI_NOTIFY_NEAR;
			FarView.setVisibility(View.VISIBLE);
			NearView.setVisibility(View.GONE);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The first tick comes after 50 ms and later ones every 1000 ms, so with no button press
		// the lock screen opens on the fifth tick, about 4.05 s after resume.
		mHandlerAutomaticLockScreen.postDelayed(mRunnableAutomaticLockScreen, 50);
		// The receiver stays registered through onPause and is only unregistered in onDestroy, so
		// updates keep arriving while another screen such as the lock screen is in front.
		registerReceiver(BTLinkerReceiver, new IntentFilter(BTLinkerUtils.BTLINKER_UTILS_RECEIVER));
	}

	@Override
	protected void onPause() {
		// Stops the countdown while another activity is in front; onResume starts it again from
		// wherever the counter stands.
		mHandlerAutomaticLockScreen.removeCallbacks(mRunnableAutomaticLockScreen);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The radar setting stays in UserInfor, so showRadarSwitch restarts polling when the
		// screen is created again.
		BTLinkerUtils.RSSIStop();
		unregisterReceiver(BTLinkerReceiver);
		VibratorUtil.StopVibrate(this);
		if(mediaPlayer!=null){
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer=null;	
		}
	}
	
    public String DateTime2String(Date date){          
        // A new formatter per call; minutes are the finest unit, so two losses in the same minute
        // get the same time text.
        SimpleDateFormat dateFormat  = new  SimpleDateFormat("yyyy-MM-dd HH:mm");   
        return dateFormat.format(date);
    }
    
	public void findAllView() {
		iv_return = (ImageView) findViewById(R.id.menu);
		save = (ImageView) findViewById(R.id.set);
    	btn_on_off = (Button)findViewById(R.id.btn_on_off);
    	btn_near_far = (Button)findViewById(R.id.btn_near_far);
		lost_time = (TextView) findViewById(R.id.lost_time);
		lost_address = (TextView) findViewById(R.id.lost_address);
		tv_switch = (TextView) findViewById(R.id.tv_switch);
		imv_device = (ImageView) findViewById(R.id.device);
		imv_chain = (ImageView) findViewById(R.id.chain);
		rlBopLostBag = (RelativeLayout) findViewById(R.id.BopLostBag);
		rl_distance = (RelativeLayout) findViewById(R.id.rl_distance);
		rl_switch = (RelativeLayout) findViewById(R.id.rl_switch);
		tv_distance = (TextView) findViewById(R.id.distance);
		btn_search = (Button) findViewById(R.id.btn_search);
	}

	void ShowTheLostInfo(String sTime, String sAddr) {
		lost_time.setText(getResources().getString(R.string.lost_time) + sTime);
		lost_address.setText(getResources().getString(R.string.lost_addr) + sAddr);
	}
	
	Handler				mHandlerAutomaticLockScreen = new Handler();
	// Opens the lock screen after five ticks of one second without user interaction
	Runnable	mRunnableAutomaticLockScreen = new Runnable() {
		public void run() {
			m_iAutomaticLockScreenTimes++;
			// Reaching five resets the counter and stops rescheduling; the lock screen pauses this
			// activity, and onResume posts the runnable again.
			if (m_iAutomaticLockScreenTimes == 5) {
				m_iAutomaticLockScreenTimes = 0;
				AutomaticLockScreen();
				mHandlerAutomaticLockScreen.removeCallbacks(mRunnableAutomaticLockScreen);
			} else {
				mHandlerAutomaticLockScreen.postDelayed(mRunnableAutomaticLockScreen, 1000);
			}
		}
	};

	{
		// Created in an instance initializer so the receiver exists before onResume registers it.
		BTLinkerReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				String action = intent.getAction();
				if (BTLinkerUtils.BTLINKER_UTILS_RECEIVER.equals(action)) {
					String sBTLinkerAction = intent.getStringExtra("Action");
					// Only "updateRSSI" messages are handled; other actions on the same broadcast
					// are ignored.
					if (sBTLinkerAction.equals("updateRSSI") == true) {
						Log.e("Lam", "BTLinkerUtils.GetConnectState()" + BTLinkerUtils.GetConnectState());
						if (BTLinkerUtils.GetConnectState() == true) {	// 蓝牙已连接
							// Values of 10 and 1000 from the broadcast, and a missing extra, all
							// become 70, which is below both thresholds, so only a disconnect
							// yields 1000 here.
							iRSSI = intent.getIntExtra("RSSI", 70);
							if (iRSSI == 10 || iRSSI == 1000)
								iRSSI = 70;
						} else {										// 蓝牙已断开
							// 1000 is above both thresholds (90 and 110), so a disconnect always
							// raises the alarm.
							iRSSI = 1000;
						}
						UpdateRSSI(iRSSI);
						tv_distance.setText(iRSSI + "DB");
					}
				}
			}
		};
	}

	/**
	 * The parameter shadows the iRSSI field.
	 */
	void UpdateRSSI(int iRSSI) {
		imv_device.setVisibility(View.VISIBLE);
		imv_chain.setVisibility(View.VISIBLE);
		Log.i("Lam", "RSSI=" + iRSSI);

		int iDistanceReal = BTLinkerUtils.ConvertRSSI2Distance(RSSI_MIN, RSSI_K, iRSSI);
		int iPos = iDistanceReal;

		// At or above the threshold the converted distance is dropped and the device is drawn at
		// 1000; below it any running sound and vibration stop at once.
		if (iRSSI >= m_iRssiNotify) {
			iPos = SAFE_RANGE * 5;
			imv_chain.setBackgroundResource(R.drawable.break_chain);
		}else{
			if(mediaPlayer!=null){
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer=null;	
			}
			
			imv_chain.setBackgroundResource(R.drawable.chain_400);
			VibratorUtil.StopVibrate(BopLostActivity.this);
		}
		// Positions come from the current measured sizes of the container and the two bottom rows,
		// so they depend on those views having been laid out.
		int iDisplayWidth = rlBopLostBag.getWidth();
		int iDisplayHeight = rlBopLostBag.getHeight();
		int iRl_distanceHeight=rl_distance.getHeight();
		int irRl_switchHeight=rl_switch.getHeight();
		
		// Calculate Device
		int iDeviceLeft	= (iDisplayWidth - imv_device.getWidth()) / 2;
		int iDeviceRight = iDeviceLeft + imv_device.getWidth();
		// Example: container height 1200, distance row 100, switch row 80 and iPos 300 give a
		// bottom edge of 1200 - 200 - 180 = 820; the out-of-range value 1000 uses half instead of
		// two thirds, giving 1200 - 500 - 180 = 520.
		int iDeviceBot	= iDisplayHeight - iPos * 2 / 3 - iRl_distanceHeight-irRl_switchHeight;
		if (iPos == SAFE_RANGE * 5)
			iDeviceBot	= iDisplayHeight - iPos / 2 - iRl_distanceHeight-irRl_switchHeight;
		int iDeviceTop	= iDeviceBot - imv_device.getHeight();
		imv_device.layout(iDeviceLeft, iDeviceTop, iDeviceRight, iDeviceBot);
		
		// Calculate Line
		int iLineLeft	= (iDisplayWidth - imv_chain.getWidth()) / 2;
		int iLineRight	= iLineLeft + imv_chain.getWidth();
		// The chain starts 20 pixels above the device's bottom edge and ends 15 pixels below the
		// top of the bottom rows, so it joins the device to the base.
		int iLineTop	= iDeviceBot - 20;
		int iLineBot	= iDisplayHeight - iRl_distanceHeight-irRl_switchHeight+15;
		imv_chain.layout(iLineLeft, iLineTop, iLineRight, iLineBot);
		
		if (iRSSI >= m_iRssiNotify) {
			// Over a continuous out-of-range run the counter reads 0, 1, 2, 0, ..., so the alarm
			// repeats on the first, fourth, seventh update and so on.
			if (alarmControl % 3 == 0) {
				alarmControl=0;
				// With no reminder mode saved, shake-and-voice is stored and both run;
				// LostTheWayRemind itself is not reassigned, so this branch is taken again on
				// later alarms.
				if (LostTheWayRemind == null || LostTheWayRemind.equals("")) {
					UserInfor.m_sSettingWay=getResources().getString(R.string.bt_shake_and_voice);
					UserInfor.Save();
					long[] pattern = new long[12];
					pattern[0]=888;
					pattern[1]=188;
					pattern[2]=518;
					pattern[3]=58;
					pattern[4]=688;
					pattern[5]=108;
					pattern[6]=318;
					pattern[7]=66;
					pattern[8]=588;
					pattern[9]=78;
					pattern[10]=318;
					pattern[11]=28;
					// The same twelve-entry pattern is built in each branch that vibrates.
					VibratorUtil.Vibrate(BopLostActivity.this, pattern, true);
					// A player is created only when none exists, so repeated alarms keep one
					// looping sound; it ends when the value drops below the threshold, the switch
					// is turned off or the activity is destroyed.
					if(mediaPlayer==null){
						mediaPlayer=MediaPlayer.create(BopLostActivity.this, R.raw.m1);
						try {
							mediaPlayer.prepare();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						mediaPlayer.setLooping(true);
						mediaPlayer.start();
					}
				}else{
					// A saved mode matching none of the three strings gives neither vibration nor
					// sound.
					if (LostTheWayRemind.equals(getResources().getString(R.string.bt_shake))){
						long[] pattern = new long[12];
						pattern[0]=888;
						pattern[1]=188;
						pattern[2]=518;
						pattern[3]=58;
						pattern[4]=688;
						pattern[5]=108;
						pattern[6]=318;
						pattern[7]=66;
						pattern[8]=588;
						pattern[9]=78;
						pattern[10]=318;
						pattern[11]=28;
						VibratorUtil.Vibrate(BopLostActivity.this, pattern, true);
					} else if (LostTheWayRemind.equals(getResources().getString(R.string.bt_voice))){
						if(mediaPlayer==null){
							mediaPlayer=MediaPlayer.create(BopLostActivity.this, R.raw.m1);
							try {
								mediaPlayer.prepare();
							} catch (IllegalStateException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							mediaPlayer.setLooping(true);
							mediaPlayer.start();
						}
					} else if (LostTheWayRemind.equals(getResources().getString(R.string.bt_shake_and_voice))){
						long[] pattern = new long[12];
						pattern[0]=888;
						pattern[1]=188;
						pattern[2]=518;
						pattern[3]=58;
						pattern[4]=688;
						pattern[5]=108;
						pattern[6]=318;
						pattern[7]=66;
						pattern[8]=588;
						pattern[9]=78;
						pattern[10]=318;
						pattern[11]=28;
						VibratorUtil.Vibrate(BopLostActivity.this, pattern, true);
						if(mediaPlayer==null){
							mediaPlayer=MediaPlayer.create(BopLostActivity.this, R.raw.m1);
							try {
								mediaPlayer.prepare();
							} catch (IllegalStateException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							mediaPlayer.setLooping(true);
							mediaPlayer.start();
						}
					}
				}

				// Only the first alarm of a loss sees an empty address; the listener later
				// replaces it with the address or "Unknown".
				if (m_sLostAddress != null && m_sLostAddress.length() == 0) {
					GetAddress();
				}
			}
			alarmControl++;
		} else {
			alarmControl = 0;
			// Clearing the address lets the next loss request a new location.
			m_sLostAddress = "";
		}
	}

	void GetAddress() {
		// A new client is built on every call, while the listener and option objects are shared
		// fields.
		mLocClientFirst = new LocationClient(this);
		locDataFirst	= new LocationData();
		mLocClientFirst.registerLocationListener(myListenerFirst);
		optionFirst.setOpenGps(true);
		optionFirst.setProdName("LocationDemo"); 
		optionFirst.setAddrType("all");
		optionFirst.setPriority(LocationClientOption.NetWorkFirst);
		optionFirst.setCoorType("bd09ll");
		// Requests repeat every 5000 ms until the listener stops the client after a non-null fix.
		optionFirst.setScanSpan(5000);
		mLocClientFirst.setLocOption(optionFirst);
		mLocClientFirst.start();
	}
	
	/**
	 * Opening the lock screen in front of this one triggers onPause, which stops the countdown.
	 */
	void AutomaticLockScreen() {
		Intent intent = new Intent(BopLostActivity.this, LockScreenActivity.class);
		BopLostActivity.this.startActivity(intent);
	}
	
	void SaveDBLostInfo(String sAddr, String sTime) {
		// Opens and closes the database for each insert; the values are bound through
		// placeholders, so the address text is not parsed as SQL.
		DatabaseHelper DBhelper = new DatabaseHelper(this, "xrz-btlinker-library");  
	    SQLiteDatabase db = DBhelper.getWritableDatabase();
	    db.execSQL("insert into lostinfolibrary(lostaddress,losttime) values(?,?)",new Object[] { sAddr, sTime });
	    db.close();
	}
}
