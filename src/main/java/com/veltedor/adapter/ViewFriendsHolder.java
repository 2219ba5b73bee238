package com.veltedor.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row views for a friends item, the unfollow button included.
 */
class ViewFriendsHolder {
	ImageView imgage;
	TextView textName;
	TextView textKm;
	public TextView viewBtn;
}
