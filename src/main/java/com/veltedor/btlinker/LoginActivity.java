/*
 * Signs a user in either with a typed account and password or through a social platform picked
 * from a popup grid, then talks to the server on a worker thread. Both paths end in LoginThread.
 * It sends m_sLogingName, m_sPassword and the profile held in UserInfor's static fields, copies
 * the reply back into UserInfor, and posts a code from 0 to 3 to the handler field, which shows a
 * toast, saves and closes. Platform callbacks post their own MSG_* codes through UIHandler to
 * handleMessage, a channel separate from those codes. A Baidu location client started in onCreate
 * fills UserInfor.sAddress, which the login request sends along.
 */
package com.veltedor.btlinker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.LocationData;
import com.dravitix.abovebeyond.R;
import com.veltedor.layout.MainRight;
import com.veltedor.lib.email.MultiMailsender;
import com.veltedor.lib.network.XrzServer;
import com.veltedor.lib.util.XrzUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements Handler.Callback,
PlatformActionListener{
	/**
	 * Codes for UIHandler messages read by handleMessage. They are unrelated to the 0 to 3 codes
	 * used by the handler field.
	 */
	private final static int MSG_USERID_FOUND = 1;
	private final static int MSG_LOGIN = 2;
	private final static int MSG_AUTH_CANCEL = 3;
	private final static int MSG_AUTH_ERROR = 4;
	private final static int MSG_AUTH_COMPLETE = 5;

	HashMap<String, Object> UserRes;
	private Button btnLogin;
	private TextView login_forgot_password;
	private TextView btnRegist;
	private EditText etLoginName;
	private EditText etLoginPassword;
	private CheckBox saveInfoItem;
	/**
	 * Credentials that LoginThread sends. The login button fills them from the text fields, and
	 * onComplete fills them for platform logins.
	 */
	private String m_sLogingName = "";
	private String m_sPassword = "";
	private ProgressDialog mDialog;
	/** other log in **/
	private ImageView iv_return;
	private RelativeLayout lay_otherlogin;
	private View contentView;
	private View parent;
	private PopupWindow popupWindow;
	/** loaction **/
	LocationClient mLocClientFirst;
	MyLocationListenner myListenerFirst = new MyLocationListenner();
	LocationData locDataFirst = null;
	LocationClientOption optionFirst = new LocationClientOption();
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// ShareSDK is initialised before any platform object can be created from the grid.
		ShareSDK.initSDK(this);
	    super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		btnLogin = (Button) findViewById(R.id.login_btn_login);
		btnRegist = (TextView) findViewById(R.id.login_btn_zhuce);
		etLoginName = (EditText) findViewById(R.id.login_edit_account);
		etLoginPassword = (EditText) findViewById(R.id.login_edit_pwd);
		saveInfoItem = (CheckBox) findViewById(R.id.login_cb_savepwd);
		login_forgot_password = (TextView) findViewById(R.id.login_forgot_password);
		// Started early so that a location fix can fill UserInfor.sAddress before the user submits
		// a login.
		GetAddress();
		
		
		//////////other log in
		 lay_otherlogin = (RelativeLayout) findViewById(R.id.lay_otherlogin);
	     // Must be filled before getAdapter runs below, because the adapter reads LOGO_NAMES at
	     // the same index as LOGO_IMAGES. Its order matches the icons and the click positions 0 to
	     // 3.
	     LOGO_NAMES  = new String[] {
			 getResources().getString(R.string.sinaWeibo),
			 getResources().getString(R.string.Tencent_QQ), 
			 getResources().getString(R.string.Facebook),
			 getResources().getString(R.string.Twitter)};

		 contentView = getLayoutInflater().inflate(R.layout.login_pupowindow, null);  
	      GridView gridView = (GridView) contentView.findViewById(R.id.login_gridView);  
	      gridView.setAdapter(getAdapter());  
	      gridView.setOnItemClickListener(new ItemClickListener());  
	      popupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT,  
	              LayoutParams.WRAP_CONTENT);  
	      // 设置空的背景  
	      popupWindow.setFocusable(true);  
	      popupWindow.setOutsideTouchable(true);  
	      // A focusable popup with outside touches enabled and a non-null background closes when
	      // the user taps outside it.
	      popupWindow.setBackgroundDrawable(new BitmapDrawable());  
	      popupWindow.setAnimationStyle(R.style.animation); 
	      parent=(View) findViewById(R.id.lay_otherlogin);
		//////////other log in
	     btnLogin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Both fields must pass XrzUtils.isValidString. With no network the dialog is
					// built but never shown and no thread starts, so the click shows nothing.
					if(XrzUtils.isValidString(etLoginName.getText().toString())&&
						XrzUtils.isValidString(etLoginPassword.getText().toString())){
						mDialog = new ProgressDialog(LoginActivity.this);
						mDialog.setTitle(R.string.Login);
						mDialog.setMessage(getResources().getString(R.string.Is_the_login_serverplease_later));
						mDialog.setCanceledOnTouchOutside(false);
						if (XrzUtils.CheckNetworkState(LoginActivity.this)) {
							mDialog.show();
							// Text is copied on the main thread before the worker starts, so
							// LoginThread never reads the views.
							m_sLogingName = etLoginName.getText().toString();
							m_sPassword = etLoginPassword.getText().toString();
							Thread loginThread = new Thread(new LoginThread());
							loginThread.start();
						}
					}else{
						Toast.makeText(getApplicationContext(), R.string.Account_or_password_cannot_be_empty, Toast.LENGTH_SHORT).show();
					}
				}
			});

		btnRegist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, RegisterActivity.class);
				startActivity(intent);
			}
		});

		saveInfoItem
				.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						Log.e("Lam","saveInfoItem Clicked"+saveInfoItem.isChecked());

				
						// Checking the box refills the fields from UserInfor unless both stored
						// values are empty, and unchecking it clears them. Either way the choice
						// is kept in UserInfor.bRememberPassword.
						if (saveInfoItem.isChecked()) {
							if (UserInfor.sLoginName.equals("")
									&& UserInfor.sLoginPassword.equals("")) {
								Log.d("yyx","UserInfor.sLoginName = " + UserInfor.sLoginName
										+ "\n" + "UserInfor.sLoginPassword= "
										+ UserInfor.sLoginPassword);
							} else {
								etLoginName.setText(UserInfor.sLoginName);
								etLoginPassword.setText(UserInfor.sLoginPassword);
							}
							UserInfor.bRememberPassword = true;
						} else {
							etLoginName.setText("");
							etLoginPassword.setText("");
							UserInfor.bRememberPassword = false;
						}

					}
				});
		
		login_forgot_password.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(UserInfor.sLoginName.contains("@")&&UserInfor.sLoginName.contains(".")){
					// the server checks the account's address and recovers the password; no password leaves the phone
					new Thread(new ForgetPasswordThread()).start();
				}else{
					Toast.makeText(LoginActivity.this, "Invalid email address", Toast.LENGTH_LONG).show();
				}
			}
		});
		// setChecked fires the listener above only when the box's state actually changes. The
		// fields are therefore set again explicitly below to cover the case where it does not.
		showIsCheck();
		if (saveInfoItem.isChecked()) {
			etLoginName.setText(UserInfor.sLoginName);
			etLoginPassword.setText(UserInfor.sLoginPassword);
		} else {
			etLoginName.setText("");
			etLoginPassword.setText("");
		}
		iv_return = (ImageView) findViewById(R.id.menu);

		iv_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				LoginActivity.this.finish();

			}
		});
		lay_otherlogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				 popupWindow.showAsDropDown(lay_otherlogin,0,0); 	
			}
		});

	}

	private void showIsCheck() {
		if (UserInfor.bRememberPassword == true) {
			saveInfoItem.setChecked(true);
		} else {
			saveInfoItem.setChecked(false);
		}
	}
	/**
	 * Clears any stored authorization first so that each pick asks the platform again, then
	 * requests the user's profile. The result comes back to this activity through onComplete,
	 * onError or onCancel. A null platform is ignored.
	 */
	public void authorize(Platform plat) {
		if (plat == null) {
			return;
		}
		if (plat.isValid()) {
			plat.removeAccount();
		}
		plat.setPlatformActionListener(this);

		plat.SSOSetting(true);
 		plat.showUser(null);
	
	}

	/**
	 * Only the user-info action is handled. The account is derived from the platform: the name is
	 * the platform name plus the user id, so "Facebook" and "12345" give "Facebook12345", and the
	 * password is the user id itself. Profile values are copied into UserInfor before LoginThread
	 * starts so that they go out with the request.
	 */
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);
			  // Posts MSG_LOGIN, so a login-successful dialog appears as soon as platform auth
			  // finishes, before the server has answered.
			  login(platform.getName(), platform.getDb().getUserId(), res);
			  UserRes=res;
			m_sLogingName =platform.getName()+platform.getDb().getUserId();
			// Every branch assigns m_sLogingName, so sLoginName always ends up as the derived
			// name.
			if (UserInfor.sLoginName.equals(m_sLogingName)) {
				UserInfor.sLoginName = m_sLogingName;
			} else {

				if (UserInfor.sLoginName.length() != 0) {

					UserInfor.sLoginName = m_sLogingName;
				} else {
					UserInfor.sLoginName = m_sLogingName;
				}

			}
			UserInfor.sLoginPassword =platform.getDb().getUserId();
			m_sPassword = UserInfor.sLoginPassword;
			UserInfor.sNickname = platform.getDb().get("nickname");
			UserInfor.sSex = platform.getDb().getUserGender();
			UserInfor.sBaiduUserImage = platform.getDb().getUserIcon();
			// A missing icon is stored as "0" rather than null.
			if(UserInfor.sBaiduUserImage==null){
				UserInfor.sBaiduUserImage="0";
			}
			// Gender becomes "men" or "women" when it equals the localized string or "m" / "f".
			// Any other value is kept as given.
			if (UserInfor.sSex != null) {
				if (UserInfor.sSex.equals(getResources().getString(R.string.men))||UserInfor.sSex.equals("m")) {
					UserInfor.sSex = "men";
				} else if (UserInfor.sSex.equals(getResources().getString(R.string.women))||UserInfor.sSex.equals("f")) {
					UserInfor.sSex = "women";
				}
			}
			Thread loginThread = new Thread(new LoginThread());
    		loginThread.start();
			Log.i("Lam", "UserInfor.sLoginName=" + UserInfor.sLoginName
					+ "UserInfor.sNickname=" + UserInfor.sNickname);
		}

	}

	/**
	 * The stack trace is printed for every action, but only a failed user-info request is shown to
	 * the user.
	 */
	public void onError(Platform platform, int action, Throwable t) {
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
		}
		t.printStackTrace();
	}

	public void onCancel(Platform platform, int action) {
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
		}
	}



	/**
	 * Puts the platform name in msg.obj, which handleMessage formats into the logining string.
	 */
	private void login(String plat, String userId,
			HashMap<String, Object> userInfo) {
		Message msg = new Message();
		msg.what = MSG_LOGIN;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	/**
	 * Shows feedback for the MSG_* codes posted through UIHandler and always returns false.
	 */
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_LOGIN: {
			String text = getString(R.string.logining, msg.obj);
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.Login_successful);

			builder.setPositiveButton(R.string.button_ok, null);
			builder.create().show();
		}
			break;
		case MSG_AUTH_CANCEL: {
			Toast.makeText(this, R.string.auth_cancel, Toast.LENGTH_SHORT)
					.show();
		}
			break;
		case MSG_AUTH_ERROR: {
			Toast.makeText(this, R.string.auth_error, Toast.LENGTH_SHORT).show();
		}
			break;
		case MSG_AUTH_COMPLETE: {
			Toast.makeText(this, R.string.auth_complete, Toast.LENGTH_SHORT)
					.show();
		}
			break;
		}
		return false;
	}
	//获取地址

	  void GetAddress(){
		  
			// Requests repeat every 5000 ms, with network positioning preferred and GPS allowed.
			// The address type "all" is what lets the listener read the city and district.
			mLocClientFirst = new LocationClient(this);
			locDataFirst = new LocationData();
			mLocClientFirst.registerLocationListener(myListenerFirst);
			optionFirst.setOpenGps(true);
			optionFirst.setProdName("LocationDemo");
			optionFirst.setAddrType("all");
			optionFirst.setPriority(LocationClientOption.NetWorkFirst);
			optionFirst.setCoorType("bd09ll");
			optionFirst.setScanSpan(5000);
			mLocClientFirst.setLocOption(optionFirst); 
			mLocClientFirst.start();
			
	    	
	  }
	  /* 定位回调：记录城市和区县作为地址，然后停止定位 */
	    public class MyLocationListenner implements BDLocationListener {
	        @Override
	        public void onReceiveLocation(BDLocation location) {
	            // A null fix is skipped and the client keeps polling.
	            if (location == null)
	                return;

	            // City and district are joined with no separator, so city "X" and district "Y"
	            // give "XY". The result replaces any earlier address.
	            UserInfor.sAddress=location.getCity()+location.getDistrict();
	            Log.e("Lam", "address="+UserInfor.sAddress);
	            
	            // Stopping here makes the address a one-time lookup after each start of the
	            // client.
	            mLocClientFirst.stop();
	            optionFirst.setOpenGps(false);
	            return;
	        }

			@Override
			public void onReceivePoi(BDLocation poiLocation) {
				
			}
	    }/**
     * 发送邮件
     */
    @SuppressLint("NewApi")
	void SendEmail(String  sendEmailAddress){
    	
    	// StrictMode is relaxed so the mail can go out synchronously on the calling thread. On API
    	// levels up to and including Gingerbread nothing is sent and "Send error" is shown
    	// instead.
    	if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {  
    	    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();    
    	            StrictMode.setThreadPolicy(policy);    
        MultiMailsender.MultiMailSenderInfo mailInfo= new MultiMailsender.MultiMailSenderInfo();    
        mailInfo.setMailServerHost("smtp.163.com");    
        mailInfo.setMailServerPort("25");    
        mailInfo.setValidate(true);    
        mailInfo.setUserName("mailer@mail.example");    
        mailInfo.setPassword("YOUR_MAIL_PASSWORD");     
        mailInfo.setFromAddress("mailer@mail.example");    
        mailInfo.setToAddress(sendEmailAddress); 
        Log.e("Lam", "sendEmailAddress="+sendEmailAddress);
        mailInfo.setSubject("BTLinker reset passord");    
        mailInfo.setContent(
        		"Your password is "+UserInfor.sLoginPassword
        		);    

          MultiMailsender sms= new MultiMailsender();    
         sms.sendTextMail(mailInfo);
         Toast.makeText(this, getResources().getString(R.string.Download_Success),Toast.LENGTH_LONG).show();
    	} else {
    		Toast.makeText(this, "Send error", Toast.LENGTH_LONG).show();
    	}
        
    }
	/////////////////other log in
	  private int[] LOGO_IMAGES  = new int[] {
			R.drawable.logo_sinaweibo,
			R.drawable.logo_qq, 
			R.drawable.logo_facebook,
			R.drawable.logo_twitter,
			}; 
	  /**
	   * Set in onCreate from string resources. Entry i names the icon LOGO_IMAGES[i].
	   */
	  private String[] LOGO_NAMES;
	  /**
	   * Builds one grid cell per icon, binding "logoimage" to the image view and "logoname" to the
	   * text view. The loop runs over LOGO_IMAGES, so LOGO_NAMES needs at least as many entries.
	   */
	  private ListAdapter getAdapter() {  
	     
	      List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();  
	      for (int i = 0; i < LOGO_IMAGES.length; i++) {  
	          HashMap<String, Object> item = new HashMap<String, Object>();  
	          item.put("logoimage", LOGO_IMAGES[i]);  
	          item.put("logoname", LOGO_NAMES[i]);  
	          data.add(item);  
	      }  
	      return new SimpleAdapter(this, data,  
	              R.layout.otherlogin_grid_item, new String[] { "logoimage", "logoname" },  
	              new int[] { R.id.otherlogin_imageView, R.id.otherlogin_textView }  
	      );  
	  }
	  public class ItemClickListener implements AdapterView.OnItemClickListener  
	  
	  {  
	  
	  
	      @Override  
	      public void onItemClick(AdapterView<?> arg0, View arg1, int position,  
	              long arg3) {
	       // Without a network the tap is ignored. Positions follow the order of LOGO_IMAGES: 0
	       // Sina Weibo, 1 QZone, 2 Facebook, 3 Twitter.
	       if (XrzUtils.CheckNetworkState(LoginActivity.this)) {
	          if(position==0){
	           authorize(new SinaWeibo(LoginActivity.this));
	          }else if(position==1){
		        authorize(new QZone(LoginActivity.this));
		          }
	          else if(position==2){
	          
	          authorize(new Facebook(LoginActivity.this));
	          }
	         else if(position==3){
	          
	          authorize(new Twitter(LoginActivity.this));
	          }
	         else if(position==4){
		   	          
		   	          authorize(new TencentWeibo(LoginActivity.this));
		   	          }
	         else if(position==5){
		           	  authorize(new Wechat(LoginActivity.this));
		           	  	}
	      }

	  
	      }  
	  
	  }
	/////////////////other log in
	
	class ForgetPasswordThread implements Runnable {
		@Override
		public void run() {
			// Sends the stored login name and email to the server. A "result" of "success" posts
			// code 3 (Password_sent) and anything else posts code 2. If the reply cannot be parsed
			// or has no "result", the raw text is compared instead.
			Message msg = new Message();
			msg = handler.obtainMessage();
			String response = XrzServer.ForgetPasswordServer(
					UserInfor.sLoginName, UserInfor.sEmail);
			try {
				JSONObject obj = new JSONObject(response);
				response = obj.getString("result");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (response.equals("success")) {
				msg.what = 3;
				handler.sendMessage(msg);
			} else {
				msg.what = 2;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * 登陆用户与后台交互，做出相应的逻辑判断
	 */
	class LoginThread implements Runnable {

		@Override
		public void run() {
			// Runs on a worker thread. Besides the credentials, it sends the current UserInfor
			// profile, including the address from the location listener.
			String responseMsg = XrzServer.loginServer(m_sLogingName,
					m_sPassword, UserInfor.sNickname, UserInfor.sBirthday,
					UserInfor.sSex, UserInfor.sHeight, UserInfor.sWeight,
					UserInfor.sEmail, UserInfor.sTelephone, UserInfor.sAddress);
			System.out.println("response =" + responseMsg);
			Message msg = new Message();
			// A message from obtainMessage starts with what equal to 0. Any path below that leaves
			// it unchanged is therefore treated as success.
			msg = handler.obtainMessage();
			try {
				JSONObject obj = new JSONObject(responseMsg);
				// "result" is read first. If a later key is missing, the JSONException stops the
				// profile copy, but the result is still known and the remaining UserInfor fields
				// keep their old values.
				responseMsg = obj.getString("result"); // 注册处理结果
				UserInfor.sRegistDate = obj.getString("registdate");
				UserInfor.sNickname = obj.getString("nickname");
				UserInfor.sHeight = obj.getString("height");
				UserInfor.sWeight = obj.getString("weight");
				UserInfor.sSex = obj.getString("sex");
				UserInfor.sBirthday = obj.getString("birthday");
				UserInfor.sEmail = obj.getString("email");
				UserInfor.sTargetCaloris = obj.getString("targetcaloris");
				UserInfor.sStepLen = obj.getString("steplength");
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// "success" stores the credentials and posts 0. "fail" may fall back to registration
			// for platform accounts. Any other reply posts 2.
			if (responseMsg.equals("success")) {
				MainRight.bLoginstate = true;// 设置为已登录

				// All branches assign m_sLogingName, so the name the server accepted always
				// replaces the stored one.
				if (UserInfor.sLoginName.equals(m_sLogingName)) {
					UserInfor.sLoginName = m_sLogingName;
				} else {

					if (UserInfor.sLoginName.length() != 0) {

						UserInfor.sLoginName = m_sLogingName;
					} else {
						UserInfor.sLoginName = m_sLogingName;
					}

				}

				UserInfor.sLoginPassword = m_sPassword;

				msg.what = 0;
				handler.sendMessage(msg);

			} else if (responseMsg.equals("fail")) { // 如果登陆失败
				
				
				// A name containing one of these platform names is one that onComplete built from
				// the platform's getName(). Such accounts are registered on the spot, using the
				// user id that onComplete stored as the password.
				if(UserInfor.sLoginName.contains("SinaWeibo")||UserInfor.sLoginName.contains("QZone")||
						UserInfor.sLoginName.contains("Facebook")||UserInfor.sLoginName.contains("Twitter")){
					String sResult = XrzServer.Regist(LoginActivity.this, UserInfor.sLoginName, UserInfor.sLoginPassword);
					Log.e("Lam", "Regist sResult"+sResult);
					try {
						JSONObject obj = new JSONObject(sResult);
						sResult = obj.getString("result");
						
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Log.e("Lam", "Regist sResult json="+sResult);
					Log.e("yyx","1988-09-21:->Regist sResult json=>"+sResult);
					// If registration answers "success" or "exist", the user is marked logged in
					// and the full profile is committed.
					if (sResult.equals("success") ||sResult.equals("exist")) {
						MainRight.bLoginstate = true;// 设置为已登录
						responseMsg = XrzServer.commitServer(UserInfor.sLoginName,
								UserInfor.sLoginPassword, UserInfor.sNickname,
								UserInfor.sBirthday, UserInfor.sSex,
								UserInfor.sHeight, UserInfor.sWeight,
								UserInfor.sEmail, UserInfor.sTelephone,
								UserInfor.sAddress, UserInfor.sKilometer,
								UserInfor.sStepLen, UserInfor.sTargetCaloris,UserInfor.sBaiduUserImage);
						try {
							JSONObject obj = new JSONObject(responseMsg);
							responseMsg = obj.getString("result");
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// New registration posts 0 whatever the commit returned. With "exist", a
						// commit of "fail" posts 1, any reply other than "success" posts 2, and
						// "success" keeps the default 0.
						if (sResult.equals("success")) {
							msg.what = 0;

						} else if (responseMsg.equals("fail")) {
							msg.what = 1;
						} else if (!responseMsg.equals("success")) {
							msg.what = 2;
						}
						
					}else 

					if (responseMsg.equals("fail")) {
						msg.what = 1;

					}
					
				}
				else{
					// Non-platform accounts that the server rejects get code 1, shown as a wrong
					// password.
					msg.what = 1; // 做登陆失败的标记
				}
				
				
				handler.sendMessage(msg);
			} else {
				msg.what = 2;
				handler.sendMessage(msg);
			}
		}

	}

	/**
	 * 处理 登陆到服务器的结果
	 */
	Handler handler = new Handler() {
		// 重写此方法，在此方法中得到数据，进行更新,此方法在主线程中进行的，可以更新UI
		@Override
		public void handleMessage(Message msg) {
			// Codes come from LoginThread (0 success, 1 rejected, 2 any other error) and from
			// ForgetPasswordThread (3 sent, 2 failure).
			switch (msg.what) {
			case 0:
					// The login state and UserInfor are persisted only on success, and then the
					// activity closes.
					MainRight.SaveLoginState(true);
					UserInfor.Save();

					Toast.makeText(getApplicationContext(),
							R.string.Login_successful, Toast.LENGTH_SHORT)
							.show();
					LoginActivity.this.finish();
				break;
			case 1:

				Toast.makeText(getApplicationContext(),
						R.string.Password_mistake, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(getApplicationContext(),
						R.string.URL_validation_fails, Toast.LENGTH_SHORT)

						.show();
				break;
			case 3:
				Toast.makeText(getApplicationContext(),
						R.string.Password_sent, Toast.LENGTH_SHORT).show();
				break;
			}
			// The progress dialog is closed for every code. It stays null until the login button
			// has been pressed with both fields filled.
			if (mDialog != null) {
				mDialog.cancel();
			}
		}
	};

}
