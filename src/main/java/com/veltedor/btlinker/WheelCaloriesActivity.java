/*
 * Lets the user pick a calorie target from a wheel shown in a full-width dialog hosted by this
 * activity. prepareData fills the wheel through WheelTextAdapter, the end-fling listener copies
 * the chosen value into mCurCalories and the label, and the OK button saves that label text into
 * UserInfor.sTargetCaloris, falling back to "500" when the wheel was never flung. Cancel, back or
 * a tap outside the dialog finish the activity without saving.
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

public class WheelCaloriesActivity extends Activity{
    ArrayList<TextInfo> mCalories = new ArrayList<TextInfo>();
    TextView mSelSetTxt = null;
    WheelView mCaloriesWheel = null;
    /**
     * Label text after the last fling; it stays null until the first fling, which is why OK falls
     * back to "500", the same value as the preselected entry.
     */
    String onEndFlingDate;
    int mCurCalories; 
	private Button btn_ok;
	private Button btn_cencel;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(this).inflate(R.layout.wheel_sportway, null);
		Dialog selectorDialog = new Dialog(this,R.style.MyDialogStyleBottom);
		selectorDialog.setContentView(view);
		selectorDialog.show();
		selectorDialog.setCanceledOnTouchOutside(true);
		// Cancelling the dialog by an outside tap also finishes the activity, so the dialog and
		// its host close together.
		selectorDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = selectorDialog.getWindow().getAttributes();
		// Stretches the dialog's window to the display width.
		lp.width = display.getWidth();
		selectorDialog.getWindow().setAttributes(lp);
	
        mSelSetTxt = (TextView)view.findViewById(R.id.sel_date);
        mCaloriesWheel = (WheelView)view.findViewById(R.id.wheel_month);
        mCaloriesWheel.setOnEndFlingListener(mListener);
        mCaloriesWheel.setSoundEffectsEnabled(true);
        // The adapter must be set before prepareData, which casts getAdapter() to WheelTextAdapter
        // to hand it the list.
        mCaloriesWheel.setAdapter(new WheelTextAdapter(this));
        prepareData();
		btn_ok = (Button) view.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if ((onEndFlingDate == null) || (onEndFlingDate.equals(""))) {
					UserInfor.sTargetCaloris = "500";
				} else {
					UserInfor.sTargetCaloris = onEndFlingDate;
				}
				UserInfor.Save();
				WheelCaloriesActivity.this.finish();
			}
		});
		btn_cencel = (Button) view.findViewById(R.id.btn_cencel);
		btn_cencel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WheelCaloriesActivity.this.finish();
			}
		});
    }
    
    private void prepareData() {
        int startCalories = 200;
        int endCalories = 5100;
        
        int defatltItem = 3;
        
        // Builds 49 entries, 200 to 5000 in steps of 100. The entry at index defatltItem is
        // created as selected.
        for(int i = startCalories; i < endCalories; i+=100) {
            mCalories.add(new TextInfo(i, i, (i - startCalories) / 100 == defatltItem));
        }
        ((WheelTextAdapter)(mCaloriesWheel.getAdapter())).setData(mCalories);
        // Index 3 is 200 + 3 * 100 = 500, matching the OK fallback.
        mCaloriesWheel.setSelection(defatltItem);
        mCaloriesWheel.setScrollCycle(true);
    }
    
	private TosGallery.OnEndFlingListener mListener = new TosGallery.OnEndFlingListener() {

		@Override
		public String onEndFling(TosGallery v) {
			// The position indexes mCalories directly, because the adapter's getItem returns null.
			int pos = v.getSelectedItemPosition();
			if (v == mCaloriesWheel) {
				TextInfo info = mCalories.get(pos);
				setCalories(info.mText);
			}
			mSelSetTxt.setText(String.valueOf(mCurCalories));
			// The value OK saves is this label text, mCurCalories as a decimal string such as
			// "1200".
			onEndFlingDate = mSelSetTxt.getText().toString();
			return onEndFlingDate;
		}
    
    };
    
    private void setCalories(int calories) {
        if(calories != mCurCalories) {
            mCurCalories = calories;
        }
        
    }
    
    //定义数组适配器
    protected class WheelTextAdapter extends BaseAdapter {
        ArrayList<TextInfo> mData = null;
        int mWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        /**
         * Item height in dp; the constructor converts it to pixels once, and setItemSize converts
         * its height the same way.
         */
        int mHeight = 50;
        Context mContext = null;
        public WheelTextAdapter(Context context) {
            mContext = context;
            mHeight = (int)(Utils.dpToPixel(context, mHeight));
        }
        
        public void setData(ArrayList<TextInfo> data) {
            mData = data;
            notifyDataSetChanged();
        }
        
        public void setItemSize(int width, int height) {
            mWidth = width;
            mHeight = (int)(Utils.dpToPixel(mContext, height));
        }
        
        @Override
        public int getCount() {
            return (mData != null) ? mData.size(): 0;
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
            TextView text = null;
            // A new TextView is styled only when created; a recycled one keeps its style and only
            // gets its text and colour set below.
            if(convertView == null) {
               convertView = new TextView(mContext);
               convertView.setLayoutParams(new TosGallery.LayoutParams(mWidth, mHeight));
               
               text = (TextView)convertView;
               text.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
               text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
               
               text.setTextColor(Color.BLACK);
            }
            if(text == null) {
                text = (TextView)convertView;
            }
            
            TextInfo info = mData.get(position);
            text.setText(String.valueOf(info.mText));
            // The colour comes from TextInfo, so the entry created as selected is drawn blue
            // whichever entry the wheel later centres.
            text.setTextColor(info.mColor);
            return convertView;
        }
        
    }
    
    /**
     * prepareData stores the calorie value in both mIndex and mText; mColor is set once from
     * isSelected in the constructor.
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
            if(isSelected) {
                mColor = Color.BLUE;
            }
        }
    }
    
    /**
     * Back finishes the activity directly and consumes the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if(keyCode == KeyEvent.KEYCODE_BACK)
    	{
    		finish();
    		return true;
    	}
    	else
    		return super.onKeyDown(keyCode, event);    		
    };
}
