package com.veltedor.lib.network;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dravitix.abovebeyond.R;
import com.veltedor.lib.util.XrzUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Asks the app server for the newest version of the app (its name and the address of its apk). When
 * that is newer than the installed one it offers the update in a dialog; on yes it downloads the apk
 * with a progress bar and hands it to the package installer. Dialogs and progress run on the looper
 * of the thread that made this object.
 */
public class UpdateManager {
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;
	private static final int DOWNLOAD_FAILED = 3;

	private Context mContext;
	private String mVersionName;
	private String mApkUrl;
	private File mApkFile;
	private int mProgress;
	private ProgressBar mProgressBar;
	private Dialog mDownloadDialog;

	/**
	 * Bound to the looper of the thread that creates this object, which must have one. Messages
	 * from the download thread are handled there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				mProgressBar.setProgress(mProgress);
				break;
			case DOWNLOAD_FINISH:
				mDownloadDialog.dismiss();
				installApk();
				break;
			case DOWNLOAD_FAILED:
				mDownloadDialog.dismiss();
				Toast.makeText(mContext, R.string.download_faield, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	public UpdateManager(Context context) {
		mContext = context;
	}

	/** True when the server has a newer version; the update dialog is then showing. */
	public boolean checkUpdate() {
		// Blocks on the server request in the calling thread before any dialog appears.
		if (isNewerOnServer()) {
			showNoticeDialog();
			return true;
		}
		return false;
	}

	private boolean isNewerOnServer() {
		try {
			HttpResponse response = XrzServer.getHttpClient().execute(new HttpGet(XrzServer.Servletpath + "/version.json"));
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
				return false;
			JSONObject newest = new JSONObject(EntityUtils.toString(response.getEntity()));
			// Kept for the dialog text and the download.
			mVersionName = newest.getString("versionName");
			mApkUrl = newest.getString("apkUrl");
			// dotted numbers, compared part by part: 1.10 is newer than 1.9
			String[] server = mVersionName.split("\\.");
			String[] installed = XrzUtils.getAppVersion(mContext).split("\\.");
			for (int i = 0; i < server.length; i++) {
				int s = Integer.parseInt(server[i]);
				// Missing installed parts count as 0: server 1.2.1 beats installed 1.2, while 1.2
				// against 1.2.1 is not newer. A non-numeric part or a missing key throws and ends
				// as false.
				int c = i < installed.length ? Integer.parseInt(installed[i]) : 0;
				if (s != c)
					return s > c;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private void showNoticeDialog() {
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.update_dialog_title)
				.setMessage(mContext.getString(R.string.Version_update) + mVersionName + "\n"
						+ mContext.getString(R.string.Isupdate))
				.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog();
					}
				})
				.setNegativeButton(R.string.Later, null)
				.show();
	}

	private void showDownloadDialog() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.update_prgress, null);
		mProgressBar = (ProgressBar) view.findViewById(R.id.pb_update_progress);
		mDownloadDialog = new AlertDialog.Builder(mContext)
				.setTitle(R.string.updating)
				.setMessage(R.string.app_downloading)
				.setView(view)
				.setCancelable(false)
				.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The download runs off the looper thread, and only its result is posted back.
				mHandler.sendEmptyMessage(download() ? DOWNLOAD_FINISH : DOWNLOAD_FAILED);
			}
		}).start();
	}

	/** Saves the apk in the app's external files folder, where the installer can read it. */
	private boolean download() {
		try {
			HttpResponse response = XrzServer.getHttpClient().execute(new HttpGet(mApkUrl));
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
				return false;
			HttpEntity entity = response.getEntity();
			// This is -1 when the server sends no length, and then the bar never moves.
			long length = entity.getContentLength();
			mApkFile = new File(mContext.getExternalFilesDir(null), mApkUrl.substring(mApkUrl.lastIndexOf('/') + 1));
			InputStream in = entity.getContent();
			FileOutputStream out = new FileOutputStream(mApkFile);
			byte[] buffer = new byte[4096];
			long count = 0;
			// read returns -1 at the end of the stream. One progress message is sent per 4096-byte
			// chunk.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
				count += n;
				if (length > 0) {
					// Computed in long so large files do not overflow: 1,048,576 of 4,194,304
					// bytes gives 25.
					mProgress = (int) (count * 100 / length);
					mHandler.sendEmptyMessage(DOWNLOAD);
				}
			}
			out.close();
			in.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	private void installApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// A file URI to the saved apk.
		intent.setDataAndType(Uri.fromFile(mApkFile), "application/vnd.android.package-archive");
		// Needed to start an activity from a context that may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
