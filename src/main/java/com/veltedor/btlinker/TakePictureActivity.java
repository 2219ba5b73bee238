/*
 * Runs a camera preview on a SurfaceView and takes a JPEG whenever a broadcast with action
 * TakePicture arrives, playing a shutter sound first. Each picture goes to the public DCIM folder
 * under a name made from the current time, and the preview is then restarted for the next shot.
 * mCamera is the one camera shared by the receiver, the switch button and the surface callback;
 * closeCamera sets it to null. On destroy the receiver is unregistered, the camera released and
 * MainActivity.isOpenCamre cleared.
 */
package com.veltedor.btlinker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.dravitix.abovebeyond.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The camera of the band key: shows the preview, takes and saves a picture (DCIM) on each
 * "TakePicture" broadcast, switches cameras; leaving it lets the next key press open it again.
 */
public class TakePictureActivity extends Activity implements SurfaceHolder.Callback {
	private Camera mCamera;
	/**
	 * Index into the device's cameras, starting at 0; the switch button steps through them.
	 */
	private int mCameraId = 0;
	private SurfaceHolder mHolder;

	private final BroadcastReceiver mTakePictureReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Ignores the broadcast while no camera is held.
			if (mCamera == null)
				return;
			MediaPlayer shutter = MediaPlayer.create(TakePictureActivity.this, R.raw.camera);
			if (shutter != null)
				shutter.start();
			// Only the JPEG callback is given; shutter and raw callbacks are null, so the sound
			// above is the only shutter signal.
			mCamera.takePicture(null, null, mJpeg);
		}
	};

	private final Camera.PictureCallback mJpeg = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
			dir.mkdirs();
			// The milliseconds in the name keep two shots taken within one second in separate
			// files.
			String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date()) + ".jpg";
			try {
				FileOutputStream out = new FileOutputStream(new File(dir, name));
				out.write(data);
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The preview stops when a picture is taken, so it is restarted here for the next one.
			camera.startPreview();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera);
		mHolder = ((SurfaceView) findViewById(R.id.surfaceView)).getHolder();
		mHolder.addCallback(this);
		findViewById(R.id.camera_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.switch_camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeCamera();
				// Wraps to 0 after the last camera: with two cameras the id goes 0, 1, 0.
				mCameraId = (mCameraId + 1) % Camera.getNumberOfCameras();
				openCamera();
			}
		});
		registerReceiver(mTakePictureReceiver, new IntentFilter("TakePicture"));
		openCamera();
	}

	private void openCamera() {
		mCamera = Camera.open(mCameraId);
		startPreview();
	}

	private void startPreview() {
		try {
			// surfaceCreated calls this again, so the preview is bound to the surface once it
			// exists.
			mCamera.setPreviewDisplay(mHolder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		mCamera.startPreview();
	}

	private void closeCamera() {
		mCamera.stopPreview();
		mCamera.release();
		// Set to null so the receiver skips broadcasts while no camera is held.
		mCamera = null;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mTakePictureReceiver);
		closeCamera();
		MainActivity.isOpenCamre = false;
		super.onDestroy();
	}
}
