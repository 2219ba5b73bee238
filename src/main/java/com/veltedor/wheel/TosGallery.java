package com.veltedor.wheel;

import java.util.ArrayList;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Scroller;

/**
 * A vertical strip of adapter rows with the selected row in the centre. A drag or fling moves the
 * rows; when they come to rest the row nearest the centre is snapped into it, is the selection, and
 * the OnEndFlingListener is told (never after setSelection). With scroll cycle on, the last row is
 * followed by the first; else the strip stops at its ends. Rows are as high as the first one.
 */
public class TosGallery extends ViewGroup {
	public interface OnEndFlingListener {
		/** Called once when a scroll by the user comes to rest; returns the caller's label. */
		String onEndFling(TosGallery v);
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}

	/** Rows shown when the height is not given. */
	private static final int VISIBLE_ROWS = 5;

	private BaseAdapter mAdapter;
	/**
	 * A data change wraps or clamps the selection into the new count and rebinds the rows.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mSelected = normalize(mSelected);
			requestLayout();
		}
	};
	/** As asked by setSelection while there are no rows; inside the list once there are. */
	private int mSelected;
	/** How far the rows are moved down from the selected row's place in the centre. */
	private float mOffset;
	protected int mItemHeight;
	private boolean mCycle, mDragging, mFling, mUserScroll;
	private OnEndFlingListener mListener;
	private final ArrayList<View> mScrap = new ArrayList<View>();
	private final Scroller mScroller;
	private VelocityTracker mVelocity;
	private final int mTouchSlop, mMinFling, mMaxFling;
	private float mDownY, mLastY;
	private int mScrollerY;

	/**
	 * One animation frame: moves the rows by the scroller's change since the last frame. When a
	 * fling ends, settle follows. When a settle after a user scroll ends, the listener is told
	 * once.
	 */
	private final Runnable mAnimate = new Runnable() {
		@Override
		public void run() {
			boolean more = mScroller.computeScrollOffset();
			// Each animation starts the scroller at 0, so this difference is the step of this
			// frame.
			scrollRows(mScroller.getCurrY() - mScrollerY);
			mScrollerY = mScroller.getCurrY();
			if (more) {
				postOnAnimation(this);
			} else if (mFling) {
				settle();
			} else if (mUserScroll) {
				mUserScroll = false;
				if (mListener != null)
					mListener.onEndFling(TosGallery.this);
			}
		}
	};

	public TosGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		ViewConfiguration vc = ViewConfiguration.get(context);
		mTouchSlop = vc.getScaledTouchSlop();
		mMinFling = vc.getScaledMinimumFlingVelocity();
		mMaxFling = vc.getScaledMaximumFlingVelocity();
	}

	public void setAdapter(BaseAdapter adapter) {
		if (mAdapter != null)
			mAdapter.unregisterDataSetObserver(mObserver);
		mAdapter = adapter;
		if (adapter != null)
			adapter.registerDataSetObserver(mObserver);
		removeAllViews();
		mScrap.clear();
		mSelected = normalize(mSelected);
		requestLayout();
	}

	public BaseAdapter getAdapter() {
		return mAdapter;
	}

	public void setOnEndFlingListener(OnEndFlingListener listener) {
		mListener = listener;
	}

	public void setScrollCycle(boolean cycle) {
		mCycle = cycle;
		requestLayout();
	}

	/** Shows the row at once, without telling the listener; kept inside the list. */
	public void setSelection(int position) {
		stop();
		// Cleared so that no pending settle reports this change to the listener.
		mUserScroll = false;
		mOffset = 0;
		mSelected = normalize(position);
		requestLayout();
	}

	public int getSelectedItemPosition() {
		// Normalized again because mSelected may lie outside the list while it had no rows.
		return normalize(mSelected);
	}

	private int getCount() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	private int normalize(int position) {
		int n = getCount();
		// With no rows the position is kept as given, to be applied once rows arrive.
		if (n == 0)
			return position;
		// With cycling, negatives wrap: -1 with 5 rows is 4. Without cycling, the position is
		// clamped to 0..n-1.
		return mCycle ? (position % n + n) % n : Math.max(0, Math.min(position, n - 1));
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		mItemHeight = 0;
		int width = 0;
		if (getCount() > 0) {
			// Only one row is measured: the first child, or one bound for this purpose. Every row
			// takes its height.
			View row = getChildCount() > 0 ? getChildAt(0) : mAdapter.getView(normalize(mSelected),
					mScrap.isEmpty() ? null : mScrap.remove(mScrap.size() - 1), this);
			// A row bound only for measuring goes to scrap, for fillRows to reuse.
			if (row.getParent() == null)
				mScrap.add(row);
			measureRow(row, widthSpec);
			mItemHeight = row.getMeasuredHeight();
			width = row.getMeasuredWidth() + getPaddingLeft() + getPaddingRight();
		}
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthSpec),
				resolveSize(Math.max(mItemHeight * VISIBLE_ROWS, getSuggestedMinimumHeight()), heightSpec));
	}

	private void measureRow(View row, int widthSpec) {
		ViewGroup.LayoutParams lp = row.getLayoutParams();
		if (lp == null)
			lp = generateDefaultLayoutParams();
		row.measure(getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight(), lp.width),
				getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, lp.height));
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		fillRows();
	}

	/** Binds and places the rows that reach into sight around the selected one. */
	private void fillRows() {
		// Every layout recycles all rows and binds them again. getView must accept any scrap row
		// as convertView.
		for (int i = getChildCount() - 1; i >= 0; i--)
			mScrap.add(getChildAt(i));
		removeAllViewsInLayout();
		int n = getCount();
		if (n > 0 && mItemHeight > 0) {
			int widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
			// Top of the selected row: centred, then moved by mOffset.
			int top = (getHeight() - mItemHeight) / 2 + Math.round(mOffset);
			// Rows needed on each side, plus one for a partly visible row. With height 200 and
			// rows of 40 this is 2 + 1 = 3, so 7 rows are bound.
			int reach = getHeight() / 2 / mItemHeight + 1;
			for (int k = -reach; k <= reach; k++) {
				int position = mSelected + k;
				if (mCycle)
					position = normalize(position);
				else if (position < 0 || position >= n)
					continue;
				View row = mAdapter.getView(position, mScrap.isEmpty() ? null : mScrap.remove(mScrap.size() - 1), this);
				ViewGroup.LayoutParams lp = row.getLayoutParams();
				// addViewInLayout does not request another layout while this one runs.
				addViewInLayout(row, -1, lp == null ? generateDefaultLayoutParams() : lp, true);
				measureRow(row, widthSpec);
				int y = top + k * mItemHeight;
				row.layout(getPaddingLeft(), y, getPaddingLeft() + row.getMeasuredWidth(), y + mItemHeight);
			}
		}
		invalidate();
	}

	/** Moves the rows by dy; the row that passes the centre becomes the selection. */
	private void scrollRows(float dy) {
		int n = getCount();
		if (n == 0 || mItemHeight == 0)
			return;
		int before = mSelected;
		mOffset += dy;
		// mOffset is kept within half a row of zero. With rows of 40, an offset of 25 becomes -15
		// and the previous row is selected.
		while (mOffset > mItemHeight / 2f) {
			mOffset -= mItemHeight;
			mSelected--;
		}
		while (mOffset < -mItemHeight / 2f) {
			mOffset += mItemHeight;
			mSelected++;
		}
		// Without cycling, the first row cannot pass below the centre and the last cannot pass
		// above it. The offset is dropped there.
		if (mCycle) {
			mSelected = normalize(mSelected);
		} else if (mSelected < 0 || mSelected == 0 && mOffset > 0) {
			mSelected = 0;
			mOffset = 0;
		} else if (mSelected >= n - 1 && (mSelected > n - 1 || mOffset < 0)) {
			mSelected = n - 1;
			mOffset = 0;
		}
		// One click per change of selection, not per row passed.
		if (mSelected != before)
			playSoundEffect(SoundEffectConstants.CLICK);
		fillRows();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no rows, touches are not taken.
		if (getCount() == 0)
			return false;
		if (mVelocity == null)
			mVelocity = VelocityTracker.obtain();
		mVelocity.addMovement(event);
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A touch stops any running fling or settle.
			stop();
			mDownY = mLastY = y;
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// The finger must move past the touch slop before a drag begins, so a tap moves
			// nothing.
			if (!mDragging && Math.abs(y - mDownY) > mTouchSlop) {
				mDragging = mUserScroll = true;
				// From here the parent cannot take over the gesture.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (mDragging) {
				scrollRows(y - mLastY);
				mLastY = y;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// In pixels per second, capped at the system's maximum fling speed.
			mVelocity.computeCurrentVelocity(1000, mMaxFling);
			int velocity = (int) mVelocity.getYVelocity();
			mVelocity.recycle();
			mVelocity = null;
			// A touch that stopped a fling lets it come to rest too.
			if (mUserScroll) {
				// A slow release, or a touch with no drag, settles instead of flinging.
				if (mDragging && Math.abs(velocity) > mMinFling) {
					mFling = true;
					// The bounds are far enough away to never stop the fling. scrollRows clamps at
					// the ends.
					mScroller.fling(0, 0, 0, velocity, 0, 0, -1000000, 1000000);
					animateRows();
				} else {
					settle();
				}
			}
			mDragging = false;
			break;
		}
		return true;
	}

	private void settle() {
		mFling = false;
		// Snaps the nearest row into the centre within 200 ms by scrolling back the offset: an
		// offset of 12 scrolls by -12.
		mScroller.startScroll(0, 0, 0, -Math.round(mOffset), 200);
		animateRows();
	}

	private void animateRows() {
		// Matches the scroller's start at 0 for the differences in mAnimate.
		mScrollerY = 0;
		// Keeps at most one frame callback pending.
		removeCallbacks(mAnimate);
		postOnAnimation(mAnimate);
	}

	private void stop() {
		mScroller.forceFinished(true);
		removeCallbacks(mAnimate);
		mFling = false;
	}
}
