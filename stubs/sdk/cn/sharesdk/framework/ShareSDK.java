package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in (stubs/sdk) for ShareSDK 2.x. The sign-in and sharing services are not rebuilt: a platform
 * has an account only when a run or test has set one with setAccount, and sharing records what was
 * shared (getShares). Which platforms are signed in lasts for the process.
 */
public class ShareSDK {
	private static Context context;
	static final Map<String, PlatformDb> accounts = new HashMap<String, PlatformDb>();
	static final Set<String> signedIn = new HashSet<String>();
	static final List<String[]> shares = new ArrayList<String[]>();

	public static void initSDK(Context ctx) {
		context = ctx.getApplicationContext();
	}

	public static Platform getPlatform(String name) {
		if (name.equals(SinaWeibo.NAME))
			return new SinaWeibo(context);
		if (name.equals(QZone.NAME))
			return new QZone(context);
		if (name.equals(Facebook.NAME))
			return new Facebook(context);
		if (name.equals(Twitter.NAME))
			return new Twitter(context);
		if (name.equals(TencentWeibo.NAME))
			return new TencentWeibo(context);
		if (name.equals(Wechat.NAME))
			return new Wechat(context);
		return null;
	}

	/** Stand-in only: the account a sign-in on the named platform gives; null removes it. */
	public static synchronized void setAccount(String platform, String userId, String nickname, String gender,
			String icon) {
		signedIn.remove(platform);
		if (userId == null) {
			accounts.remove(platform);
			return;
		}
		PlatformDb db = new PlatformDb();
		db.put("userId", userId);
		db.put("nickname", nickname);
		db.put("gender", gender);
		db.put("icon", icon);
		accounts.put(platform, db);
	}

	/** Stand-in only: what was shared, each {platform, text, imagePath}. */
	public static synchronized List<String[]> getShares() {
		return new ArrayList<String[]>(shares);
	}
}
