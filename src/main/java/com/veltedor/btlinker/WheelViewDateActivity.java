/*
 * Shows three wheels in a full-width dialog at the bottom of the screen and keeps mCurYear,
 * mCurMonth and mCurDate as the chosen date. After any wheel stops, the listener reads all three
 * positions back, setDays fits the day wheel to the chosen month and clamps the day, and the
 * header shows the date. OK writes it to UserInfor.sBirthday as yyyy-MM-dd and saves; cancel, Back
 * or a touch outside close without saving. The stored birthday must have three numeric parts
 * joined by dashes, since it is split and parsed on start.
 */
package com.veltedor.btlinker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravitix.abovebeyond.R;
import com.veltedor.lib.util.Utils;
import com.veltedor.wheel.TosGallery;
import com.veltedor.wheel.WheelView;

import java.util.Calendar;

/**
 * The birthday picker, a bottom dialog like the other wheel pickers: year, month and the days of
 * that month. It starts at UserInfor.sBirthday; OK stores the date as yyyy-MM-dd and saves.
 */
public class WheelViewDateActivity extends Activity {
	/**
	 * The year wheel starts here, so position p is year 1900 + p; position 90 is 1990.
	 */
	private static final int MIN_YEAR = 1900;
	WheelView mYearWheel, mMonthWheel, mDateWheel;
	TextView mSelDateTxt;
	int mCurYear, mCurMonth, mCurDate;

	private TosGallery.OnEndFlingListener mListener = new TosGallery.OnEndFlingListener() {
		@Override
		public String onEndFling(TosGallery v) {
			// Positions map back to values: the year by offset from MIN_YEAR, month and day by
			// adding 1 since both wheels start at 1.
			mCurYear = MIN_YEAR + mYearWheel.getSelectedItemPosition();
			mCurMonth = mMonthWheel.getSelectedItemPosition() + 1;
			mCurDate = mDateWheel.getSelectedItemPosition() + 1;
			// Runs before formatting so a day past the new month's end is clamped first; day 31
			// after moving to April becomes 30.
			setDays();
			return formatDate();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(this).inflate(R.layout.wheel_date, null);
		Dialog selectorDialog = new Dialog(this, R.style.MyDialogStyleBottom);
		selectorDialog.setContentView(view);
		selectorDialog.show();
		selectorDialog.setCanceledOnTouchOutside(true);
		selectorDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		WindowManager.LayoutParams lp = selectorDialog.getWindow().getAttributes();
		// Widens the dialog to the full screen width.
		lp.width = getWindowManager().getDefaultDisplay().getWidth();
		selectorDialog.getWindow().setAttributes(lp);

		mSelDateTxt = (TextView) view.findViewById(R.id.sel_date);
		mYearWheel = (WheelView) view.findViewById(R.id.wheel_year);
		mMonthWheel = (WheelView) view.findViewById(R.id.wheel_month);
		mDateWheel = (WheelView) view.findViewById(R.id.wheel_date);

		String[] birthday = UserInfor.sBirthday.split("-");
		mCurYear = Integer.parseInt(birthday[0]);
		mCurMonth = Integer.parseInt(birthday[1]);
		mCurDate = Integer.parseInt(birthday[2]);
		int thisYear = Calendar.getInstance().get(Calendar.YEAR);
		// One row per year from 1900 through the current year, so the count is thisYear - 1900 +
		// 1.
		mYearWheel.setAdapter(new WheelTextAdapter(this, MIN_YEAR, thisYear - MIN_YEAR + 1));
		mMonthWheel.setAdapter(new WheelTextAdapter(this, 1, 12));
		// Starts with 31 rows; setDays below cuts this to the real month length before the day is
		// selected.
		mDateWheel.setAdapter(new WheelTextAdapter(this, 1, 31));
		mYearWheel.setSelection(mCurYear - MIN_YEAR);
		mMonthWheel.setSelection(mCurMonth - 1);
		setDays();
		mYearWheel.setOnEndFlingListener(mListener);
		mMonthWheel.setOnEndFlingListener(mListener);
		mDateWheel.setOnEndFlingListener(mListener);

		view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserInfor.sBirthday = formatDate();
				UserInfor.Save();
				finish();
			}
		});
		view.findViewById(R.id.btn_cencel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Gives the day wheel the days of the chosen month, keeps the day inside them and shows the
	 * date.
	 */
	private void setDays() {
		Calendar c = Calendar.getInstance();
		// Setting day 1 keeps the date from rolling into the next month, so getActualMaximum gives
		// that month's length: February 2000 gives 29 and February 1900 gives 28.
		c.set(mCurYear, mCurMonth - 1, 1);
		int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		mCurDate = Math.min(mCurDate, days);
		((WheelTextAdapter) mDateWheel.getAdapter()).setCount(days);
		// Positions are zero-based, so day d sits at position d - 1.
		mDateWheel.setSelection(mCurDate - 1);
		mSelDateTxt.setText(formatDate());
	}

	private String formatDate() {
		// Pads to four, two and two digits: 1990, 3, 7 becomes 1990-03-07.
		return String.format("%04d-%02d-%02d", mCurYear, mCurMonth, mCurDate);
	}

	/**
	 * Rows of the numbers from a first one on, centred, 20dip.
	 */
	protected class WheelTextAdapter extends BaseAdapter {
		int mFirst, mCount;
		/**
		 * Row height in dip, turned into pixels in the constructor.
		 */
		int mHeight = 50;
		Context mContext;

		public WheelTextAdapter(Context context, int first, int count) {
			mContext = context;
			mFirst = first;
			mCount = count;
			mHeight = (int) Utils.dpToPixel(context, mHeight);
		}

		public void setCount(int count) {
			mCount = count;
			// Makes the wheel lay out again with the new number of rows.
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mCount;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is a TextView made below, so the cast holds and only its text changes
			// on reuse.
			TextView text = (TextView) convertView;
			if (text == null) {
				text = new TextView(mContext);
				text.setLayoutParams(new TosGallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeight));
				text.setGravity(Gravity.CENTER);
				text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
				text.setTextColor(Color.BLACK);
			}
			// Position p shows mFirst + p; position 0 of the month wheel shows 1.
			text.setText(String.valueOf(mFirst + position));
			return text;
		}
	}
}
