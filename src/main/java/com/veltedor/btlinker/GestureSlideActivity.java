package com.veltedor.btlinker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.dravitix.abovebeyond.R;
import com.veltedor.views.ThreeFragment;

/**
 * The launcher: on the first start it shows the guide (ThreeFragment), whose slider opens the main
 * screen; once the guide is done (preference BTLinkerGuideInfo/guide false) it opens the splash.
 */
public class GestureSlideActivity extends FragmentActivity {
	/**
	 * Static so that other screens can read it. It is true until onCreate reads the preference.
	 */
	public static boolean mbGuide = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing preference counts as a first start, so the guide is shown.
		mbGuide = getSharedPreferences("BTLinkerGuideInfo", Context.MODE_PRIVATE).getBoolean("guide", true);
		if (!mbGuide) {
			startActivity(new Intent(this, Welcome02.class));
			// Finished so that back does not return to this empty launcher.
			finish();
			return;
		}
		setContentView(R.layout.activity_gesture_slide);
		ViewPager pager = (ViewPager) findViewById(R.id.viewPager_main);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return new ThreeFragment();
			}

			@Override
			public int getCount() {
				// The guide has a single page.
				return 1;
			}
		});
	}
}
