/*
 * Fills a grid with every activity the package manager reports for the main action in the launcher
 * category, showing each one's icon and label. A tap stores that activity's package and class name
 * in UserInfor, saves, and closes the screen. The list read in onCreate is kept in mApps and
 * shared by the adapter and the click listener, so a grid position is an index into it.
 */
package com.veltedor.btlinker;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravitix.abovebeyond.R;

import java.util.List;

/**
 * The app that the band key opens when its function is the custom app: lists the launchable apps,
 * and the one tapped is stored as UserInfor.m_sPkg and m_sCls (MainActivity.AppCustomSelect starts
 * it).
 */
public class AppCustomActivity extends Activity {
	/**
	 * Filled once in onCreate; grid positions index it directly, so it must not change while the
	 * grid shows it.
	 */
	private List<ResolveInfo> mApps;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_custom);
		final PackageManager pm = getPackageManager();
		// Matches the activities that declare both the main action and the launcher category, the
		// entries a home screen lists.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		mApps = pm.queryIntentActivities(launcher, 0);

		GridView gridview = (GridView) findViewById(R.id.gridview);
		gridview.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return mApps.size();
			}

			@Override
			public Object getItem(int position) {
				return mApps.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses a recycled row when the grid offers one; a new row is inflated without
				// attaching it, since the grid attaches what getView returns.
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.app_custom_item, parent, false);
				}
				ResolveInfo app = mApps.get(position);
				((ImageView) convertView.findViewById(R.id.imageview)).setImageDrawable(app.loadIcon(pm));
				((TextView) convertView.findViewById(R.id.textview)).setText(app.loadLabel(pm));
				return convertView;
			}
		});
		gridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ResolveInfo app = mApps.get(position);
				// Package and class name together identify one activity, so it can later be
				// started by an explicit component.
				UserInfor.m_sPkg = app.activityInfo.packageName;
				UserInfor.m_sCls = app.activityInfo.name;
				// Saved before finish so the choice outlives this screen.
				UserInfor.Save();
				finish();
			}
		});
	}
}
