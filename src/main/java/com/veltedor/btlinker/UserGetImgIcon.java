/*
 * Lets the user pick a picture, crop it square, round its corners, save it as the local user icon
 * and upload that file. onCreate builds the local path from UserInfor's registration date and
 * login name, then asks CreateBmpFactory to open the gallery. When the factory yields a bitmap for
 * a result, the result's Uri goes to the crop screen; otherwise a Crop.REQUEST_CROP result goes to
 * handleCrop. handleCrop writes the file and posts message 0 to handlerUpdateBaiduUir, which
 * starts UploadingThread. That thread reports back through handler, which shows a toast and closes
 * the activity on success.
 */
package com.veltedor.btlinker;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dravitix.abovebeyond.R;
import com.soundcloud.android.crop.Crop;
import com.veltedor.lib.network.BaiDuYunHelp;
import com.veltedor.lib.util.XrzUtils;
import com.veltedor.take_pictures.BaseUtils;
import com.veltedor.take_pictures.CreateBmpFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class UserGetImgIcon extends Activity {
	/**
	 * Destination of the rounded icon. It is written by handleCrop and read by UploadingThread, so
	 * it must be set in onCreate before any result arrives.
	 */
	private String m_sFilePath="";
	private String m_sIconfilePath;// 图像下载本地地址
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
	private File tempFile;

	private static final int PHOTO_REQUEST_CAREMA = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 结果
	private static final int m_iGetImg = 0;

	Bitmap bmp;
	
	CreateBmpFactory createBmpFactory;
	  Thread downloadingThread;
	  Thread uploadingThread;
	  /**
	   * Raw bytes of the cropped image, kept after decoding.
	   */
	  private byte[] mContent;
	  
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_sFilePath = XrzUtils.getUserLocalAbsPathUserIamge(UserInfor.sRegistDate,UserInfor.sLoginName);
		createBmpFactory=new CreateBmpFactory(this);
		createBmpFactory.OpenGallery();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// bmp serves here as a test: a non-null bitmap sends the picked image to cropping, and a
		// Crop.REQUEST_CROP result is handled only when it is null.
		String picturePath=createBmpFactory.getBitmapFilePath(requestCode, resultCode, data);
		bmp=createBmpFactory.getBitmapByOpt(picturePath);
		if (bmp != null) {
			beginCrop(data.getData());
		} else if (requestCode==Crop.REQUEST_CROP) {
			handleCrop(resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void beginCrop(Uri source) {
		// The crop output always goes to the same cache file, so each crop overwrites the previous
		// one.
		Uri outputUri = Uri.fromFile(new File(getCacheDir(), "cropped"));
		new Crop(source).output(outputUri).asSquare().start(this);
	}

	private void handleCrop(int resultCode, Intent result) {
		ContentResolver resolver = getContentResolver();
		if (resultCode == RESULT_OK) {
			try {
				// Crop.getOutput gives back the output Uri set in beginCrop, and its bytes are
				// read fully before decoding.
				mContent = readStream(resolver.openInputStream(Uri.parse(Crop
						.getOutput(result).toString())));
            	Bitmap bitmap=getPicFromBytes(mContent,null);
            	bitmap = BaseUtils.makeRoundCorner(bitmap);
            	// The file is saved before the upload message is posted because UploadingThread
            	// uploads the file at m_sFilePath, not this bitmap. Recycling afterwards does not
            	// affect the upload, since the queued message runs later and never touches the
            	// bitmap.
            	BaseUtils.saveMyBitmap(bitmap, m_sFilePath);
            	handlerUpdateBaiduUir.sendEmptyMessage(0);
            	bitmap.recycle();
			} catch (FileNotFoundException e) {
			} catch (Exception e) {
			}
		} else if (resultCode == Crop.RESULT_ERROR) {
			// Crop reports its failure as a Throwable in the result intent, and its message is
			// shown.
			Toast.makeText(this, Crop.getError(result).getMessage(),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Copies the stream into memory in 1024-byte chunks until read returns -1, then closes both
	 * streams; a 2500-byte stream takes reads of 1024, 1024 and 452 bytes. The input stream is
	 * closed here on the normal path, so callers must not reuse it.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		inStream.close();
		return data;
	}

	/**
	 * Null bytes give null, and a null opts decodes with default options.
	 */
	public static Bitmap getPicFromBytes(byte[] bytes,
			BitmapFactory.Options opts) {
		if (bytes != null) {
			return opts != null ? BitmapFactory.decodeByteArray(bytes, 0,
					bytes.length, opts) : BitmapFactory.decodeByteArray(bytes,
					0, bytes.length);
		}
		return null;
	}
	
	
	/**
	 * Starts the upload on a new thread so the save-and-upload does not block the thread that
	 * handles this message.
	 */
	Handler handlerUpdateBaiduUir = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				uploadingThread = new Thread(new UploadingThread()) ;
				uploadingThread.start();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Turns the upload outcome into a toast, and only what 0 closes the activity.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(getApplicationContext(), R.string.UserImage_Success,
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 1:
				Toast.makeText(getApplicationContext(), R.string.UserImage_error,
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(getApplicationContext(), "Server is not reachable",
						Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(getApplicationContext(), "Please login first",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	class UploadingThread implements Runnable {
	  	
	  	@Override
	  	public void run() {
	  		// The message is left with what 0 when the upload returns; an upload that throws is
	  		// reported with what 1.
	  		Message msg=handler.obtainMessage();
			// The remote path is stored in the shared UserInfor field before uploading, falling
			// back to "0" when the helper returns null. It stays set even if the upload then
			// fails.
			UserInfor.sBaiduUserImage=XrzUtils.getBaiduAbsPathUserIamge(UserInfor.sRegistDate,UserInfor.sLoginName);
			if(UserInfor.sBaiduUserImage==null)
				UserInfor.sBaiduUserImage="0";
			try {
				BaiDuYunHelp.putObjectByFile(UserInfor.sRegistDate,UserInfor.sLoginName, new File(m_sFilePath));
			} catch (Exception e) {
				e.printStackTrace();
				msg.what = 1;
			}
			handler.sendMessage(msg);
	  	}
	}
}
