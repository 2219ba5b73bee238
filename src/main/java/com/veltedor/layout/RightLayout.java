/*
 * Inflates a second side menu whose five text entries each start an activity and then finish the
 * activity hosting this view. The constructor's context is cast to Activity on every click, so the
 * view must be created with an Activity context or the first click throws ClassCastException. Some
 * entries lead to screens their ids do not suggest: the smart-reminder entry opens the sports
 * screen, the sports-course entry opens sleep data, and radar1 opens BopLostActivity.
 */
package com.veltedor.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravitix.abovebeyond.R;
import com.veltedor.btlinker.AboutActivity;
import com.veltedor.btlinker.BopLostActivity;
import com.veltedor.btlinker.DeviceScanActivity;
import com.veltedor.btlinker.SleepDataActivity;
import com.veltedor.btlinker.SportsActivity;

public class RightLayout extends LinearLayout
{
	private TextView mDevices;
	private TextView mSports;
	private TextView mSmart;
	private TextView mHelp;
	private TextView mAbout;
	private TextView mRadar;
	private TextView mSynchParam;
	private Context mContext;

	public RightLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		initView();
	}

	public RightLayout(Context context)
	{
		super(context);
		mContext = context;
		initView();
	}

	private void initView()
	{
		LayoutInflater inflater = (LayoutInflater) getContext()
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_right, this);
		
		mDevices = (TextView) findViewById(R.id.Search_for_connected_devices);
		mDevices.setOnClickListener(new GoToDevices());
		
		mSmart = (TextView) findViewById(R.id.smart_reminder);
		mSmart.setOnClickListener(new GoToSports());
		
		mRadar = (TextView) findViewById(R.id.radar1);
		mRadar.setOnClickListener(new GoToRadar());
		
		mSports = (TextView) findViewById(R.id.sports_course);
		mSports.setOnClickListener(new GoToSleep());
		
		mAbout = (TextView) findViewById(R.id.about);
		mAbout.setOnClickListener(new GoToAbout());
	}

	/**
	 * Starting first and then finishing removes the menu's activity from the back stack, so Back
	 * from the new screen does not return here; every handler below follows the same order.
	 */
	class GoToDevices implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent(mContext, DeviceScanActivity.class);
			mContext.startActivity(intent);
			((Activity) mContext).finish();
		}
	}

	class GoToSports implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent(mContext, SportsActivity.class);
			mContext.startActivity(intent);
			((Activity) mContext).finish();
		}
	}

	class GoToSleep implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent(mContext, SleepDataActivity.class);
			mContext.startActivity(intent);
			((Activity) mContext).finish();
		}

	}

	class GoToHelp implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			
		}
	}
	
	class GoToRadar implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent(mContext, BopLostActivity.class);
			mContext.startActivity(intent);
			((Activity) mContext).finish();
		}
	}

	class GoToAbout implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent(mContext, AboutActivity.class);
			mContext.startActivity(intent);
			((Activity) mContext).finish();
		}
	}
}
