package cn.sharesdk.twitter;

import android.content.Context;

import cn.sharesdk.framework.Platform;

/**
 * Stand-in (stubs/sdk) for ShareSDK 2.x's Twitter platform (see Platform).
 */
public class Twitter extends Platform {
	public static final String NAME = "Twitter";

	public Twitter(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return NAME;
	}

	public static class ShareParams extends Platform.ShareParams {
	}
}
