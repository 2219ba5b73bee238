package com.veltedor.btlinker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.dravitix.abovebeyond.R;

/**
 * The content (id main_content) between a left menu (left_menu) and a right menu (right_menu)
 * lying under it. A horizontal drag on a view bound with setScrollEvent slides the content by up to
 * the width of the menu on that side and shows that menu; on release the content settles open when
 * it is past half the menu, else closed. A tap on a bound view while a menu is open closes it.
 */
public class BidirSlidingLayout extends RelativeLayout implements View.OnTouchListener {
	private View mLeftMenu, mRightMenu, mContent;
	private final int mTouchSlop;
	private float mDownX, mDownY, mStartX;
	private boolean mDragging;

	public BidirSlidingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** The bound view's touches go here first; its clicks still work when it is not dragged. */
	public void setScrollEvent(View bindView) {
		bindView.setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The menus and content are looked up on the first touch, because the children are not yet
		// added when the constructor runs during inflation.
		if (mContent == null) {
			mLeftMenu = findViewById(R.id.left_menu);
			mRightMenu = findViewById(R.id.right_menu);
			mContent = findViewById(R.id.main_content);
		}
		// Raw coordinates: the bound view moves with the content while it is dragged.
		float dx = event.getRawX() - mDownX;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Stopping a running settle lets a new drag start from where the content is now.
			mContent.animate().cancel();
			mDownX = event.getRawX();
			mDownY = event.getRawY();
			mStartX = mContent.getTranslationX();
			mDragging = false;
			// Returning false leaves the down to the bound view, so a tap can still become its
			// click.
			return false;
		case MotionEvent.ACTION_MOVE:
			// A drag starts only after the finger passes the touch slop and moves more sideways
			// than up or down. Taps and vertical scrolls pass through.
			if (!mDragging && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(event.getRawY() - mDownY)) {
				mDragging = true;
				// The drag must not end as a press, click or long press on the bound view.
				v.setPressed(false);
				v.cancelLongPress();
				// Keeps a scrolling parent from taking over the gesture mid-drag.
				v.getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (mDragging)
				slideTo(mStartX + dx);
			return mDragging;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			float x = mContent.getTranslationX();
			if (mDragging) {
				mDragging = false;
				// With a 300 px left menu, a release at 160 opens it to 300 and a release at 140
				// closes it to 0.
				float target = x > width(mLeftMenu) / 2f ? width(mLeftMenu) : x < -width(mRightMenu) / 2f ? -width(mRightMenu) : 0;
				settle(target);
				return true;
			}
			// Only a real up closes an open menu; a cancel without a drag leaves it as it is. The
			// tap is consumed, so no click fires.
			if (x != 0 && event.getActionMasked() == MotionEvent.ACTION_UP) {
				settle(0);
				return true;
			}
			return false;
		}
		return false;
	}

	private static int width(View menu) {
		return menu == null ? 0 : menu.getWidth();
	}

	private void slideTo(float x) {
		// Clamped to the menus' widths. A missing menu has width 0, so the content cannot slide
		// toward that side.
		x = Math.max(-width(mRightMenu), Math.min(width(mLeftMenu), x));
		if (mLeftMenu != null)
			mLeftMenu.setVisibility(x > 0 ? VISIBLE : INVISIBLE);
		if (mRightMenu != null)
			mRightMenu.setVisibility(x < 0 ? VISIBLE : INVISIBLE);
		mContent.setTranslationX(x);
	}

	private void settle(final float target) {
		// The end action runs slideTo, so the menu visibility matches the final position.
		mContent.animate().translationX(target).setDuration(200).withEndAction(new Runnable() {
			@Override
			public void run() {
				slideTo(target);
			}
		});
	}
}
