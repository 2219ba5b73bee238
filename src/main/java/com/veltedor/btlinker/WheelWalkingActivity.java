/*
 * Shows a dialog wheel of walking step lengths from 20 to 150 and saves the chosen number as a
 * string in UserInfor.sWalkingStepLen. onCreate builds the bottom dialog and gives the wheel an
 * empty adapter, then prepareData fills 131 rows and selects position 30. Each time the wheel
 * stops, the row value is copied into mCurWalking and onEndFlingDate. OK saves that text, or "50"
 * if no fling has happened, and then finishes the activity.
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

public class WheelWalkingActivity extends Activity{
	/**
	 * One row per step length in ascending order, so position p holds the value 20 + p.
	 */
	ArrayList<TextInfo> mWalkings = new ArrayList<TextInfo>();
	int mCurWalking;
	/**
	 * Stays null until the first fling settles; OK treats null or empty as the default.
	 */
	String onEndFlingDate;
	TextView mSelSetTxt = null;
	WheelView mWalkingWheel = null;
	
	private Button btn_ok;
	private Button btn_cencel;
	

	
	/**
	 * Looks up the row at the settled position and shows its number; position 0 gives the text
	 * "20" and position 130 gives "150".
	 */
	private TosGallery.OnEndFlingListener mListener = new TosGallery.OnEndFlingListener() {
		
		public String onEndFling(TosGallery v) {
			int pos = v.getSelectedItemPosition();
			if (v == mWalkingWheel) {
				TextInfo info = mWalkings.get(pos);
				setWalking(info.mText);
			}
			mSelSetTxt.setText(String.valueOf(mCurWalking));
			onEndFlingDate = mSelSetTxt.getText().toString();
			
			return onEndFlingDate;
		}
	}; 
	
	/**
	 * After the call mCurWalking always equals iWalking.
	 */
	private void setWalking(int iWalking) {
		
		if (iWalking != mCurWalking) {
				mCurWalking = iWalking;
				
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
		mWalkingWheel = (WheelView) dialog.findViewById(R.id.wheel_month);
		mWalkingWheel.setOnEndFlingListener(mListener);
		mWalkingWheel.setSoundEffectsEnabled(true);
		
		mWalkingWheel.setAdapter(new WheelTextAdapter(this));
		
		prepareData();
		btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                  
            	// The fallback "50" is the value of default position 30, so OK without scrolling
            	// saves the row shown at the start.
            	if (onEndFlingDate!=null&&!onEndFlingDate.equals("")) {
            		UserInfor.sWalkingStepLen = onEndFlingDate;
				}else {
					UserInfor.sWalkingStepLen = "50";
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
		// endWalking is exclusive, which gives 131 rows with values 20 through 150.
		int startWalking = 20;
		int endWalking = 151;
		for(int i = startWalking; i < endWalking; i++) {
			// mIndex receives the value i, not the position; only i == 50 passes true.
			mWalkings.add(new TextInfo(i, i, i - startWalking == defatltItem));
		}
		((WheelTextAdapter) mWalkingWheel.getAdapter()).setWalking(mWalkings);
		mWalkingWheel.setSelection(defatltItem);
		mWalkingWheel.setScrollCycle(true);
		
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
	 * Serves rows from the list passed to setWalking; getCount is 0 until then.
	 */
	protected class WheelTextAdapter extends BaseAdapter {
		ArrayList<TextInfo> mWalking = null;
		int mWidth = ViewGroup.LayoutParams.MATCH_PARENT;
		int mHeight = 50;
		Context mContext = null;
		
		public WheelTextAdapter(Context context) {
			mContext = context;
			// Converts the 50 dp default item height into pixels once, when the adapter is built.
			mHeight = (int)Utils.dpToPixel(context, mHeight); // dp
		}
		
		public void setWalking(ArrayList<TextInfo> Walking) {
			mWalking = Walking;
			notifyDataSetChanged();
		}

		public void setItemSize(int width, int height) {
			mWidth = width;
			mHeight = (int)Utils.dpToPixel(mContext, height);
		}
		
		public int getCount() {
			return (mWalking != null ? mWalking.size() : 0);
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
		
			TextInfo info = mWalking.get(position);
			textView.setText(String.valueOf(info.mText));
			textView.setTextColor(info.mColor);
			
			return convertView;
		}
	}
}
