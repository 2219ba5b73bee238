package com.veltedor.btlinker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravitix.abovebeyond.R;
import com.veltedor.layout.PullToRefreshView;
import com.veltedor.lib.bluetooth.BTLinkerUtils;
import com.veltedor.service.DatabaseHelper;
import com.veltedor.views.RoundProgressBar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * The day's sports: asks the band for today's totals (A5), shows steps, distance and calories (the
 * ring against the target calories) and the minutes of sleep, rest, walking, jogging and running,
 * and keeps the day's row in sportlibrary.
 */
public class SportsActivity extends Activity implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener{

    // The 8111B5 keys, their sportlibrary columns and labels, in the order of the rows on screen.
    static final String[] KEYS = {"sleep", "rest", "walk", "jog", "run"};
    /**
     * Same order as KEYS, except that the band's "rest" is stored in the "office" column. The
     * times and bars ids in onCreate follow this order too.
     */
    static final String[] COLUMNS = {"sleep", "office", "walk", "jog", "run"};
    static final int[] NAMES = {R.string.Sleep, R.string.Office, R.string.Walking, R.string.Jog, R.string.Running};

    PullToRefreshView mPullToRefreshView;
    RoundProgressBar mRoundProgressBar;
    TextView mDay;
    TextView[] mTimes = new TextView[5];
    ProgressBar[] mProgress = new ProgressBar[5];
    boolean m_bFromHeadRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sports);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view_sports);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        mRoundProgressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar);
        mDay = (TextView) findViewById(R.id.bt_day);
        int[] times = {R.id.tv_sleep_time, R.id.tv_office_time, R.id.tv_walk_time, R.id.tv_jog_time, R.id.tv_run_time};
        int[] bars = {R.id.sports_sleep_progress, R.id.sports_rest_progress, R.id.sports_walk_progress,
                R.id.sports_jog_progress, R.id.sports_run_progress};
        for (int i = 0; i < KEYS.length; i++) {
            mTimes[i] = (TextView) findViewById(times[i]);
            mProgress[i] = (ProgressBar) findViewById(bars[i]);
        }
        registerReceiver(mGattUpdateReceiver, new IntentFilter("com.example.bluetooth.le.ACTION_DATA_AVAILABLE"));
        registerReceiver(BTLinkerReceiver, new IntentFilter(BTLinkerUtils.BTLINKER_UTILS_RECEIVER));
        // As on the other band screens: no band bound opens the bind screen, else the request runs
        // behind the loading screen.
        if (UserInfor.sMacAddress.equals(UserInfor.sDefaultMacAddress))
            startActivity(new Intent(this, Band.class));
        else {
            // Cleared here because onResume runs right after onCreate and would otherwise send the
            // request a second time.
            BTLinkerUtils.m_bNewDevice = false;
            BTLinkerUtils.BLECommandSport(0);
            startActivity(new Intent(this, Loading.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // As on the other band screens: a band bound or retried since (m_bNewDevice) is read once,
        // behind the loading screen; with none bound the bind screen opens again.
        if (BTLinkerUtils.m_bNewDevice) {
            BTLinkerUtils.m_bNewDevice = false;
            if (UserInfor.sMacAddress.equals(UserInfor.sDefaultMacAddress))
                startActivity(new Intent(this, Band.class));
            else {
                BTLinkerUtils.BLECommandSport(0);
                startActivity(new Intent(this, Loading.class));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mGattUpdateReceiver);
        unregisterReceiver(BTLinkerReceiver);
    }

    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ReceiveInfor(intent);
        }
    };

    private BroadcastReceiver BTLinkerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String sAction = intent.getStringExtra("Action");
            if (sAction.equals("UpdateFinished"))
                mPullToRefreshView.onHeaderRefreshComplete();
            else if (sAction.equals("unbinded")) {
                mPullToRefreshView.onHeaderRefreshComplete();
                startActivity(new Intent(SportsActivity.this, Band.class));
            }
        }
    };

    /**
     * Shows the band's 8111B5 answer and stores it as today's row; other frames are left alone.
     */
    void ReceiveInfor(Intent intent) {
        Map<String, String> data = BTLinkerUtils.DataToInfo(intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA"));
        if ((data == null) || !"8111B5".equals(data.get("head")))
            return;
        int iSteps = Integer.parseInt(data.get("steps"), 16);
        int iDistance = Integer.parseInt(data.get("distance"), 16);
        // The fields are hex: calories "96" is 150. Against a target of 300 the ring shows 50; a
        // reading of 450 is capped at 100.
        int iCalories = Integer.parseInt(data.get("calories"), 16);
        mDay.setText(iSteps + getString(R.string.steps_text) + "   " + iDistance + getString(R.string.m_text)
                + "   " + iCalories + getString(R.string.calories_text));
        // The ring shows the share of the target calories in percent, full at the target.
        mRoundProgressBar.setProgress(Math.min(100, iCalories * 100 / Integer.parseInt(UserInfor.sTargetCaloris)), false);

        ContentValues values = new ContentValues();
        values.put("username", UserInfor.sLoginName);
        // The row is keyed by the local date together with the user name.
        values.put("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        values.put("steps", String.valueOf(iSteps));
        // The distance comes in metres and is stored in kilometres: 2500 becomes "2.5".
        values.put("kilometer", String.valueOf(iDistance / 1000.0));
        values.put("calories", String.valueOf(iCalories));
        for (int i = 0; i < KEYS.length; i++) {
            // Minutes are hex too: "41" is 65.
            int iMin = Integer.parseInt(data.get(KEYS[i]), 16);
            mTimes[i].setText(getString(NAMES[i]) + ": " + TimeSwitch(iMin));
            // The bar takes the raw minutes; its maximum comes from the layout.
            mProgress[i].setProgress(iMin);
            values.put(COLUMNS[i], String.valueOf(iMin));
        }
        values.put("time", new SimpleDateFormat("HH:mm:ss").format(new Date()));
        SaveSportData(values);

        // Only a pull-down refresh ends the header spinner here.
        if (m_bFromHeadRefresh) {
            m_bFromHeadRefresh = false;
            mPullToRefreshView.onHeaderRefreshComplete();
        }
        // Ends the sport command once the row is stored, as Clock ends its own command on the
        // band's answer, but here with true.
        BTLinkerUtils.BLECommandFinished(true);
    }

    /**
     * One row per user and day: a later reading of the same day replaces it.
     */
    void SaveSportData(ContentValues values) {
        // The database is opened and closed again for every reading.
        SQLiteDatabase db = new DatabaseHelper(this, "xrz-btlinker-library").getWritableDatabase();
        String[] args = {values.getAsString("username"), values.getAsString("date")};
        // Update first. Zero changed rows means there is no row yet for this user and day, so one
        // is inserted.
        if (db.update("sportlibrary", values, "username=? and date=?", args) == 0)
            db.insert("sportlibrary", null, values);
        db.close();
    }

    /**
     * Minutes as "45 min" or "1 h 5 min".
     */
    String TimeSwitch(int iMin) {
        // 45 gives "45 min", 65 gives "1 h 5 min", and 60 gives "1 h 0 min".
        String sMin = (iMin % 60) + getString(R.string.sports_time_unit_min);
        if (iMin < 60)
            return sMin;
        return (iMin / 60) + getString(R.string.sports_time_unit_hour) + sMin;
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // There is nothing to load from below; the footer only closes.
        mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshView.onFooterRefreshComplete();
            }
        }, 50);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Set just before the request, so the answer in ReceiveInfor ends this pull's
                // spinner.
                m_bFromHeadRefresh = true;
                BTLinkerUtils.BLECommandSport(0);
            }
        }, 50);
    }
}
