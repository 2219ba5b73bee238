/*
 * Lists the recorded GPS trips, each with start and end time, start and end place and a type. The
 * list is read once from XrzUtils when the adapter is built in onCreate, so trips recorded while
 * the screen is open do not show until it is opened again. Rows are recycled through a ViewHolder
 * kept in each row view's tag.
 */
package com.veltedor.btlinker;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dravitix.abovebeyond.R;
import com.veltedor.lib.util.XrzUtils;
import com.veltedor.model.GpsHistoryInfo;

import java.util.ArrayList;

public class GpsHistoryActivity extends Activity {
	/**
	 * Replaced by the adapter constructor with whatever XrzUtils returns, so this initial empty
	 * list is only present until the adapter is built.
	 */
	ArrayList<GpsHistoryInfo> list =new ArrayList<GpsHistoryInfo>();
	ListView listView;
	GpsAdapter adapter;
	TextView title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gpshistory);
		listView = (ListView) findViewById(R.id.gpsList);
		title = (TextView) findViewById(R.id.title_tv);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});
		title.setText(R.string.history);
		adapter = new GpsAdapter();
		listView.setAdapter(adapter);
	}

	/**
	 * Holds the five text views of one row so that a recycled row does not search its layout
	 * again.
	 */
	class ViewHolder {
		TextView gps_time1, gps_time2, gps_city1, gps_city2, gps_type;
	}

	class GpsAdapter extends BaseAdapter {
		LayoutInflater inflater;
		public GpsAdapter() {
			// Loading here ties the data to adapter creation; getCount and getView read this
			// field, so it must be filled before the adapter is set on the ListView.
			list=XrzUtils.getGpsHistoryList(GpsHistoryActivity.this);
			inflater = LayoutInflater.from(getApplicationContext());
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id because rows have no other key, and the list does not
			// change while the adapter is alive.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A null convertView means no row is available to reuse, so one is inflated and its
			// views are found once and stored in the tag. A reused row already carries its holder.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.gpsitem, null);
				viewHolder = new ViewHolder();
				viewHolder.gps_time1 = (TextView) convertView
						.findViewById(R.id.gps_time1);
				viewHolder.gps_time2 = (TextView) convertView
						.findViewById(R.id.gps_time2);
				viewHolder.gps_city1 = (TextView) convertView
						.findViewById(R.id.gps_city1);
				viewHolder.gps_city2 = (TextView) convertView
						.findViewById(R.id.gps_city2);
				viewHolder.gps_type = (TextView) convertView
						.findViewById(R.id.gps_type);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Every field is set on each call, because a recycled row still shows the text of the
			// trip it displayed before.
			GpsHistoryInfo info = list.get(position);
			viewHolder.gps_time1.setText(info.getStartTime());
			viewHolder.gps_time2.setText(info.getEndTime());
			viewHolder.gps_city1.setText(info.getStartLocation());
			viewHolder.gps_city2.setText(info.getEndLocation());
			viewHolder.gps_type.setText(info.getType());
			return convertView;
		}

	}
}
