/*
 * Caches a fan row's icon, name and distance views.
 */
package com.veltedor.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ViewFansHolder {
	ImageView imgage;
	TextView textName;
	TextView textKm;
}
