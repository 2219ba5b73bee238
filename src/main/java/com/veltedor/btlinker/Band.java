/*
 * Screen offering two ways forward for a band: retrying the connection through Loading with a
 * Bluetooth restart, or opening DeviceScanActivity. Both need API 18 (JELLY_BEAN_MR2), the first
 * level with Bluetooth Low Energy support. Older systems get a warning toast instead. Either
 * button closes this screen afterwards.
 */
package com.veltedor.btlinker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.dravitix.abovebeyond.R;
import com.veltedor.lib.bluetooth.BTLinkerUtils;
import com.veltedor.lib.bluetooth.BlueToothTools;
import com.veltedor.lib.util.XrzUtils;

public class Band extends Activity {
	private Button btn_exit_ok, btn_help;
	View contentView;
	View helpLayout;
	PopupWindow popupWindow;
	boolean m_bClickSuccess = true;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.band);
		this.helpLayout = findViewById(R.id.help_infor);
		btn_exit_ok = (Button) findViewById(R.id.btn_exit_ok);
		btn_help = (Button) findViewById(R.id.btn_help);
		
		btn_exit_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		    if(XrzUtils.getAndroidSDKVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR2 ){
					// Set before Loading is started and Bluetooth is restarted, so the flag is
					// already true when they run.
					BTLinkerUtils.m_bNewDevice = true;
					Intent intent = new Intent(Band.this,Loading.class);
					startActivity(intent);
					BlueToothTools.RebootBluetooth(Band.this, false);
					Log.e("Lam", "Retry...");
				}
				else{
					Toast.makeText(getApplicationContext(),  R.string.warm_prompt, Toast.LENGTH_SHORT).show();
				}
			   
				// Runs whether or not the API check passed, so the screen also closes after the
				// warning toast.
				finish();
			}
		});
		
		btn_help.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(XrzUtils.getAndroidSDKVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR2 ){
					Intent intent = new Intent(Band.this,DeviceScanActivity.class);
					startActivity(intent);
				}
				else{
					Toast.makeText(getApplicationContext(),  R.string.warm_prompt, Toast.LENGTH_SHORT).show();
				}
				finish();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
