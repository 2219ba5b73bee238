/*
 * Turns a vertical drag on the scrolling child into a pull. onInterceptTouchEvent takes over the
 * touch stream once the finger passes the touch slop while the child is at the matching edge. From
 * then on, onTouchEvent moves every row by changing only the header's top margin. The two touch
 * methods share mDownY, mPulling and both panel states. No new pull starts while either panel is
 * REFRESHING, so a refresh holds until its Complete method runs.
 */
package com.veltedor.layout;

import java.text.DateFormat;
import java.util.Date;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dravitix.abovebeyond.R;

/**
 * Vertical layout around one scrolling child (a ScrollView or an AdapterView) with a header above
 * and a footer below it, both out of sight. Pulling the child down at its top past the header's
 * height, or up at its end past the footer's, and letting go keeps that header or footer in
 * sight with its progress shown and tells the listener; onHeaderRefreshComplete and
 * onFooterRefreshComplete hide it again. All the rows move by the header's top margin.
 */
public class PullToRefreshView extends LinearLayout {
	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	private static final int PULL = 0, RELEASE = 1, REFRESHING = 2;

	private final View mHeader;
	private View mFooter, mTarget;
	private final int mHeaderHeight, mTouchSlop;
	private int mFooterHeight, mHeaderState, mFooterState;
	/** 1 while the header is pulled, -1 while the footer is, 0 otherwise. */
	private int mPulling;
	private float mDownY;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The header is inflated against this view but not attached, so its params are
		// LinearLayout ones, which the margin cast relies on. A margin of minus its height puts it
		// just above the top edge.
		mHeader = LayoutInflater.from(context).inflate(R.layout.refresh_header, this, false);
		mHeaderHeight = mHeader.getLayoutParams().height;
		((LayoutParams) mHeader.getLayoutParams()).topMargin = -mHeaderHeight;
		addView(mHeader);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mFooter = LayoutInflater.from(getContext()).inflate(R.layout.refresh_footer, this, false);
		mFooterHeight = mFooter.getLayoutParams().height;
		addView(mFooter);
		// The last AdapterView or ScrollView child wins. With none, mTarget stays null and both
		// edge checks answer true.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof AdapterView || child instanceof ScrollView)
				mTarget = child;
		}
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	public void onHeaderRefreshComplete() {
		setHeaderMargin(-mHeaderHeight);
		header(PULL);
		TextView updatedAt = (TextView) mHeader.findViewById(R.id.pull_to_refresh_updated_at);
		updatedAt.setText(DateFormat.getDateTimeInstance().format(new Date()));
		updatedAt.setVisibility(VISIBLE);
	}

	public void onFooterRefreshComplete() {
		// The footer was brought into sight by pushing the header's margin further negative, so
		// restoring that margin hides it again.
		setHeaderMargin(-mHeaderHeight);
		footer(PULL);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// These are screen coordinates, which onTouchEvent keeps measuring against. Because
			// mPulling is 0, this down returns false and the child still receives it.
			mDownY = e.getRawY();
			mPulling = 0;
		} else if (e.getActionMasked() == MotionEvent.ACTION_MOVE && mPulling == 0
				&& mHeaderState != REFRESHING && mFooterState != REFRESHING) {
			float dy = e.getRawY() - mDownY;
			// With a slop of 8, a finger 12 pixels below its down point over a list at its top
			// sets mPulling to 1. The child then gets a cancel, and the rest of the gesture comes
			// to onTouchEvent.
			if (dy > mTouchSlop && atTop())
				mPulling = 1;
			else if (dy < -mTouchSlop && atBottom())
				mPulling = -1;
		}
		return mPulling != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Half the finger's way, so the pull feels heavy.
		float pulled = (e.getRawY() - mDownY) / 2;
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = e.getRawY();
			mPulling = 0;
			return true;
		case MotionEvent.ACTION_MOVE:
			// A gesture that began here rather than through interception picks its direction on
			// its first move, without the slop.
			if (mPulling == 0 && mHeaderState != REFRESHING && mFooterState != REFRESHING)
				mPulling = pulled > 0 && atTop() ? 1 : pulled < 0 && atBottom() ? -1 : 0;
			if (mPulling == 1) {
				// With a 60-pixel header, a 150-pixel drag gives pulled 75, margin 15 and RELEASE,
				// while an 80-pixel drag gives 40, margin -20 and PULL. Clamping at 0 keeps a drag
				// back past the start from lifting the header above its hidden place.
				pulled = Math.max(pulled, 0);
				setHeaderMargin((int) pulled - mHeaderHeight);
				header(pulled >= mHeaderHeight ? RELEASE : PULL);
			} else if (mPulling == -1) {
				// A 150-pixel upward drag with a 60-pixel header and a 50-pixel footer gives
				// pulled -75, margin -135, and RELEASE since 75 reaches 50.
				pulled = Math.min(pulled, 0);
				setHeaderMargin((int) pulled - mHeaderHeight);
				footer(-pulled >= mFooterHeight ? RELEASE : PULL);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A refresh starts only if the last move left the panel in RELEASE. Margin 0 shows the
			// whole header.
			if (mPulling == 1 && mHeaderState == RELEASE) {
				setHeaderMargin(0);
				header(REFRESHING);
				if (mOnHeaderRefreshListener != null)
					mOnHeaderRefreshListener.onHeaderRefresh(this);
			} else if (mPulling == -1 && mFooterState == RELEASE) {
				// While the footer refreshes, this holds the rows the footer's height above their
				// resting place.
				setHeaderMargin(-mHeaderHeight - mFooterHeight);
				footer(REFRESHING);
				if (mOnFooterRefreshListener != null)
					mOnFooterRefreshListener.onFooterRefresh(this);
			} else if (mPulling != 0) {
				setHeaderMargin(-mHeaderHeight);
				header(PULL);
				footer(PULL);
			}
			mPulling = 0;
			return true;
		}
		return true;
	}

	private boolean atTop() {
		if (mTarget instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) mTarget;
			// An empty list counts as at the top. Otherwise position 0 must be the first visible
			// item, with its top not above the top padding.
			return list.getChildCount() == 0
					|| list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
		}
		return mTarget == null || mTarget.getScrollY() <= 0;
	}

	private boolean atBottom() {
		if (mTarget instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) mTarget;
			int n = list.getChildCount();
			// The list is at the bottom when its last adapter item is on screen with its bottom
			// inside the bottom padding, or when it shows no rows.
			return n == 0 || list.getLastVisiblePosition() == list.getCount() - 1
					&& list.getChildAt(n - 1).getBottom() <= list.getHeight() - list.getPaddingBottom();
		}
		if (mTarget instanceof ScrollView) {
			View content = ((ScrollView) mTarget).getChildAt(0);
			return content == null || mTarget.getScrollY() + mTarget.getHeight() >= content.getHeight();
		}
		return true;
	}

	private void setHeaderMargin(int margin) {
		LayoutParams lp = (LayoutParams) mHeader.getLayoutParams();
		lp.topMargin = margin;
		// Setting the params back requests a new layout, which changing the margin field alone
		// would not.
		mHeader.setLayoutParams(lp);
	}

	private void header(int state) {
		mHeaderState = state;
		showState(mHeader, R.id.pull_to_refresh_image, R.id.pull_to_refresh_progress, R.id.pull_to_refresh_text, state,
				state == PULL ? R.string.pull_to_refresh_pull_label : state == RELEASE
						? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_refreshing_label);
	}

	private void footer(int state) {
		mFooterState = state;
		showState(mFooter, R.id.pull_to_load_image, R.id.pull_to_load_progress, R.id.pull_to_load_text, state,
				state == PULL ? R.string.pull_to_refresh_footer_pull_label : state == RELEASE
						? R.string.pull_to_refresh_footer_release_label : R.string.pull_to_refresh_footer_refreshing_label);
	}

	/** The arrow, turned over for RELEASE, or the progress while REFRESHING; and the label. */
	private static void showState(View panel, int imageId, int progressId, int textId, int state, int label) {
		ImageView image = (ImageView) panel.findViewById(imageId);
		image.setVisibility(state == REFRESHING ? GONE : VISIBLE);
		// The arrow turned 180 degrees marks that letting go now will refresh.
		image.setRotation(state == RELEASE ? 180 : 0);
		panel.findViewById(progressId).setVisibility(state == REFRESHING ? VISIBLE : GONE);
		((TextView) panel.findViewById(textId)).setText(label);
	}
}
