/*
 * Password-guarded test configuration screen that edits thirteen text values stored in the private
 * SharedPreferences file "BTLinkerTestInfo" and can upload a database file. onCreate first shows a
 * non-cancelable password dialog. GetTestInfo fills the fields only after a correct password; a
 * wrong password or cancel finishes the activity. The done button writes every field back,
 * including the password field, which becomes the password checked next time. The upload icon runs
 * UploadingThread in the background and reports the outcome through handler on the main thread.
 */
package com.veltedor.btlinker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.dravitix.abovebeyond.R;
import com.veltedor.lib.network.BaiDuYunHelp;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TestSettings extends Activity {

	private EditText mPassWord;
	private EditText mTempLow;
	private EditText mTempHigh;
	private EditText mUVLow;
	private EditText mUVHigh;
	private EditText mSigal;
	private EditText mBattery;
	private EditText mSoftware;
	private EditText mStepsLow;
	private EditText mStepsHigh;
	private EditText mProductModel;
	private EditText mAssemblyLine;
	private EditText mANo;
	private Button mBtnBack;
	private String mPassword = "";
	private ImageView mViewBack;
	private ImageView mViewUpload;
	Thread uploadingThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_settings);
		// Called before initView, but its button callbacks run later, when the views bound in
		// initView already exist.
		PasswordAuthentication();
		initView();
		mViewBack = (ImageView) findViewById(R.id.menu);
		mViewBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mViewUpload = (ImageView) findViewById(R.id.upload);
		mViewUpload.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Upload();
			}
		});
	}

	private void initView() {

		mPassWord = (EditText) findViewById(R.id.editTextPassword);
		mTempLow = (EditText) findViewById(R.id.editTextTemp_low);
		mTempHigh = (EditText) findViewById(R.id.editTextTemp_high);
		mUVLow = (EditText) findViewById(R.id.editTextUV_low);
		mUVHigh = (EditText) findViewById(R.id.editTextUV_high);
		mSigal = (EditText) findViewById(R.id.editTextSigal);
		mBattery = (EditText) findViewById(R.id.editTextBattery);
		mSoftware = (EditText) findViewById(R.id.editTextV);
		mStepsLow = (EditText) findViewById(R.id.editTextSteps_low);
		mStepsHigh = (EditText) findViewById(R.id.editTextSteps_high);
		mProductModel = (EditText) findViewById(R.id.editTextPModel);
		mAssemblyLine = (EditText) findViewById(R.id.editTextLa);
		mANo = (EditText) findViewById(R.id.editTextANo);

		mBtnBack = (Button) findViewById(R.id.back_done);
		mBtnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SaveTestInfo();
			}
		});
	}

	void PasswordAuthentication() {
		// Empty when nothing has been saved; the positive button then checks against a built-in
		// default instead.
		mPassword = getSharedPreferences("BTLinkerTestInfo", Context.MODE_PRIVATE).getString(
				"password", "");
		// 显示对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View myView = LayoutInflater.from(this).inflate(R.layout.test_dialog,
				null);
		final EditText myPassword = (EditText) myView
				.findViewById(R.id.editText);
		builder.setTitle("密码验证");
		builder.setView(myView);
		// With setCancelable(false), the back key cannot dismiss the dialog, so the two buttons
		// are the only way out.
		builder.setCancelable(false);
		final AlertDialog dlg = builder.create();
		dlg.setCanceledOnTouchOutside(false);// 点击不能取消

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String sPassword = myPassword.getText().toString();
				// 未保存密码时用默认密码验证，否则验证保存的密码
				if (mPassword.equals("")) {
					if (sPassword.equals("123456")) {
						dialog.cancel();
						// 试图显示
						GetTestInfo();
					} else {
						dialog.cancel();
						finish();
					}
				} else {
					// 验证密码
					if (sPassword.equals(mPassword)) {
						dialog.cancel();
						// 试图显示
						GetTestInfo();
					} else {
						dialog.cancel();
						finish();
					}
				}

			}
		});

		builder.setNegativeButton(R.string.button_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						finish();
					}
				});
		builder.create().show();
	}

	void SaveTestInfo() {
		SharedPreferences sp;
		sp = getSharedPreferences("BTLinkerTestInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Saving the password field here sets the password required on the next visit; an empty
		// field brings back the default check.
		editor.putString("password", mPassWord.getText().toString());
		editor.putString("templow", mTempLow.getText().toString());
		editor.putString("temphigh", mTempHigh.getText().toString());
		editor.putString("uvlow", mUVLow.getText().toString());
		editor.putString("uvhigh", mUVHigh.getText().toString());
		editor.putString("sigal", mSigal.getText().toString());
		editor.putString("battery", mBattery.getText().toString());
		editor.putString("version", mSoftware.getText().toString());
		editor.putString("stepslow", mStepsLow.getText().toString());
		editor.putString("stepshigh", mStepsHigh.getText().toString());
		editor.putString("productModel", mProductModel.getText().toString());
		editor.putString("assemblyline", mAssemblyLine.getText().toString());
		editor.putString("aNo", mANo.getText().toString());
		// commit writes synchronously on the main thread, and its result is not checked; the toast
		// appears either way.
		editor.commit();
		Toast.makeText(this, "设置成功！", Toast.LENGTH_SHORT).show();
	}

	void GetTestInfo() {
		SharedPreferences sp;
		sp = getSharedPreferences("BTLinkerTestInfo", Context.MODE_PRIVATE);
		// Each key is read with an empty-string default, so a field that was never saved shows
		// blank.
		mPassWord.setText(sp.getString("password", ""));
		mTempLow.setText(sp.getString("templow", ""));
		mTempHigh.setText(sp.getString("temphigh", ""));
		mUVLow.setText(sp.getString("uvlow", ""));
		mUVHigh.setText(sp.getString("uvhigh", ""));
		mSigal.setText(sp.getString("sigal", ""));
		mBattery.setText(sp.getString("battery", ""));
		mSoftware.setText(sp.getString("version", ""));
		mStepsLow.setText(sp.getString("stepslow", ""));
		mStepsHigh.setText(sp.getString("stepshigh", ""));
		mProductModel.setText(sp.getString("productModel", ""));
		mAssemblyLine.setText(sp.getString("assemblyline", ""));
		mANo.setText(sp.getString("aNo", ""));
	}

	void Upload() {
		// Each tap starts a new thread; the field keeps only the latest one.
		uploadingThread = new Thread(new UploadingThread());
		uploadingThread.start();
	}

	class UploadingThread implements Runnable {
		@Override
		public void run() {
			// 产品型号、流水线和编号作为上传时的名字，并附上日期
			Message msg = handler.obtainMessage();
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			String time = dateFormat.format(new Date());
			// The upload name is product model, assembly line and number joined with no separator
			// (for example "M1" + "L2" + "07" gives "M1L207"). It is sent with today's yyyy-MM-dd
			// date and the app database file named xrz-btlinker-library-test.
			boolean bFlag = BaiDuYunHelp.putObjectByFileDatabase(
					mProductModel.getText().toString()
							+ mAssemblyLine.getText().toString()
							+ mANo.getText(),
					time,
					getDatabasePath("xrz-btlinker-library-test"));
			// true maps to message 0 (success toast), and false maps to 2 (server not reachable).
			if (bFlag) {
				msg.what = 0;
			} else {
				msg.what = 2;
			}
			handler.sendMessage(msg);
		}
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there and can show
	 * toasts for results posted from UploadingThread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each code maps to one toast string; any other code shows nothing.
			switch (msg.what) {
			case 0:
				Toast.makeText(getApplicationContext(),
						R.string.Download_Success, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(getApplicationContext(),
						R.string.Download_error, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(getApplicationContext(),
						R.string.Server_not_reachable, Toast.LENGTH_SHORT)
						.show();
				break;
			case 3:
				Toast.makeText(getApplicationContext(),
						R.string.Please_login_first, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
