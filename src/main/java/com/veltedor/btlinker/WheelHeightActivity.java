/*
 * Shows a bottom-styled dialog with one wheel of whole-number heights from 40 to 300, and writes
 * the chosen value into UserInfor.sHeight. onCreate builds the dialog and attaches a
 * WheelTextAdapter to the wheel before prepareData fills mHeights, so wheel position p shows the
 * value p + 40. When a fling ends, mListener reads the selected position back through mHeights,
 * stores it in mCurHeight, shows it in mSelSetTxt and keeps the text in onEndFlingDate. The OK
 * button saves that text, or "170" if no fling has ended yet, then calls UserInfor.Save(). The
 * cancel button, the back key and a touch outside the dialog finish the activity without saving.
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

public class WheelHeightActivity extends Activity {
	private Button btn_ok,btn_cencel;
    int mCurHeight;
 // 选中的身高
    String onEndFlingDate;
    /**
     * One wheel row: mText is the number shown. mColor is fixed in the constructor, blue for the
     * row built as selected and black otherwise, so the blue stays on that row wherever the wheel
     * stops.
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
     * Rows in wheel order. The list index equals the wheel position, and both getView and
     * mListener rely on that.
     */
    ArrayList<TextInfo> mHeights = new ArrayList<TextInfo>();
    
    TextView mSelSetTxt = null;
    
    WheelView mHeightWheel = null;
    
    /**
     * Gives mHeightts to the wheel as centered TextViews of mWidth by mHeight. getCount is 0 until
     * setHeight supplies the list, so the wheel shows nothing before prepareData runs.
     */
    protected class WheelTextAdapter extends BaseAdapter
    {
        
        ArrayList<TextInfo> mHeightts = null;
        int mWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        int mHeight = 50;
        Context mContext = null;
        public WheelTextAdapter(Context context) {
            mContext = context;
            // The default row size of 50 is run through Utils.dpToPixel here. setItemSize applies
            // the same conversion to any later size.
            mHeight = (int)Utils.dpToPixel(context, mHeight);
        }

        public void setHeight(ArrayList<TextInfo> Height)
        {
            mHeightts = Height;
            notifyDataSetChanged();
        }
        
        /**
         * The width is used as given and the height is converted from dp. Only views created after
         * this call get the new size, because getView sets layout params only on fresh views.
         */
        public void setItemSize(int width, int height)
        {
            mWidth = width;
            mHeight = (int)Utils.dpToPixel(mContext, height);
        }
        
        @Override
        public int getCount() {
            return mHeightts != null ? mHeightts.size() : 0;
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
         * A TextView is created and styled only when no recycled view is passed in. The text and
         * color are set on every call, because a recycled view may still carry an earlier row's
         * blue.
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
            
            TextInfo info = mHeightts.get(position);
            text.setText(String.valueOf(info.mText));
            text.setTextColor(info.mColor);
            
            return convertView;
        }
        
    }
    
    private void setHeight(int height)
    {
        if(height != mCurHeight)
        {
            mCurHeight = height;    
        }
    }

    
    
    /**
     * Runs when the wheel stops. For example, stopping at position 10 reads mHeights.get(10),
     * whose mText is 50, so mCurHeight, the label and onEndFlingDate all become "50". The return
     * value is that same string.
     */
    private TosGallery.OnEndFlingListener mListener = new TosGallery.OnEndFlingListener()
    {
        

        @Override
        public String onEndFling(TosGallery v) {
            int cur = v.getSelectedItemPosition();
            if(v == mHeightWheel)
            {
                TextInfo info = mHeights.get(cur);
                setHeight(info.mText);
            }
            

            // 滚轮停下来之后刷新显示
            mSelSetTxt.setText(String.valueOf(mCurHeight));
            //传值
            onEndFlingDate = mSelSetTxt.getText().toString();
            return onEndFlingDate;
        }
        
    };
    /**
     * The activity sets no content view of its own, and the dialog carries the whole UI. Its
     * cancel listener finishes the activity, so a touch outside or the dialog's back press closes
     * everything.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	LayoutInflater layoutInflater = LayoutInflater.from(WheelHeightActivity.this);
		View Myview = layoutInflater.inflate(R.layout.wheel_sportway, null);// 获取自定义布局
    
		Dialog selectorDialog = new Dialog(WheelHeightActivity.this,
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
		// The window attributes are read and written back after show(), widening the dialog to the
		// full display width.
		WindowManager.LayoutParams lp = selectorDialog.getWindow().getAttributes();
		lp.width = display.getWidth(); // 设置宽度

		selectorDialog.getWindow().setAttributes(lp);
		mSelSetTxt = (TextView) Myview.findViewById(R.id.sel_date);
		mHeightWheel = (WheelView)Myview.findViewById(R.id.wheel_month);
		mHeightWheel.setOnEndFlingListener(mListener);
		mHeightWheel.setSoundEffectsEnabled(true);
        
        // The adapter must be set before prepareData, which casts getAdapter() to WheelTextAdapter
        // to hand it the rows. In the other order that cast would fail.
        mHeightWheel.setAdapter(new WheelTextAdapter(this));
        
        prepareData();
        btn_ok = (Button) Myview.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// onEndFlingDate stays null until the first fling ends, so confirming without
				// moving the wheel saves the fallback "170". That matches the row the wheel starts
				// on.
				if (onEndFlingDate!=null&&!onEndFlingDate.equals("")) {
					UserInfor.sHeight=onEndFlingDate;
				}else {
					UserInfor.sHeight="170";
				}
				UserInfor.Save();
				WheelHeightActivity.this.finish();

			}
		});
		btn_cencel=(Button) Myview.findViewById(R.id.btn_cencel);
		btn_cencel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WheelHeightActivity.this.finish();
			}
		});
    }

    private void prepareData()
    {
        // The loop runs i from 40 through 300, since the bound 150+151 is 301. That gives 261 rows
        // in which position p holds the value p + 40.
        int defatltItem = 130;
        for(int i = 40; i < 150+151; i++)
        {
            mHeights.add(new TextInfo(i, i, i - 40 == defatltItem));
        }
        ((WheelTextAdapter) mHeightWheel.getAdapter()).setHeight(mHeights);
        // setSelection takes a position, not a value. Position 130 shows 170, the row built as
        // selected.
        mHeightWheel.setSelection(defatltItem);
        mHeightWheel.setScrollCycle(true);
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the activity without writing UserInfor, the same as the cancel button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 覆写手机返回键
			WheelHeightActivity.this.finish(); // finish当前activity
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
