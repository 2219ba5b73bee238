/*
 * Settings screen that shows the current key and reminder settings, a clock entry and a vibration
 * on/off switch, with most values read from and written to static fields of UserInfor. onCreate
 * binds the views and click listeners. It greys out the clock and vibration rows when the
 * connected device name is empty or contains one of four model strings. The clock and vibration
 * listeners repeat that same check at click time and show a toast instead of acting. onResume
 * calls showSettingsState, so labels changed in WheelSettingsActivity are shown on return. The
 * function row and the reminder row both open WheelSettingsActivity and differ only in the
 * "choose" extra.
 */
package com.veltedor.btlinker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravitix.abovebeyond.R;

public class SettingActivity extends Activity {
	private ImageView iv_return;
	private TextView tv_KeySetting;
	private RelativeLayout function_layout;
	private RelativeLayout remind_layout;
	private RelativeLayout clock_layout;
	private TextView tv_Remind;
	private TextView tv_clock;
	private ImageView img_clock;
	private RelativeLayout layout_switch;
	private TextView tv_vibration_switch;
	private TextView tv_switch;
	private ImageView img_switch;

	/**
	 * Values passed as the "choose" extra; WheelSettingsActivity receives each field's contents,
	 * which equal the field names.
	 */
	String mSpeach = "mSpeach";
	String mRemind = "mRemind";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		iv_return = (ImageView) findViewById(R.id.menu);
		tv_KeySetting = (TextView) findViewById(R.id.tv_KeySetting);
		tv_Remind = (TextView) findViewById(R.id.tv_remind);
		// Placeholder only: onResume always runs after onCreate, and showSettingsState replaces
		// this with the stored or default reminder label.
		tv_Remind.setText(getResources().getString(
				R.string.bt_shake));
		function_layout = (RelativeLayout) findViewById(R.id.function_layout);
		remind_layout = (RelativeLayout) findViewById(R.id.layout_remind);
		clock_layout = (RelativeLayout) findViewById(R.id.layout_clock);
		img_clock = (ImageView) findViewById(R.id.img_clock);
		tv_clock = (TextView) findViewById(R.id.icon_tv_clock);

		// 震动开关
		layout_switch = (RelativeLayout) findViewById(R.id.layout_switch);
		tv_vibration_switch = (TextView) findViewById(R.id.vibration_switch);
		img_switch = (ImageView) findViewById(R.id.img_switch);
		// The row and its image each get their own listener instance, but both flip the same
		// shared flag, so a tap on either has the same effect.
		layout_switch.setOnClickListener(new VibrationSwitch());
		img_switch.setOnClickListener(new VibrationSwitch());
		tv_switch = (TextView) findViewById(R.id.tv_switch);

		iv_return.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		function_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,
						WheelSettingsActivity.class);
				intent.putExtra("choose", mSpeach);
				startActivity(intent);
			}
		});

		remind_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,
						WheelSettingsActivity.class);
				intent.putExtra("choose", mRemind);
				startActivity(intent);
			}
		});

		clock_layout.setOnClickListener(new OnClickListener() {
			// 闹钟设置
			@Override
			public void onClick(View v) {
				// Order of checks: an unsupported model is reported first, then an empty device
				// name (no connection), and only otherwise is the Clock screen opened. Matching is
				// a case-insensitive substring test, so a name like "MyBTL005x" counts as
				// unsupported.
				Log.d("yyx", "UserInfor.sDeviceName.toLowerCase()="
						+ UserInfor.sDeviceName.toLowerCase());
				// 设备型号是否是不支持闹钟的型号
				if (UserInfor.sDeviceName.toLowerCase().contains("btlinker")
						|| UserInfor.sDeviceName.toLowerCase().contains(
								"btl003")
						|| UserInfor.sDeviceName.toLowerCase().contains(
								"btl005")
						|| UserInfor.sDeviceName.toLowerCase().contains("btl007")) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.Support_equipment_list),
							Toast.LENGTH_SHORT).show();
				} else {
					// 是否连接蓝牙设备
					if (UserInfor.sDeviceName.toLowerCase().equals("")) {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.Search_for_connected_devices),
								Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent(SettingActivity.this,
								Clock.class);
						startActivity(intent);
					}
				}
			}
		});
		// 闹钟置灰效果
		if (UserInfor.sDeviceName.toLowerCase().contains("btlinker")
				|| UserInfor.sDeviceName.toLowerCase().contains("btl003")
				|| UserInfor.sDeviceName.toLowerCase().contains("btl005")
				|| UserInfor.sDeviceName.toLowerCase().contains("btl007")) {
			// 0x66ffffff is white with alpha 0x66 (102 of 255, about 40 percent), giving the
			// dimmed look; the supported branch uses opaque white.
			tv_clock.setTextColor(0x66ffffff);
			img_clock.setImageResource(R.drawable.icon_clock_btl);
			tv_vibration_switch.setTextColor(0x66ffffff);
			tv_switch.setTextColor(0x66ffffff);
		} else {
			if (UserInfor.sDeviceName.toLowerCase().equals("")) {
				tv_clock.setTextColor(0x66ffffff);
				img_clock.setImageResource(R.drawable.icon_clock_btl);
				tv_vibration_switch.setTextColor(0x66ffffff);
				tv_switch.setTextColor(0x66ffffff);
			} else {
				tv_clock.setTextColor(Color.WHITE);
				img_clock.setImageResource(R.drawable.icon_clock_btl_fcs);
				tv_vibration_switch.setTextColor(Color.WHITE);
				tv_switch.setTextColor(Color.WHITE);
			}
		}
		// 显示震动开关状态
		ShowSwitch();
	}

	// 震动开关显示
	void ShowSwitch() {
		// The image only mirrors UserInfor.m_bVibrationSwitch, so callers must change the flag
		// first and then call this.
		if (!UserInfor.m_bVibrationSwitch) {
			img_switch.setImageResource(R.drawable.off);
		} else {
			img_switch.setImageResource(R.drawable.on_rghit);
		}
	}

	/**
	 * Picks the value set by language: "zh" reads the unsuffixed fields, while "en" and every
	 * other language read the _en fields. A null or empty key setting shows the off label
	 * (R.string.off, or R.string.Off under "zh"), and a null or empty reminder way shows the
	 * shake-and-voice label.
	 */
	public void showSettingsState() {
		if (UserInfor.ShowRightLanguage().equals("en")) {
			if (UserInfor.sKeySettingDate_en == null
					|| UserInfor.sKeySettingDate_en.equals("")) {
				tv_KeySetting.setText(getResources().getString(R.string.off));
			} else {
				tv_KeySetting.setText(UserInfor.sKeySettingDate_en);
			}
			if (UserInfor.m_sSettingWay_en == null
					|| UserInfor.m_sSettingWay_en.equals("")) {
				tv_Remind.setText(getResources().getString(
						R.string.bt_shake_and_voice));
			} else {
				tv_Remind.setText(UserInfor.m_sSettingWay_en);
			}
		} else if (UserInfor.ShowRightLanguage().equals("zh")) {
			if (UserInfor.sKeySettingDate == null
					|| UserInfor.sKeySettingDate.equals("")) {
				tv_KeySetting.setText(getResources().getString(R.string.Off));
			} else {
				tv_KeySetting.setText(UserInfor.sKeySettingDate);
			}
			if (UserInfor.m_sSettingWay == null
					|| UserInfor.m_sSettingWay.equals("")) {
				tv_Remind.setText(getResources().getString(
						R.string.bt_shake_and_voice));
			} else {
				tv_Remind.setText(UserInfor.m_sSettingWay);
			}
		} else {
			if (UserInfor.sKeySettingDate_en == null
					|| UserInfor.sKeySettingDate_en.equals("")) {
				tv_KeySetting.setText(getResources().getString(R.string.off));
			} else {
				tv_KeySetting.setText(UserInfor.sKeySettingDate_en);
			}
			if (UserInfor.m_sSettingWay_en == null
					|| UserInfor.m_sSettingWay_en.equals("")) {
				tv_Remind.setText(getResources().getString(
						R.string.bt_shake_and_voice));
			} else {
				tv_Remind.setText(UserInfor.m_sSettingWay_en);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		showSettingsState();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs for any returned result, whatever the codes: if either the Chinese or the English
		// stored key setting equals the app_custom string, AppCustomActivity is opened next.
		if (UserInfor.sKeySettingDate.equals(getResources().getString(
				R.string.app_custom))
				|| UserInfor.sKeySettingDate_en.equals(getResources()
						.getString(R.string.app_custom))) {
			Intent intent = new Intent(SettingActivity.this,
					AppCustomActivity.class);
			startActivity(intent);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	class VibrationSwitch implements OnClickListener {
		@Override
		public void onClick(View v) {
			 // Guard order matches the clock row: unsupported-model toast, then empty-name toast,
			 // and only a supported connected device toggles the flag; for example, true becomes
			 // false and the image switches to the off drawable.
			 Log.d("yyx", "UserInfor.sDeviceName.toLowerCase()=" + UserInfor.sDeviceName.toLowerCase());
			// 设备型号是否是不支持震动开关的型号
			if (UserInfor.sDeviceName.toLowerCase().contains("btlinker") || UserInfor.sDeviceName.toLowerCase().contains("btl003")
					|| UserInfor.sDeviceName.toLowerCase().contains("btl005") || UserInfor.sDeviceName.toLowerCase().contains("btl007")) {
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(
								R.string.Support_equipment_list),
						Toast.LENGTH_SHORT).show();
			} else {
				// 是否连接蓝牙设备
				if (UserInfor.sDeviceName.toLowerCase().equals("")) {
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(
									R.string.Search_for_connected_devices),
							Toast.LENGTH_SHORT).show();
				} else {
					if (UserInfor.m_bVibrationSwitch) {
						UserInfor.m_bVibrationSwitch = false;
						ShowSwitch();
					} else {
						UserInfor.m_bVibrationSwitch = true;
						ShowSwitch();
					}
				}
			}
		}
	}
}
