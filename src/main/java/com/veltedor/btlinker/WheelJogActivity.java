/*
 * Shows a bottom-styled dialog with one wheel of whole-number jog step lengths from 20 to 150, and
 * writes the chosen value into UserInfor.sJogStepLen. onCreate builds the dialog and sets a
 * WheelTextAdapter on the wheel before prepareData fills mJogs, so wheel position p shows p + 20.
 * When a fling ends, mListener maps the selected position through mJogs into mCurJog, shows it in
 * mSelSetTxt and keeps the text in onEndFlingDate. OK saves that text, or "60" if no fling has
 * ended, and then calls UserInfor.Save(). Cancel, back and a touch outside the dialog finish the
 * activity without saving.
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

public class WheelJogActivity extends Activity {
	private Button btn_ok,btn_cencel;
    int mCurJog;
 // 选中的步长
    String onEndFlingDate;
    /**
     * One wheel row holding the number shown in mText. mColor is chosen once in the constructor,
     * blue only for the row built as selected, and does not follow the wheel afterward.
     */
    protected class TextInfo
    {
        public int mIndex;
        public int mText;
        public boolean mIsSelected = false;
        public int mColor = Color.BLACK;
        
        public TextInfo(int nIndex, int text, boolean bIsSelected)
        {
            mIndex = nIndex;
            mText = text;
            mIsSelected = bIsSelected;
            if(mIsSelected)
            {
                mColor = Color.BLUE;
            }
        }
        
    }
    
    /**
     * Rows in wheel order, where the list index is the wheel position. getView and mListener both
     * index this list directly by position.
     */
    ArrayList<TextInfo> mJogs = new ArrayList<TextInfo>();
    
    TextView mSelSetTxt = null;
    
    WheelView mJogWheel = null;
    
    /**
     * Supplies mJog to the wheel as centered 20dp-text TextViews. getCount returns 0 while mJog is
     * null, so rows appear only once setJog has been called.
     */
    protected class WheelTextAdapter extends BaseAdapter
    {
        
        ArrayList<TextInfo> mJog = null;
        int mWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        int mHeight = 50;
        Context mContext = null;
        public WheelTextAdapter(Context context) {
            mContext = context;
            // Default row size of 50 passed through Utils.dpToPixel. setItemSize applies the same
            // conversion.
            mHeight = (int)Utils.dpToPixel(context, mHeight);
        }

        public void setJog(ArrayList<TextInfo> Jog)
        {
            mJog = Jog;
            notifyDataSetChanged();
        }
        
        /**
         * The height is converted from dp and the width is not. Only views built after this call
         * use the new size, since layout params are set only on newly created views.
         */
        public void setItemSize(int width, int height)
        {
            mWidth = width;
            mHeight = (int)Utils.dpToPixel(mContext, height);
        }
        
        @Override
        public int getCount() {
            return mJog != null ? mJog.size() : 0;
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
         * A new TextView is made and styled only when convertView is null. Text and color are
         * reassigned each time so a reused view does not keep another row's number or blue.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView text = null;
            if(convertView == null)
            {
                convertView = new TextView(mContext);
                convertView.setLayoutParams(new TosGallery.LayoutParams(mWidth, mHeight));
                text = (TextView)convertView;
                text.setGravity(Gravity.CENTER);
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                text.setTextColor(Color.BLACK);
            }
            if(text == null)
            {
                text = (TextView)convertView;
            }
           
            TextInfo info = mJog.get(position);
            text.setText(String.valueOf(info.mText));
            text.setTextColor(info.mColor);
            
            return convertView;
        }
        
    }
    
    private void setJog(int iJog)
    {
        if(iJog != mCurJog)
        {
            mCurJog = iJog;    
        }
    }

    
    
    /**
     * Fires when the wheel settles. For example, position 5 maps to mJogs.get(5), whose mText is
     * 25, so mCurJog, the label and onEndFlingDate become 25 or "25". The same string is returned.
     */
    private TosGallery.OnEndFlingListener mListener = new TosGallery.OnEndFlingListener()
    {
        

        @Override
        public String onEndFling(TosGallery v) {
            int cur = v.getSelectedItemPosition();
            if(v == mJogWheel)
            {
                TextInfo info = mJogs.get(cur);
                setJog(info.mText);
            }
            
            // 滚轮停下来之后刷新显示
            mSelSetTxt.setText(String.valueOf(mCurJog));
            //传值
            onEndFlingDate = mSelSetTxt.getText().toString();
            
            return onEndFlingDate;
            
        }
        
    };
    /**
     * The dialog is the whole UI, since the activity sets no content view. Its cancel listener
     * finishes the activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	LayoutInflater layoutInflater = LayoutInflater.from(WheelJogActivity.this);
		View Myview = layoutInflater.inflate(R.layout.wheel_sportway, null);// 获取自定义布局
    
		Dialog selectorDialog = new Dialog(WheelJogActivity.this,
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
		// After show(), the window attributes are fetched, widened to the display width and
		// applied again.
		WindowManager.LayoutParams lp = selectorDialog.getWindow().getAttributes();
		lp.width = display.getWidth(); // 设置宽度

		selectorDialog.getWindow().setAttributes(lp);
		
		mSelSetTxt = (TextView) Myview.findViewById(R.id.sel_date);
	    mJogWheel = (WheelView)Myview.findViewById(R.id.wheel_month);
        mJogWheel.setOnEndFlingListener(mListener);
        mJogWheel.setSoundEffectsEnabled(true);
        
        // This must come before prepareData, whose cast of getAdapter() to WheelTextAdapter needs
        // this adapter in place.
        mJogWheel.setAdapter(new WheelTextAdapter(this));
        
        prepareData();
        btn_ok = (Button) Myview.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Until the first fling ends, onEndFlingDate is null, so OK without scrolling
				// stores "60", the value on the starting row.
				if (onEndFlingDate!=null&&!onEndFlingDate.equals("")) {
					UserInfor.sJogStepLen=onEndFlingDate;
				}else {
					UserInfor.sJogStepLen="60";
				}
				UserInfor.Save();
				WheelJogActivity.this.finish();

			}
		});
		btn_cencel=(Button) Myview.findViewById(R.id.btn_cencel);
		btn_cencel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WheelJogActivity.this.finish();
			}
		});
    }

    private void prepareData()
    {
        // The loop goes from 20 through 150 (bound 130+21 = 151), giving 131 rows in which
        // position p holds p + 20.
        int defatltItem = 40;
        for(int i = 20; i < 130+21; i++)
        {
            mJogs.add(new TextInfo(i, i, i - 20 == defatltItem));
        }
        ((WheelTextAdapter) mJogWheel.getAdapter()).setJog(mJogs);
        // This is a position, not a value. Position 40 shows 60, the row built as selected.
        mJogWheel.setSelection(defatltItem);
        mJogWheel.setScrollCycle(true);
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes without saving, just as the cancel button does.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 覆写手机返回键
			WheelJogActivity.this.finish(); // finish当前activity
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
