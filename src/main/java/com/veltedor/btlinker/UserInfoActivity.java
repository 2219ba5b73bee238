/*
 * Shows and edits a profile held in the static fields of UserInfor: nickname, sex, birthday,
 * height, weight, three step lengths and a calorie target. It also shows the battery level,
 * firmware version and time reported by a Bluetooth device. onCreate builds the views through
 * init, sends a version command and registers a receiver whose data broadcasts are decoded by
 * ReceiveInfor, and onResume refills every view from UserInfor through ShowUserinfo. Before
 * opening a picker activity, each click handler copies the other on-screen values into UserInfor,
 * because the reload on return would otherwise overwrite them. The save button stores the profile,
 * sends it to the device and commits it to the server on a worker thread, whose outcome reaches
 * the UI thread through handler as a toast.
 */
package com.veltedor.btlinker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravitix.abovebeyond.R;
import com.veltedor.layout.MainRight;
import com.veltedor.lib.bluetooth.BTLinkerUtils;
import com.veltedor.lib.network.XrzServer;
import com.veltedor.lib.util.XrzUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends Activity {
	public static BidirSlidingLayout bidirSldingLayout;

	private Button sex_man,sex_women;
	private ImageView iv_return,user_image;
	private EditText et_name;
	private TextView tv_birthday,et_height,et_weight, et_walking,
			et_jog,et_running,et_synchCalories,et_select,et_synch_battery,et_synch_version,et_synchTime;
	private EditText et_EmailorDeviceName;
	private Button btn_commit;
	private RelativeLayout Layout_birthday,Layout_weight,Layout_walking,Layout_height,Layout_Email,Layout_jog,
	Layout_running,Layout_synchTime,Layout_synchCalories;
	private ScrollView scroller;
	
	/**
	 * Current sex choice, "men" or "women". It is copied from UserInfor.sSex when the activity
	 * object is built and changed only by onClick, so ShowUserinfo draws the sex buttons from this
	 * value rather than from UserInfor.
	 */
	String sex_select=UserInfor.sSex;
	/**
	 * Firmware version from the last 8111BE reply. AboutThread reads it, so it must be set before
	 * that thread starts.
	 */
	private String m_sFWVersion="0";
	/**
	 * Battery text shared statically. It is "?" until an 8111BE reply arrives, then the hex level
	 * written in decimal with a percent sign.
	 */
	public static String m_sBatLevel = "?";
	/**
	 * Last picture decoded in onActivityResult; ShowUserinfo uses its own local bitmap instead of
	 * this field.
	 */
	private Bitmap bmp= null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfo);
		// init must run first, because the listeners below and the receiver's handlers use the
		// views it looks up.
		init();
		BTLinkerUtils.BLECommandVersion(0);
		// Registered here and unregistered in onDestroy, so the receiver lasts for the activity's
		// lifetime. RECEIVER_NOT_EXPORTED limits it to broadcasts sent from inside the app.
		registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED); 
		 // Same behaviour as the birthday row in init: it stores every other field, then opens the
		 // date wheel sliding up from the bottom. Birthday is not copied because that is the value
		 // being picked.
		 tv_birthday.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
					//保存用户输入
					UserInfor.sNickname=et_name.getText().toString();
					UserInfor.sSex=sex_select;
					UserInfor.sHeight=et_height.getText().toString();
					UserInfor.sWeight=et_weight.getText().toString();
					UserInfor.sWalkingStepLen=et_walking.getText().toString();
					UserInfor.sJogStepLen=et_jog.getText().toString();
					UserInfor.sRunningStepLen=et_running.getText().toString();
					UserInfor.sTargetCaloris =et_synchCalories.getText().toString();
					
					Intent intent = new Intent(UserInfoActivity.this,WheelViewDateActivity.class);
					UserInfoActivity.this.startActivity(intent);
					UserInfoActivity.this.overridePendingTransition(R.anim.enter_bottomtohalftop, R.anim.out_halftoptobottom);	
				}				
	        });
		 
		iv_return.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 // Closes the screen without calling UserInfor.Save; values already copied into
				 // UserInfor by picker clicks stay only in memory.
				 finish();
			}
		});
		
		//点击用户图片，进入图片选择页
		user_image.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.i("Lam","user image");
				// The chooser is started with request code 100, but onActivityResult tests the
				// result code, so the chooser must answer with result 100 for the new picture to
				// be used.
				Intent intent=new Intent(UserInfoActivity.this,SelectPicPopupWindow.class);
				intent.putExtra("complete", false);
				UserInfoActivity.this.startActivityForResult(intent, 100);
			}
		});
		
		 
	}
	/**
	 * Decodes the EXTRA_DATA string into a field map with BTLinkerUtils.DataToInfo and acts on its
	 * "head" value; a null map or a missing head is ignored. 8111BE updates the battery, version
	 * and time views and starts AboutThread. 8111B7, 8111B2 and 8111D6 each mark the pending
	 * command finished, and the last two send a follow-up command with a 2000 argument. Other
	 * heads are only logged.
	 */
	void ReceiveInfor(Intent intent){
		Map<String, String> data = BTLinkerUtils.DataToInfo(intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA"));
		if(data==null || data.get("head")==null)
			return;
		Log.d("yyx","data.get(head)="+ data.get("head"));
			// Checked on its own, outside the chain below. 8111BE matches none of that chain's
			// heads, so at most one branch acts on each message.
			if(data.get("head").equals("8111BE"))
			{
				m_sFWVersion = data.get("fwversion");
				// batlevel is hex text: "5A" parses to 90 and is shown as "90%". A missing or
				// non-hex value makes parseInt throw NumberFormatException.
				m_sBatLevel = String.valueOf(Integer.parseInt(data.get("batlevel"),16))+"%";
				et_synch_battery.setText(m_sBatLevel);  
				et_synch_version.setText(m_sFWVersion);
				String strTime = data.get("time");
				GetCorrectTime(strTime);
				// Marks the version exchange finished with false; only the 8111B7 branch passes
				// true.
				BTLinkerUtils.BLECommandFinished(false);
				// Started only after both fields above are set, since the thread sends
				// m_sFWVersion and m_sBatLevel.
				aboutThread = new Thread(new AboutThread());
				aboutThread.start();
				
			}
				Log.e("Lam", "ReceiveInfor"+data.get("head"));
			if(data.get("head").equals("8111B7")) {
				BTLinkerUtils.BLECommandFinished(true);//now if a command has finished and keep data. 
				Log.d("yyx","alreading sync the times ,and finish keep data. ");
			}
			else if(data.get("head").equals("8111B2")) 
			{
				BTLinkerUtils.BLECommandFinished(false);
				// After a B2 reply the device name is sent. A stored name containing "btlinker"
				// sends "BLE"; any other name sends UserInfor.sDeviceName, which SaveDeviceName
				// may have rebuilt from the edited field.
				if(UserInfor.sDeviceName.toLowerCase().contains("btlinker"))
					BTLinkerUtils.BLECommandDeviceName("BLE", 2000);
				else
					BTLinkerUtils.BLECommandDeviceName(UserInfor.sDeviceName, 2000);
				Toast.makeText(UserInfoActivity.this, R.string.sync_successful, Toast.LENGTH_LONG).show();
			}
			else if(data.get("head").equals("8111D6"))
			{
				BTLinkerUtils.BLECommandFinished(false);
				// A D6 reply is answered with the current-time command.
				BTLinkerUtils.BLECommandCurrentTime( 2000);
				Log.d("yyx","run  here! or never !");
			}
	}
	/**
	 * Lists the four actions the receiver handles; any action left out here never reaches
	 * onReceive.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
	    final IntentFilter intentFilter = new IntentFilter();
	    intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
	    intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
	    intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
	    return intentFilter;
	}
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        final String action = intent.getAction();
	        if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
	        	ReceiveInfor(intent);
	        }
            // Connection changes only update the shared flag in BTLinkerUtils. Services-discovered
            // is registered but does nothing.
            if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
            	BTLinkerUtils.SetConnectState(true);
            } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
            	BTLinkerUtils.SetConnectState(false);
            } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {

			}
	    }
	};
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    // Pairs with the registration in onCreate; without it the destroyed activity's receiver
	    // would leak.
	    unregisterReceiver(mGattUpdateReceiver);
	}
	
	/**
	 * Pads the part after the first colon to two digits and keeps the part up to and including
	 * that colon. For example, "9:5" gives hour part "9:" and minute part "05", shown as "9:05".
	 * Without a colon indexOf returns -1, so the minute part is the whole string and the hour part
	 * is empty. A null time leaves the view unchanged.
	 */
	void GetCorrectTime(String sTime){
    	if(sTime==null)return;
		String sMin = sTime.substring(sTime.indexOf(":")+1);
		Log.e("Lam", "sMin="+sMin);
		if(sMin.length()==1)
			sMin="0"+sMin;
		String sHour = sTime.substring(0,sTime.indexOf(":")+1);
		Log.e("Lam", "sHour="+sHour);
		et_synchTime.setText(sHour+sMin);
    }
	
	Thread aboutThread;
	/**
	 * Created while the activity is constructed on the UI thread, so messages from the worker
	 * threads run there and may show toasts. Code 1 means the server answered fail and 2 means any
	 * other answer. Codes 0 (success) and 3 (not logged in) show nothing.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(getApplicationContext(), R.string.Commit_fail, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(getApplicationContext(), R.string.Server_not_reachable,
						Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	/**
	 * Sends the firmware version and battery text to the server off the UI thread and reports
	 * through handler, sending code 3 when not logged in. The reply's "result" field is compared.
	 * If the reply is not JSON, the raw text is compared instead, and anything other than
	 * "success" or "fail" ends as code 2.
	 */
	class AboutThread implements Runnable {
		public void run() {
			String responseMsg = "";
			// obtainMessage starts with what 0, so the success branch sends 0 without setting it.
			Message msg = handler.obtainMessage();

			if (!MainRight.bLoginstate) {
				msg.what = 3;
				handler.sendMessage(msg);
			} else {
				responseMsg = XrzServer.commitDeviceInforServer(m_sFWVersion,m_sBatLevel);
				Log.i("Lam", responseMsg);
				JSONObject obj1;
				try {
					obj1 = new JSONObject(responseMsg);
					responseMsg = obj1.getString("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.i("Lam", responseMsg);
				if (responseMsg.equals("success")) {
					handler.sendMessage(msg);
				} else {
					if (responseMsg.equals("fail")) {
						msg.what = 1;
						handler.sendMessage(msg);
					} else {
						msg.what = 2;
						handler.sendMessage(msg);
					}
				}
			}
		}
	}
	
	/**
	 * Looks up every view, wires the row listeners, fills default version, battery and time text,
	 * then sets the device-name field mode. The listeners read et_synchCalories, which is looked
	 * up further down; this works because they only run on a click after init has returned.
	 */
	public void init() { 
		//保存用户信息
		btn_commit = (Button) findViewById(R.id.btn_commit);
		btn_commit.setOnClickListener(new SavePersonalInfo());
		user_image = (ImageView)findViewById(R.id.user_image);
		et_name = (EditText) findViewById(R.id.et_name);
		//get birthday
		tv_birthday = (TextView) findViewById(R.id.tv_birthday);
		//get height
		et_height = (TextView) findViewById(R.id.et_height);
		//get weight
		et_weight = (TextView) findViewById(R.id.et_weight);
		//get walking
		et_walking = (TextView) findViewById(R.id.et_walking);
		//get jog
		et_jog = (TextView) findViewById(R.id.et_jog);
		//get running
		et_running = (TextView) findViewById(R.id.et_running);
		//用户基本信息布局
		Layout_birthday = (RelativeLayout) findViewById(R.id.layout_birthday);
		// Each row listener copies into UserInfor every profile field except the one its picker
		// edits, then opens that picker. The copy keeps on-screen edits that ShowUserinfo would
		// otherwise replace when onResume runs after the picker closes.
		Layout_birthday.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				//保存用户输入
				UserInfor.sNickname=et_name.getText().toString();
				UserInfor.sSex=sex_select;
				UserInfor.sHeight=et_height.getText().toString();
				UserInfor.sWeight=et_weight.getText().toString();
				UserInfor.sWalkingStepLen=et_walking.getText().toString();
				UserInfor.sJogStepLen=et_jog.getText().toString();
				UserInfor.sRunningStepLen=et_running.getText().toString();
				UserInfor.sTargetCaloris =et_synchCalories.getText().toString();
				
				Intent intent = new Intent(UserInfoActivity.this,WheelViewDateActivity.class);
				UserInfoActivity.this.startActivity(intent);
				UserInfoActivity.this.overridePendingTransition(R.anim.enter_bottomtohalftop, R.anim.out_halftoptobottom);	
			}
			
		});
		Layout_height = (RelativeLayout) findViewById(R.id.layout_height);
		// Height row: the same pattern, skipping height and opening WheelHeightActivity without
		// the slide animation.
		Layout_height.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				//保存用户输入
				UserInfor.sNickname=et_name.getText().toString();
				UserInfor.sSex=sex_select;
				UserInfor.sBirthday=tv_birthday.getText().toString();
				UserInfor.sWeight=et_weight.getText().toString();
				UserInfor.sWalkingStepLen=et_walking.getText().toString();
				UserInfor.sJogStepLen=et_jog.getText().toString();
				UserInfor.sRunningStepLen=et_running.getText().toString();
				UserInfor.sTargetCaloris =et_synchCalories.getText().toString();
				
				Intent intent = new Intent(UserInfoActivity.this,WheelHeightActivity.class);
				UserInfoActivity.this.startActivity(intent);
			}
			
		});
		Layout_weight = (RelativeLayout) findViewById(R.id.layout_weight);
		Layout_weight.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				//保存用户输入
				UserInfor.sNickname=et_name.getText().toString();
				UserInfor.sSex=sex_select;
				UserInfor.sBirthday=tv_birthday.getText().toString();
				UserInfor.sHeight=et_height.getText().toString();
				UserInfor.sWalkingStepLen=et_walking.getText().toString();
				UserInfor.sJogStepLen=et_jog.getText().toString();
				UserInfor.sRunningStepLen=et_running.getText().toString();
				UserInfor.sTargetCaloris =et_synchCalories.getText().toString();
				
				Intent intent2 = new Intent(UserInfoActivity.this,WheelWeightActivity.class);
				UserInfoActivity.this.startActivity(intent2);
			}
			
		});
		//同步目标布局
		
		//卡路里
		Layout_synchCalories = (RelativeLayout) findViewById(R.id.layout_synchCalories);
		// Calorie row: copies every field but sTargetCaloris, which is the value being picked.
		Layout_synchCalories.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				//保存用户输入
				UserInfor.sNickname=et_name.getText().toString();
				UserInfor.sSex=sex_select;
				UserInfor.sBirthday=tv_birthday.getText().toString();
				UserInfor.sHeight=et_height.getText().toString();
				UserInfor.sWeight=et_weight.getText().toString();
				UserInfor.sWalkingStepLen=et_walking.getText().toString();
				UserInfor.sJogStepLen=et_jog.getText().toString();
				UserInfor.sRunningStepLen=et_running.getText().toString();
				
				Intent intent3 = new Intent(UserInfoActivity.this,WheelCaloriesActivity.class);
				UserInfoActivity.this.startActivity(intent3);
			}
			
		});
		
		//同步时间
		Layout_synchTime = (RelativeLayout) findViewById(R.id.layout_synchStepLength);
		// The time row and the e-mail row below accept clicks but do nothing.
		Layout_synchTime.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
			}
			
		});
		
		//用户信息屏上栏
		// Email
		Layout_Email = (RelativeLayout) findViewById(R.id.layout_Email);
		Layout_Email.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
			}
		});
		//步行
		Layout_walking = (RelativeLayout) findViewById(R.id.layout_walking);
		// Walking row: skips sWalkingStepLen, the value being picked.
		Layout_walking.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				//保存用户输入
				UserInfor.sNickname=et_name.getText().toString();
				UserInfor.sSex=sex_select;
				UserInfor.sBirthday=tv_birthday.getText().toString();
				UserInfor.sHeight=et_height.getText().toString();
				UserInfor.sWeight=et_weight.getText().toString();
			    //walkingStepLen 步行步长，jogStepLen慢跑步长，runningStepLen快跑步长
				UserInfor.sRunningStepLen=et_running.getText().toString();
				UserInfor.sJogStepLen=et_jog.getText().toString();
				UserInfor.sTargetCaloris =et_synchCalories.getText().toString();
				
				
				Intent intentwalk = new Intent(UserInfoActivity.this,WheelWalkingActivity.class);
				UserInfoActivity.this.startActivity(intentwalk);
				
			}
		});
		//慢跑
		Layout_jog = (RelativeLayout) findViewById(R.id.layout_jog);
		Layout_jog.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				//保存用户输入
				UserInfor.sSex=sex_select;
				UserInfor.sBirthday=tv_birthday.getText().toString();
				UserInfor.sHeight=et_height.getText().toString();
				UserInfor.sWeight=et_weight.getText().toString();
			    //walkingStepLen 步行步长，jogStepLen慢跑步长，runningStepLen快跑步长
				UserInfor.sWalkingStepLen=et_walking.getText().toString();
				UserInfor.sRunningStepLen=et_running.getText().toString();
				UserInfor.sTargetCaloris =et_synchCalories.getText().toString();
				
				
				Intent intentjog = new Intent(UserInfoActivity.this,WheelJogActivity.class);
				UserInfoActivity.this.startActivity(intentjog);
				
			}
		});
		//快跑
		Layout_running = (RelativeLayout) findViewById(R.id.layout_running);
		// Running row: skips sRunningStepLen, the value being picked.
		Layout_running.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				//保存用户输入
				UserInfor.sNickname=et_name.getText().toString();
				UserInfor.sSex=sex_select;
				UserInfor.sBirthday=tv_birthday.getText().toString();
				UserInfor.sHeight=et_height.getText().toString();
				UserInfor.sWeight=et_weight.getText().toString();
			    //walkingStepLen 步行步长，jogStepLen慢跑步长，runningStepLen快跑步长
				UserInfor.sWalkingStepLen=et_walking.getText().toString();
				UserInfor.sJogStepLen=et_jog.getText().toString();
				UserInfor.sTargetCaloris =et_synchCalories.getText().toString();
				
				
				Intent intentrunning = new Intent(UserInfoActivity.this,WheelRunningActivity.class);
				UserInfoActivity.this.startActivity(intentrunning);
				
			}
		});
		// man 男
		sex_man = (Button) findViewById(R.id.sex_man);
		
		// women 女
		sex_women = (Button) findViewById(R.id.sex_women);
		//获取邮箱或设备名
		et_EmailorDeviceName = (EditText) findViewById(R.id.et_Email);
		//卡路里
		et_synchCalories = (TextView) findViewById(R.id.et_synchCalories);
		//get synch_version
		et_synch_version = (TextView) findViewById(R.id.et_synch_version);
		// Default texts shown until an 8111BE reply overwrites version and battery.
		et_synch_version.setText("1.00.01");
		//get synch_battery
		et_synch_battery = (TextView) findViewById(R.id.et_synch_battery);
		et_synch_battery.setText("?%");
		//获取同步时间
		et_synchTime = (TextView)findViewById(R.id.et_synchStepLength);
		//获取系统时间
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// The time row starts with the phone's clock in the yyyy-MM-dd HH:mm pattern;
		// GetCorrectTime later replaces it with the device's time text.
		String time = dateFormat.format(new Date());
		et_synchTime.setText(time);
		
		iv_return = (ImageView) findViewById(R.id.menu);
		et_select = (TextView) findViewById(R.id.selective_display);
		
		// Needs et_select and et_EmailorDeviceName, so it runs after both are looked up.
		AboutDeviceName();
	}
	/**
	 * Sets the mode of the shared e-mail/device-name field with the same "btlinker" test that
	 * SaveDeviceName and ShowDeviceName use. For such devices the text is greyed with ARGB
	 * 0xAACCCCCC and the field is made non-focusable. For other devices the text is white and
	 * focus is left unchanged. Both branches set the same label.
	 */
	void AboutDeviceName()
	{
		Log.e("Lam", "UserInfor.sDeviceName.toLowerCase()="+UserInfor.sDeviceName.toLowerCase());
		if(UserInfor.sDeviceName.toLowerCase().contains("btlinker"))
		{
			//要设置邮箱
			et_select.setText(getResources().getString(R.string.bt_linker_name));
			et_EmailorDeviceName.setTextColor(0xAACCCCCC);
			et_EmailorDeviceName.setFocusable(false);
		}
		else
		{
			//要编辑蓝牙设备名称
			et_select.setText(getResources().getString(R.string.bt_linker_name));
			et_EmailorDeviceName.setTextColor(Color.WHITE);
		}
	}
	/**
	 * Example: a stored name "ABCDEFGH01" with edited text "02" becomes "ABCDEFGH02". A stored
	 * name shorter than eight characters is kept whole, and the edited text is appended after it.
	 */
	void SaveDeviceName()
	{
		// The same "btlinker" test decides what the shared field means. For "btlinker" devices it
		// shows the MAC address, read-only, so nothing is saved from it; for others it is the
		// device name after its first eight characters. AboutDeviceName, SaveDeviceName and
		// ShowDeviceName must stay in agreement on this.
		if(UserInfor.sDeviceName.toLowerCase().contains("btlinker"))
		{
			//显示MAC地址，只读，不保存
		}
		else
		{
			//要编辑蓝牙设备名称
			UserInfor.sDeviceName = UserInfor.sDeviceName.substring(0, Math.min(8, UserInfor.sDeviceName.length())) + et_EmailorDeviceName.getText().toString();
			Log.e("Lam", "SaveVersion UserInfor.sDeviceName"+UserInfor.sDeviceName);
		}
	}
	/**
	 * Reverse of SaveDeviceName: shows sMacAddress for "btlinker" devices, and otherwise the name
	 * after its first eight characters. A name of eight or fewer characters leaves the field's
	 * current text untouched.
	 */
	void ShowDeviceName()
	{
		Log.e("Lam", "ShowVersion UserInfor.sDeviceName"+UserInfor.sDeviceName);
		if(UserInfor.sDeviceName.toLowerCase().contains("btlinker"))
		{
			et_EmailorDeviceName.setText(UserInfor.sMacAddress);
		}
		else
		{
			if(UserInfor.sDeviceName.length()>8)
				et_EmailorDeviceName.setText(UserInfor.sDeviceName.substring(8));
		}
	}
	/**
	 * Copies UserInfor into every view. Because onResume calls it, it also overwrites on-screen
	 * edits not yet copied back. An empty nickname takes the login name when there is one. The sex
	 * buttons follow sex_select, and any value other than "men" or "women" leaves them as they
	 * are. The local bitmap is a rounded image from XrzUtils; a null result keeps the current
	 * picture.
	 */
	public void ShowUserinfo()
	{
		//初始化昵称
		if(UserInfor.sNickname.length()==0&&UserInfor.sLoginName.length()!=0)
			UserInfor.sNickname=UserInfor.sLoginName;
		et_name.setText(UserInfor.sNickname);	
		//初始化生日
		tv_birthday.setText(UserInfor.sBirthday);
		//初始化身高
		et_height.setText(UserInfor.sHeight);
		
		//初始化体重
		et_weight.setText(UserInfor.sWeight);		
		//初始化步行目标（步数）
		et_walking.setText(UserInfor.sWalkingStepLen);
		//初始化慢跑目标（步数）
		et_jog.setText(UserInfor.sJogStepLen);
		//初始化快跑目标（步数）
		et_running.setText(UserInfor.sRunningStepLen);
		//初始化邮箱或设备名显示
		ShowDeviceName();
		//初始化卡路里显示
		et_synchCalories.setText(UserInfor.sTargetCaloris);
		//初始化性别
		if(sex_select.equals("men"))
		{
			sex_man.setBackgroundResource(R.drawable.sex_selected);
			sex_women.setBackgroundResource(R.drawable.sex_normal);
			sex_man.setTextColor(Color.WHITE);
			sex_women.setTextColor(Color.BLACK);
		}else if(sex_select.equals("women")){
			sex_man.setBackgroundResource(R.drawable.sex_normal);
			sex_women.setBackgroundResource(R.drawable.sex_selected);
			sex_women.setTextColor(Color.WHITE);
			sex_man.setTextColor(Color.BLACK);
		}
		
		Bitmap bmp = XrzUtils.GetRoundBMPFromPath(UserInfor.sImageFilePath);
		if(bmp!=null)
		{
			user_image.setImageBitmap(bmp);
		}
		
	}
	
	/**
	 * Dispatches on the view id. The picker fields repeat the row listeners' copy-then-open
	 * pattern. The two sex buttons swap their selected and normal backgrounds and set sex_select,
	 * which reaches UserInfor only when a later handler or the save button copies it.
	 */
	public void onClick(View v) {
		Intent intent,intent2,intent3;//新建意图，进入弹窗界面
		switch (v.getId()) {

		case R.id.et_synchCalories:
			//保存用户输入
			UserInfor.sNickname=et_name.getText().toString();
			UserInfor.sSex=sex_select;
			UserInfor.sBirthday=tv_birthday.getText().toString();
			UserInfor.sHeight=et_height.getText().toString();
			UserInfor.sWeight=et_weight.getText().toString();
			UserInfor.sWalkingStepLen=et_walking.getText().toString();
			UserInfor.sJogStepLen=et_jog.getText().toString();
			UserInfor.sRunningStepLen=et_running.getText().toString();;
			intent3 = new Intent(UserInfoActivity.this,WheelCaloriesActivity.class);

			this.startActivity(intent3);
			break;
		case R.id.et_height:

			//保存用户输入
			UserInfor.sNickname=et_name.getText().toString();
			UserInfor.sSex=sex_select;
			UserInfor.sBirthday=tv_birthday.getText().toString();
			UserInfor.sWeight=et_weight.getText().toString();
			UserInfor.sWalkingStepLen=et_walking.getText().toString();
			UserInfor.sJogStepLen=et_jog.getText().toString();
			UserInfor.sRunningStepLen=et_running.getText().toString();;
			UserInfor.sTargetCaloris =et_synchCalories.getText().toString();
			intent = new Intent(UserInfoActivity.this,WheelHeightActivity.class);

			this.startActivity(intent);
			break;		
		case R.id.et_weight:

			//保存用户输入
			UserInfor.sNickname=et_name.getText().toString();
			UserInfor.sSex=sex_select;
			UserInfor.sBirthday=tv_birthday.getText().toString();
			UserInfor.sHeight=et_height.getText().toString();
			UserInfor.sWalkingStepLen=et_walking.getText().toString();
			UserInfor.sJogStepLen=et_jog.getText().toString();
			UserInfor.sRunningStepLen=et_running.getText().toString();;
			UserInfor.sTargetCaloris =et_synchCalories.getText().toString();
			intent2 = new Intent(UserInfoActivity.this,WheelWeightActivity.class);

			this.startActivity(intent2);
			break;		
			
		case R.id.sex_man:
			sex_man.setBackgroundResource(R.drawable.sex_selected);
			sex_women.setBackgroundResource(R.drawable.sex_normal);
			sex_man.setTextColor(Color.WHITE);
			sex_women.setTextColor(Color.BLACK);
			sex_select="men";
			break;
		case R.id.sex_women:
			sex_man.setBackgroundResource(R.drawable.sex_normal);
			sex_women.setBackgroundResource(R.drawable.sex_selected);
			sex_women.setTextColor(Color.WHITE);
			sex_man.setTextColor(Color.BLACK);
			sex_select="women";
			break;
			
		case R.id.et_walking:
			//保存用户输入
			UserInfor.sNickname=et_name.getText().toString();
			UserInfor.sSex=sex_select;
			UserInfor.sBirthday=tv_birthday.getText().toString();
			UserInfor.sHeight=et_height.getText().toString();
			UserInfor.sWeight=et_weight.getText().toString();
		    //walkingStepLen 步行步长，jogStepLen慢跑步长，runningStepLen快跑步长
			UserInfor.sRunningStepLen=et_running.getText().toString();
			UserInfor.sJogStepLen=et_jog.getText().toString();
			UserInfor.sTargetCaloris =et_synchCalories.getText().toString();
			
			
			Intent intentwalk = new Intent(UserInfoActivity.this,WheelWalkingActivity.class);
			UserInfoActivity.this.startActivity(intentwalk);
		
			break;
		case R.id.et_jog:
			//保存用户输入
			UserInfor.sNickname=et_name.getText().toString();
			UserInfor.sSex=sex_select;
			UserInfor.sBirthday=tv_birthday.getText().toString();
			UserInfor.sHeight=et_height.getText().toString();
			UserInfor.sWeight=et_weight.getText().toString();
		    //walkingStepLen 步行步长，jogStepLen慢跑步长，runningStepLen快跑步长
			UserInfor.sWalkingStepLen=et_walking.getText().toString();
			UserInfor.sRunningStepLen=et_running.getText().toString();
			UserInfor.sTargetCaloris =et_synchCalories.getText().toString();
			
			
			Intent intentjog = new Intent(UserInfoActivity.this,WheelJogActivity.class);
			UserInfoActivity.this.startActivity(intentjog);
			break;
		case R.id.et_running:
			//保存用户输入
			UserInfor.sNickname=et_name.getText().toString();
			UserInfor.sSex=sex_select;
			UserInfor.sBirthday=tv_birthday.getText().toString();
			UserInfor.sHeight=et_height.getText().toString();
			UserInfor.sWeight=et_weight.getText().toString();
		    //walkingStepLen 步行步长，jogStepLen慢跑步长，runningStepLen快跑步长
			UserInfor.sWalkingStepLen=et_walking.getText().toString();
			UserInfor.sJogStepLen=et_jog.getText().toString();
			UserInfor.sTargetCaloris =et_synchCalories.getText().toString();
			
			
			Intent intentrunning = new Intent(UserInfoActivity.this,WheelRunningActivity.class);
			UserInfoActivity.this.startActivity(intentrunning);
			break;
		}
	}
	//更新用户数据
	protected void onResume() {
		// Refreshes the views from UserInfor each time the screen returns to the front, for
		// example after a picker activity closes.
		super.onResume();
		ShowUserinfo();
		
	}
	/**
	 * Sex code sent to the device: 1 for "men", and 0 for "women" or any other text.
	 */
	int Sex()
	{
		if(UserInfor.sSex.equals("men"))
			return 1;
		return 0;
	}

	/**
	 * Sends the whole profile to the server off the UI thread. The outcome maps to handler codes:
	 * 0 for success, 1 for fail, 2 for any other or non-JSON reply, and 3 when not logged in. Only
	 * codes 1 and 2 produce a toast.
	 */
	class CommitThread implements Runnable {
		public void run() {
			Message msg = handler.obtainMessage();
			//未登录
			if (!MainRight.bLoginstate) {
				msg.what = 3;
				handler.sendMessage(msg);
			} else {
				String responseMsg = XrzServer
						.commitServer(UserInfor.sLoginName,
								UserInfor.sLoginPassword, UserInfor.sNickname,
								UserInfor.sBirthday, UserInfor.sSex,
								UserInfor.sHeight, UserInfor.sWeight,
								UserInfor.sEmail, UserInfor.sTelephone,
								UserInfor.sAddress, UserInfor.sKilometer,
								UserInfor.sStepLen, UserInfor.sTargetCaloris,
								UserInfor.sBaiduUserImage);
				JSONObject obj;
				try {
					obj = new JSONObject(responseMsg);
					responseMsg = obj.getString("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (responseMsg.equals("success")) {
					msg.what = 0;
					handler.sendMessage(msg);
				} else if (responseMsg.equals("fail")) {
					msg.what = 1;
					handler.sendMessage(msg);
				} else {
					msg.what = 2;
					handler.sendMessage(msg);
				}
			}
		}// run
	}// class

	/**
	 * Save button: copies every field into UserInfor, applies the nickname fallback and the
	 * device-name rule, and sets sStepLen to "500". A nickname containing "#" only shows a tip. By
	 * then the fields are already assigned in memory, but Save, the device command and the server
	 * commit are skipped.
	 */
	class SavePersonalInfo implements OnClickListener {

		@Override
		public void onClick(View v) {
			// 用户名

			UserInfor.sNickname = et_name.getText().toString();
			if(UserInfor.sNickname.length()==0&&UserInfor.sLoginName.length()!=0)
			UserInfor.sNickname=UserInfor.sLoginName;
			// 性别
			UserInfor.sSex = sex_select;
			// 出生年月
			UserInfor.sBirthday = tv_birthday.getText().toString();
			// 身高
			UserInfor.sHeight = et_height.getText().toString();
			// 体重
			UserInfor.sWeight = et_weight.getText().toString();
			//步行
			UserInfor.sWalkingStepLen=et_walking.getText().toString();
			//慢跑
			UserInfor.sJogStepLen=et_jog.getText().toString();
			//快跑
			UserInfor.sRunningStepLen=et_running.getText().toString();
			Log.d("yyx","UserInfor.sWalkingStepLen="+UserInfor.sWalkingStepLen+"\nUserInfor.sJogStepLen="+UserInfor.sJogStepLen+"\nUserInfor.sRunningStepLen="+UserInfor.sRunningStepLen);
			//蓝牙设备名或设置邮箱
			
			SaveDeviceName();

			UserInfor.sTargetCaloris = et_synchCalories.getText().toString();
				
			UserInfor.sStepLen="500";
			if (UserInfor.sNickname.contains("#")) {
				Toast.makeText(getApplicationContext(), R.string.userinfo_Tip, Toast.LENGTH_SHORT).show();
			} else {
				UserInfor.Save();// 保存更改用户信息
				// Height, weight, the three step lengths and the calorie target go to the device
				// as ints, so each must hold a decimal integer; parseInt throws on empty or other
				// text. The arguments are height, weight, sex code, walking, jog, running,
				// calories, then 0.
				if(UserInfor.sDeviceName.toLowerCase().contains("btlinker"))
					BTLinkerUtils.BLECommandPersonal(Integer.parseInt(UserInfor.sHeight), Integer.parseInt(UserInfor.sWeight), Sex(), Integer.parseInt(UserInfor.sWalkingStepLen), Integer.parseInt(UserInfor.sJogStepLen), Integer.parseInt(UserInfor.sRunningStepLen), Integer.parseInt( UserInfor.sTargetCaloris), 0);
				else
					BTLinkerUtils.BLECommandPersonal(Integer.parseInt(UserInfor.sHeight), Integer.parseInt(UserInfor.sWeight), Sex(), Integer.parseInt(UserInfor.sWalkingStepLen), Integer.parseInt(UserInfor.sJogStepLen), Integer.parseInt(UserInfor.sRunningStepLen), Integer.parseInt( UserInfor.sTargetCaloris), 0);
				Thread commitThread = new Thread(new CommitThread());
				commitThread.start();
				
				// Loading is started with request 0, so its return goes through the else branch of
				// onActivityResult unless it answers with result 100.
				Intent intent = new Intent(UserInfoActivity.this,
						Loading.class);
				UserInfoActivity.this.startActivityForResult(intent, 0);

			}
		}

	}
	
	/**
	 * Branches on resultCode, not requestCode. Result 100 means a picture path came back under
	 * "JpgFileName"; it is saved and shown decoded as-is, without rounding.
	 */
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == 100){
			UserInfor.sImageFilePath=data.getExtras().getString("JpgFileName");
			UserInfor.Save();
			bmp=BitmapFactory.decodeFile(UserInfor.sImageFilePath);
			if(bmp!=null)
			{
				user_image.setImageBitmap(bmp);
			}
		}
		else{
			// Any other result, including a canceled chooser or the return from Loading, rebuilds
			// the path from sRegistDate and sLoginName and saves it. It then shows the rounded
			// image only when the path is not empty.
			UserInfor.sImageFilePath = XrzUtils.getUserLocalAbsPathUserIamge(UserInfor.sRegistDate, UserInfor.sLoginName);
			UserInfor.Save();
			if(!UserInfor.sImageFilePath.equals("")){
				bmp = XrzUtils.GetRoundBMPFromPath(UserInfor.sImageFilePath);
				if(bmp!=null){
					user_image.setImageBitmap(bmp);
				}
			}
		}
	}
}
