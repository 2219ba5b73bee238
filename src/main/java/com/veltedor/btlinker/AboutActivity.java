/*
 * Shows the app version and offers an update check and a feedback mail. Tapping the update row
 * opens a progress dialog and posts updateThread to the main thread after 300 ms. That runnable
 * checks Wi-Fi, asks UpdateManager for a newer version and cancels the dialog on every path. A
 * broadcast receiver, registered in onCreate and unregistered in onDestroy, tells the user to bind
 * the device when an "unbinded" action arrives.
 */
package com.veltedor.btlinker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravitix.abovebeyond.R;
import com.veltedor.lib.bluetooth.BTLinkerUtils;
import com.veltedor.lib.network.UpdateManager;
import com.veltedor.lib.util.XrzUtils;

public class AboutActivity extends Activity {
	private RelativeLayout checkUpdate_layout, Feedback_layout;
	private TextView tv_versionCode, tv_btlinker_time, tv_bluetoothAddress, tv_DeviceVersionCode;
	private String VersionName;
	private int versionCode;
	private ImageView iv_return;
	private Context mContext;
	private ProgressDialog mDialog;
	
	public AboutActivity(){}
	public AboutActivity(Context context){
		mContext = context;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		checkUpdate_layout = (RelativeLayout)findViewById(R.id.checkUpdate_layout);
		checkUpdate_layout.setOnClickListener(new checkUpdate());
		Feedback_layout = (RelativeLayout)findViewById(R.id.Feedback_layout);
		Feedback_layout.setOnClickListener(new Feedback());
		
		tv_versionCode = (TextView) findViewById(R.id.tv_versionCode);
		VersionName = XrzUtils.getAppVersion(this);
		tv_versionCode.setText(VersionName);
		
		// Paired with the unregisterReceiver call in onDestroy; without it the receiver would
		// outlive the activity.
		registerReceiver(BTLinkerReceiver,new IntentFilter(BTLinkerUtils.BTLINKER_UTILS_RECEIVER));
		checkUpdate_layout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Makes sure the row accepts clicks, then returns false so the touch still reaches
				// the normal click handling.
				checkUpdate_layout.setClickable(true);
				return false;
			}
		});
		iv_return = (ImageView) findViewById(R.id.menu);
		iv_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
		
		/**
		 * Created during field initialisation on the main thread, so updateThread runs on the main
		 * thread, where the dialog and toasts may be touched.
		 */
		Handler handlerUpdate = new Handler();
		Runnable updateThread = new Runnable(){	
		@Override
		public void run() {
		// Above API 9 this lifts StrictMode thread checks for the calling thread, here the main
		// thread, before the update check runs.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD ) { 
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build(); 
            StrictMode.setThreadPolicy(policy); 
		} 
		// Only Wi-Fi counts: with mobile data alone the check reports no connection, and the
		// dialog is dismissed with a toast.
		if(!WhetherConnectInternet())
		{
			Toast.makeText(getApplicationContext(),  R.string.Internet, Toast.LENGTH_SHORT).show();
			mDialog.cancel();
			return ;
		}
		UpdateManager um=new UpdateManager(AboutActivity.this);
		boolean isNewVersion=um.checkUpdate();
		// A newer version just closes the dialog; otherwise the user is also told the app is up to
		// date.
		if(isNewVersion){
			mDialog.cancel();
		}
		else
		{
			mDialog.cancel();
			Toast.makeText(getApplicationContext(),  R.string.latest_version, Toast.LENGTH_SHORT).show();
		}
				
	}
};
	
	boolean WhetherConnectInternet()
    {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return mWifi.isConnected();
    }
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(BTLinkerReceiver);
	}
	
	private BroadcastReceiver BTLinkerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(BTLinkerUtils.BTLINKER_UTILS_RECEIVER.equals(action)){
				String sAction = intent.getStringExtra("Action");
				// Any other Action value is ignored.
				if(sAction.equals("unbinded")){
					Toast.makeText(getApplicationContext(),  R.string.Please_bind_the_device, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	class checkUpdate implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			mDialog = new ProgressDialog(AboutActivity.this);
			mDialog.setMessage(getResources().getString(R.string.Download_Connecting));
			mDialog.setCanceledOnTouchOutside(false);
		    mDialog.show();
	 		// Because the runnable runs later on this same thread, the delay lets the progress
	 		// dialog appear before the check starts.
	 		handlerUpdate.postDelayed(updateThread,300);
		}
		
	}
	class Feedback implements View.OnClickListener{

		@Override
		public void onClick(View v) {                  		
			// Sends a plain-text intent with a single recipient in EXTRA_EMAIL, so a mail app can
			// prefill the address.
			Intent intent = new Intent(Intent.ACTION_SEND);  
			intent.setType("text/plain");  
			String address = "feedback@mail.example";
			String[] tos = {address};
			intent.putExtra(Intent.EXTRA_EMAIL,tos);  		      
			startActivity(intent); 
		}
		
	}
	Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			
			// Code 1 reports a ranking error and 2 an unreachable server; any message, other codes
			// included, then dismisses the progress dialog if one was created.
			switch(msg.what){
			case 1:
			  Toast.makeText(getApplicationContext(),  R.string.Ranking_error, Toast.LENGTH_SHORT).show();
			  break;
			case 2:
				  Toast.makeText(getApplicationContext(),  R.string.Server_not_reachable, Toast.LENGTH_SHORT).show();
				  break;
			}
		
			if (mDialog != null) {
				mDialog.cancel();
			}
		}
		
		
	};
}
