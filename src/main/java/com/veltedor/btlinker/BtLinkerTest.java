/*
 * Runs a factory test screen for one Bluetooth LE device. onCreate switches the device into test
 * mode and registers for GATT broadcasts, and onResume loads the pass thresholds from shared
 * preferences. Each data broadcast is parsed either into sensor readings or into a key-press
 * count. Every key press runs Result, which checks the stored readings against the thresholds,
 * shows the verdict and upserts a row keyed by MAC address into a pass or failure table of a local
 * SQLite database. A pass also starts a static beep loop that runs until onDestroy removes it.
 */
package com.veltedor.btlinker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravitix.abovebeyond.R;
import com.veltedor.lib.bluetooth.BTLinkerUtils;
import com.veltedor.service.DatabaseHelper;
import com.veltedor.service.FileService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Random;

@SuppressLint("SimpleDateFormat")
public class BtLinkerTest extends Activity {
	static Handler handlerUpdate = new Handler();
	/**
	 * Once posted, this sends a beep command with argument 0 and re-posts itself one second later,
	 * so it repeats until removeCallbacks runs. Being static, the loop is shared by every instance
	 * of this screen.
	 */
	static Runnable updateThread = new Runnable(){
		public void run(){	
			BTLinkerUtils.BLECommandBeep(0);
			handlerUpdate.postDelayed(updateThread, 1000);
		}
	};
	/**
	 * Readings from the latest test-info packet. Until one arrives they stay at their defaults (0
	 * or null), and Result judges those defaults.
	 */
	int m_iDistance;
	int m_iSteps;
	int m_iTemp;
	int m_iUV;
	int m_iBatteryLevel;
	String m_sFWVersion;
	String m_sDate;
	private TextView tv_Model, tv_Date , tv_La;
	private TextView tv_Segment, tv_Temp, tv_Uv;
	private TextView tv_Distance, tv_Steps, tv_Battery, tv_Version;
	private TextView tv_Key, tv_Exit,tv_Address,tv_Result;
	private ImageView settings,menu_back;
	private TextView tV_Mac,tv_sigal;
	String m_sMacAddress;
	/**
	 * Counts key-press packets since onCreate. Result needs at least 3 before it can pass.
	 */
	private int m_iKeyPressTime = 0;
	/**
	 * Signal strength from the launching intent's "sigal" extra. Result compares its absolute
	 * value, so a negative reading works as a magnitude.
	 */
	int m_iSignal = 0;
	/**
	 * Thresholds and labels are reloaded in GetTestInfo on every onResume, so edits made in
	 * TestSettings apply on return.
	 */
	String m_sStdFwVersion;
	String m_sProductModel;
	String m_sAssemblyLine;
	String m_sANo;
	int m_iStdTempLow, m_iStdTempHigh;
	int m_iStdUVLow, m_iStdUHigh;
	int m_iStdSignal;
	int m_iStdBatteryLow;
	int m_iStdStepLenLow, m_iStdStepLenHigh; 
	FileService service;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bt_linker_test);
		service = new FileService();
		
		// Registered here and unregistered in onDestroy. The two calls must stay paired, because
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered.
		registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
		BTLinkerUtils.BLECommandTestMode(0);
		
		menu_back = (ImageView)findViewById(R.id.menu);
		settings = (ImageView)findViewById(R.id.set);
		// The date is captured once at creation, and every row this screen saves uses it.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		m_sDate = formatter.format(new Date());

		menu_back.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				// Writes a fixed name and content pair through FileService before closing.
				// CreateTestInfo catches any failure and only prints it.
				CreateTestInfo("Name", "Context");
				finish();
			}
		});
	
		settings.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				Intent intent = new Intent(BtLinkerTest.this,TestSettings.class);
				startActivity(intent);
			}
		});

		initView();

		// The key prompt is shown until the first test-info packet clears it.
		m_iKeyPressTime = 0;
		tv_Key.setText("请按按键" );

	}
	  @Override
	  protected void onResume()
	  {
		  super.onResume();
		  // Reloaded on each resume rather than in onCreate, so threshold changes made in
		  // TestSettings take effect after returning.
		  GetTestInfo();
	
	  }
	
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();    
		unregisterReceiver(mGattUpdateReceiver);
		// Because the runnable and handler are static, this also cancels a beep loop started by
		// any other instance.
		handlerUpdate.removeCallbacks(updateThread);
	}
	private void initView()
	    {
			tV_Mac = (TextView)findViewById(R.id.textView_Mac);//获取控件
			tv_sigal = (TextView)findViewById(R.id.test_tv_sigal);//获取控件
			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();
			// getExtras returns null when the intent carries no extras, so this screen must be
			// started with the "BTDevice" extra set. A missing "sigal" reads as 0.
			m_sMacAddress = bundle.getString("BTDevice");//获取传进来的Mac地址
			m_iSignal = bundle.getInt("sigal");
			tV_Mac.setText(m_sMacAddress);
			tv_sigal.setText(m_iSignal+"");
	    	tv_Model = (TextView)findViewById(R.id.test_tv_model);
	    	tv_Date  = (TextView)findViewById(R.id.test_tv_date);
	    	tv_La = (TextView)findViewById(R.id.test_tv_la);
	    	tv_Segment = (TextView)findViewById(R.id.test_tv_segment);
	    	tv_Temp = (TextView)findViewById(R.id.test_tv_temp);
	    	tv_Uv = (TextView)findViewById(R.id.test_tv_uv);
	    	tv_Steps = (TextView)findViewById(R.id.test_tv_steps);
	    	tv_Distance = (TextView)findViewById(R.id.test_tv_distance);
	    	tv_Battery = (TextView)findViewById(R.id.test_tv_battery);
	    	tv_Version = (TextView)findViewById(R.id.test_tv_version);
	    	tv_Key = (TextView)findViewById(R.id.test_tv_key);
	    	// Looks up the same view as tV_Mac.
	    	tv_Address = (TextView) findViewById(R.id.textView_Mac);
	    	tv_Result = (TextView) findViewById(R.id.test_tv_result);
	    	tv_Exit = (TextView) findViewById(R.id.test_tv_exit);
	    	tv_Exit.setOnClickListener(new Exit());

	    }
	private void CreateTestInfo(String sDeviceName,String sDeviceContext)
	{
		try{
			service.saveToSDCard(sDeviceName, sDeviceContext);
		}catch(Exception e)
		{
			e.printStackTrace();
		}	
	}
	/**
	 * These action strings must match those broadcast by the BLE service. Only these four reach
	 * mGattUpdateReceiver.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
		return intentFilter;
	}
	
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// Connection actions only update the connection flag held by BTLinkerUtils. The
			// services-discovered action is accepted and does nothing.
			if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
				BTLinkerUtils.SetConnectState(true);
			} else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
				BTLinkerUtils.SetConnectState(false);
			} else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {

			} else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
					Log.e("Lam","BluetoothLeService.ACTION_DATA_AVAILABLE start:"+intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA")+"end");
					ReceiveInfor(intent);
			}
		}
	};
	
	void ReceiveInfor(Intent intent)
	{
		Map<String , String> map = null;
		// DataToInfo turns the raw extra into named fields. Nothing happens unless the map is
		// non-null and has a "head" entry.
		map = BTLinkerUtils.DataToInfo(intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA"));
		if(map != null)
		{
			if(map.get("head") != null)
			{
				Log.e("Lam", "ReceiveInfor"+map.get("head"));
				if(map.get("head").equals("8111D5"))//test info
				{
					// Fields arrive as hex text. Temperature is cast to short, so it is read as a
					// signed 16-bit value: "FFF6" parses to 65526 and becomes -10. The other
					// fields stay unsigned; for example battery "61" gives 97, which exactly meets
					// the default minimum of 97.
					tv_Temp.setText(""+(short) Integer.parseInt(map.get("temp"),16)+getResources().getString(R.string.temperature));
					tv_Uv.setText(""+Integer.parseInt(map.get("uv"),16)+getResources().getString(R.string.level));
					tv_Steps.setText(""+Integer.parseInt(map.get("step"),16)+getResources().getString(R.string.Steps));
					tv_Distance.setText(""+Integer.parseInt(map.get("distance"),16)+"m");
					tv_Version.setText(map.get("fwversion"));
					tv_Key.setText("");
					tv_Battery.setText(""+Integer.parseInt(map.get("batlevel"),16));
					m_iSteps = Integer.parseInt(map.get("step"),16);
					m_iDistance= Integer.parseInt(map.get("distance"),16);
					m_iTemp = (short) Integer.parseInt(map.get("temp"),16);
					m_iUV = Integer.parseInt(map.get("uv"),16);
					Log.e("Lam",map.get("batlevel"));
					m_iBatteryLevel  = Integer.parseInt(map.get("batlevel"),16);
					m_sFWVersion = map.get("fwversion");
					// Called only after every reading has been stored in the fields Result reads.
					BTLinkerUtils.BLECommandFinished(true);		

				}else if(map.get("head").equals("8111B0"))
				{
					// Each key packet increments the count, fires a default-style notification and
					// re-runs Result. The notification gets a random id, so a new notification is
					// posted instead of replacing the previous one.
					m_iKeyPressTime++;
					tv_Key.setText(""+m_iKeyPressTime+"次");
					NotificationManager mgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					Notification nt = new Notification();
					nt.defaults = Notification.DEFAULT_ALL;
					int notificationId = new Random(System.currentTimeMillis()).nextInt(Integer.MAX_VALUE);
					mgr.notify(notificationId, nt);
					Result();
					
				}
			}
		}
	}
	/**
	 * Checks run in a fixed order and stop at the first failure: firmware, temperature, UV,
	 * battery, nonzero steps, signal, then key count. Each failure overwrites the failure row for
	 * this MAC. A key count below 3 only updates the text and saves nothing. Example: a signal of
	 * -80 with the default limit of 75 gives |−80| = 80 > 75, which fails.
	 */
	void Result()
	{
		Log.e("Lam", "m_sStdFwVersion="+m_sStdFwVersion+"m_sStdFwVersion="+m_sStdFwVersion);
		// A null standard skips this check. Otherwise the comparison is exact string equality, so
		// "1.1.0" does not match "01.01.00".
		if(m_sStdFwVersion != null && !m_sStdFwVersion.equals(m_sFWVersion))
		{
			tv_Exit.setText("固件版本错误"+m_sFWVersion+" m_sStdFwVersion="+m_sStdFwVersion);
			SaveDBTestFailure(m_sProductModel, m_sDate, m_sAssemblyLine, m_sANo, m_sMacAddress, 
							String.valueOf(m_iTemp),String.valueOf(m_iUV), String.valueOf(m_iSteps), 
							String.valueOf(m_iDistance),String.valueOf(m_iBatteryLevel), m_sFWVersion,
							String.valueOf(m_iKeyPressTime), "固件版本错误"+m_sFWVersion);
		}else
		{
			Log.e("Lam", "m_iTemp="+m_iTemp+"m_iStdTempLow="+m_iStdTempLow+"m_iStdTempHigh="+m_iStdTempHigh);
			// Both bounds are inclusive. With the defaults 20 and 40, a reading of 40 passes and
			// 41 fails.
			if(m_iTemp<m_iStdTempLow||m_iTemp>m_iStdTempHigh)
			{

				tv_Exit.setText("温度错误"+m_iTemp+" m_iStdTempLow"+m_iStdTempLow+" m_iStdTempHigh="+m_iStdTempHigh);
				SaveDBTestFailure(m_sProductModel, m_sDate, m_sAssemblyLine, m_sANo, m_sMacAddress, 
						String.valueOf(m_iTemp),String.valueOf(m_iUV), String.valueOf(m_iSteps), 
						String.valueOf(m_iDistance),String.valueOf(m_iBatteryLevel), m_sFWVersion,
						String.valueOf(m_iKeyPressTime), "温度错误"+m_iTemp );
			}else if(m_iUV<m_iStdUVLow||m_iUV>m_iStdUHigh)
			{
				tv_Exit.setText("紫外线错误"+m_iUV+" m_iStdUVLow="+m_iStdUVLow+" m_iStdUHigh="+m_iStdUHigh);	
				SaveDBTestFailure(m_sProductModel, m_sDate, m_sAssemblyLine, m_sANo, m_sMacAddress, 
						String.valueOf(m_iTemp),String.valueOf(m_iUV), String.valueOf(m_iSteps), 
						String.valueOf(m_iDistance),String.valueOf(m_iBatteryLevel), m_sFWVersion,
						String.valueOf(m_iKeyPressTime), "紫外线错误"+m_iUV);

			}
			else if(m_iBatteryLevel<m_iStdBatteryLow)
			{
				Log.e("Lam", "m_iBatteryLevel="+m_iBatteryLevel+"m_iStdBatteryLow="+m_iStdBatteryLow);
				tv_Exit.setText("电池电量过低 "+m_iBatteryLevel+" m_iStdBatteryLow="+m_iStdBatteryLow);	
				SaveDBTestFailure(m_sProductModel, m_sDate, m_sAssemblyLine, m_sANo, m_sMacAddress, 
						String.valueOf(m_iTemp),String.valueOf(m_iUV), String.valueOf(m_iSteps), 
						String.valueOf(m_iDistance),String.valueOf(m_iBatteryLevel), m_sFWVersion,
						String.valueOf(m_iKeyPressTime), "电池电量过低 "+m_iBatteryLevel);

			}
			else if(m_iSteps == 0)
			{
				// A step count of exactly 0 fails here. The stepslow and stepshigh values are not
				// consulted.
				tv_Exit.setText("Gsensor 错误");	
				SaveDBTestFailure(m_sProductModel, m_sDate, m_sAssemblyLine, m_sANo, m_sMacAddress, 
						String.valueOf(m_iTemp),String.valueOf(m_iUV), String.valueOf(m_iSteps), 
						String.valueOf(m_iDistance),String.valueOf(m_iBatteryLevel), m_sFWVersion,
						String.valueOf(m_iKeyPressTime), "Gsensor 错误0");
			}
			
			else if(Math.abs(m_iSignal) > m_iStdSignal)
			{
				// With the default limit of 75, a signal of -75 passes and -76 fails.
				tv_Exit.setText("信号强度太低="+m_iSignal+"  m_iStdSignal="+m_iStdSignal);	
				SaveDBTestFailure(m_sProductModel, m_sDate, m_sAssemblyLine, m_sANo, m_sMacAddress, 
						String.valueOf(m_iTemp),String.valueOf(m_iUV), String.valueOf(m_iSteps), 
						String.valueOf(m_iDistance),String.valueOf(m_iBatteryLevel), m_sFWVersion,
						String.valueOf(m_iKeyPressTime), "信号强度太低="+m_iSignal);
			}
			else if(m_iKeyPressTime<3)
			{
				// Nothing is written to the database here, so the device is recorded only once it
				// fails a check or passes with 3 or more presses.
				tv_Exit.setText("按键次数不够3次"+m_iKeyPressTime);
				
			}
			else
			{
				tv_Exit.setText("通过");
				SaveDBTestPassInfo(m_sProductModel, m_sDate, m_sAssemblyLine, m_sANo, m_sMacAddress, 
						String.valueOf(m_iTemp),String.valueOf(m_iUV), String.valueOf(m_iSteps), 
						String.valueOf(m_iDistance),String.valueOf(m_iBatteryLevel), m_sFWVersion,
						String.valueOf(m_iKeyPressTime), "Pass");
				// The first beep comes 1.2 seconds after the pass, and updateThread then repeats
				// every second.
				handlerUpdate.postDelayed(updateThread, 1200);
			}
		}
	}
	class Exit implements OnClickListener
	{
		public void onClick (View v)
		{
			finish();
		}
	}

	/**
	 * Upserts by MAC address: it counts existing rows, inserts when there are none and otherwise
	 * overwrites every other column. Pass and failure rows live in separate tables, so a device
	 * that fails and later passes has a row in each.
	 */
	void SaveDBTestPassInfo(String sModel,String sDate,String sLa,String sSegment,String sMacAddress
						,String sTemperature,String sUltraviolet,String sSteps,String sDistance,String sDatterylev,
						String sFwversion,String sKeystrokes,String sResult)
	{
		DatabaseHelper dbhelper = new DatabaseHelper(this,"xrz-btlinker-library-test");      
        SQLiteDatabase db = dbhelper.getWritableDatabase();    
        // The third argument is a null CancellationSignal, so the count query cannot be cancelled.
        Cursor cursor = db.rawQuery("select count(*) from  testpasslibrary where macaddress = ?", new String[]{sMacAddress}, null);
		cursor.moveToFirst();
		long count=cursor.getLong(0);
		if(count==0)
		{
			String sql = "insert into testpasslibrary(model,date,la,segment,macaddress,temperature,ultraviolet,steps,distance,batterylev,fwversion,keystrokes,result) values(?,?,?,?,?,?,?,?,?,?,?,?,?)"; 
			Object[] bindArgs = {sModel,sDate,sLa,sSegment,sMacAddress,sTemperature,sUltraviolet,sSteps,sDistance,sDatterylev,sFwversion,sKeystrokes,sResult};
			db.execSQL(sql, bindArgs);
		}else
		{
			String sql = "update testpasslibrary set model=?,date=?,la=?,segment=?,temperature=?,ultraviolet=?,steps=?,distance=?,batterylev=?,fwversion=?,keystrokes=?,result=? where macaddress=?";
			// The bind order mirrors the placeholders, with the MAC last for the WHERE clause. Any
			// column change in the SQL needs the same change here.
			Object[] bindArgs = {sModel,sDate,sLa,sSegment,sTemperature,sUltraviolet,sSteps,sDistance,sDatterylev,sFwversion,sKeystrokes,sResult,sMacAddress};
			db.execSQL(sql, bindArgs);
		}
		// Each save opens and closes its own connection through a new DatabaseHelper.
		db.close();
	}
	/**
	 * Same upsert as SaveDBTestPassInfo, but against testfailurelibrary. The result column carries
	 * the failure reason text built in Result.
	 */
	void SaveDBTestFailure(String sModel,String sDate,String sLa,String sSegment,String sMacAddress
						,String sTemperature,String sUltraviolet,String sSteps,String sDistance,String sDatterylev,
						String sFwversion,String sKeystrokes,String sResult)
	{
		DatabaseHelper dbhelper = new DatabaseHelper(this,"xrz-btlinker-library-test");      
        SQLiteDatabase db = dbhelper.getWritableDatabase();    
        Cursor cursor = db.rawQuery("select count(*) from  testfailurelibrary where macaddress = ?", new String[]{sMacAddress}, null);
		cursor.moveToFirst();
		long count=cursor.getLong(0);
		if(count==0)
		{
			String sql = "insert into testfailurelibrary(model,date,la,segment,macaddress,temperature,ultraviolet,steps,distance,batterylev,fwversion,keystrokes,result) values(?,?,?,?,?,?,?,?,?,?,?,?,?)"; 
			Object[] bindArgs = {sModel,sDate,sLa,sSegment,sMacAddress,sTemperature,sUltraviolet,sSteps,sDistance,sDatterylev,sFwversion,sKeystrokes,sResult};
			db.execSQL(sql, bindArgs);
		}else
		{
			String sql = "update testfailurelibrary set model=?,date=?,la=?,segment=?,temperature=?,ultraviolet=?,steps=?,distance=?,batterylev=?,fwversion=?,keystrokes=?,result=? where macaddress=?";
			Object[] bindArgs = {sModel,sDate,sLa,sSegment,sTemperature,sUltraviolet,sSteps,sDistance,sDatterylev,sFwversion,sKeystrokes,sResult,sMacAddress};
			db.execSQL(sql, bindArgs);
		}
		db.close();
	}
	void GetTestInfo()
	{
		// Each default applies only when its key is absent. Values are stored as strings and
		// parsed below, so non-numeric text such as "3.5" makes Integer.parseInt throw
		// NumberFormatException during onResume.
		SharedPreferences sharedPreferences = getSharedPreferences("BTLinkerTestInfo",Context.MODE_PRIVATE); 
		String sTemplow = sharedPreferences.getString("templow", "20");
		String sTemphigh = sharedPreferences.getString("temphigh", "40");
		String sUVlow = sharedPreferences.getString("uvlow", "0");
		String sUVhigh = sharedPreferences.getString("uvhigh", "65536");
		String sSigal = sharedPreferences.getString("sigal", "75");
		String sBattery = sharedPreferences.getString("battery", "97");
		m_sStdFwVersion = sharedPreferences.getString("version", "01.01.00");
		String sStepslow = sharedPreferences.getString("stepslow", "60");
		String sStepshigh = sharedPreferences.getString("stepshigh", "100");
		m_sProductModel = sharedPreferences.getString("productModel", "T003");
		m_sAssemblyLine = sharedPreferences.getString("assemblyline", "1");
		m_sANo = sharedPreferences.getString("aNo", "1");
		// Refreshes the header labels from the values just loaded and from the date fixed in
		// onCreate.
		tv_Model.setText(m_sProductModel);
		tv_Date.setText(m_sDate);
		tv_La.setText(m_sAssemblyLine);
		tv_Segment.setText(m_sANo);
		
		m_iStdTempLow = Integer.parseInt(EmptyOrNot(sTemplow));
		m_iStdTempHigh = Integer.parseInt(EmptyOrNot(sTemphigh));
		m_iStdUVLow  = Integer.parseInt(EmptyOrNot(sUVlow));
		m_iStdUHigh = Integer.parseInt(EmptyOrNot(sUVhigh));
		m_iStdSignal = Integer.parseInt(EmptyOrNot(sSigal));
		m_iStdBatteryLow = Integer.parseInt(EmptyOrNot(sBattery));
		m_iStdStepLenLow = Integer.parseInt(EmptyOrNot(sStepslow));
		m_iStdStepLenHigh = Integer.parseInt(EmptyOrNot(sStepshigh));
		
	}
	/**
	 * Turns an empty string into "0" so that a cleared setting parses: an empty battery minimum
	 * becomes 0, and every battery level then passes. The input must be non-null, because equals
	 * is called on it.
	 */
	private String EmptyOrNot(String str)
	{
		String ret="0";
		if(!str.equals(""))
		{
			ret = str;
		}
		return ret;
		
	}
}
