/*
 * Left panel that inflates the left layout and shows the current sport mode. Tapping the mode row
 * opens SportWayActivity. When this window regains focus, the label is refreshed from the static
 * UserInfor.sSportWay, which carries the choice back. It also reads and writes the same loginState
 * preference as LeftLayout.
 */
package com.veltedor.layout;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.dravitix.abovebeyond.R;
import com.veltedor.btlinker.SportWayActivity;
import com.veltedor.btlinker.UserInfor;
import com.veltedor.lib.util.PointOverlay;

public class MainLeft extends LinearLayout {

	private LinearLayout gps_sportWay;
	private ImageView gps_sportWayImage;
	private TextView tv_SportWay;
	/**
	 * Field initializers run after the View constructor, so getResources is already usable here;
	 * the value starts as the walking label.
	 */
	private String SportWay = getResources().getString(R.string.Walking);

	private Context mContext;

	LocationClient mLocClient;
	LocationData locData = null;	
	GeoPoint myAddrGp = null;
	public BMapManager mBMapManager = null;
	
	private GraphicsOverlay graphicsoverlay;
	private boolean isFirst = true;
    Double startLat,startLng,endLat,endLng;
	String[] startlatlng = new String[2];
	String[] endlatlng = new String[2];
	
	private PointOverlay pointOVerlay = null;
	private OverlayItem overlay_item = null;
	
	public MainLeft(Context context) {
		super(context);
		mContext = context;
		initView();
	}
	
	public MainLeft(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	/**
	 * Uses the same preference file and key as LeftLayout, with default false, so both panels
	 * agree on login state.
	 */
	boolean GetLoginState() {
		SharedPreferences sp = mContext.getSharedPreferences("BTLinkerUserInfo",
				Context.MODE_PRIVATE);
		return sp.getBoolean("loginState", false);
	}

	void SaveLoginState(boolean bState) {
		SharedPreferences sp = mContext.getSharedPreferences("BTLinkerUserInfo",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("loginState", bState);
		editor.commit();
	}

	/* 设置运动方式 */
	private boolean bSporttate;



	
	private void initView() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.left, this);



		gps_sportWay = (LinearLayout) findViewById(R.id.gps_sportWay);
		gps_sportWay.setOnClickListener(new SetSportWay());
		gps_sportWayImage = (ImageView) findViewById(R.id.gps_sportWayImage);
		tv_SportWay = (TextView) findViewById(R.id.tv_SportWay);
		tv_SportWay.setText(getResources().getString(R.string.Walking));
	}

	class SetSportWay implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Only launches the picker. The choice comes back through the static
			// UserInfor.sSportWay, not through an activity result.
			mContext.startActivity(new Intent(mContext, SportWayActivity.class));
		}

	}

	/** Shows the mode chosen in SportWayActivity when the main screen has the focus again. */
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		// The window also gains focus when it is first shown, so the initial walking label is
		// replaced by sSportWay's value on first display too, not only after the picker closes.
		if (hasWindowFocus)
			tv_SportWay.setText(UserInfor.sSportWay);
	}




}
