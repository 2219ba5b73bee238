package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Stand-in (stubs/sdk) for ShareSDK 2.x's record of the account signed in on a platform (empty when
 * none is).
 */
public class PlatformDb {
	final HashMap<String, String> values = new HashMap<String, String>();

	void put(String key, String value) {
		values.put(key, value);
	}

	public String get(String key) {
		return values.get(key);
	}

	public String getUserId() {
		return get("userId");
	}

	public String getUserGender() {
		return get("gender");
	}

	public String getUserIcon() {
		return get("icon");
	}
}
