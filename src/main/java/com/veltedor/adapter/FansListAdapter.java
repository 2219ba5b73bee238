/*
 * Feeds a list of PeopleIcon entries to a ListView as fan rows showing an icon, a name and
 * distance text. It reuses the friends row layout but hides that layout's action button. getView
 * inflates a row once, caches its child views in a ViewFansHolder stored as the row's tag, and on
 * recycled rows only rebinds the data. The backing list is a static field, so every instance
 * shares the list handed to the latest constructor.
 */
package com.veltedor.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravitix.abovebeyond.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltedor.btlinker.MainApplication;
import com.veltedor.btlinker.PeopleIcon;

import java.util.ArrayList;
import java.util.List;

public class FansListAdapter extends BaseAdapter {
	
	/**
	 * Static, so each constructor replaces it for all instances; getCount, getItem and getView all
	 * read from it.
	 */
	public static List<PeopleIcon> list = new ArrayList<PeopleIcon>();
	/**
	 * Set only by the three-argument constructor, as the list size at that moment; later changes
	 * to the list do not update it.
	 */
	public static int listSize;
	Context context;
	Handler handler;
	LayoutInflater la;
	
	public FansListAdapter(List<PeopleIcon> listt,Context contextt) {
		list = listt;
		context = contextt;
	}
	
	public FansListAdapter(List<PeopleIcon> listt,Handler s_handler, Context contextt) {
		list = listt;
		context = contextt;
		handler = s_handler;
		listSize = list.size();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewFansHolder holder;
		final int pos = position;
		// Guards against a position past the end of the list; in that case the view passed in is
		// returned unchanged.
		if(pos < list.size()){
			if (convertView == null) {
				la = LayoutInflater.from(context);
				convertView = la.inflate(R.layout.friends_item, null);
				holder = new ViewFansHolder();
				holder.imgage = (ImageView) convertView
						.findViewById(R.id.iv_ranking_user_icon);
				holder.textName = (TextView) convertView
						.findViewById(R.id.tv_friends_nickname);
				holder.textKm = (TextView) convertView
						.findViewById(R.id.tv_friends_km);
				TextView viewBtn = (TextView) convertView
						.findViewById(R.id.friends_radiobutton);
				// Fans get no action button; INVISIBLE rather than GONE still keeps the button's
				// space in the row.
				viewBtn.setVisibility(View.INVISIBLE);
				convertView.setTag(holder);
			}else {
				holder = (ViewFansHolder)convertView.getTag();
			}
			final PeopleIcon pr = list.get(pos);
			// 显示图片的配置  
		    if (pr.getIconPath() != null && pr.getIconPath().length()>4) {
				ImageLoader.getInstance().displayImage(pr.getIconPath(), holder.imgage,
						MainApplication.getOption());
			}
		    else{
		    	ImageLoader.getInstance().displayImage("http://bcs.duapp.com/btlinker/default.png",holder.imgage,
		    						MainApplication.getOption());
		    }
			holder.textName.setText(pr.getName());
			holder.textKm.setText(pr.getKm());
		}
		return convertView;
	}	
}
