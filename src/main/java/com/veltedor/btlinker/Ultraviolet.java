/*
 * Shows an ultraviolet reading from a Bluetooth device as level and advice texts, plus an
 * indicator image and label that climb the screen. onCreate registers two broadcast receivers,
 * sends BTLinkerUtils.BLECommandUV(0) and opens the Loading activity. A later data broadcast
 * reaches ReceiveInfor, which parses the payload, sets the texts and starts runThread. That thread
 * sleeps 15 ms per pass and messages the handler, which moves both views and advances mi_ChangeH,
 * the counter the thread's loop reads to know when to stop. A header pull sends the request again
 * and sets m_bFromHeadRefresh, so the next reading ends the refresh; onDestroy unregisters both
 * receivers.
 */
package com.veltedor.btlinker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravitix.abovebeyond.R;
import com.veltedor.layout.PullToRefreshView;
import com.veltedor.lib.bluetooth.BTLinkerUtils;

import java.util.Map;

public class Ultraviolet extends Activity implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener{
	/**
	 * Set by a header pull and cleared when the next 8111BF reading arrives, which then closes the
	 * pull-to-refresh header.
	 */
	boolean m_bFromHeadRefresh = false;
	/**
	 * Climb so far, in 1080x1920 reference units; the handler adds 2 per step, so each new
	 * animation resets it to 0 first.
	 */
	private int mi_ChangeH;
	private ImageView menu_back;
	private ImageView mouseView;
	private TextView mouseText;
	private TextView text1;
	private TextView text2;
	private TextView text_level;
	private TextView text_state;
	/**
	 * Reference-space y positions of the image and of its label at the bottom of the scale; the
	 * label sits 15 units lower.
	 */
	public static int m_MaxH = 830;
	public static int m_MaxHText = 845;
	/**
	 * Largest climb: a reading capped at 11 gives 11*800/11 = 800.
	 */
	public static int m_iH = 800;
	public static final int m_iMessage = 1;
	/**
	 * Indices 0 to 4 hold the texts for bands 1 to 5 and index 6 holds band 0; index 5 is shown
	 * before any reading and when UV is not supported.
	 */
	private String[] UV_LEVEL = new String[7];
	private String[] UV_STATE = new String[7];
	PullToRefreshView mPullToRefreshView;
	AbsoluteLayout.LayoutParams m_lParams;
	AbsoluteLayout.LayoutParams m_lParamsText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ultraviolet);	
		mouseView = (ImageView)findViewById(R.id.indicator_layout);
		mouseText = (TextView)findViewById(R.id.level);
		mouseText.setText("?");
		// Both views sit in an AbsoluteLayout, so they are moved by editing x and y here and
		// setting the params back.
		m_lParams  =(AbsoluteLayout.LayoutParams)mouseView.getLayoutParams();
		m_lParamsText = (AbsoluteLayout.LayoutParams)mouseText.getLayoutParams();
		menu_back = (ImageView)findViewById(R.id.menu);
		menu_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		m_bFromHeadRefresh = false;
		registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
		registerReceiver(BTLinkerReceiver, new IntentFilter(BTLinkerUtils.BTLINKER_UTILS_RECEIVER));
		// Cleared before the request so that onResume, which runs right after onCreate, does not
		// send a second request or open a second Loading screen.
		BTLinkerUtils.m_bNewDevice =false;
		// The reply arrives later as an ACTION_DATA_AVAILABLE broadcast, handled by
		// mGattUpdateReceiver.
		BTLinkerUtils.BLECommandUV(0);
		mPullToRefreshView=(PullToRefreshView)findViewById(R.id.pull_refresh_view_uv);
		mPullToRefreshView.setOnHeaderRefreshListener(Ultraviolet.this);
		mPullToRefreshView.setOnFooterRefreshListener(Ultraviolet.this);
		// Must run before UV_LEVEL[5] is read below, since the array starts out holding nulls.
		initUvLevelandState();
		text1 = (TextView)findViewById(R.id.textView1);
		text2 = (TextView)findViewById(R.id.textView2);
		text_level = (TextView)findViewById(R.id.textView_level);
		text_state = (TextView)findViewById(R.id.textView_state);
		text1.setText(getResources().getString(R.string.uv_temp_ti));
		text2.setText(getResources().getString(R.string.uv_temp_tui));
		text_level.setText(UV_LEVEL[5]);
		text_state.setText("");
		mi_ChangeH = 0;
		KeyEventMouseMove(m_MaxH,m_MaxHText);
		ShowBandingOrLoadingDialog(2);
		
	}	
	@Override	
	protected void onResume() {
		super.onResume();
		if (BTLinkerUtils.m_bNewDevice){
			BTLinkerUtils.m_bNewDevice = false;
			BTLinkerUtils.BLECommandUV(0);
			Intent intent = new Intent(Ultraviolet.this,Loading.class);
			startActivityForResult(intent,1);
		}
	}
	void initUvLevelandState(){
		UV_LEVEL[0] = getResources().getString(R.string.uv_level_0); 
		UV_LEVEL[1] = getResources().getString(R.string.uv_level_1); 
		UV_LEVEL[2] = getResources().getString(R.string.uv_level_2); 
		UV_LEVEL[3] = getResources().getString(R.string.uv_level_3); 
		UV_LEVEL[4] = getResources().getString(R.string.uv_level_4); 
		UV_LEVEL[5] = getResources().getString(R.string.uv_level_5); 
		UV_LEVEL[6] = getResources().getString(R.string.uv_level_6); 
		
		UV_STATE[0] = getResources().getString(R.string.uv_state_0); 
		UV_STATE[1] = getResources().getString(R.string.uv_state_1); 
		UV_STATE[2] = getResources().getString(R.string.uv_state_2); 
		UV_STATE[3] = getResources().getString(R.string.uv_state_3); 
		UV_STATE[4] = getResources().getString(R.string.uv_state_4); 
		UV_STATE[5] = getResources().getString(R.string.uv_state_5); 
		UV_STATE[6] = getResources().getString(R.string.uv_state_6); 
	}
	/**
	 * Band k from 1 to 5 uses index k-1 and band 0 uses index 6; any other value leaves the texts
	 * unchanged.
	 */
	private void GetUvLevelandState(int istate){
		
		switch(istate){
		case 0 :
			text1.setText(getResources().getString(R.string.uv_is));
			text2.setText(getResources().getString(R.string.uv_ti));
			text_level.setText(UV_LEVEL[6]);
			text_state.setText(UV_STATE[6]);
			break;
		case 1:
			text1.setText(getResources().getString(R.string.uv_is));
			text2.setText(getResources().getString(R.string.uv_ti));
			text_level.setText(UV_LEVEL[0]);
			text_state.setText(UV_STATE[0]);
			break;
		case 2:
			text1.setText(getResources().getString(R.string.uv_is));
			text2.setText(getResources().getString(R.string.uv_ti));
			text_level.setText(UV_LEVEL[1]);
			text_state.setText(UV_STATE[1]);
			break;
		case 3:
			text1.setText(getResources().getString(R.string.uv_is));
			text2.setText(getResources().getString(R.string.uv_ti));
			text_level.setText(UV_LEVEL[2]);
			text_state.setText(UV_STATE[2]);
			break;
		case 4:
			text1.setText(getResources().getString(R.string.uv_is));
			text2.setText(getResources().getString(R.string.uv_ti));
			text_level.setText(UV_LEVEL[3]);
			text_state.setText(UV_STATE[3]);
			break;
		case 5:
			text1.setText(getResources().getString(R.string.uv_is));
			text2.setText(getResources().getString(R.string.uv_ti));
			text_level.setText(UV_LEVEL[4]);
			text_state.setText(UV_STATE[4]);
			break;
		}
		
	}
	/**
	 * Scales y values from a 1080x1920 reference layout to the real screen, with x fixed at 580
	 * for the image and 672 for the label.
	 */
	private void KeyEventMouseMove(int layout_y,int layout_Text_y)
	{
		   DisplayMetrics dm = new DisplayMetrics();   
           getWindowManager().getDefaultDisplay().getMetrics(dm);   
          int screenWidth = dm.widthPixels;   // 手机屏幕宽度
          int screenHeight = dm.heightPixels;
          // A reported height of 1800 pixels is scaled as if it were 1600, giving a height factor
          // of 0.833.
          if (screenHeight == 1800)
          {
        	  screenHeight = 1600;
          }
           float f_ScreenWidth = screenWidth;
           float f_ScreenHeight = screenHeight;
          float f_sWidth = f_ScreenWidth/1080;
          // Example: on a 720x1280 screen both factors are 0.667, so the image moves to x 386, y
          // 553 for a layout_y of 830.
          float f_sHeight = f_ScreenHeight/1920;
          m_lParams.x = (int)(580*f_sWidth);
          m_lParams.y = (int)(layout_y*f_sHeight);
          mouseView.setLayoutParams(m_lParams);
          m_lParamsText.x = (int)(672*f_sWidth);
          m_lParamsText.y = (int)(layout_Text_y*f_sHeight);
          mouseText.setLayoutParams(m_lParamsText);        
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		unregisterReceiver(mGattUpdateReceiver);
		unregisterReceiver(BTLinkerReceiver);
	}
	/**
	 * Created on the main thread, so its messages are handled there and may move views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case m_iMessage:
					// Each post-increment adds 1, so the image uses offset n and the label n+1;
					// from 0 this gives y 830 and 844, and mi_ChangeH ends at 2.
					KeyEventMouseMove(m_MaxH -mi_ChangeH++,m_MaxHText-mi_ChangeH++);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * The thread only sends messages; the moves and the counting this loop waits on both happen in
	 * handler.
	 */
	private void runThread(final int count) {		//线程用于逐步移动指示器
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The loop stops once the handler's steps carry mi_ChangeH to count or to the
				// 800-unit limit.
				while(mi_ChangeH < count && mi_ChangeH < m_iH)
				{
					try {
						Thread.sleep(15);
						handler.sendEmptyMessage(m_iMessage);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
				}
			}
		}).start();
	}
	 private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
			@Override
	        public void onReceive(Context context, Intent intent) {
	            final String action = intent.getAction();
	            Log.i("Lam", "mGattUpdateReceiver"+action);
	            if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
	            	Log.e("Lam", "BluetoothLeService.ACTION_DATA_AVAILABLE start:"+intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA")+"end");
					ReceiveInfor(intent);
					
				}
	           
	        }
	    };
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
		return intentFilter;
	}
	void ReceiveInfor(Intent intent)
	{
		Log.i("Lam", "ReceiveInfor");
		// Only replies whose head field is 8111BF are treated as UV data; any other reply is
		// ignored.
		Map<String, String> map = BTLinkerUtils.DataToInfo(intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA"));
		Log.e("Lam", "ReceiveInfor"+""+map);
		if (map != null && map.get("head")!=null && map.get("head").equals("8111BF"))
		{
			// The uv field is hex; capping it keeps the climb within m_iH, so 0x0C (12) is treated
			// as 11.
			int iUv = Integer.parseInt(map.get("uv"), 16);
			if(iUv > 11)
				iUv = 11;
			// Sets the texts from the capped value first; the 65535 branch below then overwrites
			// them.
			GetUvLevelandState(UvLevel(iUv));
			// Parsed again because iUv is already capped at 11 and can no longer equal 65535.
			if (Integer.parseInt(map.get("uv"), 16) == 65535)// 不支持紫外线
			{
				mouseText.setText("?"+getResources().getString(R.string.level));
				// No reading: the level shows "not read", not the level of the capped 11.
				text_level.setText(UV_LEVEL[5]);
				text_state.setText("");
				mi_ChangeH = 0;
				runThread(3);
				KeyEventMouseMove(m_MaxH,m_MaxHText);
				mouseText.setText(getResources().getString(R.string.level));
				ShowBandingOrLoadingDialog(3);
			}
			else
			{
				// Example: a reading of 5 gives 5*800/11 = 363 units of climb.
				int iLv = iUv*m_iH/11;
				if(iLv == 0)
				{
					// A reading of 0 would give a height of 0 and end the loop at once; 3 still
					// lets the indicator move a step.
					iLv = 3;
				}
				// The arrow climbs from the bottom again, also for a reading lower than the last.
				mi_ChangeH = 0;
				runThread(iLv);
				// The label shows the band digit, so a reading of 5 shows 2, followed by the level
				// word.
				mouseText.setText(ShowLv(iUv)+getResources().getString(R.string.level));
			}
			if (m_bFromHeadRefresh)
			{
				m_bFromHeadRefresh = false;
				mPullToRefreshView.onHeaderRefreshComplete();
			}
			BTLinkerUtils.BLECommandFinished(true);
		}
	}
	//紫外线数据解析
	int UvLevel( int iLevel)
	{
		int iLv = 0;
		if (iLevel ==0)
			iLv = 0;
		else if(iLevel > 0 && iLevel <= 2)
			iLv = 1;
		else if(iLevel > 2 && iLevel <= 5)
			iLv = 2;	
		else if(iLevel > 5 && iLevel <= 7)
			iLv = 3;
		else if(iLevel > 7 && iLevel <= 10)
			iLv = 4;
		else if(iLevel > 10)
			iLv = 5;
		return iLv;
	}
	String ShowLv( int iLevel)
	{
		String sLv;
		/*
		 * 0-2     弱        			1
           3-5     中等  				2
           6-7     强    				3
           8-10    很强  				4
           11及以上 极强 				5
		 * */
		if (iLevel ==0)
			sLv = "0";
		else if(iLevel > 0 && iLevel <= 2)
			sLv = "1";
		else if(iLevel > 2 && iLevel <= 5)
			sLv = "2";	
		else if(iLevel > 5 && iLevel <= 7)
			sLv = "3";
		else if(iLevel > 7 && iLevel <= 10)
			sLv = "4";
		else if(iLevel > 10)
			sLv = "5";
		else
			sLv = "0";
		return sLv;
	}
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {

				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 50);

	}
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The header is closed later, by ReceiveInfor through m_bFromHeadRefresh or by an
		// UpdateFinished or unbinded broadcast.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mi_ChangeH = 0;
				m_bFromHeadRefresh =true;
				BTLinkerUtils.BLECommandUV(0);
			}
		}, 10);

	}
	//弹出绑定或者Loading对话框
	void ShowBandingOrLoadingDialog(int iWay)
	{
		switch(iWay)
		{
			case 1://绑定
			{
				Intent bandIntent = new Intent(this, Band.class);
				startActivity(bandIntent);
				break;
			}
		case 2://Loading
		{
			Intent loadingIntent = new Intent(this, Loading.class);
			startActivity(loadingIntent);
			break;
		}
		case 3://不支持
		{
			Toast.makeText(getApplicationContext(),R.string.Donot_support_uv,Toast.LENGTH_LONG).show();
			break;
		}	
		}
	}
	private  BroadcastReceiver BTLinkerReceiver = new BroadcastReceiver() {  
  	    public void onReceive(Context context, Intent intent) {  		  
  	    	String action = intent.getAction();
  	    	if(BTLinkerUtils.BTLINKER_UTILS_RECEIVER.equals(action)){
  	    		String sAction = intent.getStringExtra("Action");
  	    		if(sAction.equals("UpdateFinished"))
  	    		{
  	    				mPullToRefreshView.onHeaderRefreshComplete();	    				
  		        }
  	    		else if(sAction.equals("unbinded"))
  	    		{
  	    			mPullToRefreshView.onHeaderRefreshComplete();
  	    			// When the device is unbound, any pending refresh is ended and the Band screen
  	    			// opens.
  	    			ShowBandingOrLoadingDialog(1);
  	    		}
  	    	}
  	    }
  	};

}
