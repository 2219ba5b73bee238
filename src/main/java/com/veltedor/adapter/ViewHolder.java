/*
 * Caches a rank row's icon, name, rank number and distance views.
 */
package com.veltedor.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
	ImageView imgage;
	TextView textName;
	TextView textTop;
	TextView textKm;
}
