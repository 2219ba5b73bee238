package com.veltedor.btlinker;

import android.app.Application;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: sets up Universal Image Loader, which the lists and profiles use for user icons.
 */
public class MainApplication extends Application {

	private static DisplayImageOptions options;

	@Override
	public void onCreate() {
		super.onCreate();
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// This runs in Application.onCreate, so ImageLoader is set up before any activity asks it
		// for an icon.
		ImageLoader.getInstance().init(
				new ImageLoaderConfiguration.Builder(this)
						.defaultDisplayImageOptions(options).build());
	}

	/**
	 * The display options for user icons.
	 */
	public static DisplayImageOptions getOption() {
		// This is null until onCreate has run.
		return options;
	}
}
