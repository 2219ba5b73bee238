package com.veltedor.stubs;

import android.content.Context;

import com.baidu.inf.iis.bcs.BaiduBCS;
import com.baidu.inf.iis.bcs.auth.BCSCredentials;
import com.baidu.inf.iis.bcs.http.HttpMethodName;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.veltedor.btlinker.MainApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

/**
 * Stub (stubs/host): the web front of the cloud storage for Universal Image Loader. The lists ask
 * for user icons at http://bcs.duapp.com/BUCKET/OBJECT; this downloader reads that object from the
 * storage replacement (stubs/sdk BaiduBCS) instead of the network. Other addresses load as usual.
 */
public class BcsImageDownloader extends BaseImageDownloader {
	static final String HOST = "bcs.duapp.com";

	public BcsImageDownloader(Context context) {
		super(context);
	}

	/** Sets the app's image loader up again, with the app's display options and this downloader. */
	public static void install(Context context) {
		ImageLoader.getInstance().destroy();
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context)
				.defaultDisplayImageOptions(MainApplication.getOption())
				.imageDownloader(new BcsImageDownloader(context)).build());
	}

	@Override
	protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
		URI uri = URI.create(imageUri);
		if (!HOST.equals(uri.getHost()))
			return super.getStreamFromNetwork(imageUri, extra);
		String path = uri.getPath();
		int slash = path.indexOf('/', 1);
		String file = new BaiduBCS(new BCSCredentials("", ""), HOST).generateUrl(HttpMethodName.GET,
				path.substring(1, slash), path.substring(slash));
		return new FileInputStream(new File(URI.create(file)));
	}
}
