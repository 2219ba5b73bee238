/*
 * An activity that only runs the base onCreate and sets no content view, so it shows an empty
 * window.
 */
package com.veltedor.btlinker;

import android.app.Activity;
import android.os.Bundle;

public class ThermometerTestActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
