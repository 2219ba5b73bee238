/*
 * Shows a bottom-styled dialog with one wheel of whole-number running step lengths from 20 to 150,
 * and writes the chosen value into UserInfor.sRunningStepLen. onCreate sets a WheelTextAdapter on
 * the wheel before prepareData fills mRunnings, so wheel position p shows p + 20. When a fling
 * ends, mListener turns the selected position into mCurRunning, shows it in mSelSetTxt and keeps
 * the text in onEndFlingDate. OK saves that text, or "70" if no fling has ended, and then calls
 * UserInfor.Save(). Cancel, back and a touch outside the dialog finish without saving.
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

public class WheelRunningActivity extends Activity {
	private Button btn_ok, btn_cencel;
	int mCurRunning;
	// 选中的步长
	String onEndFlingDate;

	/**
	 * A wheel row whose color is fixed at construction, blue for the row built as selected. That
	 * highlight does not move when the wheel stops elsewhere.
	 */
	protected class TextInfo {
		public int mIndex;
		public int mText;
		public boolean mIsSelected = false;
		public int mColor = Color.BLACK;

		public TextInfo(int nIndex, int text, boolean bIsSelected) {
			mIndex = nIndex;
			mText = text;
			mIsSelected = bIsSelected;
			if (mIsSelected) {
				mColor = Color.BLUE;
			}
		}

	}

	/**
	 * The list index doubles as the wheel position for getView and mListener.
	 */
	ArrayList<TextInfo> mRunnings = new ArrayList<TextInfo>();

	TextView mSelSetTxt = null;

	WheelView mRunningWheel = null;

	protected class WheelTextAdapter extends BaseAdapter {

		ArrayList<TextInfo> mRunning = null;
		int mWidth = ViewGroup.LayoutParams.MATCH_PARENT;
		int mHeight = 50;
		Context mContext = null;

		public WheelTextAdapter(Context context) {
			mContext = context;
			// The default row height of 50 goes through Utils.dpToPixel, as any size given to
			// setItemSize does.
			mHeight = (int) Utils.dpToPixel(context, mHeight);
		}

		public void setRunning(ArrayList<TextInfo> Running) {
			mRunning = Running;
			notifyDataSetChanged();
		}

		public void setItemSize(int width, int height) {
			mWidth = width;
			mHeight = (int) Utils.dpToPixel(mContext, height);
		}

		@Override
		public int getCount() {
			return mRunning != null ? mRunning.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Styling happens only on a freshly made TextView. Text and color are set on every call so
		 * a reused view shows the current row.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView text = null;
			if (convertView == null) {
				convertView = new TextView(mContext);
				convertView.setLayoutParams(new TosGallery.LayoutParams(mWidth,
						mHeight));
				text = (TextView) convertView;
				text.setGravity(Gravity.CENTER);
				text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
				text.setTextColor(Color.BLACK);
			}
			if (text == null) {
				text = (TextView) convertView;
			}

			TextInfo info = mRunning.get(position);
			text.setText(String.valueOf(info.mText));
			text.setTextColor(info.mColor);

			return convertView;
		}

	}

	private void setRunning(int iRunning) {
		if (iRunning != mCurRunning) {
			mCurRunning = iRunning;
		}
	}

	/**
	 * Called when the wheel stops. For example, position 0 maps to mRunnings.get(0), whose mText
	 * is 20, so mCurRunning, the label and onEndFlingDate become 20 or "20".
	 */
	private TosGallery.OnEndFlingListener mListener = new TosGallery.OnEndFlingListener() {

		@Override
		public String onEndFling(TosGallery v) {
			int cur = v.getSelectedItemPosition();
			if (v == mRunningWheel) {
				TextInfo info = mRunnings.get(cur);
				setRunning(info.mText);
			}

			// 滚轮停下来之后刷新显示
			mSelSetTxt.setText(String.valueOf(mCurRunning));
			// 传值
			onEndFlingDate = mSelSetTxt.getText().toString();

			return onEndFlingDate;

		}

	};

	/**
	 * The activity sets no content view, and the dialog holds the UI. Cancelling the dialog
	 * finishes the activity.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater layoutInflater = LayoutInflater
				.from(WheelRunningActivity.this);
		View Myview = layoutInflater.inflate(R.layout.wheel_sportway, null);// 获取自定义布局

		Dialog selectorDialog = new Dialog(WheelRunningActivity.this,
				R.style.MyDialogStyleBottom);
		selectorDialog.setContentView(Myview);// 设置自定义布局
		selectorDialog.show();
		selectorDialog.setCanceledOnTouchOutside(true);
		selectorDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = selectorDialog.getWindow()
				.getAttributes();
		lp.width = display.getWidth(); // 设置宽度

		selectorDialog.getWindow().setAttributes(lp);

		mSelSetTxt = (TextView) Myview.findViewById(R.id.sel_date);
		mRunningWheel = (WheelView) Myview.findViewById(R.id.wheel_month);
		mRunningWheel.setOnEndFlingListener(mListener);
		mRunningWheel.setSoundEffectsEnabled(true);

		// This has to precede prepareData, which casts getAdapter() to WheelTextAdapter.
		mRunningWheel.setAdapter(new WheelTextAdapter(this));

		prepareData();
		btn_ok = (Button) Myview.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// onEndFlingDate is null until a fling ends, so OK without scrolling stores "70",
				// the starting row's value.
				if (onEndFlingDate != null && !onEndFlingDate.equals("")) {
					UserInfor.sRunningStepLen = onEndFlingDate;
				} else {
					UserInfor.sRunningStepLen = "70";
				}
				UserInfor.Save();
				WheelRunningActivity.this.finish();

			}
		});
		btn_cencel = (Button) Myview.findViewById(R.id.btn_cencel);
		btn_cencel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WheelRunningActivity.this.finish();
			}
		});
	}

	private void prepareData() {
		int defatltItem = 50;
		// The loop goes from 20 through 150 (bound 151), giving 131 rows in which position p holds
		// p + 20.
		for (int i = 20; i < 130 + 21; i++) {
			mRunnings.add(new TextInfo(i, i, i - 20 == defatltItem));
		}
		((WheelTextAdapter) mRunningWheel.getAdapter())
				.setRunning(mRunnings);
		// This is a position. Position 50 shows 70, the blue row.
		mRunningWheel.setSelection(defatltItem);
		mRunningWheel.setScrollCycle(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes without writing UserInfor.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 覆写手机返回键
			WheelRunningActivity.this.finish(); // finish当前activity
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
