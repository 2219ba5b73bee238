/*
 * Dialog-style screen that takes a friend's account name and asks the server to add it. OK starts
 * AddFriendsThread on a background thread. That thread checks the login state, calls
 * XrzServer.FriendAddServer, maps the JSON "result" to a code and posts it to handler. The handler
 * runs on the main thread to show a toast and sometimes close the screen. friendAccount is written
 * before the thread starts, so the worker sees the entered text.
 */
package com.veltedor.btlinker;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dravitix.abovebeyond.R;
import com.veltedor.layout.MainRight;
import com.veltedor.lib.network.XrzServer;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFriendsWindow extends Activity implements View.OnClickListener {
	private Button btn_OK, btn_cancel;
	private EditText friends_edit_account;
	private LinearLayout layout;
	String friendAccount = "";
	Thread addFriendsThread;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addfriends_alert_dialog);
		btn_OK = (Button) findViewById(R.id.btn_ok);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		friends_edit_account = (EditText) findViewById(R.id.friends_edit_account);

		layout = (LinearLayout) findViewById(R.id.pop_layout);
	    
		btn_cancel.setOnClickListener(this);
		btn_OK.setOnClickListener(this);
	}	
	
	@Override
	 public boolean onTouchEvent(MotionEvent event) {
	 // Any touch that no child view consumes, such as a tap on empty space, closes the screen.
	 finish();
	 return true;
	 }
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_ok:
			friendAccount = friends_edit_account.getText().toString();
			// An empty entry keeps the screen open with a toast and starts no request.
			if(friendAccount.equals("")){
	                Toast.makeText(getApplicationContext(),  R.string.friends_not_be_empty, Toast.LENGTH_SHORT).show();
	    			break;
	    	}
			addFriendsThread = new Thread(new AddFriendsThread());
			addFriendsThread.start();
			break;
		case R.id.btn_cancel:
			finish();
			break;
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes: 0 means added and closes the screen, 1 failure, 2 no such account, 3 not
			// logged in and closes the screen, 4 already a friend.
			switch (msg.what) {
			case 0:
				Toast.makeText(getApplicationContext(),  R.string.add_friends_success, Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 1:
				// 失败 
				Toast.makeText(getApplicationContext(),  R.string.add_friends_error, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(getApplicationContext(),  R.string.no_exist, Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(getApplicationContext(),  R.string.Please_login_first, Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 4:
				Toast.makeText(getApplicationContext(),  R.string.Exist_already, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	class AddFriendsThread  implements Runnable  {
			@Override
			public void run() {				
				Message msg = handler.obtainMessage();
				// When not logged in, code 3 is sent without contacting the server.
				if(!MainRight.bLoginstate){
					msg.what = 3;
					handler.sendMessage(msg);
				}
				else{
					String sResponse = XrzServer.FriendAddServer(UserInfor.sLoginName, friendAccount);
					// On a JSONException, sResponse keeps the raw reply; the matching below then
					// treats it as failure unless it equals one of the expected words.
					try {
						JSONObject response = new JSONObject(sResponse);	
						sResponse = response.getString("result");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// An empty result, or one matching none of the strings, maps to 1 (failure).
					if(sResponse.equals(""))
						msg.what = 1;
					else if(sResponse.equals("success"))
						msg.what = 0;
					else if(sResponse.equals("noExist"))
						msg.what = 2;
					else if(sResponse.equals("existAlready"))
						msg.what = 4;
					else
						msg.what = 1;
					
					handler.sendMessage(msg);
				}
			}
	}
}
