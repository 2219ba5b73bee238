/*
 * Static helpers with no state of their own. PREFERENCES names the private preferences file for
 * string settings, and DATABASE names the SQLite file that each GPS-history call opens through
 * DatabaseHelper and closes. The avatar's local path and its cloud address are built from the same
 * registration date and login name. The remaining helpers read device and network state, reshape
 * bitmaps and average red over a camera frame.
 */
package com.veltedor.lib.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.view.View;

import com.baidu.inf.iis.bcs.BaiduBCS;
import com.baidu.inf.iis.bcs.auth.BCSCredentials;
import com.baidu.inf.iis.bcs.http.HttpMethodName;
import com.veltedor.model.GpsHistoryInfo;
import com.veltedor.service.DatabaseHelper;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Helpers shared by the screens: device and network state, preferences, the GPS history, the
 * user's avatar files and bitmaps.
 */
public class XrzUtils {

	private static final String PREFERENCES = "BTLinkerUtilsInfo";
	private static final String DATABASE = "xrz-btlinker-library";

	public static int getAndroidSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static String getAppVersion(Context context) {
		try {
			// Falls back to "" when the package is not found.
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * The first IPv4 address of the device that is not a loopback one, or "".
	 */
	public static String getIPAddress(Context context) {
		try {
			// Walks interfaces and their addresses in enumeration order and returns the first
			// match, so with several networks up the result depends on that order.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static boolean CheckNetworkState(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isValidString(String s) {
		return s != null && s.length() > 0;
	}

	public static String getSharedPreferences(Context context, String key) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void saveSharedPreferences(Context context, String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static void addGpsHistory(Context context, GpsHistoryInfo info) {
		SQLiteDatabase db = new DatabaseHelper(context, DATABASE).getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("starttime", info.getStartTime());
		values.put("endtime", info.getEndTime());
		values.put("startlocation", info.getStartLocation());
		values.put("endlocation", info.getEndLocation());
		values.put("type", info.getType());
		db.insert("gpslibrary", null, values);
		db.close();
	}

	public static ArrayList<GpsHistoryInfo> getGpsHistoryList(Context context) {
		ArrayList<GpsHistoryInfo> list = new ArrayList<GpsHistoryInfo>();
		SQLiteDatabase db = new DatabaseHelper(context, DATABASE).getReadableDatabase();
		// Columns are requested in the order GpsHistoryInfo's constructor takes them, which
		// differs from the insert order. With no ORDER BY, the row order is whatever SQLite
		// returns.
		Cursor cursor = db.query("gpslibrary", new String[] { "startlocation",
				"starttime", "endlocation", "endtime", "type" }, null, null,
				null, null, null);
		while (cursor.moveToNext()) {
			list.add(new GpsHistoryInfo(cursor.getString(0), cursor.getString(1),
					cursor.getString(2), cursor.getString(3), cursor.getString(4)));
		}
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * The local file of the user's avatar.
	 */
	public static String getUserLocalAbsPathUserIamge(String registDate, String loginName) {
		// For registration date D and login N, the file is the external storage root, then
		// /btlinker/D/N/N.png.
		return Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/btlinker/" + registDate + "/" + loginName + "/" + loginName + ".png";
	}

	/**
	 * The address of the user's avatar in the cloud storage, where BaiDuYunHelp.putObjectByFile
	 * puts it.
	 */
	public static String getBaiduAbsPathUserIamge(String registDate, String loginName) {
		BaiduBCS baiduBCS = new BaiduBCS(new BCSCredentials("", ""), "bcs.duapp.com");
		// The object key is the same /D/N/N.png tail as the local file, in the btlinker bucket,
		// returned as a GET URL.
		return baiduBCS.generateUrl(HttpMethodName.GET, "btlinker", "/" + registDate
				+ "/" + loginName + "/" + loginName + ".png");
	}

	/**
	 * The picture of the file cut to a circle, or null when there is no such picture.
	 */
	public static Bitmap GetRoundBMPFromPath(String path) {
		// A null path, a missing file, or one BitmapFactory cannot decode all give null.
		if (path == null || !new File(path).exists()) {
			return null;
		}
		Bitmap bmp = BitmapFactory.decodeFile(path);
		if (bmp == null) {
			return null;
		}
		// Crops to a square the size of the shorter side. The CLAMP shader starts at the picture's
		// top-left, so a 400x300 picture gives a 300x300 circle of its left 300 columns.
		int size = Math.min(bmp.getWidth(), bmp.getHeight());
		Bitmap round = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		new Canvas(round).drawCircle(size / 2f, size / 2f, size / 2f, paint);
		return round;
	}

	/**
	 * Draws a view that is not attached to a window.
	 */
	public static Bitmap getBitmapFromView(View view) {
		// UNSPECIFIED lets the view take its natural size, and layout has to run before draw so
		// the view has bounds.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		// The bitmap is at least one pixel each way, since createBitmap rejects a zero width or
		// height.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()),
				Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * The mean red value (0..255) of an NV21 camera frame.
	 */
	public static int decodeYUV420SPtoRedAvg(byte[] yuv420sp, int height, int width) {
		// Frame layout: frameSize luma bytes first, then interleaved V,U pairs, each pair shared
		// by a 2x2 block of pixels.
		int frameSize = width * height;
		long sum = 0;
		for (int j = 0, yp = 0; j < height; j++) {
			int uvp = frameSize + (j >> 1) * width, v = 0;
			for (int i = 0; i < width; i++, yp++) {
				int y = Math.max((0xff & yuv420sp[yp]) - 16, 0);
				// Even columns read the V byte of the next pair and skip its U, and odd columns
				// reuse that V.
				if ((i & 1) == 0) {
					v = (0xff & yuv420sp[uvp++]) - 128;
					uvp++;
				}
				// Clamping to 0..262143 means the shift by 10 leaves 0..255. A luma byte of 116
				// and a V byte of 128 give y 100, v 0, r 119200 and red 116.
				int r = 1192 * y + 1634 * v;
				sum += Math.min(Math.max(r, 0), 262143) >> 10;
			}
		}
		// Integer mean over all pixels. A zero width or height makes frameSize 0, and this throws
		// ArithmeticException.
		return (int) (sum / frameSize);
	}
}
