/*
 * Shows a bottom-styled dialog with a wheel of text choices and, when OK is pressed, saves the
 * chosen label into UserInfor. The intent extra "choose" picks the list: "mSpeach" loads the six
 * SETTINGS_NAME strings into mSettings, and "mRemind" loads the four SETTINGS_REMIND_NAME strings
 * into mWaySettings. onCreate builds the dialog and attaches an empty WheelTextAdapter, then calls
 * prepareData, which must come after setAdapter because it casts getAdapter() to hand over the
 * list. Each time the wheel stops, mCurSetting and onEndFlingDate are updated, and the OK handler
 * later copies that label out. Cancel, OK and dismissing the dialog all finish the activity.
 */
package com.veltedor.btlinker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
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

public class WheelSettingsActivity extends Activity{
	/**
	 * Rows for the "mSpeach" wheel; mWaySettings below holds the rows for "mRemind" and for the
	 * other choose values that prepareData handles.
	 */
	ArrayList<TextInfo> mSettings = new ArrayList<TextInfo>();
	ArrayList<TextInfo> mWaySettings = new ArrayList<TextInfo>();
	/**
	 * String resource id of the last settled row, not a position; it is 0 until the first fling
	 * reaches setSetting.
	 */
	int mCurSetting;
	/**
	 * Label handed to UserInfor on OK; onCreate seeds it with the first row's string, so OK
	 * without any fling saves the default row.
	 */
	String onEndFlingDate;
	TextView mSelSetTxt = null;
	WheelView mSettingWheel = null;
	private Button btn_ok;
	private Button btn_cencel;
	/**
	 * Value of the "choose" extra; every branch compares against it with equals, so it is expected
	 * to be non-null.
	 */
	String m_sChooseDevice;
	

	
	/**
	 * Runs when the wheel stops: reads the selected position, looks up the row in the list that
	 * matches m_sChooseDevice, stores its resource id and shows it. For example, with "mSpeach" at
	 * position 2, mCurSetting becomes R.string.take_pictures and onEndFlingDate becomes the text
	 * resolved for it.
	 */
	private TosGallery.OnEndFlingListener mListener = new TosGallery.OnEndFlingListener() {
		
		public String onEndFling(TosGallery v) {
			int pos = v.getSelectedItemPosition();
			if (v == mSettingWheel) {
				if (m_sChooseDevice.equals("mSpeach")) {
					TextInfo info = mSettings.get(pos);
					setSetting(info.mText);
				}else if (m_sChooseDevice.equals("mRemind")) {
					TextInfo info = mWaySettings.get(pos);
					setSetting(info.mText);
				}
				
			}
			// setText with an int resolves mCurSetting as a string resource id, and the text is
			// read back so onEndFlingDate holds the localized label rather than the id.
			mSelSetTxt.setText(mCurSetting);
			onEndFlingDate = mSelSetTxt.getText().toString();
			
			return onEndFlingDate;
		}
	}; 
	
	/**
	 * Stores the resource id; after the call mCurSetting equals setting whether or not it changed.
	 */
	private void setSetting(int setting) {
		
		
		if (setting != mCurSetting) {
				mCurSetting = setting;
				
				
		}
	}
	/**
	 * Speech options in wheel order; index 0 (tell_time) is the default row and matches the seed
	 * set in onCreate.
	 */
	private final int[] SETTINGS_NAME		= {
				R.string.tell_time,
				R.string.bt_music,
				R.string.take_pictures,
				R.string.hang_up,
				R.string.app_custom,
				R.string.Off
	};
	/**
	 * Reminder options in wheel order; index 0 (bt_shake) is the default row, matching the seed
	 * for "mRemind".
	 */
	private final int[] SETTINGS_REMIND_NAME		= {
		R.string.bt_shake,
		R.string.bt_voice,
		R.string.bt_shake_and_voice,
		R.string.Off
	};
	private final int[] SETTINGS_HEIGHT	             = new int[250];
	private final int[] SETTINGS_WEIGHT	    = new int[250];
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The branches below set a seed only for "mSpeach" and "mRemind", so any other value
		// leaves onEndFlingDate null until a fling.
		m_sChooseDevice = bundle.getString("choose");
		if (m_sChooseDevice.equals("mSpeach")) {
			onEndFlingDate = getResources().getString(R.string.tell_time);
		}else if (m_sChooseDevice.equals("mRemind")) {
			onEndFlingDate = getResources().getString(R.string.bt_shake);
		}
		 
		// The wheel_sportway layout is shown inside a Dialog rather than as the activity's own
		// content; the activity only hosts it and closes when the dialog goes away.
		View dialog = LayoutInflater.from(this).inflate( R.layout.wheel_sportway, null );
        final Dialog selectorDialog = new Dialog( this, R.style.MyDialogStyleBottom );
        selectorDialog.setContentView( dialog );
        selectorDialog.show();
        // Touching outside cancels the dialog, and the cancel listener then finishes the activity.
        selectorDialog.setCanceledOnTouchOutside( true );
        selectorDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        // Makes the dialog window as wide as the default display.
        WindowManager windowManager = getWindowManager();  
        Display display = windowManager.getDefaultDisplay();  
        WindowManager.LayoutParams lp = selectorDialog.getWindow().getAttributes();  
        lp.width = display.getWidth(); //设置宽度  
        selectorDialog.getWindow().setAttributes(lp); 
		
		
		mSelSetTxt = (TextView) dialog.findViewById(R.id.sel_date);
		mSettingWheel = (WheelView) dialog.findViewById(R.id.wheel_month);
		mSettingWheel.setOnEndFlingListener(mListener);
		mSettingWheel.setSoundEffectsEnabled(true);
		
		// The adapter starts with no rows (getCount is 0); prepareData supplies them next.
		mSettingWheel.setAdapter(new WheelTextAdapter(this));
		
		prepareData();
		btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	// The language value chooses which UserInfor field receives the label: "zh" writes
            	// the field without a suffix, while "en" and any other language write the _en
            	// field.
            	if (m_sChooseDevice.equals("mSpeach")) {
            		if (UserInfor.ShowRightLanguage().equals("en")) {
            			UserInfor.sKeySettingDate_en = onEndFlingDate;
    				}else if (UserInfor.ShowRightLanguage().equals("zh")) {
    					UserInfor.sKeySettingDate =  onEndFlingDate;
    				}else {
    					UserInfor.sKeySettingDate_en = onEndFlingDate;
    				}
				} else if (m_sChooseDevice.equals("mRemind")) {
					if (UserInfor.ShowRightLanguage().equals("en")) {
						UserInfor.m_sSettingWay_en = onEndFlingDate;
					}else if (UserInfor.ShowRightLanguage().equals("zh")) {
						UserInfor.m_sSettingWay =  onEndFlingDate;
					}else {
						UserInfor.m_sSettingWay_en = onEndFlingDate;
					}
				}
            	
            	// Saves before the check below, which reads the speech fields for both choose
            	// values; if either holds the app_custom label, AppCustomActivity opens before
            	// this activity finishes.
            	UserInfor.Save();
            	if (UserInfor.sKeySettingDate.equals(getResources()
						.getString(R.string.app_custom))||
						UserInfor.sKeySettingDate_en.equals(getResources()
								.getString(R.string.app_custom))) {
					Intent intent = new Intent(WheelSettingsActivity.this, AppCustomActivity.class);
					startActivity(intent);
				}
            	
            	
            	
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

	/**
	 * Fills the wheel's list for the current choose value and moves the wheel to position 0, the
	 * row that TextInfo marks blue.
	 */
	private void prepareData(){
		for(int i = 0; i < 250; i++) {
			SETTINGS_HEIGHT[i] = i;
		}
		for(int i = 0; i < 5; i++) {
			SETTINGS_WEIGHT[i] = i;
		}
		int defatltItem = 0;
	
		// An empty choose value leaves the wheel with no rows.
		if (m_sChooseDevice.equals("")||m_sChooseDevice==null) {
			
			return;
		}
		if (m_sChooseDevice.equals("mSpeach")) {
			for(int i = 0; i < SETTINGS_NAME.length; i++) {
				mSettings.add(new TextInfo(i, SETTINGS_NAME[i], i == defatltItem));
			}
			((WheelTextAdapter) mSettingWheel.getAdapter()).setSetting(mSettings);
			mSettingWheel.setSelection(defatltItem);
		}else if (m_sChooseDevice.equals("mRemind")) {
			for(int i = 0; i < SETTINGS_REMIND_NAME.length; i++) {
				mWaySettings.add(new TextInfo(i, SETTINGS_REMIND_NAME[i], i == defatltItem));
			}
			((WheelTextAdapter) mSettingWheel.getAdapter()).setSetting(mWaySettings);
			mSettingWheel.setSelection(defatltItem);
			
		}
		else if (m_sChooseDevice.equals("sHeight")) {
			for(int i = 0; i < SETTINGS_REMIND_NAME.length; i++) {
				mWaySettings.add(new TextInfo(i, SETTINGS_REMIND_NAME[i], i == defatltItem));
			}
			((WheelTextAdapter) mSettingWheel.getAdapter()).setSetting(mWaySettings);
			mSettingWheel.setSelection(defatltItem);
			
		}
		else if (m_sChooseDevice.equals("sWeight")) {
			for(int i = 0; i < SETTINGS_REMIND_NAME.length; i++) {
				mWaySettings.add(new TextInfo(i, SETTINGS_REMIND_NAME[i], i == defatltItem));
			}
			((WheelTextAdapter) mSettingWheel.getAdapter()).setSetting(mWaySettings);
			mSettingWheel.setSelection(defatltItem);
			
		}
		
	}
	
	
	
	/**
	 * One wheel row: mText is a string resource id, and mColor is fixed at construction, blue for
	 * the default row and black otherwise; nothing changes it when the selection moves.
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
	 * Serves rows straight from the list given to setSetting; getItem and getItemId carry no data,
	 * since the activity looks rows up by position in its own lists.
	 */
	protected class WheelTextAdapter extends BaseAdapter {
		ArrayList<TextInfo> mSetting = null;
		/**
		 * The width stays MATCH_PARENT as given, while the height is held in pixels.
		 */
		int mWidth = ViewGroup.LayoutParams.MATCH_PARENT;
		int mHeight = 50;
		Context mContext = null;
		
		public WheelTextAdapter(Context context) {
			mContext = context;
			// The base height is 50 dp before conversion.
			mHeight = (int)Utils.dpToPixel(context, mHeight); // dp
		}
		
		public void setSetting(ArrayList<TextInfo> setting) {
			mSetting = setting;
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
			return (mSetting != null ? mSetting.size() : 0);
		}
	
		public Object getItem(int position) {
			return null;
		}
	
		public long getItemId(int position) {
			return 0;
		}
	
		 
		
		
		/**
		 * Reuses convertView when the wheel passes one; a new TextView gets the fixed item size
		 * and centered 20 dp text, and then the text and color come from the row at position, with
		 * the text resolved as a resource id.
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
			// Reached for recycled views, which are expected to be TextViews created by the branch
			// above.
			if (textView == null) {
				textView = (TextView)convertView;
			}
		
			TextInfo info = mSetting.get(position);
			textView.setText(info.mText);
			textView.setTextColor(info.mColor);
			
			return convertView;
		}
	}
}
