/*
 * Uploads the local database file xrz-btlinker-library through BaiDuYunHelp, or downloads it back,
 * keyed by UserInfor.sRegistDate and UserInfor.sLoginName. Each transfer runs on a new thread
 * whose Runnable sends a result code to handler, which shows a toast on the main thread. A
 * download starts at once when no local file exists. Otherwise DownLoadDialog is opened for a
 * result, and onActivityResult downloads only when that result is 1.
 */
package com.veltedor.btlinker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.dravitix.abovebeyond.R;
import com.veltedor.lib.network.BaiDuYunHelp;

import java.io.File;

public class UpdateActivity extends Activity{
	private ImageView iv_return;
	private Button btn_update;
	private Button btn_download;
	
	private Thread downloadThread;
	Thread uploadingThread;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update);
		iv_return = (ImageView)findViewById(R.id.menu);
		btn_update = (Button)findViewById(R.id.btn_update);
		btn_download = (Button)findViewById(R.id.btn_download);
		iv_return.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		btn_update.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				uploadingThread = new Thread(new UploadingThread());
				uploadingThread.start();
			}
		});
		btn_download.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				// An existing local database must first be confirmed in DownLoadDialog before a
				// download writes to that path.
				File file = getDatabasePath("xrz-btlinker-library");  
				if (!file.exists()) {
					downloadThread = new Thread(new DownloadThread());
					downloadThread.start();
				}else{
					Intent intent = new Intent(UpdateActivity.this, DownLoadDialog.class);
					startActivityForResult(intent, 1);
				}			
			}
		});	
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 starts the download; a cancelled dialog returns 0 and does nothing.
		if(resultCode==1){
			downloadThread = new Thread(new DownloadThread());
			downloadThread.start();
		}
	}
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes 0 to 3 each pick a toast, but the two threads here only send 0 or 2.
			switch (msg.what) {
			case 0:
				Toast.makeText(getApplicationContext(), R.string.Download_Success,Toast.LENGTH_SHORT).show();
				break;

			case 1:
				Toast.makeText(getApplicationContext(), R.string.Download_error,Toast.LENGTH_SHORT).show();					
				break;
			case 2:
				Toast.makeText(getApplicationContext(), R.string.Server_not_reachable,Toast.LENGTH_SHORT).show();
				break;	
			case 3:
				Toast.makeText(UpdateActivity.this,R.string.Please_login_first,Toast.LENGTH_SHORT).show();
				break;	
			}
		}
	};
	class UploadingThread implements Runnable {
		@Override
		public void run() {
			Message msg = handler.obtainMessage();

			// An upload success also sends code 0, so it shows the same Download_Success toast as
			// a download.
			if (BaiDuYunHelp.putObjectByFileDatabase(UserInfor.sRegistDate, UserInfor.sLoginName,
					getDatabasePath("xrz-btlinker-library")))
			{
				msg.what = 0;// 成功
			} else {
				msg.what = 2;// 失败
			}
			handler.sendMessage(msg);
		}
	}
	class DownloadThread implements Runnable {
		@Override
		public void run() {
				Message msg = handler.obtainMessage();
				// Writes to the same database path that the upload reads from.
				if (BaiDuYunHelp.getObjectWithDestFileDatabase(UserInfor.sRegistDate, UserInfor.sLoginName,
						getDatabasePath("xrz-btlinker-library"))) {
					msg.what = 0;// 成功
					
				}else {							
					msg.what = 2;// 失败
				}
				
				handler.sendMessage(msg);
			}
	}
	
}
