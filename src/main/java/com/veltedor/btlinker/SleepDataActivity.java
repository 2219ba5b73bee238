/*
 * Shows one user's sleep for a window that runs from 20:00 of one stored day to 20:00 of the next,
 * as a line graph or as coloured balls, and fetches that data from a Bluetooth band. Requests go
 * out through BTLinkerUtils and replies come back as broadcasts. ReceiveInfor assembles the
 * replies, SaveSleepData packs each day into 97 one-character slots in the sleeplibrary table, and
 * GetSleepDatas reloads them into four static parallel lists. Show picks an entry by m_iIndex and
 * hands the earlier and current day's strings to initUI and SleepAnalizeSetColor1, which fill the
 * shared MainActivity colour arrays, the graph items and the slot counters. Paging back asks the
 * band for older days, tracked in m_iDay, and a popup shares a screenshot through ShareSDK.
 */
package com.veltedor.btlinker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.twitter.Twitter;

import com.dravitix.abovebeyond.R;
import com.veltedor.layout.PullToRefreshView;
import com.veltedor.lib.bluetooth.BTLinkerUtils;
import com.veltedor.service.DatabaseHelper;
import com.veltedor.views.SleepGraphItem;
import com.veltedor.views.SleepGraphView;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The activity is its own click, refresh, gesture, touch and Handler.Callback listener, so
 * onClick, the refresh callbacks, onFling and handleMessage below all run with this instance as
 * the target.
 */
public class SleepDataActivity extends Activity implements
		View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener,
		GestureDetector.OnGestureListener, View.OnTouchListener, Handler.Callback {

	public static final int m_iMessage = 1;
	public static final int m_iUpdateTodayInfor = 2;
    
	private TextView mTvActivity;
	private TextView mTvConscious;
	private TextView mTvSimple;
	private TextView mTvDeep;
	/**
	 * Counts of 15-minute slots holding states 3, 2, 1 and 0 for the window on screen; initUI
	 * resets and fills them and Show turns them into text.
	 */
	private int m_iTvActivity = 0;
	private int m_iTvConscious = 0;
	private int m_iTvSimple = 0;
	private int m_iTvDeep = 0;
	/**
	 * Sum of the conscious, simple and deep counts only; Show sets it just before the total is
	 * formatted.
	 */
	private int m_iTotalSleepTime = 0;
	Bitmap bitmap;
	/**
	 * Position of the shown entry in the static lists, valid from 0 to m_iCount - 1 once
	 * GetSleepDatas has returned a positive count.
	 */
	int m_iIndex = 0;
	/**
	 * Row count for the logged-in user from the last GetSleepDatas; changeImage uses it to grey
	 * the forward arrow.
	 */
	int m_iCount = 0;

	// sleep graph view
	private SleepGraphView sleepGraph;
	/**
	 * Rebuilt by initUI with 97 items, one for each slot of the window.
	 */
	private ArrayList<SleepGraphItem> sleepGraphItems;
	private ArrayList<PointF> pointList;

    private RelativeLayout point_layout_instructions;
	// point paint module
	private PaintingBallMorning mBall_morning;
	private PaintingBallAfternoon mBall_aftenoon;
	
	private RelativeLayout point_detailed_morning;
	private RelativeLayout point_detailed_afternoon;
	
	private RelativeLayout line_detailed;
	
	private RelativeLayout pre_layout;
	private RelativeLayout next_layout;
	private ImageView pre;
	private ImageView next;
	private ImageView menu_back;
	private TextView dayTitle;

	private TextView totalTime;
	Handler handler = new Handler();

	/**
	 * Two-digit hour at which onCreate ran; Show compares it with 20, and nothing here updates it
	 * afterwards.
	 */
	private String m_sDate = "";
	/**
	 * Analysis hex text for replies with head 8111B9: the first package is stored here and the
	 * final package is appended to it.
	 */
	private String m_sSleepAnalize = "";
	/**
	 * The same accumulator for replies with head 8111D3, which are saved under the day m_iDay
	 * back.
	 */
	private String m_sYesterdaySleepAnalize = "";
	private RelativeLayout relative;
	private ImageView share;
	/**
	 * Fixed screenshot path written by share; the platform handlers read it, and they can only be
	 * reached from the popup that share opens after writing it.
	 */
	public static String PicName;
	Bitmap screenShotsBitmap;
	private PopupWindow popupWindow;
	private TextView shareSinaWeibo_2;
	private TextView shareQQ;
	private TextView shareFacebook_2;
	private TextView shareTwitter_2;
	private TextView shareWechat_2;
	/**
	 * Request code that makes onActivityResult reload the table; ShowBandingOrLoadingDialog(2)
	 * uses it, while GetGoneSleepData starts Loading with code 1, which onActivityResult does not
	 * act on.
	 */
	final int SLEEP_REQUEST = 2;
	private final int RESULT_CODE_FINISHED = 101;
	private ImageView switch_sleep;
	/**
	 * Slot positions of sleep start and end from the last final package, computed as hour*4 +
	 * minute/15; 23:45 gives 23*4 + 3 = 95.
	 */
	int iStartPos = 0;
	int iEndPos = 0;
	/**
	 * Ratios of the real screen to the reference size, used only to place the share popup.
	 */
	float f_sHeight;
    float f_sWidth;
	/**
	 * Set when a pull-down refresh sent the request, so the final 8111B9 package can close the
	 * header spinner exactly once.
	 */
	boolean m_bFromHeadRefresh = false;
	/**
	 * False shows the line graph; true shows the ball view with its legend and note.
	 */
	boolean m_bSleepUiSwitch = false;
	PullToRefreshView mPullToRefreshView;
	View mainLayout;
	private TextView note_point;
	/**
	 * A fling needs more than 50 px of horizontal travel; with a minimum velocity of 0, any
	 * non-zero horizontal speed passes.
	 */
	private static final int FLING_MIN_DISTANCE = 50;
	private static final int FLING_MIN_VELOCITY = 0;
	GestureDetector mGestureDetector;

	/**
	 * Kept in step by GetSleepDatas, so entry k of each list comes from the same table row, oldest
	 * first. Being static, they live as long as the class rather than this activity.
	 */
	public static List<String> m_sUserNameList = new ArrayList<String>();
	public static List<String> slSleepdataList = new ArrayList<String>();
	public static List<String> slSleepdateList = new ArrayList<String>();	
	public static List<String> m_slTimeList= new ArrayList<String>();
	/**
	 * Zero while today's data is requested; set to 1 once today's reply is saved and raised by
	 * GetGoneSleepData, up to 20.
	 */
	private int m_iDay = 0;// get gone sleep data day
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ShareSDK.initSDK(this);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sleep_layout);
		
		point_layout_instructions =(RelativeLayout) findViewById(R.id.point_layout_instructions);
		point_detailed_morning=(RelativeLayout) findViewById(R.id.point_detailed_morning);
		point_detailed_afternoon=(RelativeLayout) findViewById(R.id.point_detailed_afternoon);
		line_detailed=(RelativeLayout) findViewById(R.id.line_detailed);
		note_point=(TextView) findViewById(R.id.note_point);
		
		mTvActivity = (TextView) findViewById(R.id.activity_sleep_time);
		mTvConscious = (TextView) findViewById(R.id.Conscious_sleep_time);
		mTvSimple = (TextView) findViewById(R.id.Simple_sleep_time);
		mTvDeep=  (TextView) findViewById(R.id.Deep_sleep_time);
		// The -1 argument yields the question-mark placeholder until real counts arrive.
		mTvActivity.setText(TimeSwitch(-1));
		mTvConscious.setText(TimeSwitch(-1));
		mTvSimple.setText(TimeSwitch(-1));
		mTvDeep.setText(TimeSwitch(-1));
		
		sleepGraph = (SleepGraphView) findViewById(R.id.sleep_graph);
		// Empty strings make initUI draw all 97 slots at the no-data height before any row is
		// loaded.
		initUI("","");

		switch_sleep= (ImageView) findViewById(R.id.switch_sleep);
		
		switch_sleep.setOnClickListener(new View.OnClickListener() {//Switch operation
					@Override
					public void onClick(View v) {
						// Each tap flips m_bSleepUiSwitch and swaps which group of views is
						// visible; the data is not reloaded.
						if (m_bSleepUiSwitch) {
							switch_sleep.setImageResource(R.drawable.sleep_line_select);
							m_bSleepUiSwitch = false;
							point_layout_instructions.setVisibility(View.GONE);
							point_detailed_morning.setVisibility(View.GONE);
							point_detailed_afternoon.setVisibility(View.GONE);
							line_detailed.setVisibility(View.VISIBLE);
							note_point.setVisibility(View.GONE);
							
						} else {
							switch_sleep.setImageResource(R.drawable.sleep_point_select);
							m_bSleepUiSwitch = true;
							point_layout_instructions.setVisibility(View.VISIBLE);
							point_detailed_morning.setVisibility(View.VISIBLE);
							point_detailed_afternoon.setVisibility(View.VISIBLE);
							line_detailed.setVisibility(View.GONE);
							note_point.setVisibility(View.VISIBLE);
							
						}
					}
				});

		// scale factors against a 1080x1920 reference screen
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		float f_ScreenWidth = screenWidth;
		float f_ScreenHeight = screenHeight;
		// A 720x1280 screen gives 0.667 on both axes.
		this.f_sWidth = f_ScreenWidth / 1080;
		this.f_sHeight = f_ScreenHeight / 1920;
		
		relative = (RelativeLayout) findViewById(R.id.relative);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view_sleep);
        mPullToRefreshView.setOnHeaderRefreshListener(this); 
        mPullToRefreshView.setOnFooterRefreshListener(this);
        
		pre_layout = (RelativeLayout) findViewById(R.id.pre_layout);
		next_layout = (RelativeLayout) findViewById(R.id.next_layout);
		pre = (ImageView) findViewById(R.id.pre);
		next = (ImageView) findViewById(R.id.next);
		menu_back = (ImageView) findViewById(R.id.menu);
		share = (ImageView) findViewById(R.id.set);
        share.setOnClickListener(new share());
        
        //share popuwindow
        View cotentView = getLayoutInflater().inflate(R.layout.sharepupowindow,
                null);
        // Built once here; share shows it and each platform handler dismisses it. A background
        // drawable plus focusable lets a touch outside the popup close it.
        popupWindow = new PopupWindow(cotentView,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        shareSinaWeibo_2 = (TextView) cotentView.findViewById(R.id.shareSinaWeibo);
        shareQQ = (TextView) cotentView.findViewById(R.id.shareQQ);
        shareFacebook_2 = (TextView) cotentView.findViewById(R.id.shareFacebook);
        shareTwitter_2 = (TextView) cotentView.findViewById(R.id.shareTwitter);
        shareWechat_2 = (TextView)cotentView.findViewById(R.id.shareWechat);
        shareSinaWeibo_2.setOnClickListener(new shareSinaWeibo());
        shareQQ.setOnClickListener(new shareQQ());
        shareFacebook_2.setOnClickListener(new shareFacebook());
        shareTwitter_2.setOnClickListener(new shareTwitter());
        shareWechat_2.setOnClickListener(new shareWechat());
        
		dayTitle = (TextView) findViewById(R.id.day);
		totalTime = (TextView) findViewById(R.id.total_time);
		String sTotalTimePrompt = getResources().getString(R.string.sleep_time_prompt);
		String sTotalTime ="?"+getResources().getString(R.string.hours)+"?"+getResources().getString(R.string.mins);
		totalTime.setText(sTotalTimePrompt + sTotalTime);
		pre_layout.setOnClickListener(this);
		next_layout.setOnClickListener(this);
		pre.setOnClickListener(this);
		next.setOnClickListener(this);
		menu_back.setOnClickListener(this);
		// The one-argument constructor takes this activity as the gesture listener, which is how
		// onFling receives its events.
		mGestureDetector = new GestureDetector(this);
		m_bFromHeadRefresh = false;
		// Both receivers stay registered until onDestroy; band data reaches ReceiveInfor through
		// the first.
		registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
		registerReceiver(BTLinkerReceiver, new IntentFilter(BTLinkerUtils.BTLINKER_UTILS_RECEIVER));
		// Runs before any read so rows saved with an empty username are counted for the current
		// user by GetSleepDatas.
		UpdateUserName( UserInfor.sLoginName);
		// Only the hour is kept; Show parses it as an integer.
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH"); 
		m_sDate = dateFormat.format(new Date());
		// The default MAC address means no band is bound, so the binding screen opens instead of a
		// request.
		if (UserInfor.sMacAddress.equals(UserInfor.sDefaultMacAddress)) {
			ShowBandingOrLoadingDialog(1);
		} else {
			m_iDay = 0;
			// Asks for today's data with no delay, then shows Loading for result; its return makes
			// onActivityResult reload and show the newest row.
			BTLinkerUtils.BLECommandSleep((byte) 1, (byte) 1, 0);
			BTLinkerUtils.m_bNewDevice= false;
			ShowBandingOrLoadingDialog(2);
		}
		
	
	}

	  /**
	   * Maps GATT broadcasts to the connection flag in BTLinkerUtils and hands data packets to
	   * ReceiveInfor; services-discovered is matched but triggers nothing.
	   */
	  private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
	        @Override
	        public void onReceive(Context context, Intent intent) {
	            final String action = intent.getAction();
	            if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
	                BTLinkerUtils.SetConnectState(true);
	            } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED"
	                    .equals(action)) {
	                BTLinkerUtils.SetConnectState(false);
	            } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED"
	                    .equals(action)) {
	            } else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
	            	ReceiveInfor(intent);
	            }
	        }
	    	};
	    /**
	     * Status messages from BTLinkerUtils: UpdateFinished and unbinded both close a running
	     * header refresh, and unbinded also opens the binding screen.
	     */
	    private BroadcastReceiver BTLinkerReceiver = new BroadcastReceiver() {
	    	@Override
	    	public void onReceive(Context context, Intent intent) {
	    		String action = intent.getAction();
	    		if (BTLinkerUtils.BTLINKER_UTILS_RECEIVER.equals(action)) {
	    			String sAction = intent.getStringExtra("Action");

	    			if (sAction.equals("UpdateFinished")) {
	    				mPullToRefreshView.onHeaderRefreshComplete();//update finish
	    			} else if (sAction.equals("unbinded")) {
	    				mPullToRefreshView.onHeaderRefreshComplete();
	    				ShowBandingOrLoadingDialog(1);
	    			}
	    		}
	    	}
	    	};
	    	
    	     //jump to secondly activity will return result
    		@Override
    		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    			// Reloads after Loading returns; when the user has no rows, the previous display
    			// is left untouched.
    			if (requestCode == SLEEP_REQUEST) {
    		
    					// loading first befor the sleep because jump to Loading Acitivity.
    					m_iCount = GetSleepDatas();
    					if (m_iCount > 0) {
    						m_iIndex = m_iCount - 1;
    						Show(m_iIndex);
    					}
    			}
    			super.onActivityResult(requestCode, resultCode, data);
    		}
    		
    	 @Override
    	    protected void onResume() {
    	        super.onResume();
    	        // The flag is cleared first so this branch runs once per newly chosen band, then
    	        // either asks for binding or fetches today's data.
    	        if (BTLinkerUtils.m_bNewDevice) {
    	            BTLinkerUtils.m_bNewDevice = false;
    	            if (UserInfor.sMacAddress.equals(UserInfor.sDefaultMacAddress)) {
    				ShowBandingOrLoadingDialog(1);
    				Toast.makeText(getApplicationContext(),R.string.Please_bind_the_device, Toast.LENGTH_LONG).show();
    			} else {
    				BTLinkerUtils.BLECommandSleep((byte) 1, (byte) 1, 0);
    				ShowBandingOrLoadingDialog(2);
    			}
    	        }
    	    }

    	    @Override
    	    protected void onDestroy() {
    	        super.onDestroy();
    	        unregisterReceiver(mGattUpdateReceiver);
    	        unregisterReceiver(BTLinkerReceiver);
    	        // The finish command is sent after both receivers are removed, so any later reply
    	        // is not handled by this activity.
    	        BTLinkerUtils.BLECommandFinished(false); 
    	    }
    	    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu:
			finish();
			break;
		case R.id.pre_layout:
		case R.id.pre:
			// Called before the index moves, with the current index, so it sees 0 only when the
			// oldest entry was already on screen.
			GetGoneSleepData(m_iIndex);
			// At either end the index stays put and only the arrow images are refreshed.
			if (m_iIndex > 0) {
				m_iIndex--;
				Show(m_iIndex);
			} else {
				changeImage(m_iIndex);
			}
			break;
		case R.id.next_layout:
		case R.id.next:
			if (m_iIndex < m_iCount - 1) {
				m_iIndex++;
				Show(m_iIndex);
			} else {
				changeImage(m_iIndex);
			}
			break;
		}
	}

	/**
	 * Pairs entry iIndex with the entry before it: slots 80 to 96 of the earlier day and 0 to 79
	 * of this day form one window, titled earlier date~dd. Entry 0 has no predecessor and gets an
	 * empty before string. The lists must have been filled by GetSleepDatas and iIndex must be in
	 * range.
	 */
	void Show(int iIndex) {
		// m_sDate is the hour ("HH") captured in onCreate. From 20:00 onward, today's entry shows
		// its own evening; the other entries are titled by the days whose data they show.
		if (Integer.parseInt(m_sDate) >= 20) {
			// When the entry is today's date, the last list entry supplies the evening slots and
			// no current day is given; the title joins GetEveryDateAndCompare(0) with the last two
			// characters of GetEveryDateAndCompare(-1).
			if ( UserInfor.GetEveryDateAndCompare(0).equals(slSleepdateList.get(iIndex))) {
				dayTitle.setText(UserInfor.GetEveryDateAndCompare(0)+ "~"+ UseSubstringInterception(UserInfor.GetEveryDateAndCompare(-1)));
                SleepAnalizeSetColor1(slSleepdataList.get(slSleepdataList.size()-1), "");	
				initUI(slSleepdataList.get(slSleepdataList.size()-1),"");
			} else if (iIndex == 0) {
				dayTitle.setText(slSleepdateList.get(iIndex));
                SleepAnalizeSetColor1("",slSleepdataList.get(iIndex));	
				initUI("",slSleepdataList.get(iIndex));
			} else {
				dayTitle.setText(slSleepdateList.get(iIndex - 1)
									+ "~" + UseSubstringInterception(slSleepdateList.get(iIndex)));
                SleepAnalizeSetColor1(slSleepdataList.get(iIndex-1),slSleepdataList.get(iIndex));	
				initUI(slSleepdataList.get(iIndex-1),slSleepdataList.get(iIndex));
			}
		} else {
			if (iIndex == 0) {
				dayTitle.setText(slSleepdateList.get(iIndex));			
                SleepAnalizeSetColor1("",slSleepdataList.get(iIndex));	
				initUI("",slSleepdataList.get(iIndex));
			} else {
				dayTitle.setText(slSleepdateList.get(iIndex - 1)
									+ "~" + UseSubstringInterception(slSleepdateList.get(iIndex)));
             	   SleepAnalizeSetColor1(slSleepdataList.get(iIndex-1),slSleepdataList.get(iIndex));	
				initUI(slSleepdataList.get(iIndex-1),slSleepdataList.get(iIndex));
			}
		}

		// Every branch above ends in initUI, which has just refilled the four counters for this
		// pair, so the texts match the graph.
		mTvActivity.setText(TimeSwitch(m_iTvActivity));
		mTvConscious.setText(TimeSwitch(m_iTvConscious));
		mTvSimple.setText(TimeSwitch(m_iTvSimple));
		mTvDeep.setText(TimeSwitch(m_iTvDeep));
		// The total leaves out the activity count: 4 conscious, 20 simple and 6 deep slots give
		// 30, shown by AllTimeOfSleep as 7 hours 30 mins.
		m_iTotalSleepTime = m_iTvConscious + m_iTvSimple + m_iTvDeep;
		totalTime.setText(AllTimeOfSleep(m_iTotalSleepTime));

		changeImage(iIndex);

	}

	/**
	 * Keeps only the last two characters, so a yyyy-MM-dd date becomes its dd part; an empty
	 * string gives an empty result.
	 */
	String UseSubstringInterception(String sYYMMDD)
	{
		String sDate = "";
		if(!(sYYMMDD.equals("")) && sYYMMDD!=null)
		{
			sDate = sYYMMDD.substring(sYYMMDD.length()-2, sYYMMDD.length());
		}
	    return sDate;
	    
	}
	
	// SO, This function can changeImage
	private void changeImage(int iIndex) {
		// Index 0 greys the back arrow and the last index greys the forward one; with m_iCount 0
		// or 1 both are greyed.
		if (iIndex <= 0) {
			pre.setImageResource(R.drawable.bt_pre_fcs);
		} else {
			pre.setImageResource(R.drawable.bt_pre);
		}
		if (iIndex >= m_iCount - 1) {
			next.setImageResource(R.drawable.bt_next_fcs);
		} else {
			next.setImageResource(R.drawable.bt_next);
		}
	}
	
	void UpdateUserName(String sUserName)
	{
		DatabaseHelper databaseHelper = new DatabaseHelper( SleepDataActivity.this, "xrz-btlinker-library");
		SQLiteDatabase db= databaseHelper.getWritableDatabase();
		ContentValues xrzvalues= new ContentValues();
		xrzvalues.put("username", UserInfor.sLoginName);
		// The where argument matches rows whose username is empty, and they take the current login
		// name.
		db.update( "sleeplibrary", xrzvalues, "username=?", new String[] {""});
		xrzvalues.clear();
		db.close();
	}
	
	/**
	 * Rebuilds the four static lists from every row, keeping only rows whose username equals the
	 * login name exactly, and returns how many were kept.
	 */
	int GetSleepDatas() {
		int iCount = 0;
		// get the sQLiteOpendatabase
		DatabaseHelper databaseHelper = new DatabaseHelper(this, "xrz-btlinker-library");
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		// query the library table
		Cursor cursor = db.query("sleeplibrary", null, null, null, null, null, "date asc");
		String sUserName;
		// After this call the lists hold only this user's rows, aligned index for index.
		slSleepdateList.clear();
		slSleepdataList.clear();	
		SleepDataActivity.m_sUserNameList.clear();
		m_slTimeList.clear();	

		while (cursor.moveToNext()) {
			sUserName = cursor.getString(cursor.getColumnIndex("username"));
			if (sUserName.equals(UserInfor.sLoginName)) {
				SleepDataActivity.m_sUserNameList.add(cursor.getString(cursor.getColumnIndex("username")));
				slSleepdateList.add(cursor.getString(cursor.getColumnIndex("date")));
				slSleepdataList.add(cursor.getString(cursor.getColumnIndex("data")));//sleep analize data

				m_slTimeList.add(cursor.getString(cursor.getColumnIndex("time")));//save time
				
				iCount++;
			}
		}
		cursor.close();
		db.close();
		return iCount;

	}
	
	/**
	 * Fills MainActivity.iCurBallColor for the ball views: characters 80 to 96 of the before
	 * string go to entries 0 to 16, then characters 0 to 79 of the current string go to entries 16
	 * to 95. An empty string fills its part with 4, the value SaveSleepData stores outside the
	 * recorded sleep. Char codes are stored directly, which works because saved rows hold bytes 0
	 * to 4.
	 */
	void SleepAnalizeSetColor1(String sSleepAnalizeBefore, String sSleepAnalize) {
		
		int i = 0;
		int j = 0;
	      if (sSleepAnalizeBefore.equals("")) {
	    	  for (i = 0; i < 17; ++i) {
	    		  MainActivity.iCurBallColor[i] = 4;
	    	  }
	      }
	      else {
	          i = 0;
	          for (j = 80; j < 97; ++j) {
	        	  MainActivity.iCurBallColor[i] = sSleepAnalizeBefore.charAt(j);
		          ++i;
	           }
	       }

	        if (sSleepAnalize.equals("")) {
	        	for (i = 16; i < 97; ++i) {
	        		MainActivity.iCurBallColor[i] = 4;
	        	}

	        }
	        else {
	            i = 16;
	            for (j = 0; j < 80; ++j) {
	            	MainActivity.iCurBallColor[i] = sSleepAnalize.charAt(j);
		            ++i;
	            }
	        }
	        // The ball views are looked up on each call and invalidated so they redraw from the
	        // updated shared array.
	        mBall_morning = (PaintingBallMorning) findViewById(R.id.ball_morning);
	        mBall_morning.invalidate();
	        mBall_aftenoon = (PaintingBallAfternoon) findViewById(R.id.ball_afternoon);
	        mBall_aftenoon.invalidate();

	      }

	/**
	 * Turns a hex analysis string into 97 slot values and writes them as one row for the login
	 * user and sDate. Up to 48 hex digits each yield two 2-bit states, so only slots 0 to 95 can
	 * be filled and slot 96 stays 4. Only slots from iStartPos up to but not including iEndPos
	 * keep their value; the rest stay 4, and if iStartPos is not below iEndPos the whole row is 4.
	 */
	void SaveSleepData(String sUserName, String sDate, String sSleepAnalize,  int iStartPos,  int iEndPos,String sTime) {
		byte byBitValue = 0;
		byte byCurBallColor[] = new byte[97];
		int iYiwei[] = new int[2];
		// Masks 12 (binary 1100) and 3 (binary 0011) pick the high and low bit pair of a digit;
		// the matching shifts below are 2 and 0.
		iYiwei[0] = 12;
		iYiwei[1] = 3;
        for(int i = 0; i < 97; i++) {
			byCurBallColor[i] = 4;
		}
        
        // each hex digit holds two 2-bit sleep states
        for (int i = 0; i < sSleepAnalize.length() && i < 48; i++) {
			// A character that is not a hex digit throws NumberFormatException here, and nothing
			// is saved.
			int byValue = Integer.parseInt(sSleepAnalize.substring(i, i + 1), 16);
			for (int j = 0; j < 2; j++) {
				// Digit B is 11, binary 1011: j=0 gives 8>>2 = 2 and j=1 gives 3, so with i=5 slot
				// 10 becomes 2 and slot 11 becomes 3 when both lie inside the window.
				byBitValue = (byte) ((iYiwei[j] & byValue) >> (4 - (j + 1) * 2));
				if(iStartPos<=(i*2 + j) && (i*2 + j)<iEndPos){
					byCurBallColor[ i * 2 + j] = byBitValue;
				}
			}
		}
        // Under Android's default UTF-8 charset each byte from 0 to 4 decodes to the char with the
        // same code, so later charAt calls read the slot values back directly.
        String sSleepAnalize1=new String(byCurBallColor);
        Log.i("Lam","Converted"+sSleepAnalize1);
		SQLiteDatabase db = new DatabaseHelper( SleepDataActivity.this, "xrz-btlinker-library").getWritableDatabase();
		// The row is looked up by date and user. An existing row is overwritten, so re-syncing a
		// day replaces it instead of adding a duplicate, and another user's day stays.
		Cursor cursor = db.query(
				"sleeplibrary",
				new String[] { "date" },
				"date=? and username=?",
				new String[] { sDate, UserInfor.sLoginName },
				null, null, null);
		
		ContentValues xrzvalues = new ContentValues();
		xrzvalues.put("username", UserInfor.sLoginName);
		xrzvalues.put("date", sDate);
		xrzvalues.put("data", sSleepAnalize1);
		xrzvalues.put("time", sTime);
		
		if (cursor.getCount() == 0) {
			db.insert("sleeplibrary", null, xrzvalues);
		} else {
			db.update("sleeplibrary", xrzvalues, "date=? and username=?",
					new String[] { sDate, UserInfor.sLoginName });
		}
		xrzvalues.clear();
		cursor.close();// 记得关闭
		db.close();
	}

	/**
	 * Lists the four action strings that mGattUpdateReceiver compares against; an action missing
	 * here would never reach it.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
		intentFilter
				.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
		return intentFilter;
	}

	/**
	 * ReceiveInfor cuts this text by position: characters 11 and 12 are the hour, and from 14 on
	 * the minutes.
	 */
	public String DateTime2String(Date date) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return dateFormat.format(date);
	}

	/**
	 * Decodes one band packet into a map and handles two reply heads: 8111B9 is saved under
	 * today's date, and 8111D3 under GetEveryDateAndCompare(m_iDay). Either reply can span several
	 * packages. Package 1 is kept and the next is requested; the final one is appended, decoded
	 * and saved. A package indexed between 2 and PackageNum - 1 matches neither branch and is
	 * dropped.
	 */
	void ReceiveInfor(Intent intent) {

		Map<String, String> data = null;
		data = BTLinkerUtils.DataToInfo(intent
				.getStringExtra("com.example.bluetooth.le.EXTRA_DATA"));
		// Packets that parse to null or carry no head are ignored.
		if (data != null && data.get("head") != null) {
			if (data.get("head").equals("8111B9")) {
				int iPackageNum = Integer.parseInt(data.get("PackageNum"));
				int iPackageIndex = Integer.parseInt(data.get("PackageIndex"));
				if (iPackageIndex < iPackageNum) {
					if (iPackageIndex == 1) {
						Log.e("Lam", "Get first day first package");
						// The running command is finished first, then the same command goes out
						// again with the package count and index, delayed 2000 ms.
						BTLinkerUtils.BLECommandFinished(false);
						m_sSleepAnalize = data.get("SleepAnalize");
						BTLinkerUtils.BLECommandSleep((byte) iPackageNum,
								(byte) iPackageIndex, 2000);
					} 
			
					
				} else {
					// Final package: its analysis text is appended to what the earlier packages of
					// this transfer collected (a single package has none before it), then the start
					// and end times it carries are decoded from hex.
					m_sSleepAnalize = (iPackageNum > 1 ? m_sSleepAnalize : "") + data.get("SleepAnalize");

					int iStartHour = Integer.parseInt(data.get("StartHour"), 16);
					int iStartMin = Integer.parseInt(data.get("StartMin"), 16);
					 // Start and end fields are hex: StartHour 17 and StartMin 1E read as 23 and
					 // 30, giving slot 23*4 + 30/15 = 94.
					 iStartPos  = iStartHour*4+iStartMin/15;
					 
					int iEndHour = Integer.parseInt(data.get("EndHour"), 16);
					int iEndMin = Integer.parseInt(data.get("EndMin"), 16);
					 iEndPos  = iEndHour*4+iEndMin/15;
				 	 String sDateTime=DateTime2String(new Date());  
	                 // The phone's current hour and minute, compared with the packet's end time
	                 // further down.
	                 int iCurrentHour=(byte) Integer.parseInt(sDateTime.substring(11,13));  
	                 int iCurrentMin=(byte) Integer.parseInt(sDateTime.substring(14));  
	                 int iCurrentPos=iCurrentHour*4+iCurrentMin/15;
	                 
	                Log.e("Lam","m_sSleepAnalize2="+m_sSleepAnalize+"Second End Start hour:"
						+String.valueOf(iStartHour)
						+"start min: "
						+String.valueOf(iStartMin)
						+"start pos"
						+String.valueOf(iStartPos)
						+"iEndHour"
						+String.valueOf(iEndHour)
						+"iEndMin"
						+String.valueOf(iEndMin)
						+"iEndPos"
						+String.valueOf(iEndPos));
	                
	                
	                // A pull-down refresh ends here, and the flag is cleared so a later reply does
	                // not close it again.
	                if(m_bFromHeadRefresh==true)
	                {
	                	 m_bFromHeadRefresh=false;
	                	 mPullToRefreshView.onHeaderRefreshComplete();
	                }
	                
	                
	              //save date  
	                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd"); 
	        		 // Today's row is keyed by the phone's current date, not by a date carried in
	        		 // the packet.
	        		 String sDate = dateFormat.format(new Date());

	        		SaveSleepData(UserInfor.sLoginName,sDate,
	        						m_sSleepAnalize,iStartPos,iEndPos, MainActivity.CurremtTime());
	        		// Reloading after the save puts the new row into the lists; it sorts last, so
	        		// the newest entry is shown.
	        		m_iCount = GetSleepDatas();
		    		if (m_iCount > 0) {
		    			m_iIndex = m_iCount - 1;
		    			Show(m_iIndex);
		    		}
					BTLinkerUtils.BLECommandFinished(false); 
					//get yesterday packageIndex
    				m_iDay = 1;
    				BTLinkerUtils.BLECommandSleepByDay((byte) 1, (byte) 1,(byte) m_iDay, 2000);
    				
	    				
	     			// The end time is compared with the phone's clock: a different hour, or
	     			// minutes more than 16 apart, opens SyncTime. An end of 07:05 with the phone
	     			// at 07:30 is 25 apart and opens it; 07:20 is 15 apart and does not.
	     			if (iEndHour != iCurrentHour || Math.abs(iEndMin-iCurrentMin) > 16) 
	    			{
	    				Log.e("Lam","Please sync to deviceiCurrentHour="
	    				+String.valueOf(iCurrentHour)
	    				+"iCurrentMin="
	    			    +String.valueOf(iCurrentMin)
	    				+"iEndHour="
	    				+String.valueOf(iEndHour)
	    				+"iEndMin="
	    				+String.valueOf(iEndMin));
	    				
	    				//sync the time to the device 
	    				ShowBandingOrLoadingDialog(3);
	    			}
	     

				}
			}
			// Same package handling as above, for the day m_iDay back.
			if (data.get("head").equals("8111D3")) {
				int iPackageNum = Integer.parseInt(data.get("PackageNum"));
				int iPackageIndex = Integer.parseInt(data.get("PackageIndex"));
				if (iPackageIndex < iPackageNum) {
					if (iPackageIndex == 1) {
						m_sYesterdaySleepAnalize = data.get("SleepAnalize");
						Log.e("Lam","iPackageNum="+iPackageNum +"m_sYesterdaySleepAnalize="+m_sYesterdaySleepAnalize);
						BTLinkerUtils.BLECommandFinished(false);
						// Device names containing any of these five substrings ask for the next
						// package with a day of 2; any other name passes m_iDay.
						if(UserInfor.sDeviceName.toLowerCase().contains("btlinker")==true)
						{
							BTLinkerUtils.BLECommandSleepByDay((byte) iPackageNum,
					                (byte) iPackageIndex, (byte) 2, 2000); 
						}
						else if(UserInfor.sDeviceName.toLowerCase().contains("btl00302")==true)
						{
							BTLinkerUtils.BLECommandSleepByDay((byte) iPackageNum,
					                (byte) iPackageIndex, (byte) 2, 2000); 
						}
						else if(UserInfor.sDeviceName.toLowerCase().contains("btl00501")==true)
						{
							BTLinkerUtils.BLECommandSleepByDay((byte) iPackageNum,
					                (byte) iPackageIndex, (byte) 2, 2000); 
						}
						else if(UserInfor.sDeviceName.toLowerCase().contains("btl00502")==true)
						{
							BTLinkerUtils.BLECommandSleepByDay((byte) iPackageNum,
					                (byte) iPackageIndex, (byte) 2, 2000); 
						}
						else if(UserInfor.sDeviceName.toLowerCase().contains("btl00701")==true)
						{
							BTLinkerUtils.BLECommandSleepByDay((byte) iPackageNum,
					                (byte) iPackageIndex, (byte) 2, 2000); 
						}
						else
						{
							BTLinkerUtils.BLECommandSleepByDay((byte) iPackageNum,
									(byte) iPackageIndex, (byte) m_iDay, 2000);
						}
					} 
				} else {
					// A single package replaces the stored text rather than appending to text left
					// from an earlier transfer.
					m_sYesterdaySleepAnalize = (iPackageNum > 1 ? m_sYesterdaySleepAnalize : "") + data.get("SleepAnalize");

					int iStartHour = Integer.parseInt(data.get("StartHour"), 16);
					int iStartMin = Integer.parseInt(data.get("StartMin"), 16);
					 iStartPos  = iStartHour*4+iStartMin/15;
					 
					int iEndHour = Integer.parseInt(data.get("EndHour"), 16);
					int iEndMin = Integer.parseInt(data.get("EndMin"), 16);
					 iEndPos  = iEndHour*4+iEndMin/15;
	                 
	                Log.e("Lam","m_sYesterdaySleepAnalize="+m_sYesterdaySleepAnalize+"Second End Start hour:"
						+String.valueOf(iStartHour)
						+"start min: "
						+String.valueOf(iStartMin)
						+"start pos"
						+String.valueOf(iStartPos)
						+"iEndHour"
						+String.valueOf(iEndHour)
						+"iEndMin"
						+String.valueOf(iEndMin)
						+"iEndPos"
						+String.valueOf(iEndPos));
	                
	              //judge data is 0
	          	if(iStartHour==0&&iStartMin==0&&iEndHour==0&&iEndMin==0)
					{  Log.e("Lam","Yeseterday is empty");  
						 //toast
						Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.sports_and_sleeps_data), 1000).show();
									    	       
					}else{
                     	
	                
	              //save data  
	        		SaveSleepData(UserInfor.sLoginName,
	        				UserInfor.GetEveryDateAndCompare(m_iDay),
	        						m_sYesterdaySleepAnalize,iStartPos,iEndPos, MainActivity.CurremtTime());
					}
					// This is the only finish call in the class that passes true; every other call
					// passes false.
					BTLinkerUtils.BLECommandFinished(true); 
				
					m_iCount = GetSleepDatas();
		    		// The day m_iDay back is assumed to sit m_iDay places before the newest row:
		    		// with 5 rows and m_iDay 2, index 2 is shown. If the count does not exceed
		    		// m_iDay, the display stays as it was.
		    		if (m_iCount-m_iDay > 0) {
		    			m_iIndex = m_iCount-m_iDay - 1;
		    			Show(m_iIndex);
		    		}
				}
			}
		}
	}

	// analyze if you need to get gone day data
	void GetGoneSleepData(int idays) {
		// For the five device-name families, nothing more is requested once m_iDay reaches 1.
		// Otherwise, on the oldest entry (idays 0) m_iDay moves one day further back while below
		// 20, so an oldest entry with m_iDay 3 requests day 4; from any other entry a request
		// happens only while m_iDay is 0. Each request is posted 1000 ms later while Loading
		// covers the screen.
		if(m_iDay>=1&&
				(UserInfor.sDeviceName.toLowerCase().contains("btlinker")==true 
				||UserInfor.sDeviceName.toLowerCase().contains("btl00302")==true
				||UserInfor.sDeviceName.toLowerCase().contains("btl00501")==true
				||UserInfor.sDeviceName.toLowerCase().contains("btl00502")==true
				||UserInfor.sDeviceName.toLowerCase().contains("btl00701")==true))
		{
		  // no further history request for these devices
		}
		else if (idays == 0 && m_iDay >= 0 && m_iDay < 20) {
			m_iDay++;
			handlerget20Data.sendEmptyMessageDelayed(1, 1000);
			Intent intent = new Intent(this, Loading.class);
			startActivityForResult(intent, 1);
		} else if (m_iDay == 0) {
			 m_iDay++;
             handlerget20Data.sendEmptyMessageDelayed(1, 1000);
			 Intent intent = new Intent(this, Loading.class);
		     startActivityForResult(intent, 1);
		}
	}

	/**
	 * m_iDay is read when the message is handled, not when it was posted, so the band receives the
	 * increment made just before the post.
	 */
	Handler handlerget20Data = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				BTLinkerUtils.BLECommandSleepByDay((byte) 1,
						(byte) 1, (byte) m_iDay, 0);// get the data
				break;
			}
		}
	};

	/**
	 * if the view need to update
	 * 
	 * @param view
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		
		// Pulling up loads nothing; the footer simply closes after 50 ms.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
					mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 50);
	}
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {

		// After 50 ms this marks the refresh and restarts from today; the header closes on the
		// final 8111B9 package or on an UpdateFinished or unbinded broadcast.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
								 m_bFromHeadRefresh = true;
				                 m_iDay = 0;
								 BTLinkerUtils.BLECommandSleep((byte) 1, (byte) 1, 2000);
			}
		}, 50);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	
	 @Override
	 public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
             float velocityY) {

     // A leftward move of more than 50 px counts as back. performClick runs onClick's back branch,
     // including GetGoneSleepData and its own step, and the lines below step again, so one fling
     // can move two entries.
     if ((e1.getX() - e2.getX()) > FLING_MIN_DISTANCE
             && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
    	 pre.performClick();
    	 if (m_iIndex > 0) {
				m_iIndex--;
				Show(m_iIndex);
			} else {
				changeImage(m_iIndex);
			}

     } else if ((e2.getX() - e1.getX()) > FLING_MIN_DISTANCE
             && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
    	 // Forward works the same way: onClick's next branch already steps once before this one
    	 // does.
    	 next.performClick();
    	 
    	 if (m_iIndex < m_iCount - 1) {
				m_iIndex++;
				Show(m_iIndex);
			} else {
				changeImage(m_iIndex);
			}

     }

     return false;
	 } 
	 
	 

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Forwards touches to the gesture detector so that any view using this listener gets fling
	 * handling.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}
	
	/**
	 * Receives the codes that the share listeners send through UIHandler: 0 on cancel, 1 or 3 on
	 * completion, 2 or 4 on error, each shown as a long toast.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			 Toast.makeText(this, R.string.share_0, Toast.LENGTH_LONG).show();
			break;
		case 1:
			 Toast.makeText(this, R.string.share_1, Toast.LENGTH_LONG).show();
			break;
		case 2:
			 Toast.makeText(this, R.string.share_2, Toast.LENGTH_LONG).show();
			break;
		case 3:
			 Toast.makeText(this, R.string.share_3, Toast.LENGTH_LONG).show();
				break;
		case 4:
			 Toast.makeText(this, R.string.share_4, Toast.LENGTH_LONG).show();
				break;
			
		
		}
		return false;
	}

	/**
	 * 1 opens the binding screen, 2 opens Loading for result with SLEEP_REQUEST so
	 * onActivityResult reloads, and 3 opens the time sync screen; any other value does nothing.
	 */
	void ShowBandingOrLoadingDialog(int iWay) {
		Intent intent1;
		switch (iWay) {
		case 1:
			intent1 = new Intent(this, Band.class);
			startActivity(intent1);
			break;
		case 2:
			 intent1 = new Intent(this, Loading.class);
	    	startActivityForResult(intent1, SLEEP_REQUEST);
			break;
		case 3:
		     intent1 = new Intent(this, SyncTime.class);
	    	 startActivity(intent1);
			break;
		} 
	}
	
	/**
	 * Builds the 97 graph items and the slot counters for one window, copying each code into
	 * MainActivity.iCurLineColor: characters 80 to 96 of the before string become items 0 to 16,
	 * and characters 0 to 79 of the current string become items 17 to 96. Code 0 is drawn at
	 * height 1, 1 at 4, 2 at 7, 3 at 10, 4 or empty input at 11, and any other code at -0.3. A
	 * non-empty before string needs at least 97 characters and a current one at least 80, which
	 * rows from SaveSleepData have.
	 */
	private void initUI(String sYesterdaySleepAnalize, String sTodaySleepAnlize) {
		sleepGraph.invalidate();
		m_iTvActivity = 0;
		m_iTvConscious = 0;
		m_iTvSimple = 0;
		m_iTvDeep = 0;
		m_iTotalSleepTime = 0;
		
		sleepGraphItems = new ArrayList<SleepGraphItem>();
		// Every entry is reset to 4 so a half given as empty keeps no codes from the previous
		// window.
		for (int i = 0; i < 97; i++) {
		
			MainActivity.iCurLineColor[i] = 4;
		}
		if (sYesterdaySleepAnalize.equals("")) {
			for (int i = 0; i < 17; i++) {// 0---16
				sleepGraphItems.add(new SleepGraphItem((i + "").toString(), 11));
			}
		} else {
			int i = 0;
			for (int j = 80; j < 97; ++j) {
				MainActivity.iCurLineColor[i] = sYesterdaySleepAnalize.charAt(j);
				// Each matching character adds one 15-minute slot to its counter; code 4 and
				// unknown codes add to none.
				if (MainActivity.iCurLineColor[i] == 0) {
					sleepGraphItems.add(new SleepGraphItem((i + "").toString(),1));
					m_iTvDeep++;
				} else if (MainActivity.iCurLineColor[i] == 1) {
					sleepGraphItems
							.add(new SleepGraphItem((i + "").toString(), 4));

					m_iTvSimple++;
				} else if (MainActivity.iCurLineColor[i] == 2) {
					sleepGraphItems
							.add(new SleepGraphItem((i + "").toString(), 7));

					m_iTvConscious++;
				} else if (MainActivity.iCurLineColor[i] == 3) {
					sleepGraphItems.add(new SleepGraphItem((i + "").toString(),10));
					m_iTvActivity++;
				}
				else if (MainActivity.iCurLineColor[i] == 4) 
				{
					sleepGraphItems.add(new SleepGraphItem((i + "").toString(), 11));	
				}
				else {
					sleepGraphItems.add(new SleepGraphItem((i + "").toString(),-0.3));
				}
				i++;
			}
		}

		if (sTodaySleepAnlize.equals("")) {
				for (int i = 17; i < 97; i++) {
					sleepGraphItems.add(new SleepGraphItem((i + "").toString(), 11));
				}
		} else {
			int i = 17;
			// 97-17=80
			for (int j = 0; j < 80; j++) {
				MainActivity.iCurLineColor[i] = sTodaySleepAnlize.charAt(j);
				if (MainActivity.iCurLineColor[i] == 0) {
					sleepGraphItems.add(new SleepGraphItem((i + "").toString(),1));
					m_iTvDeep++;
				} else if (MainActivity.iCurLineColor[i] == 1) {
					sleepGraphItems
							.add(new SleepGraphItem((i + "").toString(), 4));

					m_iTvSimple++;
				} else if (MainActivity.iCurLineColor[i] == 2) {
					sleepGraphItems
							.add(new SleepGraphItem((i + "").toString(), 7));

					m_iTvConscious++;
				} else if (MainActivity.iCurLineColor[i] == 3) {
					sleepGraphItems.add(new SleepGraphItem((i + "").toString(),10));
					m_iTvActivity++;
				}
				else if (MainActivity.iCurLineColor[i] == 4) 
				{
					sleepGraphItems.add(new SleepGraphItem((i + "").toString(), 11));	
				}
				else {
					sleepGraphItems.add(new SleepGraphItem((i + "").toString(),-0.3));
				}
				i++;
			}
		}

		// pointList takes the coordinates the graph computes from these items.
		sleepGraph.setData(sleepGraphItems);
		pointList = sleepGraph.getPoints();

	}
	//change 15-minute slots to hours and minutes
	String  TimeSwitch(int iTime) {
		int iHour = 0;
		int iMin = 0;
		String sTime = "";
		//when no data yet
		if(iTime==-1)
		{
          	sTime = "?"+getResources().getString(R.string.hours)+"?"+getResources().getString(R.string.mins);
		}
		else	
		{
		 // 7 slots give 105 minutes, which is 105/60 = 1 hour and 105 - 60 = 45 mins; below 4
		 // slots the hour part is dropped, so 3 slots read 45 mins.
		 iHour = (iTime * 15) / 60;//hour need to get
		 iMin = iTime * 15 - iHour * 60;//min need to get
		if(iHour==0)//judge the minutes' situation
		{
		 sTime = iMin + getResources().getString(R.string.mins);
		}
		else
		{
			 sTime = iHour + getResources().getString(R.string.hours)  + iMin + getResources().getString(R.string.mins);		}
		}
		
		
		return sTime;
	}
	
	String AllTimeOfSleep(int iTotalSleepTime)
	{
		// Unlike TimeSwitch, an hour part is always shown: 30 slots give 30/4 = 7 hours and (30 %
		// 4) * 15 = 30 mins, and 2 slots give 0 hours 30 mins.
		int iHour=iTotalSleepTime/4;
		int iMin=(iTotalSleepTime%4)*15;
		String sTotalTimePrompt = getResources().getString(R.string.sleep_time_prompt);
		String sTotalTime = iHour + getResources().getString(R.string.hours)+iMin+getResources().getString(R.string.mins);
	    return sTotalTimePrompt+sTotalTime;
	}
	
	/**
	 * Saves a PNG of the whole window to PicName, then opens the platform popup at the top right,
	 * offset 28 by 196 reference pixels scaled to this screen. If capture or writing fails, the
	 * popup still opens and the handlers share whatever file already sits at that path.
	 */
	class share implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH:mm", Locale.US);
            PicName= "/sdcard/btlinker/screenShotsPicture.png";

            View view = getWindow().getDecorView();
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache();
            screenShotsBitmap = view.getDrawingCache();
            
            if (screenShotsBitmap != null) {
                try {
                    FileOutputStream out = new FileOutputStream(PicName);
                    screenShotsBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    out.close();
                    // The capture is released once written, and the drawing cache is dropped.
                    screenShotsBitmap.recycle();
                    screenShotsBitmap = null;
                    view.destroyDrawingCache();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                System.out.println("screenShotsBitmap is NULL!");
            }

            popupWindow.showAtLocation(relative, Gravity.TOP | Gravity.RIGHT, (int) (28 * f_sWidth), (int) (196 * f_sHeight));
        }
    }
	/**
	 * Each platform handler closes the popup, fills share parameters with a text resource and the
	 * screenshot path, then calls share. Results come back through UIHandler into handleMessage: 4
	 * on error, 1 on completion, 0 on cancel.
	 */
	class shareSinaWeibo implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            popupWindow.dismiss();
            Platform platform = ShareSDK.getPlatform("SinaWeibo");
            Platform.ShareParams sp = new SinaWeibo.ShareParams();
            String text = getResources().getString(R.string.edit_content_sleep);

            String imagePath = PicName;
            sp.text = text;
            sp.imagePath = imagePath;
            platform.share(sp);
            platform.setPlatformActionListener(new PlatformActionListener() {

                @Override
                public void onError(Platform arg0, int arg1, Throwable arg2) {
                    // 分享失败的回调
                    UIHandler.sendEmptyMessage(4, SleepDataActivity.this);
                }

                @Override
                public void onComplete(Platform arg0, int arg1,
                        HashMap<String, Object> arg2) {
                    // 分享成功的回调
                    UIHandler.sendEmptyMessage(1, SleepDataActivity.this);
                }

                @Override
                public void onCancel(Platform arg0, int arg1) {
                    // 分享取消的回调
                    UIHandler.sendEmptyMessage(0, SleepDataActivity.this);
                }
            });

        }

    }

    /**
     * QZone gets a title, site and text but no listener, so no toast follows its result.
     */
    class shareQQ implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            popupWindow.dismiss();
            Platform platform = ShareSDK.getPlatform("QZone");
            Platform.ShareParams sp = new QZone.ShareParams();
            sp.setTitle("Share Sleep Data.");
            sp.setTitleUrl("http://www.qq.com"); // 标题的超链接
            sp.setSite("APP");
            sp.setSiteUrl("http://www.qq.com");
            String imagePath = PicName;
            sp.setImagePath(imagePath);
            sp.setText(getResources()
                    .getString(R.string.edit_content_sports));
            platform.share(sp);

        }

    }

    /**
     * Same flow and result codes as the Weibo handler, with the sports text resource.
     */
    class shareFacebook implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            popupWindow.dismiss();
            Platform platform = ShareSDK.getPlatform("Facebook");
            Platform.ShareParams sp = new Facebook.ShareParams();
            String text = getResources().getString(
                    R.string.edit_content_sports);
            String imagePath = PicName;
            sp.text = text;
            sp.imagePath = imagePath;
            platform.share(sp);
            platform.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onError(Platform arg0, int arg1, Throwable arg2) {
                    // 分享失败的回调
                    UIHandler.sendEmptyMessage(4, SleepDataActivity.this);
                }

                @Override
                public void onComplete(Platform arg0, int arg1,
                        HashMap<String, Object> arg2) {
                    // 分享成功的回调
                    UIHandler.sendEmptyMessage(1, SleepDataActivity.this);
                }

                @Override
                public void onCancel(Platform arg0, int arg1) {
                    // 分享取消的回调
                    UIHandler.sendEmptyMessage(0, SleepDataActivity.this);
                }
            });
        }

    }

    class shareTwitter implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            popupWindow.dismiss();

            Platform platform = ShareSDK.getPlatform("Twitter");
            Platform.ShareParams sp = new Twitter.ShareParams();
            String text = getResources().getString(
                    R.string.edit_content_sports);
            String imagePath = PicName;
            sp.text = text;
            sp.imagePath = imagePath;
            platform.share(sp);

            platform.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onError(Platform arg0, int arg1, Throwable arg2) {
                    // 分享失败的回调
                    UIHandler.sendEmptyMessage(4, SleepDataActivity.this);
                    // Alongside the error toast, the throwable is printed.
                    arg2.printStackTrace();
                }

                @Override
                public void onComplete(Platform arg0, int arg1,
                        HashMap<String, Object> arg2) {
                    // 分享成功的回调
                    UIHandler.sendEmptyMessage(1, SleepDataActivity.this);
                }

                @Override
                public void onCancel(Platform arg0, int arg1) {
                    // 分享取消的回调
                    UIHandler.sendEmptyMessage(0, SleepDataActivity.this);
                }
            });

        }

    }


    /**
     * Uses plain Platform.ShareParams and its own codes: 2 on error, 3 on completion, 0 on cancel.
     */
    class shareWechat implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            popupWindow.dismiss();

            Platform platform = ShareSDK.getPlatform("Wechat");
            Platform.ShareParams sp = new Platform.ShareParams();
            String text = getResources().getString(R.string.edit_content_sports);
            String imagePath = PicName;
            sp.text = text;
            sp.imagePath = imagePath;
            platform.share(sp);
            platform.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onError(Platform arg0, int arg1, Throwable arg2) {
                    UIHandler.sendEmptyMessage(2, SleepDataActivity.this);
                    
                    
                }

                @Override
                public void onComplete(Platform arg0, int arg1,
                        HashMap<String, Object> arg2) {
                    // 分享成功的回调

                    UIHandler.sendEmptyMessage(3, SleepDataActivity.this);
                    

                }

                @Override
                public void onCancel(Platform arg0, int arg1) {
                	 UIHandler.sendEmptyMessage(0, SleepDataActivity.this);
                	 
                	
                    
                }
            });

        }

    }

}
