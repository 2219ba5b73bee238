/*
 * Asks for an email address and submits it, with the stored login name, through
 * XrzServer.ForgetPasswordServer on a worker thread. The OK handler checks the address, shows a
 * progress dialog and starts ForgotPasswordThread. The thread reduces the JSON reply to a code and
 * posts it to the handler, which dismisses the dialog and shows the outcome. Cancel just closes
 * the page, and the Email field passes the address from the click handler to the thread.
 */
package com.veltedor.btlinker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import com.dravitix.abovebeyond.R;
import com.veltedor.lib.network.XrzServer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 类说明：用户密码找回页面触发类
 *
 */

public class ForgotPasswordActivity extends Activity {
	
	private Button btn_forgotpassword_ok,btn_forgotpassword_cencel;
	private ProgressDialog mDialog;
	private EditText et_forgotpassword;
	/**
	 * Set on the UI thread before the worker starts, and afterwards read only by that worker.
	 */
	private String  Email = "";
	private ScrollView scroller;
	public static BidirSlidingLayout bidirSldingLayout;
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.include_layout_forgotpassword);
		
		scroller = (ScrollView)findViewById(R.id.infotouch);
		bidirSldingLayout = (BidirSlidingLayout) findViewById(R.id.bidir_sliding_layout);
		
		scroller.setClickable(true);
		bidirSldingLayout.setScrollEvent(scroller);
		
		et_forgotpassword = (EditText)findViewById(R.id.et_forgotpassword);
		btn_forgotpassword_ok= (Button)findViewById(R.id.btn_forgotpassword_ok);
		btn_forgotpassword_cencel= (Button)findViewById(R.id.btn_forgotpassword_cencel);

		// Each of the three touch listeners passes its own view to setScrollEvent and returns
		// false, so normal focus and click handling still run.
		et_forgotpassword.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				et_forgotpassword.setClickable(true);
				bidirSldingLayout.setScrollEvent(et_forgotpassword);
				return false;
			}
		});
		
		btn_forgotpassword_ok.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				btn_forgotpassword_ok.setClickable(true);
				bidirSldingLayout.setScrollEvent(btn_forgotpassword_ok);
				return false;
			}
		});
		
		btn_forgotpassword_cencel.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				btn_forgotpassword_cencel.setClickable(true);
				bidirSldingLayout.setScrollEvent(btn_forgotpassword_cencel);
				return false;
			}
		});
		
		btn_forgotpassword_ok.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) {					
				Email = et_forgotpassword.getText().toString();					
				if(Email.equals("")){
					Toast.makeText(getApplicationContext(), R.string.Email_cannot_be_empty, Toast.LENGTH_SHORT).show() ;
				}
				else if(!Email.contains("@"))
				{
					Toast.makeText(getApplicationContext(), R.string.Please_input_correct_email, Toast.LENGTH_SHORT).show() ;
				}
				else
				{
					// A new dialog is made on each submit, and the handler dismisses the one made
					// most recently.
					mDialog = new ProgressDialog(ForgotPasswordActivity.this);
					mDialog.setMessage(getResources().getString(R.string.Commintting));
					mDialog.setCanceledOnTouchOutside(false);
					mDialog.show();
					Thread forgotPasswordThread=new Thread(new ForgotPasswordThread());
					forgotPasswordThread.start();
				}
			}
			
			
		});
		
		btn_forgotpassword_cencel.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) {
				ForgotPasswordActivity.this.finish();
			}
					
		});
		
	
	}
	
	Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Code 0 closes the page after success; 1, an empty or failed response, keeps it open
			// so the address can be sent again.
			mDialog.dismiss();
			switch(msg.what){
			case 0:
				Toast.makeText(getApplicationContext(), R.string.userinfo_sava_success, Toast.LENGTH_SHORT).show() ;
				finish();
				break;
			case 1:
				Toast.makeText(getApplicationContext(), R.string.userinfo_sava_error, Toast.LENGTH_SHORT).show() ;
				break;
			}
		}
		
	};
	
	class ForgotPasswordThread implements Runnable
	{

		@Override
		public void run() {
			Message msg=handler.obtainMessage();
			String sResponse = XrzServer.ForgetPasswordServer(UserInfor.sLoginName,Email);
			try {
				// For example, a reply of {"result":"success"} becomes "success" and gives code 0.
				// If the reply is not JSON with a result string, the exception is only logged and
				// the raw reply is compared instead.
				sResponse = new JSONObject(sResponse).getString("result");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Only the exact word success counts. An empty result or any other value gives code 1.
			if(sResponse.equals(""))
			{
				msg.what = 1;
			}
			else if(sResponse.equals("success"))
			{
				msg.what = 0;
			}
			else
			{
				msg.what = 1;
			}
			handler.sendMessage(msg);
		}
		
	}
	

}
