/*
 * Builds a side panel that shows the signed-in user's avatar, nickname, height and weight, and
 * turns each menu row into a shortcut to another screen. Both constructors store the context in a
 * static field, inflate and wire the rows, then fill in the profile from the login flag and the
 * static user fields of MainActivity. The login flag lives in shared preferences, and
 * GetLoginState and SaveLoginState read and write it through the static context, so a MainRight
 * must have been constructed before either is called. Every click handler starts its activity from
 * that same context.
 */
package com.veltedor.layout;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravitix.abovebeyond.R;
import com.veltedor.btlinker.AboutActivity;
import com.veltedor.btlinker.DeviceScanActivity;
import com.veltedor.btlinker.ExitLoginActivity;
import com.veltedor.btlinker.FriendsNoticeListView;
import com.veltedor.btlinker.HearRateActivity;
import com.veltedor.btlinker.LoginActivity;
import com.veltedor.btlinker.MainActivity;
import com.veltedor.btlinker.RankingActivity;
import com.veltedor.btlinker.SettingActivity;
import com.veltedor.btlinker.SleepDataActivity;
import com.veltedor.btlinker.SportsActivity;
import com.veltedor.btlinker.UpdateActivity;
import com.veltedor.btlinker.UserInfoActivity;
import com.veltedor.btlinker.mActivity;
import com.veltedor.lib.util.XrzUtils;

/**
 * Each menu entry is a RelativeLayout row plus its icon, and each gets its own instance of the
 * same listener class, so a tap on the row or directly on the icon opens the same screen.
 */
public class MainRight extends LinearLayout

{

	private RelativeLayout mPersonalInformationLayout;

	private ImageView mPersonalInformationView;

	private RelativeLayout mFriendsLayout;

	private ImageView mFriendsView;

	private RelativeLayout mSettingsLayout;

	private ImageView mSettingsView;

	private RelativeLayout mUpdateLayout;

	private RelativeLayout mAboutLayout;
	private RelativeLayout mExitLayout;

	private TextView mExitView;

	private ImageView mAboutView;

	private ImageView mUpdateView;

	private RelativeLayout mRankLayout;

	private ImageView mRankView;

	private RelativeLayout mMessageLayout;

	private ImageView mMessageView;

	private RelativeLayout mHeartRateLayout;

	private ImageView mHeartRateView;

	private RelativeLayout mURLayout;

	private ImageView mURView;
	private Button mBtnEditor;

	private AlertDialog mdialog;

	/**
	 * Static, so it is shared by every MainRight and by the static preference helpers; the context
	 * of the most recently constructed panel wins.
	 */
	private static Context mContext;

	private TextView mNameView;
	private TextView mStatureView;
	private TextView mWeightView;
	
	public static final String mTakePicture  = "startTakePicture";
	/**
	 * Cached copy of the stored login flag, refreshed only by GetLoginState.
	 */
	public static boolean bLoginstate = false;

	public MainRight(Context context, AttributeSet attrs)

	{

		super(context, attrs);

		// Must be set before updateInfo, which reads preferences through this field.
		mContext = context;

		// initView has to run first because updateInfo writes into the text and image views it
		// looks up.
		initView();
		
		updateInfo();

	}

	public MainRight(Context context)

	{

		super(context);

		mContext = context;

		initView();
		
		updateInfo();

	}

	private void initView()

	{

		LayoutInflater inflater = (LayoutInflater) getContext()

		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Attaching to this makes the inflated rows children of the panel, so the findViewById
		// calls below search them.
		inflater.inflate(R.layout.right, this);

		mPersonalInformationLayout = (RelativeLayout) findViewById(R.id.right_layout_personal_information);

		mPersonalInformationLayout.setOnClickListener(new GoToUserInfor());

		mPersonalInformationView = (ImageView) findViewById(R.id.imageView_login);

		mPersonalInformationView.setOnClickListener(new GoToUserInfor());
		
		// The edit button opens the same user-info screen as the profile row and the avatar.
		mBtnEditor = (Button) findViewById(R.id.button_editor);
		mBtnEditor.setOnClickListener(new GoToUserInfor());
		mNameView = (TextView)findViewById(R.id.textView_login_name);
		mStatureView = (TextView)findViewById(R.id.textView_login_stature);
		mWeightView = (TextView)findViewById(R.id.textView_login_weight);

		mFriendsLayout = (RelativeLayout) findViewById(R.id.right_layout_friends);

		mFriendsLayout.setOnClickListener(new GoToFriends());

		mFriendsView = (ImageView) findViewById(R.id.imageView_friends);

		mFriendsView.setOnClickListener(new GoToFriends());



		mRankLayout = (RelativeLayout) findViewById(R.id.right_layout_rank);

		mRankLayout.setOnClickListener(new GoToRanking());
	

		mRankView = (ImageView) findViewById(R.id.imageView_rank);

		mRankView.setOnClickListener(new GoToRanking());
	

		mMessageLayout = (RelativeLayout) findViewById(R.id.right_layout_info);

		mMessageLayout.setOnClickListener(new GoToMessage());

		mMessageView = (ImageView) findViewById(R.id.imageView_info);

		mMessageView.setOnClickListener(new GoToMessage());

		// The row with the temp ids is wired to the heart-rate screen, which GoToHeartRate opens
		// only on devices with a camera flash.
		mHeartRateLayout = (RelativeLayout) findViewById(R.id.right_layout_temp);

		mHeartRateLayout.setOnClickListener(new GoToHeartRate());

		mHeartRateView = (ImageView) findViewById(R.id.imageView_temp);

		mHeartRateView.setOnClickListener(new GoToHeartRate());

		mURLayout = (RelativeLayout) findViewById(R.id.right_layout_ur);

		mURLayout.setOnClickListener(new GoToRecomend());
	
		mURView = (ImageView) findViewById(R.id.imageView_ur);

		mURView.setOnClickListener(new GoToRecomend());


		// The radar row and icon open the update screen.
		mUpdateLayout = (RelativeLayout) findViewById(R.id.right_layout_radar);

		mUpdateLayout.setOnClickListener(new GoToUpdate());

		mUpdateView = (ImageView) findViewById(R.id.imageView_radar);

		mUpdateView.setOnClickListener(new GoToUpdate());

		mSettingsLayout = (RelativeLayout) findViewById(R.id.right_layout_settings);

		mSettingsLayout.setOnClickListener(new GoToSettings());

		mSettingsView = (ImageView) findViewById(R.id.imageView_settings);

		mSettingsView.setOnClickListener(new GoToSettings());

		mAboutLayout = (RelativeLayout) findViewById(R.id.right_layout_about);

		mAboutLayout.setOnClickListener(new GoToAbout());

		mAboutView = (ImageView) findViewById(R.id.imageView_about);

		mAboutView.setOnClickListener(new GoToAbout());

		// The exit row and its label share one handler that chooses between login and logout at
		// click time.
		mExitLayout = (RelativeLayout) findViewById(R.id.right_layout_exit);

		mExitLayout.setOnClickListener(new GotoLogin());

		mExitView = (TextView) findViewById(R.id.textView_exit);

		mExitView.setOnClickListener(new GotoLogin());

	}


	/**
	 * Refreshes the panel from the stored login flag. When signed out only the exit label changes;
	 * the name, height, weight and avatar keep whatever they showed before.
	 */
	public void updateInfo(){
		//检查登录状态
		if(!GetLoginState()){
			mExitView.setText(R.string.Login);
		}else{
			mExitView.setText(getResources().getString(R.string.Exit));

			//加载头像
			SetPersonalImage();
			
			//昵称超过12个字符时截断
			String nickname = MainActivity.m_sNickName;
			// A null nickname leaves the name view untouched. A nickname longer than 12 characters
			// is cut to its first 11, so a 15-character name shows 11 characters, while one of
			// exactly 12 is shown whole.
			if(nickname!=null){
				if(MainActivity.m_sNickName.length() > 12){
					nickname = MainActivity.m_sNickName.substring(0, 11);
				}
				mNameView.setText(nickname);
			}
			
			//stature
			mStatureView.setText(getResources().getString(R.string.bt_stature) + MainActivity.mLoginStature +"cm");
			
			// The label is concatenated with the raw value and unit, so a weight of 60 becomes the
			// label followed by "60kg"; the stature line above works the same way with "cm".
			mWeightView.setText(getResources().getString(R.string.bt_weight) + MainActivity.mLoginWeight +"kg");		
		}
	}

	/**
	 * Looks for the avatar file built from the registration date and login name. If no round
	 * bitmap can be made from it, the default user image is shown; otherwise the bitmap is loaded
	 * again from the same path for display.
	 */
	void SetPersonalImage(){
		String abs_file = XrzUtils.getUserLocalAbsPathUserIamge(MainActivity.mRegistDate, MainActivity.m_sLoginName);
		if(XrzUtils.GetRoundBMPFromPath(abs_file) == null ){
			mPersonalInformationView.setImageResource(R.drawable.user_image);
		}else{
			mPersonalInformationView.setImageBitmap(XrzUtils.GetRoundBMPFromPath(abs_file));
		}
	}

	
	public static boolean GetLoginState(){
		SharedPreferences sp = mContext.getSharedPreferences("BTLinkerUserInfo", Context.MODE_PRIVATE);
		// Defaults to false when the key has never been written, so a fresh install counts as
		// signed out.
		bLoginstate = sp.getBoolean("loginState", false);
		return bLoginstate;
	}
	
	/**
	 * The parameter shadows the static bLoginstate, so that cached flag is not changed here; it
	 * catches up on the next GetLoginState.
	 */
	public static void SaveLoginState(boolean bLoginstate){
		SharedPreferences sp = mContext.getSharedPreferences("BTLinkerUserInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("loginState", bLoginstate);
		// commit writes synchronously, and its success result is not checked.
		editor.commit();
		
	}

	

	/**
	 * Opens the user-info screen and is shared by the profile row, the avatar and the edit button.
	 */
	class GoToUserInfor implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent(mContext, UserInfoActivity.class);
			
			mContext.startActivity(intent);
		}

	}

	class GoToFriends implements View.OnClickListener

	{

		@Override

		public void onClick(View v)

		{

			Intent intent = new Intent(mContext, FriendsNoticeListView .class);

			mContext.startActivity(intent);

		}

	}

	class GoToSports implements View.OnClickListener

	{

		@Override

		public void onClick(View v)

		{

			Intent intent = new Intent(mContext, SportsActivity.class);

			mContext.startActivity(intent);

		}

	}

	class GoToSettings implements View.OnClickListener

	{

		@Override

		public void onClick(View v)

		{

			Intent intent = new Intent(mContext, SettingActivity.class);

			mContext.startActivity(intent);

		}

	}

	class GoToDevices implements View.OnClickListener

	{

		@Override

		public void onClick(View v)

		{

			Intent intent = new Intent(mContext, DeviceScanActivity.class);

			mContext.startActivity(intent);

		}

	}

	class GoToSleep implements View.OnClickListener

	{

		@Override

		public void onClick(View v)

		{

			Intent intent = new Intent(mContext, SleepDataActivity.class);

			mContext.startActivity(intent);

		}

	}

	class GoToHelp implements View.OnClickListener

	{

		@Override

		public void onClick(View v)

		{

		}

	}


	class GoToUpdate implements View.OnClickListener

	{

		@Override

		public void onClick(View v)

		{

			Intent intent = new Intent(mContext, UpdateActivity.class);

			mContext.startActivity(intent);

		}

	}

	class GotoLogin implements View.OnClickListener

	{

		@Override

		public void onClick(View v)

		{

			// Re-reads preferences on each click instead of using the cached flag, so a login or
			// logout done elsewhere is honoured even if the label has not been refreshed. When
			// signed out it opens the login screen; when signed in it opens the logout screen.
			if(!GetLoginState()){
				Intent intent = new Intent(mContext, LoginActivity.class);

				mContext.startActivity(intent);

			}else{
				Intent intent = new Intent(mContext, ExitLoginActivity.class);

				mContext.startActivity(intent);

			}
		}
	}


	class GoToAbout implements View.OnClickListener

	{

		@Override

		public void onClick(View v)

		{

			Intent intent = new Intent(mContext, AboutActivity.class);

			mContext.startActivity(intent);

		}



	}


	class GoToRanking implements View.OnClickListener

	{

		@Override

		public void onClick(View v)

		{

			Intent intent = new Intent(mContext, RankingActivity.class);

			mContext.startActivity(intent);

		}

	}


	class GoToMessage implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{

			Intent intent = new Intent(mContext, mActivity.class);

			mContext.startActivity(intent);

		}
	}
	
	class GoToHeartRate implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			//检测是否支持闪光灯
			boolean supportFlash = false;
			PackageManager pm = mContext.getPackageManager();
			FeatureInfo[] features = pm.getSystemAvailableFeatures();
			// The loop checks every reported feature without stopping at a match; the result is
			// the same either way.
			for (FeatureInfo info : features) {
				// This name matches the platform's camera-flash feature constant.
				if ("android.hardware.camera.flash".equals(info.name)) {
					supportFlash = true;
				}
			}
			
			// Without a flash the user only gets a short toast, and no screen opens.
			if (!supportFlash) {
				Toast.makeText(getContext(), "Not support", Toast.LENGTH_SHORT).show();
			}
			else{
				Intent intent = new Intent(mContext, HearRateActivity.class);

				mContext.startActivity(intent);
			}
			
		}
	}

	
	class GoToRecomend implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			
			// The smsto: URI has no number, so the messaging app opens with an empty recipient and
			// the recommendation text preloaded through the sms_body extra. If no app handles this
			// intent, startActivity throws ActivityNotFoundException.
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")); 
			intent.putExtra("sms_body", getResources().getString(R.string.recommendbody));
			mContext.startActivity(intent);
		}
	}

}
