/*
 * Confirms a logout: OK clears the login flag in MainRight's static field and in its stored state,
 * shows a toast and closes, while cancel only closes.
 */
package com.veltedor.btlinker;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.dravitix.abovebeyond.R;
import com.veltedor.layout.MainRight;

/**
 * Asks before logging out: OK logs out (the flag and its preference), cancel keeps the login.
 */
public class ExitLoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exitlogin);
		findViewById(R.id.btn_exit_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the static field as well as the stored state lets screens in this
				// process see the logout at once.
				MainRight.bLoginstate = false;
				MainRight.SaveLoginState(false);
				Toast.makeText(ExitLoginActivity.this, R.string.Exit_the_success, Toast.LENGTH_SHORT).show();
				finish();
			}
		});
		findViewById(R.id.btn_exit_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
