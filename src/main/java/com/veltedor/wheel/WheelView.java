/*
 * Draws the TosGallery rows over wheel_bg, then paints wheel_val on a fixed band in the centre
 * row's place, so rows scroll under it.
 */
package com.veltedor.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.dravitix.abovebeyond.R;

/** The wheel look of TosGallery: wheel_bg behind the rows, wheel_val over the centre row. */
public class WheelView extends TosGallery {
	private final Drawable mSelector;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (getBackground() == null)
			setBackgroundResource(R.drawable.wheel_bg);
		mSelector = context.getResources().getDrawable(R.drawable.wheel_val);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Rows are drawn first so the selector lies on top of them.
		super.dispatchDraw(canvas);
		// Same top as fillRows uses with no offset: height 250 and rows of 50 give 100.
		int top = (getHeight() - mItemHeight) / 2;
		mSelector.setBounds(0, top, getWidth(), top + mItemHeight);
		mSelector.draw(canvas);
	}
}
