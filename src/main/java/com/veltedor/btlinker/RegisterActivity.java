/*
 * Lets a user register with an email-like account name and a password typed twice. The register
 * method checks the fields on the UI thread, then sends them with XrzServer.Regist on a new
 * thread, shows the reply as a toast on the UI thread, and closes the screen on success.
 */
package com.veltedor.btlinker;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.dravitix.abovebeyond.R;
import com.veltedor.lib.network.XrzServer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户注册页面
 */
public class RegisterActivity extends  Activity {
	private EditText accountEt;
	private EditText passwordEt;
	private EditText confirmpwdEt;
	private ImageView iv_return;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		Button button = (Button) findViewById(R.id.register_btn);
		accountEt = (EditText) findViewById(R.id.name);
		passwordEt = (EditText) findViewById(R.id.password);
		confirmpwdEt = (EditText) findViewById(R.id.confirmpwd);
		iv_return = (ImageView) findViewById(R.id.menu);
		iv_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RegisterActivity.this.finish();
			}
		});

	}
	/**
	 * Checks run in order and the first failure shows its toast: empty account or password, a # in
	 * the account, an account lacking @ or a dot, then a confirmation that differs. For example,
	 * "a@b" fails the third check because it has no dot, and nothing is sent.
	 */
	public void register(View v) {
		final String user = accountEt.getText().toString();
		final String password = passwordEt.getText().toString();
		String confirmpwd = confirmpwdEt.getText().toString();
		boolean result = false;
		if (user.equals("") || password.equals("")) {
			Toast.makeText(this, R.string.User_and_password_can_not_be_null, Toast.LENGTH_SHORT).show();
		} else {
			if (user.contains("#")) {
				Toast.makeText(this.getApplicationContext(), R.string.userinfo_Tip, Toast.LENGTH_SHORT).show();
			}else if (!user.contains("@") || !user.contains(".")) {
				Toast.makeText(this.getApplicationContext(), R.string.regist_tip, Toast.LENGTH_SHORT).show();
			}else {
				if (password.equals(confirmpwd)) {
					// The server is asked off the UI thread; its answer is shown on it.
					new Thread(new Runnable() {
						@Override
						public void run() {
							final String sReply = XrzServer.Regist(RegisterActivity.this, user, password);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									String sResult = "";
									// A reply that is not JSON or has no result counts as a failure.
									try {
										JSONObject obj = new JSONObject(sReply);
										sResult = obj.getString("result");
									} catch (JSONException e) {
										e.printStackTrace();
									}
									// Only exist and success are told apart; any other result,
									// including one left empty by a failed parse, shows the
									// failure toast and keeps the screen open.
									if (sResult.equals("exist")) {
										Toast.makeText(getApplicationContext(), R.string.User_name_already_exist, Toast.LENGTH_SHORT).show();
									} else if (sResult.equals("success")) {
										Toast.makeText(getApplicationContext(), R.string.Registed_success, Toast.LENGTH_SHORT).show();
										RegisterActivity.this.finish();
									} else {
										Toast.makeText(getApplicationContext(), R.string.Registed_failed, Toast.LENGTH_SHORT).show();
									}
								}
							});
						}
					}).start();
				} else {
					Toast.makeText(this.getApplicationContext(),
							R.string.Duplicated_Password_is_not_same_to_first_one,
							Toast.LENGTH_SHORT).show();
				}
			}

		}
		System.out.println("result==================" + result);

	}


}
