package com.veltedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.dravitix.abovebeyond.R;
import com.veltedor.btlinker.BidirSlidingLayout;
import com.veltedor.btlinker.PaintingBallAfternoon;
import com.veltedor.btlinker.PaintingBallMorning;
import com.veltedor.layout.CircleWaterView;
import com.veltedor.layout.PullToRefreshView;
import com.veltedor.wheel.TosGallery;
import com.veltedor.wheel.WheelView;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class WidgetsTest {
	private static final int MATCH = ViewGroup.LayoutParams.MATCH_PARENT;
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void wheelStaysInsideTheListAndTellsOnceWhenAUserScrollRests() {
		final int[] ends = {0};
		WheelView wheel = new WheelView(activity, null);
		wheel.setAdapter(new Rows(5));
		wheel.setScrollCycle(true);
		wheel.setOnEndFlingListener(new TosGallery.OnEndFlingListener() {
			@Override
			public String onEndFling(TosGallery v) {
				ends[0]++;
				return "";
			}
		});
		activity.setContentView(wheel, new ViewGroup.LayoutParams(MATCH, 250));
		idle();
		wheel.setSelection(7);
		idle();
		assertEquals(2, wheel.getSelectedItemPosition());
		assertEquals(0, ends[0]);

		// Three rows down, slowly: past the first row to the last but one.
		drag(wheel, 100, 50, 100, 200, 100, 1000);
		idle();
		assertEquals(4, wheel.getSelectedItemPosition());
		assertEquals(1, ends[0]);

		// A fling runs through many rows and still comes to rest on one of them, told once.
		drag(wheel, 100, 20, 100, 230, 10, 0);
		idle();
		assertEquals(2, ends[0]);
		assertTrue(wheel.getSelectedItemPosition() >= 0 && wheel.getSelectedItemPosition() < 5);

		// Without cycle, a selection past the end made before the rows come lands on the last row.
		WheelView single = new WheelView(activity, null);
		Rows rows = new Rows(0);
		single.setAdapter(rows);
		single.setSelection(4);
		rows.setCount(1);
		assertEquals(0, single.getSelectedItemPosition());
	}

	@Test
	public void pullPastTheHeaderRefreshesOnceAndCompleteHidesTheHeader() {
		final ScrollView scroller = new ScrollView(activity);
		scroller.addView(new TextView(activity));
		// As the inflater does: the scrolling child is added, then inflation finishes.
		PullToRefreshView pull = new PullToRefreshView(activity, null) {
			{
				addView(scroller, new LayoutParams(MATCH, MATCH));
				onFinishInflate();
			}
		};
		final int[] refreshes = {0};
		pull.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				refreshes[0]++;
			}
		});
		activity.setContentView(pull);
		idle();
		View header = pull.findViewById(R.id.pull_to_refresh_header);
		assertTrue(header.getBottom() <= 0);

		drag(pull, 50, 20, 50, 300, 20, 20);
		idle();
		drag(pull, 50, 20, 50, 300, 20, 20);
		idle();
		assertEquals(1, refreshes[0]);
		assertEquals(0, header.getTop());
		assertEquals(View.VISIBLE, pull.findViewById(R.id.pull_to_refresh_progress).getVisibility());

		pull.onHeaderRefreshComplete();
		idle();
		assertTrue(header.getBottom() <= 0);
		assertEquals(View.GONE, pull.findViewById(R.id.pull_to_refresh_progress).getVisibility());
	}

	@Test
	public void dragOnABoundViewOpensTheMenuOnThatSide() {
		BidirSlidingLayout sliding = new BidirSlidingLayout(activity, null);
		View left = new View(activity);
		left.setId(R.id.left_menu);
		sliding.addView(left, new RelativeLayout.LayoutParams(200, MATCH));
		View right = new View(activity);
		right.setId(R.id.right_menu);
		RelativeLayout.LayoutParams atRight = new RelativeLayout.LayoutParams(200, MATCH);
		atRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		sliding.addView(right, atRight);
		FrameLayout content = new FrameLayout(activity);
		content.setId(R.id.main_content);
		final boolean[] clicked = {false};
		Button button = new Button(activity);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clicked[0] = true;
			}
		});
		content.addView(button, new FrameLayout.LayoutParams(MATCH, MATCH));
		sliding.addView(content, new RelativeLayout.LayoutParams(MATCH, MATCH));
		sliding.setScrollEvent(button);
		activity.setContentView(sliding);
		idle();

		drag(sliding, 20, 100, 180, 100, 20, 20);
		idle();
		assertEquals(200f, content.getTranslationX(), 0f);
		assertEquals(View.VISIBLE, left.getVisibility());
		assertEquals(View.INVISIBLE, right.getVisibility());
		assertFalse(clicked[0]);
	}

	@Test
	public void sleepBallsBuiltInCodeDraw() {
		Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		new PaintingBallAfternoon(activity).draw(canvas);
		new PaintingBallAfternoon(activity, null, 0).draw(canvas);
		new PaintingBallMorning(activity).draw(canvas);
		new PaintingBallMorning(activity, null, 0).draw(canvas);
	}

	@Test
	public void waterCircleShownTwiceStopsOnDismiss() throws InterruptedException {
		CircleWaterView water = new CircleWaterView(activity);
		water.show();
		water.show();
		new CircleWaterView(activity).show();
		water.dismiss();
		int radius = CircleWaterView.innerCircle;
		Thread.sleep(100);
		assertEquals(radius, CircleWaterView.innerCircle);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
	}

	/** DOWN, four MOVEs stepMs apart, and UP upMs after the last MOVE, from (x0, y0) to (x1, y1). */
	private static void drag(View v, float x0, float y0, float x1, float y1, long stepMs, long upMs) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 4; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * stepMs, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, 0));
		// A pause before the UP is held at the spot, so the finger has stopped.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 4 * stepMs + upMs, MotionEvent.ACTION_MOVE, x1, y1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 4 * stepMs + upMs, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	/** Rows 50 px high showing their position. */
	private class Rows extends BaseAdapter {
		private int count;

		Rows(int count) {
			this.count = count;
		}

		void setCount(int count) {
			this.count = count;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView row = convertView == null ? new TextView(activity) : (TextView) convertView;
			row.setLayoutParams(new TosGallery.LayoutParams(MATCH, 50));
			row.setText(String.valueOf(position));
			return row;
		}
	}
}
