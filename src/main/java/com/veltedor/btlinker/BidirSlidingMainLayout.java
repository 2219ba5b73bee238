package com.veltedor.btlinker;

import android.content.Context;
import android.util.AttributeSet;

/** The main screen's name for BidirSlidingLayout (menus MainLeft and MainRight). */
public class BidirSlidingMainLayout extends BidirSlidingLayout {

	/**
	 * Only passes on to BidirSlidingLayout, which finds the menus by id.
	 */
	public BidirSlidingMainLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
