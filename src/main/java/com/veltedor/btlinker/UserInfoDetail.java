/*
 * Shows another user's profile and lets the logged-in user send that user a friend request.
 * onCreate reads the username and usericon extras, shows the icon, starts UserDetailThread and
 * shows a progress dialog. The thread queries the server, copies the JSON reply into the m_s
 * fields and posts a code to handler, which fills the views or shows a toast and then cancels the
 * dialog. The commit button runs AddFriendsThread, whose codes go to the same handler. The
 * background threads write fields that the handler reads only after the message arrives on the
 * main thread.
 */
package com.veltedor.btlinker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravitix.abovebeyond.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltedor.layout.MainRight;
import com.veltedor.lib.network.XrzServer;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoDetail extends Activity {
	private String m_sUserName;
	private String m_sUserIcon;
	private String m_sNickName;
	private String m_sBirthday;
	private String m_sHeight;
	private String m_sWeight;
	private String m_sEmail;
	/**
	 * Starts as "men" so the handler's equals check has a value when the reply lacks a sex key;
	 * any other value selects the women button.
	 */
	private String m_sSex = "men";
	private String m_sAddress;
	private ProgressDialog mDialog;

	private EditText et_name, et_height, et_weight, et_Email, et_synchCalories,
			et_City;
	private Button sex_man, sex_women;
	private TextView tv_birthday;
	private Button btn_notice;
	private ImageView user_image, iv_return;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfodetail);
		init();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Missing keys fall back to empty strings, but the intent must carry an extras bundle.
		m_sUserName = bundle.getString("username", "");
		m_sUserIcon = bundle.getString("usericon", "");

		// 設置大頭像
		SetPersonalImage();

		Thread downloadingThread = new Thread(new UserDetailThread());
		downloadingThread.start();

		// The dialog is created after the thread starts, yet handler can still cancel it. The
		// reply message is handled on the main thread, which stays busy in onCreate until this
		// method returns.
		mDialog = new ProgressDialog(this);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setMessage(getResources().getString(R.string.Loading));
		mDialog.show();
	}

	public void init() {
		btn_notice = (Button) findViewById(R.id.btn_commit);
		btn_notice.setOnClickListener(new AddNotice());

		user_image = (ImageView) findViewById(R.id.user_image);

		et_name = (EditText) findViewById(R.id.et_name);

		tv_birthday = (TextView) findViewById(R.id.tv_birthday);

		et_height = (EditText) findViewById(R.id.et_height);
		et_weight = (EditText) findViewById(R.id.et_weight);

		sex_man = (Button) findViewById(R.id.sex_man);
		sex_women = (Button) findViewById(R.id.sex_women);

		et_Email = (EditText) findViewById(R.id.et_Email);
		et_synchCalories = (EditText) findViewById(R.id.et_synchCalories);
		et_City = (EditText) findViewById(R.id.et_City);
		
		iv_return = (ImageView) findViewById(R.id.menu);
		iv_return.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				UserInfoDetail.this.finish();
			}
		});
	}

	// 用 ImageLoader 显示用户头像，图片路径可以是网络路径或本地路径
	void SetPersonalImage() {
		ImageLoader.getInstance().displayImage(m_sUserIcon, user_image,
				MainApplication.getOption());
	}

	class UserDetailThread implements Runnable {
		@Override
		public void run() {
			// The raw reply is printed, then replaced by its result value. If parsing fails, the
			// raw text stays in responseMsg and the equals test below sends code 2.
			String responseMsg = XrzServer.userDetailServer(m_sUserName);
			System.out.println("response =" + responseMsg);
			Message msg = handler.obtainMessage();
			try {
				JSONObject obj = new JSONObject(responseMsg);
				// result is read before the other keys, so a reply whose result is success but
				// lacks a later key still yields code 0. The fields after the missing key keep
				// their earlier values.
				responseMsg = obj.getString("result");
				m_sNickName = obj.getString("nickname");
				m_sBirthday = obj.getString("birthday");
				m_sHeight = obj.getString("height");
				m_sWeight = obj.getString("weight");
				m_sEmail = obj.getString("email");
				m_sSex = obj.getString("sex");
				m_sAddress = obj.getString("address");

			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (responseMsg.equals("success")) {
				msg.what = 0;
				handler.sendMessage(msg);
			} else {
				msg.what = 2;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Codes: 0 fills the form from the fields the thread set, 1 is an empty friend-add result, 2
	 * is a failed detail query and 4 is a friend added. Every message, whether handled or not,
	 * ends by cancelling the dialog.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				et_name.setText(m_sNickName);
				tv_birthday.setText(m_sBirthday);
				et_height.setText(m_sHeight);
				et_weight.setText(m_sWeight);
				et_Email.setText(m_sEmail);
				et_City.setText(m_sAddress);
				// Sex picks which of the two buttons gets the selected background and white text.
				if (m_sSex.equals("men")) {
					sex_man.setBackgroundResource(R.drawable.sex_selected);
					sex_women.setBackgroundResource(R.drawable.sex_normal);
					sex_man.setTextColor(Color.WHITE);
					sex_women.setTextColor(Color.BLACK);
				} else {
					sex_man.setBackgroundResource(R.drawable.sex_normal);
					sex_women.setBackgroundResource(R.drawable.sex_selected);
					sex_women.setTextColor(Color.WHITE);
					sex_man.setTextColor(Color.BLACK);
				}
				break;
			case 1:
				Toast.makeText(getApplicationContext(), R.string.Notice_fail,
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(getApplicationContext(),
						R.string.Server_not_reachable, Toast.LENGTH_SHORT)
						.show();
				break;
			case 4:
				Toast.makeText(getApplicationContext(), R.string.Notice_success,
						Toast.LENGTH_SHORT).show();
				break;
			}
			if (mDialog != null) {
				mDialog.cancel();
			}
		}
	};

	class AddFriendsThread implements Runnable {
		@Override
		public void run() {
			Message msg = handler.obtainMessage();
			// A logged-out user gets code 3 and no server call.
			if (MainRight.bLoginstate == false) {
				msg.what = 3;
				handler.sendMessage(msg);
			} else {
				String sResponse = XrzServer.FriendAddServer(
						UserInfor.sLoginName, m_sUserName);
				try {
					// On a parse failure sResponse keeps the raw reply and is then compared as is.
					sResponse = new JSONObject(sResponse).getString("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// An empty result gives 1, success gives 4 and existAlready gives 5. Any other
				// value leaves msg.what at the 0 it was obtained with.
				if (sResponse.equals("")) {
					msg.what = 1;
				} else if (sResponse.equals("success")) {
					msg.what = 4;
				} else if (sResponse.equals("existAlready")) {
					msg.what = 5;
				}
				handler.sendMessage(msg);
			}
		}
	}

	class AddNotice implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Each click starts a new request thread, so repeated clicks send repeated requests.
			Thread addFriendsThread = new Thread(new AddFriendsThread());
			addFriendsThread.start();
		}
	}
}
