package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Stand-in (stubs/sdk) for ShareSDK 2.x's result listener.
 */
public interface PlatformActionListener {
	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
