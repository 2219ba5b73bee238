/*
 * An Android activity that edits one of three stored alarm sets. It shows a bottom dialog with
 * hour and minute wheels, an on/off switch and seven weekday toggles. The intent extra "layout"
 * picks which set every handler reads and writes. Each set is held in public static fields and
 * persisted in one SharedPreferences file: Read() loads the fields and Save() writes them back.
 * onCreate builds the views and wheel data, onResume repaints from storage, and the save button
 * stores the picked time before finishing.
 */
package com.veltedor.btlinker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravitix.abovebeyond.R;
import com.veltedor.lib.util.Utils;
import com.veltedor.wheel.TosGallery;
import com.veltedor.wheel.WheelView;

import java.util.ArrayList;

/**
 * Every per-set handler compares the layout field with "Alarm_time_layout1", "Alarm_time_layout2"
 * or "Alarm_time_layout3". With any other value no branch runs, and a null extra makes each equals
 * call throw.
 */
public class WheelClockActivity extends Activity
{
	
	//第一套声音提醒
	public static String  sAlarm_time1;
	/**
	 * Weekday repeat flags and the on/off state of the first set. They are static, so their values
	 * outlive this activity until Read() overwrites them from storage.
	 */
	public static boolean layout1_Mon,layout1_Tue,layout1_Wed,layout1_Thurs,layout1_Fri,layout1_Sat,layout1_Sun,layout1_Clock_switch;
	/**
	 * Last wheel positions for set one. Because each wheel row's index equals its value, these are
	 * also the hour (0..23) and minute (0..59).
	 */
	public static int layout1_defaultHourItem,layout1_defaultMinuteItem;
	/**
	 * Rebuilt only by Read() through AlarmClockRepeat, so it shows the stored weekday flags as of
	 * the last Read and not unsaved toggles.
	 */
	public static String m_sAlarmFrist = "00000000";//定义7个重复开关
	
	//第二套声音提醒
	public static String  sAlarm_time2;
	/**
	 * The same three groups of fields for the second set, kept and persisted under their own
	 * "layout2_" keys.
	 */
	public static boolean layout2_Mon,layout2_Tue,layout2_Wed,layout2_Thurs,layout2_Fri,layout2_Sat,layout2_Sun,layout2_Clock_switch;
	public static int layout2_defaultHourItem,layout2_defaultMinuteItem;
	public static String m_sAlarmSecond = "00000000";//定义7个重复开关
	
	//第三套声音提醒
	public static String  sAlarm_time3;
	/**
	 * The same fields for the third set, persisted under "layout3_" keys.
	 */
	public static boolean layout3_Mon,layout3_Tue,layout3_Wed,layout3_Thurs,layout3_Fri,layout3_Sat,layout3_Sun,layout3_Clock_switch;
	public static int layout3_defaultHourItem,layout3_defaultMinuteItem;
	public static String m_sAlarmThrid = "00000000";//定义7个重复开关
	
	
	private RelativeLayout wheel_clock_layout,Alarm_time_layout;
	private ImageView iv_return;
	private Button btn_Mon,btn_Tue,btn_Wed,btn_Thurs,btn_Fri,btn_Sat,btn_Sun,btn_ok,btn_cencel,btn_save;
	private TextView Alarm_time,Clock_switch;
	/**
	 * Text of the last wheel settle, such as "7:05". It stays null until a wheel first stops, and
	 * the save and OK buttons depend on that.
	 */
	String onEndFlingDate;
	/**
	 * Value of the intent extra "layout", set once in onCreate and used as the selector for all
	 * per-set branches.
	 */
	private String layout;

    /**
     * Wheel rows in display order. The hour list holds 0..23 and the minute list 0..59, filled by
     * prepareData.
     */
    ArrayList<TextInfo> mHours = new ArrayList<TextInfo>();
    ArrayList<TextInfo> mMinutes = new ArrayList<TextInfo>();
    TextView mSelSetTxt = null;
    WheelView mHourWheel = null;
    WheelView mMinutewheel = null;

    /**
     * Current wheel time. prepareData seeds it from the stored defaults, so setHour and setMinutes
     * can tell a real change from a repeat.
     */
    int mCurMinute = 0;
    int mCurHour = 0;
    
    //定义7个重复开关
    private String m_sAlarmRepeat = "00000000";

    /**
     * Minutes are zero-padded and hours are not, so hour 7 and minute 5 give "7:05" and hour 13
     * and minute 0 give "13:00".
     */
    private String formatDate()
    {
        return String.format("%d:%02d", mCurHour, mCurMinute);
    }

    /**
     * Records a new hour in the chosen set's default and persists at once. A settle on the hour
     * already current does nothing and skips the write.
     */
    private void setHour(int hour)
    {
        if (hour != mCurHour)
        {
            mCurHour = hour;
            if (layout.equals("Alarm_time_layout1")) {
            	layout1_defaultHourItem = hour;
            } else if (layout.equals("Alarm_time_layout2")) {
            	layout2_defaultHourItem = hour;
            } else if (layout.equals("Alarm_time_layout3")) {
            	layout3_defaultHourItem = hour;
            }
            // Writes every set to preferences right away, so the wheel position is stored even
            // when the user leaves without pressing save.
            Save();
        }
    }

    /**
     * Minute counterpart of setHour, with the same change check and immediate Save().
     */
    private void setMinutes(int minute)
    {
        if (minute != mCurMinute)
        {
            mCurMinute = minute;
            if (layout.equals("Alarm_time_layout1")) {
            	layout1_defaultMinuteItem = minute;
            } else if (layout.equals("Alarm_time_layout2")) {
            	layout2_defaultMinuteItem = minute;
            } else if (layout.equals("Alarm_time_layout3")) {
            	layout3_defaultMinuteItem = minute;
            }
            Save();
        }
    }

    /**
     * One listener serves both wheels and tells them apart by reference. Each settle updates the
     * current time, both labels and onEndFlingDate.
     */
    private TosGallery.OnEndFlingListener mListener = new TosGallery.OnEndFlingListener()
    {

        @Override
        public String onEndFling(TosGallery v)
        {
            // The selected position indexes straight into mHours or mMinutes, which prepareData
            // builds with one row per position.
            int pos = v.getSelectedItemPosition();
            if (v == mHourWheel)
            {
                // For hour rows mText and mIndex are both i, so reading mText here gives the same
                // number as mIndex.
                TextInfo info = mHours.get(pos);
                setHour(info.mText);
            } else if (v == mMinutewheel)
            {
                TextInfo info = mMinutes.get(pos);
                setMinutes(info.mIndex);
            }
            // Both labels take the same formatted text, and onEndFlingDate is then read back from
            // Alarm_time, so all three stay equal.
            mSelSetTxt.setText(formatDate());
            Alarm_time.setText(formatDate());
            onEndFlingDate = Alarm_time.getText().toString();
            return onEndFlingDate;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The activity never calls setContentView; all its UI lives in this dialog, and every view
        // below is found through the inflated view.
        View view = LayoutInflater.from(this).inflate(R.layout.wheel_clock, null);
        // A dialog with the custom bottom style.
        Dialog selectorDialog = new Dialog(this, R.style.MyDialogStyleBottom);
        selectorDialog.setContentView(view);

        selectorDialog.show();
        // A tap outside the dialog cancels it, and the cancel listener then finishes the activity,
        // so the dialog never stays hidden behind an empty activity.
        selectorDialog.setCanceledOnTouchOutside(true);
        selectorDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });

        // The dialog width is set to the full display width after show(), so the dialog spans the
        // screen.
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = selectorDialog.getWindow().getAttributes();
        lp.width = display.getWidth(); // 设置宽度
        selectorDialog.getWindow().setAttributes(lp);

        mSelSetTxt = (TextView) view.findViewById(R.id.sel_date);
        mHourWheel = (WheelView) view.findViewById(R.id.wheel_month);
        mMinutewheel = (WheelView) view.findViewById(R.id.wheel_year);

        // Both wheels get the shared listener before their adapters are set, so the first settle
        // after data arrives is already handled.
        mHourWheel.setOnEndFlingListener(mListener);
        mHourWheel.setSoundEffectsEnabled(true);
        mMinutewheel.setOnEndFlingListener(mListener);
        mMinutewheel.setSoundEffectsEnabled(true);

        // Each wheel gets its own adapter instance. The adapter reports zero rows until
        // prepareData passes the lists in through setData.
        mHourWheel.setAdapter(new WheelTextAdapter(this));
        mMinutewheel.setAdapter(new WheelTextAdapter(this));
        
        // Must be read before prepareData and before any click, since all of them branch on this
        // value.
        layout = getIntent().getStringExtra("layout");// 得到是哪一个布局发过来的
        Log.i("WheelClock", "from ===" + layout);
        Alarm_time = (TextView) view.findViewById(R.id.Alarm_time);
        wheel_clock_layout = (RelativeLayout) view.findViewById(R.id.wheel_clock_layout);
        Alarm_time_layout = (RelativeLayout) view.findViewById(R.id.Alarm_time_layout);
        iv_return = (ImageView) view.findViewById(R.id.iv_return);
        btn_save = (Button) view.findViewById(R.id.btn_save);
        btn_Mon = (Button) view.findViewById(R.id.btn_Mon);
        btn_Tue = (Button) view.findViewById(R.id.btn_Tue);
        btn_Wed = (Button) view.findViewById(R.id.btn_Wed);
        btn_Thurs = (Button) view.findViewById(R.id.btn_Thurs);
        btn_Fri = (Button) view.findViewById(R.id.btn_Fri);
        btn_Sat = (Button) view.findViewById(R.id.btn_Sat);
        btn_Sun = (Button) view.findViewById(R.id.btn_Sun);
        
        Clock_switch = (TextView) view.findViewById(R.id.Clock_switch);
        // Toggles the chosen set's on/off flag and swaps the switch image. The flag is only
        // changed in memory here and reaches storage on the next Save().
        Clock_switch.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if (layout.equals("Alarm_time_layout1")) {
					if (layout1_Clock_switch) {
						layout1_Clock_switch = false;
						Clock_switch.setBackgroundResource(R.drawable.clock_off_left);
					} else {
						layout1_Clock_switch = true;
						Clock_switch.setBackgroundResource(R.drawable.clock_on_right);
					}
				}else if (layout.equals("Alarm_time_layout2")) {
					if (layout2_Clock_switch) {
						layout2_Clock_switch = false;
						Clock_switch.setBackgroundResource(R.drawable.clock_off_left);
					} else {
						layout2_Clock_switch = true;
						Clock_switch.setBackgroundResource(R.drawable.clock_on_right);
					}
				}else if (layout.equals("Alarm_time_layout3")) {
					if (layout3_Clock_switch) {
						layout3_Clock_switch = false;
						Clock_switch.setBackgroundResource(R.drawable.clock_off_left);
					} else {
						layout3_Clock_switch = true;
						Clock_switch.setBackgroundResource(R.drawable.clock_on_right);
					}
				}
			}
		});
        
        // Each weekday button flips its flag in the chosen set and shows the press or normal
        // background. It does not persist, so a later Read() from onResume or save restores the
        // stored flag unless Save() ran first.
        btn_Mon.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if (layout.equals("Alarm_time_layout1")) {
					if (layout1_Mon) {
						layout1_Mon = false;
						btn_Mon.setBackgroundResource(R.drawable.clock_btn_normal);
					} else {
						layout1_Mon = true;
						btn_Mon.setBackgroundResource(R.drawable.clock_btn_press);
					}
				}else if (layout.equals("Alarm_time_layout2")) {
					if (layout2_Mon) {
						layout2_Mon = false;
						btn_Mon.setBackgroundResource(R.drawable.clock_btn_normal);
					} else {
						layout2_Mon = true;
						btn_Mon.setBackgroundResource(R.drawable.clock_btn_press);
					}
				}else if (layout.equals("Alarm_time_layout3")) {
					if (layout3_Mon) {
						layout3_Mon = false;
						btn_Mon.setBackgroundResource(R.drawable.clock_btn_normal);
					} else {
						layout3_Mon = true;
						btn_Mon.setBackgroundResource(R.drawable.clock_btn_press);
					}
				}
			}
		});
        
        btn_Tue.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if (layout.equals("Alarm_time_layout1")) {
					if (layout1_Tue) {
						layout1_Tue = false;
						btn_Tue.setBackgroundResource(R.drawable.clock_btn_normal);
					} else {
						layout1_Tue = true;
						btn_Tue.setBackgroundResource(R.drawable.clock_btn_press);
					}
				}else if (layout.equals("Alarm_time_layout2")) {
					if (layout2_Tue) {
						layout2_Tue = false;
						btn_Mon.setBackgroundResource(R.drawable.clock_btn_normal);
					} else {
						layout2_Tue = true;
						btn_Mon.setBackgroundResource(R.drawable.clock_btn_press);
					}
				}else if (layout.equals("Alarm_time_layout3")) {
					if (layout3_Tue) {
						layout3_Tue = false;
						btn_Mon.setBackgroundResource(R.drawable.clock_btn_normal);
					} else {
						layout3_Tue = true;
						btn_Mon.setBackgroundResource(R.drawable.clock_btn_press);
					}
				}
			}
		});
        
        btn_Tue.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if (layout.equals("Alarm_time_layout1")) {
					if (layout1_Tue) {
						layout1_Tue = false;
						btn_Tue.setBackgroundResource(R.drawable.clock_btn_normal);
					} else {
						layout1_Tue = true;
						btn_Tue.setBackgroundResource(R.drawable.clock_btn_press);
					}
				}else if (layout.equals("Alarm_time_layout2")) {
					if (layout2_Tue) {
						layout2_Tue = false;
						btn_Tue.setBackgroundResource(R.drawable.clock_btn_normal);
					} else {
						layout2_Tue = true;
						btn_Tue.setBackgroundResource(R.drawable.clock_btn_press);
					}
				}else if (layout.equals("Alarm_time_layout3")) {
					if (layout3_Tue) {
						layout3_Tue = false;
						btn_Tue.setBackgroundResource(R.drawable.clock_btn_normal);
					} else {
						layout3_Tue = true;
						btn_Tue.setBackgroundResource(R.drawable.clock_btn_press);
					}
				}
			}
		});
        
        // Wednesday toggle. It follows the same pattern as Monday and is only persisted by a later
        // Save().
        btn_Wed.setOnClickListener(new View.OnClickListener() {  //周三
			
			public void onClick(View v) {
				if (layout.equals("Alarm_time_layout1")) {
					if (layout1_Wed) {
						layout1_Wed = false;
						btn_Wed.setBackgroundResource(R.drawable.clock_btn_normal);
					} else {
						layout1_Wed = true;
						btn_Wed.setBackgroundResource(R.drawable.clock_btn_press);
					}
				}else if (layout.equals("Alarm_time_layout2")) {
					if (layout2_Wed) {
						layout2_Wed = false;
						btn_Wed.setBackgroundResource(R.drawable.clock_btn_normal);
					} else {
						layout2_Wed = true;
						btn_Wed.setBackgroundResource(R.drawable.clock_btn_press);
					}
				}else if (layout.equals("Alarm_time_layout3")) {
					if (layout3_Wed) {
						layout3_Wed = false;
						btn_Wed.setBackgroundResource(R.drawable.clock_btn_normal);
					} else {
						layout3_Wed = true;
						btn_Wed.setBackgroundResource(R.drawable.clock_btn_press);
					}
				}
			}
		});
        
        // Thursday toggle, following the same pattern.
        btn_Thurs.setOnClickListener(new View.OnClickListener() {  //周四
			
			public void onClick(View v) {
				if (layout.equals("Alarm_time_layout1")) {
					if (layout1_Thurs) {
						layout1_Thurs = false;
						btn_Thurs.setBackgroundResource(R.drawable.clock_btn_normal);
					} else {
						layout1_Thurs = true;
						btn_Thurs.setBackgroundResource(R.drawable.clock_btn_press);
					}
				}else if (layout.equals("Alarm_time_layout2")) {
					if (layout2_Thurs) {
						layout2_Thurs = false;
						btn_Thurs.setBackgroundResource(R.drawable.clock_btn_normal);
					} else {
						layout2_Thurs = true;
						btn_Thurs.setBackgroundResource(R.drawable.clock_btn_press);
					}
				}else if (layout.equals("Alarm_time_layout3")) {
					if (layout3_Thurs) {
						layout3_Thurs = false;
						btn_Thurs.setBackgroundResource(R.drawable.clock_btn_normal);
					} else {
						layout3_Thurs = true;
						btn_Thurs.setBackgroundResource(R.drawable.clock_btn_press);
					}
				}
			}
		});
        
        // Friday toggle, following the same pattern.
        btn_Fri.setOnClickListener(new View.OnClickListener() {  //周五
			
			public void onClick(View v) {
				if (layout.equals("Alarm_time_layout1")) {
					if (layout1_Fri) {
						layout1_Fri = false;
						btn_Fri.setBackgroundResource(R.drawable.clock_btn_normal);
					} else {
						layout1_Fri = true;
						btn_Fri.setBackgroundResource(R.drawable.clock_btn_press);
					}
				}else if (layout.equals("Alarm_time_layout2")) {
					if (layout2_Fri) {
						layout2_Fri = false;
						btn_Fri.setBackgroundResource(R.drawable.clock_btn_normal);
					} else {
						layout2_Fri = true;
						btn_Fri.setBackgroundResource(R.drawable.clock_btn_press);
					}
				}else if (layout.equals("Alarm_time_layout3")) {
					if (layout3_Fri) {
						layout3_Fri = false;
						btn_Fri.setBackgroundResource(R.drawable.clock_btn_normal);
					} else {
						layout3_Fri = true;
						btn_Fri.setBackgroundResource(R.drawable.clock_btn_press);
					}
				}
			}
		});
        
        // Saturday toggle, following the same pattern.
        btn_Sat.setOnClickListener(new View.OnClickListener() {  //周六
			
			public void onClick(View v) {
				if (layout.equals("Alarm_time_layout1")) {
					if (layout1_Sat) {
						layout1_Sat = false;
						btn_Sat.setBackgroundResource(R.drawable.clock_btn_normal);
					} else {
						layout1_Sat = true;
						btn_Sat.setBackgroundResource(R.drawable.clock_btn_press);
					}
				}else if (layout.equals("Alarm_time_layout2")) {
					if (layout2_Sat) {
						layout2_Sat = false;
						btn_Sat.setBackgroundResource(R.drawable.clock_btn_normal);
					} else {
						layout2_Sat = true;
						btn_Sat.setBackgroundResource(R.drawable.clock_btn_press);
					}
				}else if (layout.equals("Alarm_time_layout3")) {
					if (layout3_Sat) {
						layout3_Sat = false;
						btn_Sat.setBackgroundResource(R.drawable.clock_btn_normal);
					} else {
						layout3_Sat = true;
						btn_Sat.setBackgroundResource(R.drawable.clock_btn_press);
					}
				}
			}
		});
        
        // Sunday toggle, following the same pattern.
        btn_Sun.setOnClickListener(new View.OnClickListener() {  //周日
			
			public void onClick(View v) {
				if (layout.equals("Alarm_time_layout1")) {
					if (layout1_Sun) {
						layout1_Sun = false;
						btn_Sun.setBackgroundResource(R.drawable.clock_btn_normal);
					} else {
						layout1_Sun = true;
						btn_Sun.setBackgroundResource(R.drawable.clock_btn_press);
					}
				}else if (layout.equals("Alarm_time_layout2")) {
					if (layout2_Sun) {
						layout2_Sun = false;
						btn_Sun.setBackgroundResource(R.drawable.clock_btn_normal);
					} else {
						layout2_Sun = true;
						btn_Sun.setBackgroundResource(R.drawable.clock_btn_press);
					}
				}else if (layout.equals("Alarm_time_layout3")) {
					if (layout3_Sun) {
						layout3_Sun = false;
						btn_Sun.setBackgroundResource(R.drawable.clock_btn_normal);
					} else {
						layout3_Sun = true;
						btn_Sun.setBackgroundResource(R.drawable.clock_btn_press);
					}
				}
			}
		});
        
        // Stores the chosen set's time text, persists every set, repaints from storage and closes
        // the activity.
        btn_save.setOnClickListener(new View.OnClickListener() {
        	
			public void onClick(View v) {
				if (layout.equals("Alarm_time_layout1")) {
					// Without any wheel settle in this session onEndFlingDate is null, and the
					// stored time string is kept unchanged.
					if (onEndFlingDate != null) {
						sAlarm_time1 = onEndFlingDate;
					}
				} else if (layout.equals("Alarm_time_layout2")) {
					if (onEndFlingDate != null) {
						sAlarm_time2 = onEndFlingDate;
					}
				} else if (layout.equals("Alarm_time_layout3")) {
					if (onEndFlingDate != null) {
						sAlarm_time3 = onEndFlingDate;
					}
				}
				
				// Save() runs before showWeekClock(), whose Read() would otherwise replace the
				// in-memory weekday and switch toggles with the stored ones.
				Save();
				
				showWeekClock();
				//保存设置完回到闹钟界面
				finish();
			}
		});
        
        // The return icon closes without writing the time string. Wheel moves already saved by
        // setHour and setMinutes stay stored.
        iv_return.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

        // Called after the adapters and layout are set up, because it fills the adapters and
        // branches on layout.
        prepareData();
        
        // Tapping the time row reveals the wheel panel. The OK and cancel buttons hide it again
        // with INVISIBLE, so it keeps its space.
        Alarm_time_layout.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				wheel_clock_layout.setVisibility(View.VISIBLE);
			}
		});
        
        btn_ok = (Button) view.findViewById(R.id.btn_ok);
        // Copies the last settled time into the label. Before any settle onEndFlingDate is still
        // null.
        btn_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Alarm_time.setText(onEndFlingDate);
				wheel_clock_layout.setVisibility(View.INVISIBLE);
			}
		});
        
        btn_cencel = (Button) view.findViewById(R.id.btn_cencel);
        // Hides the panel without touching the label. The wheel position has still been saved by
        // the settle handlers.
        btn_cencel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				wheel_clock_layout.setVisibility(View.INVISIBLE);
			}
		});
    }

    /**
     * One wheel row: a display number, its position and a text color fixed at construction.
     */
    protected class TextInfo
    {
        public TextInfo (int index, int text, boolean isSelected) 
        {
            mIndex = index;
            mText = text;
            mIsSelected = isSelected;
            // The blue mark is set only here, so it marks the stored default row and does not
            // follow later scrolling.
            if (isSelected) {
            	mColor = Color.BLUE;
            }
        }
        public boolean mIsSelected = false;
        public int mColor = Color.BLACK;
        public int mText;
        public int mIndex;
    }

    /**
     * Loads stored state, then builds the row lists for the chosen set, marks its stored hour and
     * minute, and positions both wheels there.
     */
    private void prepareData() {
    	
    	// Read() runs first so the layoutN_default fields hold stored values before they are used
    	// for selection and highlight.
    	Read();
    	
    	int i;
    	int mMinHour = 0;
    	// Upper bounds are exclusive: the loops produce hours 0..23 and minutes 0..59, 24 and 60
    	// rows.
    	int mMaxHour = 24;
        int mMinMinute = 0;
        int mMaxMinute = 60;
        
        Log.i("WheelClock", "1最后选择小时："+layout1_defaultHourItem);
        Log.i("WheelClock", "1最后选择分钟："+layout1_defaultMinuteItem);
        
        Log.i("WheelClock", "2最后选择小时："+layout2_defaultHourItem);
        Log.i("WheelClock", "2最后选择分钟："+layout2_defaultMinuteItem);
        
        Log.i("WheelClock", "3最后选择小时："+layout3_defaultHourItem);
        Log.i("WheelClock", "3最后选择分钟："+layout3_defaultMinuteItem);
        
        // Each branch repeats the same build for its own set. With no match, both lists stay empty
        // and the wheels show no rows.
        if (layout.equals("Alarm_time_layout1")) {
        	for (i = mMinHour; i < mMaxHour; i++) {
       		 mHours.add(new TextInfo(i, i, i == layout1_defaultHourItem));
       	 	}
       	 	for (i = mMinMinute; i < mMaxMinute; i++) {
       		 mMinutes.add(new TextInfo(i, i, i == layout1_defaultMinuteItem));
       	 	}
       	 	// Positions equal values, so a stored hour of 7 selects row 7, which shows "7".
       	 	mHourWheel.setSelection(layout1_defaultHourItem);
       	 	mMinutewheel.setSelection(layout1_defaultMinuteItem);
       	 	// Seeding the current time from the defaults means a first settle on the same values
       	 	// causes no write.
       	 	mCurHour = layout1_defaultHourItem;
       	 	mCurMinute = layout1_defaultMinuteItem;
		}else if (layout.equals("Alarm_time_layout2")) {
			for (i = mMinHour; i < mMaxHour; i++) {
			mHours.add(new TextInfo(i, i, i == layout2_defaultHourItem));
		 }
		 for (i = mMinMinute ; i < mMaxMinute; i++) {
			 mMinutes.add(new TextInfo(i, i, i == layout2_defaultMinuteItem));
		 }
		 mHourWheel.setSelection(layout2_defaultHourItem);
		 mMinutewheel.setSelection(layout2_defaultMinuteItem);
		 mCurHour = layout2_defaultHourItem;
		 mCurMinute = layout2_defaultMinuteItem;
		}else if (layout.equals("Alarm_time_layout3")) {
			for (i = mMinHour; i < mMaxHour; i++) {
			mHours.add(new TextInfo(i, i, i == layout3_defaultHourItem));
		 }
		 for (i = mMinMinute; i < mMaxMinute; i++) {
			 mMinutes.add(new TextInfo(i, i, i == layout3_defaultMinuteItem));
		 }
		 mHourWheel.setSelection(layout3_defaultHourItem);
		 mMinutewheel.setSelection(layout3_defaultMinuteItem);
		 mCurHour = layout3_defaultHourItem;
		 // After this the lists are passed to the wheel adapters through setData, which triggers
		 // the redraw.
		 mCurMinute = layout3_defaultMinuteItem;
		}

        ((WheelTextAdapter) mHourWheel.getAdapter()).setData(mHours);
        ((WheelTextAdapter) mMinutewheel.getAdapter()).setData(mMinutes);
    }

    /**
     * Adapter that draws each TextInfo as a centred text row. Until setData() is called it
     * reports zero rows.
     */
    protected class WheelTextAdapter extends BaseAdapter
    {
        /**
         * Stays null until setData, and getCount reports 0 meanwhile, so getView is not reached
         * with no data.
         */
        ArrayList<TextInfo> mData = null;
        /**
         * Width is used as given, as MATCH_PARENT or pixels. Only the height goes through dp
         * conversion.
         */
        int mWidth = AbsListView.LayoutParams.MATCH_PARENT;
        int mHeight = 50;
        Context mContext = null;

        public WheelTextAdapter(Context context)
        {
            mContext = context;
            // mHeight starts at 50 and is converted with Utils.dpToPixel when the adapter is
            // built. setItemSize converts its height in the same way.
            mHeight = (int) Utils.dpToPixel(context, mHeight);
        }

        /**
         * The adapter keeps the caller's list rather than a copy, so later changes to mHours or
         * mMinutes show after the next notify.
         */
        public void setData(ArrayList<TextInfo> data)
        {
            mData = data;
            notifyDataSetChanged();
        }

        /**
         * Width is taken in pixels or as a layout constant, while height is taken in dp and
         * converted like the constructor default.
         */
        public void setItemSize(int width, int height)
        {
            mWidth = width;
            mHeight = (int) Utils.dpToPixel(mContext, height);
        }

        @Override
        public int getCount()
        {
            // Returns the row count: 24 for the hour list, 60 for the minute list, 0 before data.
            return mData != null ? mData.size() : 0;
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // New TextViews get size, gravity and a default color only once. Recycled views keep
            // those and are only re-bound below.
            TextView tv = null;
            if (convertView == null)
            {
                convertView = new TextView(mContext);
                convertView.setLayoutParams(new TosGallery.LayoutParams(mWidth, mHeight));
                tv = (TextView) convertView;
                tv.setGravity(Gravity.CENTER);
               //字体大小
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                //字体颜色
                tv.setTextColor(Color.BLACK);
            }
            // Reached for a recycled convertView, which this adapter always created as a TextView,
            // so the cast holds.
            if (tv == null)
            {
                tv = (TextView) convertView;
            }
            // Position comes from the wheel and must be below getCount, which matches the size of
            // the list.
            TextInfo info = mData.get(position);
            tv.setText(String.valueOf(info.mText));
            // Color is set on every bind because a recycled view may still carry the blue of the
            // highlighted row.
            tv.setTextColor(info.mColor);

            return convertView;
        }

    }

	/**
	 * Back closes the activity without saving the time string and reports the key as handled.
	 * Other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int KeyCode, KeyEvent event)
	{
		boolean result;
		if(KeyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			result = true;
		}
		else
			result = super.onKeyDown(KeyCode, event);
		return result;
	}
    
	//保存
	public void Save()
	{
		// All three sets go into one private preferences file under fixed keys, the same keys
		// Read() uses. The m_sAlarm repeat strings are not stored.
		SharedPreferences sp = getSharedPreferences("BTLinkerClockInfo",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		//第一套声响的重复取值
		editor.putBoolean("layout1_Mon",layout1_Mon);
		editor.putBoolean("layout1_Tue",layout1_Tue);
		editor.putBoolean("layout1_Wed",layout1_Wed);
		editor.putBoolean("layout1_Thurs",layout1_Thurs);
		editor.putBoolean("layout1_Fri",layout1_Fri);
		editor.putBoolean("layout1_Sat",layout1_Sat);
		editor.putBoolean("layout1_Sun",layout1_Sun);
		
		//第二套声响的重复取值
		editor.putBoolean("layout2_Mon",layout2_Mon);
		editor.putBoolean("layout2_Tue",layout2_Tue);
		editor.putBoolean("layout2_Wed",layout2_Wed);
		editor.putBoolean("layout2_Thurs",layout2_Thurs);
		editor.putBoolean("layout2_Fri",layout2_Fri);
		editor.putBoolean("layout2_Sat",layout2_Sat);
		editor.putBoolean("layout2_Sun",layout2_Sun);
		
		//第三套声响的重复取值
		editor.putBoolean("layout3_Mon",layout3_Mon);
		editor.putBoolean("layout3_Tue",layout3_Tue);
		editor.putBoolean("layout3_Wed",layout3_Wed);
		editor.putBoolean("layout3_Thurs",layout3_Thurs);
		editor.putBoolean("layout3_Fri",layout3_Fri);
		editor.putBoolean("layout3_Sat",layout3_Sat);
		editor.putBoolean("layout3_Sun",layout3_Sun);
		
		//三套闹钟的开关
		editor.putBoolean("layout1_Clock_switch",layout1_Clock_switch);
		editor.putBoolean("layout2_Clock_switch",layout2_Clock_switch);
		editor.putBoolean("layout3_Clock_switch",layout3_Clock_switch);
		
		//三套方案的闹钟时间和日期
		editor.putString("sAlarm_time1", sAlarm_time1);
		editor.putString("sAlarm_time2", sAlarm_time2);
		editor.putString("sAlarm_time3", sAlarm_time3);
		
		// Stores the last wheel positions, which prepareData later uses to select and highlight
		// rows.
		editor.putInt("layout1_defaultHourItem", layout1_defaultHourItem);
		editor.putInt("layout1_defaultMinuteItem", layout1_defaultMinuteItem);
		editor.putInt("layout2_defaultHourItem", layout2_defaultHourItem);
		editor.putInt("layout2_defaultMinuteItem", layout2_defaultMinuteItem);
		editor.putInt("layout3_defaultHourItem", layout3_defaultHourItem);
		editor.putInt("layout3_defaultMinuteItem", layout3_defaultMinuteItem);
		
		// commit() writes synchronously, so a Read() right after, as in showWeekClock, sees these
		// values.
		editor.commit();
	}
	
	//读取
	public void Read()
	{
		// Overwrites all static fields from storage. A missing key reads as false, 0 or an empty
		// string, so a fresh install starts at 0:00 with every flag off.
		SharedPreferences sp = getSharedPreferences("BTLinkerClockInfo",Context.MODE_PRIVATE);
		//第一套声响重复按钮
		layout1_Mon = sp.getBoolean("layout1_Mon", false);
		layout1_Tue = sp.getBoolean("layout1_Tue", false);
		layout1_Wed = sp.getBoolean("layout1_Wed", false);
		layout1_Thurs = sp.getBoolean("layout1_Thurs", false);
		layout1_Fri = sp.getBoolean("layout1_Fri", false);
		layout1_Sat = sp.getBoolean("layout1_Sat", false);
		layout1_Sun = sp.getBoolean("layout1_Sun", false);
		// Derived from the flags just loaded. It must come after the seven getBoolean calls for
		// this set.
		m_sAlarmFrist = AlarmClockRepeat(layout1_Mon,layout1_Tue,layout1_Wed,layout1_Thurs,layout1_Fri,layout1_Sat,layout1_Sun);
		
		//第二套声响重复按钮
		layout2_Mon = sp.getBoolean("layout2_Mon", false);
		layout2_Tue = sp.getBoolean("layout2_Tue", false);
		layout2_Wed = sp.getBoolean("layout2_Wed", false);
		layout2_Thurs = sp.getBoolean("layout2_Thurs", false);
		layout2_Fri = sp.getBoolean("layout2_Fri", false);
		layout2_Sat = sp.getBoolean("layout2_Sat", false);
		layout2_Sun = sp.getBoolean("layout2_Sun", false);
		m_sAlarmSecond = AlarmClockRepeat(layout2_Mon,layout2_Tue,layout2_Wed,layout2_Thurs,layout2_Fri,layout2_Sat,layout2_Sun);
		
		//第三套声响重复按钮
		layout3_Mon = sp.getBoolean("layout3_Mon", false);
		layout3_Tue = sp.getBoolean("layout3_Tue", false);
		layout3_Wed = sp.getBoolean("layout3_Wed", false);
		layout3_Thurs = sp.getBoolean("layout3_Thurs", false);
		layout3_Fri = sp.getBoolean("layout3_Fri", false);
		layout3_Sat = sp.getBoolean("layout3_Sat", false);
		layout3_Sun = sp.getBoolean("layout3_Sun", false);
		m_sAlarmThrid = AlarmClockRepeat(layout3_Mon,layout3_Tue,layout3_Wed,layout3_Thurs,layout3_Fri,layout3_Sat,layout3_Sun);
		
		//三套闹钟的开关
		layout1_Clock_switch = sp.getBoolean("layout1_Clock_switch", false);
		layout2_Clock_switch = sp.getBoolean("layout2_Clock_switch", false);
		layout3_Clock_switch = sp.getBoolean("layout3_Clock_switch", false);
		
		layout1_defaultHourItem = sp.getInt("layout1_defaultHourItem", 0);
		layout1_defaultMinuteItem = sp.getInt("layout1_defaultMinuteItem", 0);
		layout2_defaultHourItem = sp.getInt("layout2_defaultHourItem", 0);
		layout2_defaultMinuteItem = sp.getInt("layout2_defaultMinuteItem", 0);
		layout3_defaultHourItem = sp.getInt("layout3_defaultHourItem", 0);
		layout3_defaultMinuteItem = sp.getInt("layout3_defaultMinuteItem", 0);
		
		// An empty string is the default, so a set never saved shows an empty time label.
		sAlarm_time1 = sp.getString("sAlarm_time1", "");
		sAlarm_time2 = sp.getString("sAlarm_time2", "");
		sAlarm_time3 = sp.getString("sAlarm_time3", "");
	}
	
	
	 //闹钟重复标志
	 String AlarmClockRepeat(boolean bRepeat1,boolean bRepeat2,boolean bRepeat3,boolean bRepeat4,boolean bRepeat5,boolean bRepeat6, boolean bRepeat7)
	 {
		 // Builds an eight-character flag string: a fixed "0", then Sat, Fri, Thu, Wed, Tue, Mon,
		 // and finally Sun, taken from the parameter order Mon..Sun.
		 String sRepeat1,sRepeat2,sRepeat3,sRepeat4,sRepeat5,sRepeat6,sRepeat7;
		 
		 //判断是否重复
		if(bRepeat1)
			sRepeat1 = "1";
		else
			sRepeat1 = "0";
		
		if(bRepeat2)			
			sRepeat2 = "1";
		else
			sRepeat2 = "0";
		
		if(bRepeat3)
			sRepeat3 = "1";
		else
			sRepeat3 = "0"; 
		
		if(bRepeat4)
			sRepeat4 = "1";
		else
			sRepeat4 = "0"; 
		
		if(bRepeat5)
			sRepeat5 = "1";
		else
			sRepeat5 = "0"; 
		
		if(bRepeat6)
			sRepeat6 = "1";
		else
			sRepeat6 = "0";
		
		if(bRepeat7)
			sRepeat7 = "1";
		else
			sRepeat7 = "0";
		
		//合成闹钟重复标志
		m_sAlarmRepeat = "0" + sRepeat6 + sRepeat5 + sRepeat4 + sRepeat3 + sRepeat2 + sRepeat1 + sRepeat7;
		
		// Example: Monday and Sunday set give "0"+"0"+"0"+"0"+"0"+"0"+"1"+"1" = "00000011", and
		// Saturday alone gives "01000000". The result is also kept in m_sAlarmRepeat.
		return m_sAlarmRepeat;
	 }
	 
	 //点击保存后刷新闹钟界面
	 private void showWeekClock() {
		 // Reloads from storage first, so the views show persisted state and any toggles not yet
		 // saved are dropped from the static fields.
		 Read();
		 if (layout.equals("Alarm_time_layout1")) {
			 // The label shows the stored time string, which is empty if the set was never saved.
			 Alarm_time.setText(sAlarm_time1);
				//开关按钮
				if (layout1_Clock_switch) {
					Clock_switch.setBackgroundResource(R.drawable.clock_on_right);
				}else {
					Clock_switch.setBackgroundResource(R.drawable.clock_off_left);
			}
				//周一
				if (layout1_Mon) {
					btn_Mon.setBackgroundResource(R.drawable.clock_btn_press);
				}else {
					btn_Mon.setBackgroundResource(R.drawable.clock_btn_normal);
				}
				//周二
				if (layout1_Tue) {
					btn_Tue.setBackgroundResource(R.drawable.clock_btn_press);
				}else {
					btn_Tue.setBackgroundResource(R.drawable.clock_btn_normal);
				}
				//周三
				if (layout1_Wed) {
					btn_Wed.setBackgroundResource(R.drawable.clock_btn_press);
				}else {
					btn_Wed.setBackgroundResource(R.drawable.clock_btn_normal);
				}
				//周四
				if (layout1_Thurs) {
					btn_Thurs.setBackgroundResource(R.drawable.clock_btn_press);
				}else {
					btn_Thurs.setBackgroundResource(R.drawable.clock_btn_normal);
				}
				//周五
				if (layout1_Fri) {
					btn_Fri.setBackgroundResource(R.drawable.clock_btn_press);
				}else {
					btn_Fri.setBackgroundResource(R.drawable.clock_btn_normal);
				}
				//周六
				if (layout1_Sat) {
					btn_Sat.setBackgroundResource(R.drawable.clock_btn_press);
				}else {
					btn_Sat.setBackgroundResource(R.drawable.clock_btn_normal);
				}
				//周日
				if (layout1_Sun) {
					btn_Sun.setBackgroundResource(R.drawable.clock_btn_press);
				}else {
					btn_Sun.setBackgroundResource(R.drawable.clock_btn_normal);
				}
		}else if(layout.equals("Alarm_time_layout2")){
			// Same repaint for the second set, using its stored time, switch and weekday flags.
			Alarm_time.setText(sAlarm_time2);
				//开关按钮
				if (layout2_Clock_switch) {
					Clock_switch.setBackgroundResource(R.drawable.clock_on_right);
				}else {
					Clock_switch.setBackgroundResource(R.drawable.clock_off_left);
			}
				//周一
				if (layout2_Mon) {
					btn_Mon.setBackgroundResource(R.drawable.clock_btn_press);
				}else {
					btn_Mon.setBackgroundResource(R.drawable.clock_btn_normal);
				}
				//周二
				if (layout2_Tue) {
					btn_Tue.setBackgroundResource(R.drawable.clock_btn_press);
				}else {
					btn_Tue.setBackgroundResource(R.drawable.clock_btn_normal);
				}
				//周三
				if (layout2_Wed) {
					btn_Wed.setBackgroundResource(R.drawable.clock_btn_press);
				}else {
					btn_Wed.setBackgroundResource(R.drawable.clock_btn_normal);
				}
				//周四
				if (layout2_Thurs) {
					btn_Thurs.setBackgroundResource(R.drawable.clock_btn_press);
				}else {
					btn_Thurs.setBackgroundResource(R.drawable.clock_btn_normal);
				}
				//周五
				if (layout2_Fri) {
					btn_Fri.setBackgroundResource(R.drawable.clock_btn_press);
				}else {
					btn_Fri.setBackgroundResource(R.drawable.clock_btn_normal);
				}
				//周六
				if (layout2_Sat) {
					btn_Sat.setBackgroundResource(R.drawable.clock_btn_press);
				}else {
					btn_Sat.setBackgroundResource(R.drawable.clock_btn_normal);
				}
				//周日
				if (layout2_Sun) {
					btn_Sun.setBackgroundResource(R.drawable.clock_btn_press);
				}else {
					btn_Sun.setBackgroundResource(R.drawable.clock_btn_normal);
				}
		}else if(layout.equals("Alarm_time_layout3")){
			// Same repaint for the third set.
			Alarm_time.setText(sAlarm_time3);
				//开关按钮
				if (layout3_Clock_switch) {
					Clock_switch.setBackgroundResource(R.drawable.clock_on_right);
				}else {
					Clock_switch.setBackgroundResource(R.drawable.clock_off_left);
			}
				//周一
				if (layout3_Mon) {
					btn_Mon.setBackgroundResource(R.drawable.clock_btn_press);
				}else {
					btn_Mon.setBackgroundResource(R.drawable.clock_btn_normal);
				}
				//周二
				if (layout3_Tue) {
					btn_Tue.setBackgroundResource(R.drawable.clock_btn_press);
				}else {
					btn_Tue.setBackgroundResource(R.drawable.clock_btn_normal);
				}
				//周三
				if (layout3_Wed) {
					btn_Wed.setBackgroundResource(R.drawable.clock_btn_press);
				}else {
					btn_Wed.setBackgroundResource(R.drawable.clock_btn_normal);
				}
				//周四
				if (layout3_Thurs) {
					btn_Thurs.setBackgroundResource(R.drawable.clock_btn_press);
				}else {
					btn_Thurs.setBackgroundResource(R.drawable.clock_btn_normal);
				}
				//周五
				if (layout3_Fri) {
					btn_Fri.setBackgroundResource(R.drawable.clock_btn_press);
				}else {
					btn_Fri.setBackgroundResource(R.drawable.clock_btn_normal);
				}
				//周六
				if (layout3_Sat) {
					btn_Sat.setBackgroundResource(R.drawable.clock_btn_press);
				}else {
					btn_Sat.setBackgroundResource(R.drawable.clock_btn_normal);
				}
				//周日
				if (layout3_Sun) {
					btn_Sun.setBackgroundResource(R.drawable.clock_btn_press);
				}else {
					btn_Sun.setBackgroundResource(R.drawable.clock_btn_normal);
				}
		}
		
	}
	 
	 /**
	  * Runs after onCreate and on each return to the activity, so the views always match storage
	  * when shown.
	  */
	 @Override
	 protected void onResume() {
		 super.onResume();
		showWeekClock();
	}
	 
	 /**
	  * Only calls the base class. The dialog's cancel listener and the buttons close the activity
	  * through finish().
	  */
	 @Override
	 protected void onDestroy() {
		 super.onDestroy();
		 
	 }
}
