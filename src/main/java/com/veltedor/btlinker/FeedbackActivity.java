/*
 * Collects a typed message and sends it, with the stored login name, through
 * XrzServer.FriendAddServer on a worker thread. The click handler checks the text, shows a
 * progress dialog and starts FeedbackThread. The thread turns the reply into a code and posts it
 * to the handler, which closes the dialog, shows a toast and may close the page. The feedback
 * field carries the text from the click handler to the thread.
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

/**
 * 
 * 类说明：用户意见建议页面触发类
 *
 */

public class FeedbackActivity extends Activity {
	private Button btn_feedback;
	private ProgressDialog mDialog;
	private EditText et_feedback;
	/**
	 * Written on the UI thread before each worker starts, and then read by that worker.
	 */
	String  feedback = "";
	private ScrollView scroller;
	/**
	 * Static, so each new instance of this page overwrites it with its own layout.
	 */
	public static BidirSlidingLayout bidirSldingLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.include_layout_feedback);
		
		scroller = (ScrollView)findViewById(R.id.infotouch);
		bidirSldingLayout = (BidirSlidingLayout) findViewById(R.id.bidir_sliding_layout);
		
		scroller.setClickable(true);
		bidirSldingLayout.setScrollEvent(scroller);
		
		et_feedback = (EditText)findViewById(R.id.et_feedback);
		// Each touch hands the edit box to the sliding layout's setScrollEvent. Returning false
		// lets the box still take focus and handle the touch normally.
		et_feedback.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				et_feedback.setClickable(true);
				bidirSldingLayout.setScrollEvent(et_feedback);
				return false;
			}
		});
		
		btn_feedback= (Button)findViewById(R.id.btn_feedback);
		btn_feedback.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				btn_feedback.setClickable(true);
				bidirSldingLayout.setScrollEvent(btn_feedback);
				return false;
			}
		});
		btn_feedback.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				feedback = et_feedback.getText().toString();
				// Only an exactly empty string is refused, so text made only of spaces is still
				// sent.
				if(feedback.equals("")){
					Toast.makeText(getApplicationContext(), R.string.advice_cannot_be_empty, Toast.LENGTH_SHORT).show() ;
					
				}
				else{
					mDialog = new ProgressDialog(FeedbackActivity.this);
					mDialog.setMessage(getResources().getString(R.string.Commintting));
					mDialog.setCanceledOnTouchOutside(false);
					mDialog.show();
					// The network call runs off the UI thread, and the dialog stays up until the
					// handler receives the result.
					Thread feedbackThread=new Thread(new FeedbackThread());
					feedbackThread.start();
				}
			}
			
			
		});
		

	}
	
	Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Dismissed before the switch, so every code closes the dialog, even one outside 0 to
			// 2.
			mDialog.dismiss();
			switch(msg.what){
			case 0:
				Toast.makeText(getApplicationContext(), R.string.userinfo_sava_success, Toast.LENGTH_SHORT).show() ;
				finish();
				break;
			case 1:
				Toast.makeText(getApplicationContext(), R.string.userinfo_sava_error, Toast.LENGTH_SHORT).show() ;
				break;
			case 2:
				Toast.makeText(getApplicationContext(), R.string.Please_login_first, Toast.LENGTH_SHORT).show() ;
				finish();
				break;
			}
		}
		
	};
	
	class FeedbackThread implements Runnable
	{

		@Override
		public void run() {
			// The reply maps as follows: "success" gives 0 and the page closes, "fail" gives 2 and
			// the page closes with a login prompt, and anything else, including an empty reply,
			// gives 1 and the page stays open.
			Message msg=handler.obtainMessage();
			String sResponse = XrzServer.FriendAddServer(UserInfor.sLoginName,feedback);
			if(sResponse.equals(""))
			{
				msg.what = 1;
			}
			else if(sResponse.equals("success"))
			{
				msg.what = 0;
			}
			else if(sResponse.equals("fail"))
			{
				msg.what = 2;				
			}
			else
			{
				msg.what = 1;
			}
			handler.sendMessage(msg);
		}
		
	}
	
	

}
