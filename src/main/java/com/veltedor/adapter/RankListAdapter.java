/*
 * Binds a ranking list of PeopleIcon entries to rank rows showing an icon, a shortened name, a
 * rank number and distance text. Unlike the fan and friend adapters, its list is an instance
 * field, so each adapter keeps its own data. getView inflates rank_item once per recycled view,
 * caches the child views in a ViewHolder tag and rebinds them on reuse.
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

public class RankListAdapter extends BaseAdapter {
	
	List<PeopleIcon> list = new ArrayList<PeopleIcon>();
	Context context;
	Handler handler;
	LayoutInflater la;
	public RankListAdapter(List<PeopleIcon> listt,Context contextt) {
		list = listt;
		context = contextt;
	}
	
	public RankListAdapter(List<PeopleIcon> listt,Handler s_handler, Context contextt) {
		list = listt;
		context = contextt;
		handler = s_handler;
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
		final ViewHolder holder;
		final int pos = position;
		if(pos < list.size()){
			if (convertView == null) {
				la = LayoutInflater.from(context);
				convertView = la.inflate(R.layout.rank_item, null);
				holder = new ViewHolder();
				holder.imgage = (ImageView) convertView
						.findViewById(R.id.iv_ranking_user_icon);
				holder.textName = (TextView) convertView
						.findViewById(R.id.tv_ranking_nickname);
				holder.textTop = (TextView) convertView
						.findViewById(R.id.tv_rank_ranking);
				holder.textKm = (TextView) convertView
						.findViewById(R.id.tv_ranking_km);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();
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
		    String sName = pr.getName();
		    // Same rule as the friends list: over 16 characters becomes the first 15 plus "...",
		    // so a 17-character name is shown as 18.
		    if(sName.length() > 16)
		    {
		    	sName = sName.substring(0, 15) + "...";
		    }
			holder.textName.setText(sName);
			// The rank comes from row order alone and is 1-based: position 0 shows "1", so the
			// order of the list passed in decides the ranking.
			holder.textTop.setText( (position+1) + "" );
			holder.textKm.setText(pr.getKm());
		}
		return convertView;
	}	
}
