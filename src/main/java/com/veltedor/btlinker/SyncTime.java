/*
 * Shows the sync_time screen, whose single button opens UserInfoActivity and then finishes this
 * activity, so going back from the user info screen does not return here.
 */
package com.veltedor.btlinker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.dravitix.abovebeyond.R;

public class SyncTime extends Activity {
	private Button btn_exit_ok;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sync_time);
		
		btn_exit_ok = (Button) findViewById(R.id.btn_exit_ok);
		
		btn_exit_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SyncTime.this, UserInfoActivity.class);
				startActivity(intent);
				finish();
			}
		});
			
	}
}
