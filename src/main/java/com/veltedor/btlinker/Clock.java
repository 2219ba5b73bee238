package com.veltedor.btlinker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.dravitix.abovebeyond.R;
import com.veltedor.lib.bluetooth.BTLinkerUtils;

import java.util.Map;

/**
 * The three alarms: lists each one as WheelClockActivity keeps it in the preferences
 * "BTLinkerClockInfo" (switch, time and repeat days), opens WheelClockActivity for the row tapped,
 * and on every resume shows them again and sends all three to the band (AB).
 */
public class Clock extends Activity {
	private static final int[] LAYOUTS = { R.id.Alarm_time_layout1, R.id.Alarm_time_layout2, R.id.Alarm_time_layout3 };
	private static final int[] TIMES = { R.id.Alarm_time1, R.id.Alarm_time2, R.id.Alarm_time3 };
	private static final int[] SWITCHES = { R.id.tv_Alarm_time_1, R.id.tv_Alarm_time_2, R.id.tv_Alarm_time_3 };
	private static final int[][] REPEATS = {
			{ R.id.repatTime_1_1, R.id.repatTime_1_2, R.id.repatTime_1_3, R.id.repatTime_1_4, R.id.repatTime_1_5, R.id.repatTime_1_6, R.id.repatTime_1_7 },
			{ R.id.repatTime_2_1, R.id.repatTime_2_2, R.id.repatTime_2_3, R.id.repatTime_2_4, R.id.repatTime_2_5, R.id.repatTime_2_6, R.id.repatTime_2_7 },
			{ R.id.repatTime_3_1, R.id.repatTime_3_2, R.id.repatTime_3_3, R.id.repatTime_3_4, R.id.repatTime_3_5, R.id.repatTime_3_6, R.id.repatTime_3_7 } };
	/** The keys of the days, Monday first, as WheelClockActivity saves them. */
	private static final String[] DAYS = { "Mon", "Tue", "Wed", "Thurs", "Fri", "Sat", "Sun" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.colck);
		for (int i = 0; i < LAYOUTS.length; i++) {
			// Each row captures its own name, "Alarm_time_layout1" to "3".
			final String layout = "Alarm_time_layout" + (i + 1);
			findViewById(LAYOUTS[i]).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Clock.this, WheelClockActivity.class);
					intent.putExtra("layout", layout);
					startActivity(intent);
				}
			});
		}
		findViewById(R.id.iv_return).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Registered for the activity's whole life, so the band's answer is still handled while it
		// is paused.
		registerReceiver(mGattUpdateReceiver, new IntentFilter("com.example.bluetooth.le.ACTION_DATA_AVAILABLE"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read on every resume, so an alarm edited in WheelClockActivity shows and is sent on
		// return.
		SharedPreferences sp = getSharedPreferences("BTLinkerClockInfo", Context.MODE_PRIVATE);
		boolean[] on = new boolean[3];
		byte[] hour = new byte[3], minute = new byte[3], repeat = new byte[3];
		for (int i = 0; i < 3; i++) {
			String set = "layout" + (i + 1);
			on[i] = sp.getBoolean(set + "_Clock_switch", false);
			// Cast to a byte for the command; only values up to 127 keep their sign.
			hour[i] = (byte) sp.getInt(set + "_defaultHourItem", 0);
			minute[i] = (byte) sp.getInt(set + "_defaultMinuteItem", 0);
			((TextView) findViewById(TIMES[i])).setText(sp.getString("sAlarm_time" + (i + 1), ""));
			((TextView) findViewById(SWITCHES[i])).setText(on[i] ? R.string.on : R.string.off);
			// The mask as WheelClockActivity.AlarmClockRepeat writes it, "0" Sat Fri Thurs Wed Tue
			// Mon Sun: Sunday is bit 0, Monday bit 1 ... Saturday bit 6.
			for (int d = 0; d < 7; d++) {
				boolean day = sp.getBoolean(set + "_" + DAYS[d], false);
				((TextView) findViewById(REPEATS[i][d])).setTextColor(day ? 0xffffffff : 0x66ffffff);
				if (day) {
					// Monday (d 0) sets bit 1 and Sunday (d 6) sets bit 0. Monday plus Sunday
					// gives 0x03; bit 7 is never set.
					repeat[i] |= 1 << ((d + 1) % 7);
				}
			}
		}
		// All three alarms are always sent together, even when none changed.
		BTLinkerUtils.BLECommandAlarm(on[0], hour[0], minute[0], repeat[0], on[1], hour[1], minute[1], repeat[1],
				on[2], hour[2], minute[2], repeat[2], BTLinkerUtils.DELAY_NO);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mGattUpdateReceiver);
	}

	// The band answers the alarms with 8111BB; that ends the resending of the command.
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Map<String, String> data = BTLinkerUtils.DataToInfo(intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA"));
			// Frames that do not parse, or have another head, are ignored.
			if (data != null && "8111BB".equals(data.get("head"))) {
				BTLinkerUtils.BLECommandFinished(false);
			}
		}
	};
}
