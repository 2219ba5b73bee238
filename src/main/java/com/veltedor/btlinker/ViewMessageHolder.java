/*
 * Groups the title, time and text views and the picture image view of one message view.
 */
package com.veltedor.btlinker;

import android.widget.ImageView;
import android.widget.TextView;

class ViewMessageHolder {
		TextView textTitle;
		TextView textTime;
		TextView textContext;
		ImageView imgPicture;
	}
