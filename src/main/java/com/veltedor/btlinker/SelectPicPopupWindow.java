/*
 * Offers three buttons: take a photo, pick one, or cancel. A photo comes back from the camera app
 * as a bitmap in the result extras. It is written as a JPEG under btlinker on external storage,
 * and its path is returned to the caller. The pick button starts UserGetImgIcon for a result, and
 * whatever comes back, this screen then finishes.
 */
package com.veltedor.btlinker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.dravitix.abovebeyond.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The avatar's source: a photo taken with the camera, returned as a JPEG file (resultCode 100,
 * extra "JpgFileName"), or a picture from the gallery, made the avatar by UserGetImgIcon.
 */
public class SelectPicPopupWindow extends Activity implements View.OnClickListener {
	/**
	 * The request codes tell onActivityResult which started activity is answering.
	 */
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_GALLERY = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_pic_dialog);
		findViewById(R.id.btn_take_photo).setOnClickListener(this);
		findViewById(R.id.btn_pick_photo).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_take_photo:
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
			break;
		case R.id.btn_pick_photo:
			startActivityForResult(new Intent(this, UserGetImgIcon.class), REQUEST_GALLERY);
			break;
		default:
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// With no output location given, the camera app returns its picture as a bitmap in the
		// extra "data"; a cancelled capture saves nothing.
		if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && data != null) {
			Bitmap photo = (Bitmap) data.getExtras().get("data");
			// The name is the current time in milliseconds, so each photo gets its own file.
			File file = new File(Environment.getExternalStorageDirectory(), "btlinker/"
					+ System.currentTimeMillis() + ".jpg");
			// Creates the btlinker folder if it is absent, since opening the output stream needs
			// it.
			file.getParentFile().mkdirs();
			try {
				FileOutputStream out = new FileOutputStream(file);
				photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
				// Result 100 with the path is set only after the write succeeds; on an IOException
				// no result is set.
				setResult(100, new Intent().putExtra("JpgFileName", file.getAbsolutePath()));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Closes in every case, including a cancelled or failed capture and the return from
		// UserGetImgIcon.
		finish();
	}
}
