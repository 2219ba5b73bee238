package com.veltedor.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row views for a friends item; the button field is static and shared by all rows.
 */
class ViewFriendsHolder {
	ImageView imgage;
	TextView textName;
	TextView textKm;
	public static TextView viewBtn;
}
