/*
 * Side menu that inflates layout_left and wires six entries to screens. The home entry only
 * finishes the hosting Activity, the activity entry only starts its screen, and the others start
 * their screen and then finish the host. Login state is a boolean in the BTLinkerUserInfo
 * preferences: it sets the login entry's label at construction and decides what that entry does
 * when tapped. Logging out through the confirmation dialog clears the stored flag, the static
 * MainRight.bLoginstate and the label together.
 */
package com.veltedor.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravitix.abovebeyond.R;
import com.veltedor.btlinker.FriendsNoticeListView;
import com.veltedor.btlinker.LoginActivity;
import com.veltedor.btlinker.RankingActivity;
import com.veltedor.btlinker.UserInfoActivity;
import com.veltedor.btlinker.mActivity;

public class LeftLayout extends LinearLayout {
	private LinearLayout mHome;
	private LinearLayout mPersonal;
	private LinearLayout mFriends;
	private LinearLayout mActivity;
	private LinearLayout mRaking;
	private LinearLayout mLogin;

	private boolean bLoginstate;
	/* 显示Login */
	private TextView tv_login;

	private Context mContext;

	public LeftLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
		initView();
	}
	
	public LeftLayout(Context context) {
		super(context);
		mContext=context;
		initView();
	}
	/**
	 * A missing key reads as false, so a fresh install counts as logged out.
	 */
	boolean GetLoginState() {		
		SharedPreferences sp=mContext.getSharedPreferences("BTLinkerUserInfo", Context.MODE_PRIVATE);
		return sp.getBoolean("loginState", false);		
	}
	/**
	 * commit writes synchronously on the calling thread, so in the logout handler the stored state
	 * changes before the label does.
	 */
	void SaveLoginState(boolean bState) {
		SharedPreferences sp=mContext.getSharedPreferences("BTLinkerUserInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=sp.edit();
		editor.putBoolean("loginState", bState);
		editor.commit();		
	}

	private void initView() {
		// The menu rows come from inflating layout_left into this layout, so every findViewById
		// below relies on those ids being in it.
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_left, this);
		mHome = (LinearLayout) findViewById(R.id.HomeLayout);
		mHome.setOnClickListener(new GotoHome());
		mPersonal = (LinearLayout) findViewById(R.id.PersonalLayout);
		mPersonal.setOnClickListener(new GotoPersonal());
		mFriends = (LinearLayout) findViewById(R.id.FriendsLayout);
		mFriends.setOnClickListener(new GotoFriends());
		mActivity = (LinearLayout) findViewById(R.id.ActivityLayout);
		mActivity.setOnClickListener(new GotoActivity());
		mRaking = (LinearLayout) findViewById(R.id.RankingLayout);
		mRaking.setOnClickListener(new GotoRaking());
		mLogin = (LinearLayout) findViewById(R.id.LoginLayout);
		mLogin.setOnClickListener(new GotoLogin());

		{
			tv_login = (TextView) findViewById(R.id.tv_login);
			if (!GetLoginState())
				tv_login.setText(R.string.Login);
			else {
				tv_login.setText(getResources().getString(R.string.Exit));
			}
		}
	}

	/**
	 * Finishing the host returns to whatever screen lies beneath it in the back stack.
	 */
	class GotoHome implements OnClickListener {

		@Override
		public void onClick(View v) {
			((Activity) mContext).finish();
		}

	}

	class GotoPersonal implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, UserInfoActivity.class);
			mContext.startActivity(intent);
			((Activity) mContext).finish();
		}

	}

	class GotoFriends implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, FriendsNoticeListView.class);
			mContext.startActivity(intent);
			((Activity) mContext).finish();
		}

	}

	/**
	 * Unlike the other entries, this one keeps the current screen, so back returns to it.
	 */
	class GotoActivity implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, mActivity.class);
			mContext.startActivity(intent);
		}

	}

	class GotoRaking implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, RankingActivity.class);
			mContext.startActivity(intent);
			((Activity) mContext).finish();
		}

	}

	class GotoLogin implements OnClickListener {

		@Override
		public void onClick(View v) {

			// Reads the stored state at tap time rather than bLoginstate, so the choice reflects
			// any change saved since the view was built.
			if (!GetLoginState()) {
				Intent intent = new Intent(mContext, LoginActivity.class);
				mContext.startActivity(intent);
				((Activity) mContext).finish();
			} else {
				mdialog = new AlertDialog.Builder(mContext).
						setMessage(getResources().getString(R.string.Sure_to_exit)).
						setPositiveButton(getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// Clears three copies of the state: this view's field, the static
								// flag in MainRight and the stored preference.
								bLoginstate = false;
								MainRight.bLoginstate = false;
								SaveLoginState(bLoginstate);
								tv_login.setText(R.string.Login);
							}
						}).setNegativeButton(R.string.cancel, null).show();
			}
		}

	}

	private AlertDialog mdialog;

}
