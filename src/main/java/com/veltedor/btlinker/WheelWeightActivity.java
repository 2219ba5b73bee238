/*
 * Shows a dialog wheel of weights from 20 to 270 and saves the chosen number as a string in
 * UserInfor.sWeight. onCreate builds the bottom dialog and gives the wheel an empty adapter, then
 * prepareData fills 251 rows and selects position 30. Each time the wheel stops, the row value is
 * copied into mCurWeight and onEndFlingDate. OK saves that text, or "50" if no fling has happened,
 * and then finishes the activity.
 */
package com.veltedor.btlinker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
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

public class WheelWeightActivity extends Activity{
	/**
	 * One row per weight in ascending order, so position p holds the value 20 + p.
	 */
	ArrayList<TextInfo> mWeights = new ArrayList<TextInfo>();
	int mCurWeight;
	/**
	 * Stays null until the first fling settles; OK treats null or empty as the default.
	 */
	String onEndFlingDate;
	TextView mSelSetTxt = null;
	WheelView mWeightWheel = null;
	
	private Button btn_ok;
	private Button btn_cencel;
	

	
	/**
	 * Looks up the row at the settled position and shows its number; position 0 gives the text
	 * "20" and position 250 gives "270".
	 */
	private TosGallery.OnEndFlingListener mListener = new TosGallery.OnEndFlingListener() {
		
		public String onEndFling(TosGallery v) {
			int pos = v.getSelectedItemPosition();
			if (v == mWeightWheel) {
				TextInfo info = mWeights.get(pos);
				setWeight(info.mText);
			}
			mSelSetTxt.setText(String.valueOf(mCurWeight));
			onEndFlingDate = mSelSetTxt.getText().toString();
			
			return onEndFlingDate;
		}
	}; 
	
	/**
	 * After the call mCurWeight always equals iWeight.
	 */
	private void setWeight(int iWeight) {
		
		if (iWeight != mCurWeight) {
				mCurWeight = iWeight;
				
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout is hosted in a Dialog; canceling it by touching outside finishes the
		// activity.
		View dialog = LayoutInflater.from(this).inflate( R.layout.wheel_sportway, null );
        final Dialog selectorDialog = new Dialog( this, R.style.MyDialogStyleBottom );
        selectorDialog.setContentView( dialog );
        selectorDialog.show();
        selectorDialog.setCanceledOnTouchOutside( true );
        selectorDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        WindowManager windowManager = getWindowManager();  
        Display display = windowManager.getDefaultDisplay();  
        WindowManager.LayoutParams lp = selectorDialog.getWindow().getAttributes();  
        // Makes the dialog window as wide as the default display.
        lp.width = display.getWidth(); //设置宽度  
        selectorDialog.getWindow().setAttributes(lp); 
		
		
		mSelSetTxt = (TextView) dialog.findViewById(R.id.sel_date);
		mWeightWheel = (WheelView) dialog.findViewById(R.id.wheel_month);
		mWeightWheel.setOnEndFlingListener(mListener);
		mWeightWheel.setSoundEffectsEnabled(true);
		
		mWeightWheel.setAdapter(new WheelTextAdapter(this));
		
		prepareData();
		btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                  // Logs the pending value before it is saved.
                  Log.d("yyx", "onEndFlingDate="+onEndFlingDate);
            	// The fallback "50" is the value of default position 30, so OK without scrolling
            	// saves the row shown at the start.
            	if (onEndFlingDate!=null&&!onEndFlingDate.equals("")) {
            		UserInfor.sWeight = onEndFlingDate;
				}else {
					UserInfor.sWeight = "50";
				}
            	
            	UserInfor.Save();
            	finish();
            }
        });
		
		btn_cencel = (Button) dialog.findViewById(R.id.btn_cencel);
		btn_cencel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	
            	finish();
            }
        });
	}

	private void prepareData(){
		// 30 is a position: setSelection starts there, on the value 50 (20 + 30), the row marked blue.
		int defatltItem = 30;
		int startWeight = 20;
		// endWeight is exclusive, which gives 251 rows with values 20 through 270.
		int endWeight = 271;
		for(int i = startWeight; i < endWeight; i++) {
			// mIndex receives the value i, not the position; only i == 50 passes true.
			mWeights.add(new TextInfo(i, i, i - startWeight == defatltItem));
		}
		((WheelTextAdapter) mWeightWheel.getAdapter()).setWeight(mWeights);
		mWeightWheel.setSelection(defatltItem);
		mWeightWheel.setScrollCycle(true);
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean result = true;
		
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			finish();
			break;

		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		
		return result;
	}
	
	/**
	 * One row: mText is the number shown, and mColor is fixed at construction, blue only for the
	 * default row; the color does not follow later selections.
	 */
	protected class TextInfo {
		public int mIndex;
		public int mText;
		public boolean mIsSelected = false;
		public int mColor = Color.BLACK;
		
		public TextInfo(int index, int text, boolean isSelected) {
			mIndex = index;
			mText = text;
			mIsSelected = isSelected;
			if (mIsSelected) {
				mColor = Color.BLUE;
			}
		}
	}
	/**
	 * Serves rows from the list passed to setWeight; getCount is 0 until then.
	 */
	protected class WheelTextAdapter extends BaseAdapter {
		ArrayList<TextInfo> mWeight = null;
		int mWidth = ViewGroup.LayoutParams.MATCH_PARENT;
		int mHeight = 50;
		Context mContext = null;
		
		public WheelTextAdapter(Context context) {
			mContext = context;
			// Converts the 50 dp default item height into pixels once, when the adapter is built.
			mHeight = (int)Utils.dpToPixel(context, mHeight); // dp
		}
		
		public void setWeight(ArrayList<TextInfo> weight) {
			mWeight = weight;
			notifyDataSetChanged();
		}

		/**
		 * Takes the height in dp and converts it to pixels; the width is used as given.
		 */
		public void setItemSize(int width, int height) {
			mWidth = width;
			mHeight = (int)Utils.dpToPixel(mContext, height);
		}
		
		public int getCount() {
			return (mWeight != null ? mWeight.size() : 0);
		}
	
		public Object getItem(int position) {
			return null;
		}
	
		public long getItemId(int position) {
			return 0;
		}
	
		 
		
		
		/**
		 * New TextViews get the fixed item size and centered 20 dp text, while recycled ones are
		 * cast back; both are then filled with String.valueOf the row value, because setText with
		 * a bare int would look it up as a resource id.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView = null;
			
			if (convertView == null) {
				
				convertView = new TextView(mContext);
				convertView.setLayoutParams(new TosGallery.LayoutParams(mWidth, mHeight));
				textView = (TextView)convertView;
				textView.setGravity(Gravity.CENTER);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
				textView.setTextColor(Color.BLACK);
			}
			if (textView == null) {
				textView = (TextView)convertView;
			}
		
			TextInfo info = mWeight.get(position);
			textView.setText(String.valueOf(info.mText));
			textView.setTextColor(info.mColor);
			
			return convertView;
		}
	}
}
