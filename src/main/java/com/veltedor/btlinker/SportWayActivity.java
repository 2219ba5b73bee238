/*
 * Bottom-sheet style picker for the sport mode: the activity shows a full-width Dialog holding a
 * WheelView and an OK/Cancel pair instead of setting its own layout. The wheel's adapter draws one
 * TextView per TextInfo built from SPORT_NAME. When a fling ends, the listener stores the chosen
 * resource id, writes its text to the label and keeps that text in onEndFlingDate. OK copies
 * onEndFlingDate to UserInfor.sSportWay and calls UserInfor.Save. Cancel, back, or a touch outside
 * the dialog just finish without saving.
 */
package com.veltedor.btlinker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dravitix.abovebeyond.R;
import com.veltedor.lib.util.Utils;
import com.veltedor.wheel.TosGallery;
import com.veltedor.wheel.WheelView;

import java.util.ArrayList;

public class SportWayActivity extends Activity {
	private Button btn_ok;
	private Button btn_cencel;
	/**
	 * Label text last shown; it starts as the Walking label and is updated at every fling end.
	 */
	String onEndFlingDate;
	String SportWay;

	ArrayList<TextInfo> mSportWays = new ArrayList<TextInfo>();
	TextView mSelDateTxt = null;
	WheelView mSportWayWheel = null;
	int mCurDate = 0;
	/**
	 * String resource id of the chosen sport, not a list index.
	 */
	int mCurSportWay = 0;
	int mCurYear = 0;

	private TosGallery.OnEndFlingListener mListener = new TosGallery.OnEndFlingListener() {

		@Override
		public String onEndFling(TosGallery v) {
			// The selected position indexes mSportWays, which holds one entry per SPORT_NAME
			// element.
			int pos = v.getSelectedItemPosition();

			if (v == mSportWayWheel) {
				TextInfo info = mSportWays.get(pos);
				setSportWay(info.mText);
			}
				// mCurSportWay holds a string resource id, so setText(int) shows that resource's
				// text, and the returned string is what OK saves.
				mSelDateTxt.setText(mCurSportWay);
			return onEndFlingDate = mSelDateTxt.getText().toString();
		}
	};

	private void setSportWay(int sportWay) {
		if (sportWay != mCurSportWay) {
			mCurSportWay = sportWay;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View viewChange = LayoutInflater.from(this).inflate(
				R.layout.wheel_sportway, null);
		// The dialog is shown before its window attributes change; the width change is applied
		// afterwards through setAttributes.
		final Dialog selectorDialog = new Dialog(this, R.style.MyDialogStyleBottom);
		// 把View添加到dialog中
		selectorDialog.setContentView(viewChange);
		selectorDialog.show();
		selectorDialog.setCanceledOnTouchOutside(true);
		selectorDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高

		android.view.WindowManager.LayoutParams p = selectorDialog.getWindow()
				.getAttributes(); // 获取对话框当前的参数值

		// 屏幕密度
		final float scale = this.getResources().getDisplayMetrics().density;

		// 当前屏幕宽度的dp值
		int s1 = (int) (d.getWidth() / scale + 0.5f);

		// Width in pixels taken from the display, so the dialog spans the full screen width
		// regardless of the style's default.
		p.width = d.getWidth(); // 宽度设置为屏幕宽度
		selectorDialog.getWindow().setAttributes(p); // 设置生效

		mSelDateTxt = (TextView) viewChange.findViewById(R.id.sel_date);
		mSportWayWheel = (WheelView) viewChange.findViewById(R.id.wheel_month);
		mSportWayWheel.setOnEndFlingListener(mListener);

		mSportWayWheel.setSoundEffectsEnabled(true);

		mSportWayWheel.setAdapter(new WheelTextAdapter(this));

		// Fills the adapter data before the label is set; the wheel selection is also set inside
		// prepareData.
		prepareData();
		// Initial label before any fling; OK with no fling saves this label.
		mSelDateTxt.setText(getResources().getString(R.string.Walking));
		onEndFlingDate = mSelDateTxt.getText().toString();

		btn_ok = (Button) viewChange.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UserInfor.sSportWay = onEndFlingDate;
				UserInfor.Save();
				finish();
			}
		});
		btn_cencel = (Button) viewChange.findViewById(R.id.btn_cencel);
		btn_cencel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	// Prepare data
	private void prepareData() {
		// Index marked as selected: its TextInfo is drawn blue, and the wheel is positioned there.
		final int defatltItem = 4;

		for (int i = 0; i < SPORT_NAME.length; i++) {
			mSportWays.add(new TextInfo(i, SPORT_NAME[i], (i == defatltItem)));
		}

		((WheelTextAdapter) mSportWayWheel.getAdapter()).setData(mSportWays);

		mSportWayWheel.setSelection(defatltItem);
	}

	/**
	 * Resource ids of the wheel entries; list order is wheel order.
	 */
	private final int[] SPORT_NAME = { R.string.Walking };

	protected class TextInfo {
		public int mIndex;
		public int mText;
		public boolean mIsSelected = false;

		/**
		 * Black unless the item was selected at construction; getView applies this color to every
		 * item it binds.
		 */
		public int mColor = Color.BLACK;

		public TextInfo(final int index, final int text,
				final boolean isSelected) {
			mIndex = index;
			mText = text;
			mIsSelected = isSelected;

			if (isSelected) {
				mColor = Color.BLUE;
			}
		}
	}

	protected class WheelTextAdapter extends BaseAdapter {

		ArrayList<TextInfo> mData = null;
		int mWidth = ViewGroup.LayoutParams.MATCH_PARENT;
		/**
		 * Item height before conversion by Utils.dpToPixel in the constructor.
		 */
		int mHeight = 50;
		Context mContext = null;

		public WheelTextAdapter(Context context) {
			mContext = context;
			// mHeight starts in dp and is converted once here; for example, 50 dp at density 2.0
			// gives 100 px.
			mHeight = (int) Utils.dpToPixel(context, mHeight);
		}

		public void setData(ArrayList<TextInfo> data) {
			mData = data;
			notifyDataSetChanged();
		}

		public void setItemSize(int width, int height) {
			mWidth = width;
			mHeight = (int) Utils.dpToPixel(mContext, height);
		}

		@Override
		public int getCount() {
			// Zero items until setData has been called.
			return (mData != null) ? mData.size() : 0;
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
		public View getView(int pos, View v, ViewGroup p) {
			View ll = null;
			TextView tv = null;
			// A new TextView is created and styled only when no view is recycled; recycled views
			// keep their layout params and are just rebound below.
			if (v == null) {
				ll = new TextView(mContext);

				ll.setLayoutParams(new TosGallery.LayoutParams(mWidth, mHeight));

				tv = (TextView) ll;
				tv.setGravity(Gravity.CENTER);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
				tv.setTextColor(Color.BLACK);
			} else {
				ll = (TextView) v;
			}

			if (tv == null) {
				tv = (TextView) ll;
			}

			TextInfo info = mData.get(pos);

			tv.setText(info.mText);

			tv.setTextColor(info.mColor);

			return ll;

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishing here closes the activity together with its dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
