package com.veltedor.btlinker;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.dravitix.abovebeyond.R;

/**
 * Asks before the cloud copy of the database replaces the local one: Covered returns result code 1
 * to UpdateActivity, cancel just closes.
 */
public class DownLoadDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download);
		findViewById(R.id.btn_download_Covered).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only this button sets a result. Cancel leaves the default RESULT_CANCELED, which
				// is 0.
				setResult(1);
				finish();
			}
		});
		findViewById(R.id.btn_download_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
