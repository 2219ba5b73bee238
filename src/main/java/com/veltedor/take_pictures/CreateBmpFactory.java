package com.veltedor.take_pictures;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

/**
 * Picks a picture from the gallery for an activity and decodes it at a size fit for the screen.
 */
public class CreateBmpFactory {
	/**
	 * onActivityResult must pass this code on to getBitmapFilePath, or the pick is not recognised.
	 */
	private static final int REQUEST_GALLERY = 2;
	private static final int MAX_SIDE = 800;
	private Activity mActivity;

	public CreateBmpFactory(Activity activity) {
		mActivity = activity;
	}

	public void OpenGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		mActivity.startActivityForResult(intent, REQUEST_GALLERY);
	}

	/**
	 * The file path of the picture a gallery pick returned; null for any other result.
	 */
	public String getBitmapFilePath(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_GALLERY || resultCode != Activity.RESULT_OK || data == null)
			return null;
		Cursor cursor = mActivity.getContentResolver().query(data.getData(),
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor == null)
			return null;
		// Only the first row is read. An empty result gives null.
		String path = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		return path;
	}

	/**
	 * The picture of the file, sampled down by powers of two until its longer side is at most
	 * MAX_SIDE; null for a null path.
	 */
	public Bitmap getBitmapByOpt(String path) {
		if (path == null)
			return null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// Reads only the size into outWidth and outHeight. No pixels are decoded.
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// For 3000 x 2000 the sample goes 1, 2, 4: 3000 / 4 = 750 is at most 800, so the picture
		// decodes at 750 x 500.
		while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE)
			sample *= 2;
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}
