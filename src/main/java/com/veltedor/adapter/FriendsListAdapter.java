/*
 * Shows friends as rows with an icon, a shortened name and distance text. Each row has a button
 * that asks for confirmation and then drops that friend from the list. Row views are inflated once
 * and cached in a ViewFriendsHolder tag; recycled rows are rebound and get a fresh click listener
 * for the position they now show. The list is static, so all instances share it and each
 * constructor replaces it. After a removal, the adapter held in
 * FriendsNoticeListView.friendsAdapter is refreshed.
 */
package com.veltedor.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravitix.abovebeyond.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltedor.btlinker.FriendsNoticeListView;
import com.veltedor.btlinker.MainApplication;
import com.veltedor.btlinker.PeopleIcon;

import java.util.ArrayList;
import java.util.List;

public class FriendsListAdapter extends BaseAdapter {
	
	public static List<PeopleIcon> list = new ArrayList<PeopleIcon>();
	public static int listSize;
	Context context;
	Handler handler;
	LayoutInflater la;
	public FriendsListAdapter(List<PeopleIcon> listt,Context contextt) {
		list = listt;
		context = contextt;
	}
	
	public FriendsListAdapter(List<PeopleIcon> listt,Handler s_handler, Context contextt) {
		list = listt;
		context = contextt;
		handler = s_handler;
		// Snapshot of the list size at construction; removals made through the row button do not
		// change it.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewFriendsHolder holder;
		final int pos = position;
		if(pos < list.size()){
			if (convertView == null) {
				la = LayoutInflater.from(context);
				convertView = la.inflate(R.layout.friends_item, null);
				holder = new ViewFriendsHolder();
				holder.imgage = (ImageView) convertView
						.findViewById(R.id.iv_ranking_user_icon);
				holder.textName = (TextView) convertView
						.findViewById(R.id.tv_friends_nickname);
				holder.textKm = (TextView) convertView
						.findViewById(R.id.tv_friends_km);
				holder.viewBtn = (TextView) convertView
						.findViewById(R.id.friends_radiobutton);
				convertView.setTag(holder);
			}else {
				holder = (ViewFriendsHolder)convertView.getTag();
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
		    // Names over 16 characters keep their first 15 plus "..."; a 20-character name becomes
		    // 18 characters, while one of exactly 16 is shown whole.
		    String sName = pr.getName();
		    if(sName.length() > 16)
		    {
		    	sName = sName.substring(0, 15) + "...";
		    }
			holder.textName.setText(sName);
			holder.textKm.setText(pr.getKm());
			
			// Set on every bind, not only at inflation, so a recycled row's button acts on the
			// position and entry that row now shows.
			holder.viewBtn.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						new AlertDialog.
								Builder(context).
								setTitle(R.string.Sure_Cencel_Notice).
								setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Checked again at confirm time because the list can
										// shrink between opening the dialog and pressing OK; an
										// index now out of range is ignored.
										if(position < list.size())
									   	{
											pr.getName();
											list.remove(position);
											// Refreshes the adapter kept in FriendsNoticeListView
											// so that its list redraws without the removed row.
											FriendsNoticeListView.friendsAdapter.notifyDataSetChanged();
									    }
									}
								}).
								setNegativeButton(R.string.button_cancel, null).
								create().
								show();
					}
				});
		}
		return convertView;
	}	
}
