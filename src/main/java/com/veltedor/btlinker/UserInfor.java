/*
 * Keeps the current user's profile and app settings in static fields shared across the app, and
 * copies them to and from the private SharedPreferences file BTLinkerUserInfo. The constructor
 * stores the Context that Save, Read and ShowRightLanguage use, so an instance must be created
 * before those run. Save writes every persisted field and commits. Read reloads them with
 * defaults, choosing localized defaults for the key-setting strings by the language
 * ShowRightLanguage reports. The class also offers a past-date formatter and a global double-click
 * guard.
 */
package com.veltedor.btlinker;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.dravitix.abovebeyond.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class UserInfor {
	public static String sLoginName = "Anony";// 登陆名称
	public static String sNickname = "Anony";// 昵称
	public static String sLoginPassword;// 登陆密码
	public static String sSex = "men";// 性别****************************
	public static String sBirthday = "1980-01-01";// 生日************************
	public static String sHeight = "170";// 身高（cm）*********************************
	public static String sWeight = "65";// 体重（kg）******************************
	public static String sTelephone;// 电话号码
	public static String sStepLen = "50";// 步长(cm)
	public static String sEmail = "Anony@163.com";// 邮箱*******************************
	public static String sDeviceName = "BTL00501";// 设备名称***********************
	public static String sAddress = "";// 地址***************************
	public static String sKilometer = "0";// 公里数
	public static String sTargetCaloris = "500";// 目标千卡数********************
	public static boolean sRadarOpen = true;// 雷达是否开启
	public static String sRadarNear_Far = "Far";// 寻找最近的还是最远的
	public static String sRankTop = "0";// 排行(%)
	public static boolean bRememberPassword = true;// 记住密码
	/**
	 * Loaded value for the paired device; Read falls back to sDefaultMacAddress, which is not
	 * itself saved.
	 */
	public static String sMacAddress = "20:CE:39:87:72:31";// MAC地址
	public static String sDefaultMacAddress = "20:CE:39:87:72:31";// Default
																	// MAC地址
	public static String sRegistDate = "";// 注册日期
	public static String sKeySettingDate = "";// 关闭(按键设置)
	public static String sKeySettingDate_en = "";// 关闭(按键设置)
	public static String m_sSettingWay = "";
	public static String m_sSettingWay_en = "";
	public static String m_sTakePicture = "";
	public static boolean bKeyButtonState = true;// 按键开关状态*****************************

	public static String sSportWay;// 运动方式
	public static String sBaiduUserImage = "";
	public static String sImageFilePath;

	public static String sWalkingStepLen;// 走路步长
	public static String sJogStepLen;// 慢跑步长
	public static String sRunningStepLen;// 跑步步长

	public static boolean m_bVibrationSwitch;
	public static final String SPLIT_FLAG = "#";
	/**
	 * Set only by the constructor and null until then.
	 */
	static Context m_context;

	public static String m_sPkg = "";
	public static String m_sCls = "";
	public static boolean m_bCallColsed = false;


	public UserInfor(Context c) {

		// Each new instance replaces the stored context, and the static Context outlives the
		// instance.
		m_context = c;
	}

	/**
	 * Keys here must match those in Read; a field saved under one key and read under another
	 * silently reverts to its default. m_bCallColsed and sDefaultMacAddress are not saved.
	 */
	public static void Save() {
		SharedPreferences sp = m_context.getSharedPreferences(
				"BTLinkerUserInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();// 获取编辑器
		editor.putString("loginName", sLoginName);
		editor.putString("loginPassword", sLoginPassword);
		editor.putString("nickname", sNickname);
		editor.putString("sex", sSex);
		editor.putString("birthday", sBirthday);
		editor.putString("height", sHeight);
		editor.putString("weight", sWeight);
		editor.putString("telephone", sTelephone);
		editor.putString("email", sEmail);
		editor.putString("deviceName", sDeviceName);
		editor.putString("address", sAddress);
		editor.putString("kilometer", sKilometer);
		editor.putString("target", sTargetCaloris);
		editor.putString("stepLen", sStepLen);
		editor.putBoolean("radarOpen", sRadarOpen);
		editor.putString("sradarNear_Far", sRadarNear_Far);
		editor.putString("rankTop", sRankTop);
		editor.putBoolean("rememberPassword", bRememberPassword);
		editor.putString("macAddress", sMacAddress);
		editor.putString("registDate", sRegistDate);
		editor.putString("sportWay", sSportWay);
		editor.putString("keySettingDate", sKeySettingDate);
		editor.putString("sSettingWay", m_sSettingWay);
		editor.putString("keySettingDate_en", sKeySettingDate_en);
		editor.putString("sSettingWay_en", m_sSettingWay_en);

		editor.putBoolean("keyButtonState", bKeyButtonState);

		editor.putString("baiduuserimage", sBaiduUserImage);
		editor.putString("imagefilePath", sImageFilePath);
		editor.putString("walkingStepLen", sWalkingStepLen);
		editor.putString("jogStepLen", sJogStepLen);
		editor.putString("runningStepLen", sRunningStepLen);
		editor.putBoolean("vibrationSwitch", m_bVibrationSwitch);
		editor.putString("pkg", m_sPkg);
		editor.putString("cls", m_sCls);
		editor.putString("sTakePicture", m_sTakePicture);

		// commit writes synchronously and returns only after the preferences file is updated.
		editor.commit();
	}

	public static void Read() {
		SharedPreferences sp = m_context.getSharedPreferences(
				"BTLinkerUserInfo", Context.MODE_PRIVATE);

		// For some fields Read's defaults differ from the field initializers. With nothing stored,
		// sLoginName and sNickname become empty instead of Anony, and bRememberPassword and
		// bKeyButtonState become false instead of true.
		sLoginName = sp.getString("loginName", "");
		sLoginPassword = sp.getString("loginPassword", "");
		sNickname = sp.getString("nickname", "");
		sSex = sp.getString("sex", "men");
		sBirthday = sp.getString("birthday", "1980-01-01");
		sHeight = sp.getString("height", "170");
		sWeight = sp.getString("weight", "65");
		sTelephone = sp.getString("telephone", "");
		sAddress = sp.getString("address", "");
		sEmail = sp.getString("email", "Anony@163.com");
		sDeviceName = sp.getString("deviceName", "BTL00501");
		sKilometer = sp.getString("kilometer", "0");
		// getString's default applies only when the key is absent, so an empty stored value is
		// replaced here by "0".
		if (sKilometer.length() == 0)
			sKilometer = "0";
		sTargetCaloris = sp.getString("target", "500");
		if (sTargetCaloris.length() == 0)
			sTargetCaloris = "500";
		sRadarOpen = sp.getBoolean("radarOpen", true);
		sRadarNear_Far = sp.getString("sradarNear_Far", "Far");
		bRememberPassword = sp.getBoolean("rememberPassword", false);
		sStepLen = sp.getString("stepLen", "50");
		sRankTop = sp.getString("rankTop", "0");
		if (sRankTop.equals("0"))
			sRankTop = "0";
		sMacAddress = sp.getString("macAddress", sDefaultMacAddress);
		sRegistDate = sp.getString("registDate", "");
		sSportWay = sp.getString(
				"sportWay",
				m_context.getResources()
						.getString(R.string.Walking));
		// The active language gets the localized Off and shake-and-voice defaults for its own key
		// pair, while the other pair defaults to empty. English and every language other than
		// Chinese share the English pair.
		if (ShowRightLanguage().equals("en")) {
			sKeySettingDate_en = sp.getString("keySettingDate_en", m_context
					.getResources().getString(R.string.Off));
			m_sSettingWay_en = sp.getString(
					"sSettingWay_en",
					m_context.getResources().getString(
							R.string.bt_shake_and_voice));
			sKeySettingDate = sp.getString("keySettingDate", "");
			m_sSettingWay = sp.getString("sSettingWay", "");
		} else if (ShowRightLanguage().equals("zh")) {
			sKeySettingDate_en = sp.getString("keySettingDate_en", "");
			m_sSettingWay_en = sp.getString("sSettingWay_en", "");
			sKeySettingDate = sp.getString("keySettingDate", m_context
					.getResources().getString(R.string.Off));
			m_sSettingWay = sp.getString("sSettingWay",
					m_context.getResources().getString(
							R.string.bt_shake_and_voice));
		}

		else {
			sKeySettingDate_en = sp.getString("keySettingDate_en", m_context
					.getResources().getString(R.string.Off));
			m_sSettingWay_en = sp.getString(
					"sSettingWay_en",
					m_context.getResources().getString(
							R.string.bt_shake_and_voice));
			sKeySettingDate = sp.getString("keySettingDate", "");
			m_sSettingWay = sp.getString("sSettingWay", "");
		}

		bKeyButtonState = sp.getBoolean("keyButtonState", false);

		sBaiduUserImage = sp.getString("baiduuserimage", "");
		sImageFilePath = sp.getString("imagefilePath", "");

		// Recommended Length according to each ways ,cm Walk 50/Jog 60/Run 70
		sWalkingStepLen = sp.getString("walkingStepLen", "50");
		sJogStepLen = sp.getString("jogStepLen", "60");
		sRunningStepLen = sp.getString("runningStepLen", "70");
		m_bVibrationSwitch = sp.getBoolean("vibrationSwitch", false);

		m_sPkg = sp.getString("pkg", "");
		m_sCls = sp.getString("cls", "");

		m_sTakePicture = sp.getString("sTakePicture", "");
	}

	/**
	 * Returns the language code of the current configuration locale; any exception, such as a null
	 * context, leaves the starting value "zh".
	 */
	public static String ShowRightLanguage() {
		String language="zh";
		try {
			Locale locale = m_context.getResources().getConfiguration().locale;
			language = locale.getLanguage();
			Log.d("yyx", "language="+language);        
			if (language.equals("en"))
			{
			} else if (language.equals("zh"))
			{
			}
		} catch (Exception e) {
		}
		return language;

	}

	/**
	 * Returns the date iday days before today as yyyy-MM-dd. Calendar is lenient, so a day field
	 * below 1 rolls into the previous month: on the 3rd with iday 5 the field becomes -2, which
	 * resolves to the third-to-last day of the previous month. A negative iday gives a later date.
	 */
	public static String GetEveryDateAndCompare(int iday) {
		String minusday;
		Log.d("yyx", "iday = " + iday);
		Calendar c = Calendar.getInstance();
		Date date = new Date();
		c.setTime(date);
		int day = c.get(Calendar.DATE);
		c.set(Calendar.DATE, day - iday);

		minusday = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());

		return minusday;
	}

	/**
	 * Time of the last click that was let through, shared by every caller.
	 */
	private static long lastClickTime;

	/**
	 * Returns true for a click less than 1500 ms after the last accepted one and leaves
	 * lastClickTime unchanged, so the window runs from the accepted click. Clicks at t, t+1000 and
	 * t+1600 give false, true, false. A gap of zero counts as a new click.
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (0 < timeD && timeD < 1500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
