package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * Stand-in (stubs/sdk) for a ShareSDK 2.x platform. showUser signs in the account that a run or test
 * set for this platform (ShareSDK.setAccount) and reports it; share records what is shared. With no
 * account both report an error. Results reach the listener afterwards, posted on the main thread,
 * not inside the call.
 */
public abstract class Platform {
	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	private PlatformActionListener listener;

	public Platform(Context context) {
	}

	public abstract String getName();

	public boolean isValid() {
		synchronized (ShareSDK.class) {
			return ShareSDK.signedIn.contains(getName());
		}
	}

	public void removeAccount() {
		synchronized (ShareSDK.class) {
			ShareSDK.signedIn.remove(getName());
		}
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Ignored here; in ShareSDK, true turns off sign-in through the platform's own app.
	 */
	public void SSOSetting(boolean disabled) {
	}

	public PlatformDb getDb() {
		synchronized (ShareSDK.class) {
			PlatformDb db = ShareSDK.accounts.get(getName());
			return isValid() && db != null ? db : new PlatformDb();
		}
	}

	/**
	 * The account is ignored here; ShareSDK looks up that user when it is not null.
	 */
	public void showUser(String account) {
		if (signIn())
			report(ACTION_USER_INFOR, new HashMap<String, Object>(getDb().values));
		else
			report(ACTION_USER_INFOR, null);
	}

	public void share(ShareParams params) {
		if (signIn()) {
			synchronized (ShareSDK.class) {
				ShareSDK.shares.add(new String[] { getName(), params.text, params.imagePath });
			}
			report(ACTION_SHARE, new HashMap<String, Object>());
		} else {
			report(ACTION_SHARE, null);
		}
	}

	private boolean signIn() {
		synchronized (ShareSDK.class) {
			if (!ShareSDK.accounts.containsKey(getName()))
				return false;
			ShareSDK.signedIn.add(getName());
			return true;
		}
	}

	private void report(final int action, final HashMap<String, Object> result) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener == null)
					return;
				if (result != null)
					listener.onComplete(Platform.this, action, result);
				else
					listener.onError(Platform.this, action, new Throwable("no account on " + getName()));
			}
		});
	}

	public static class ShareParams {
		public String text;
		public String imagePath;

		public void setText(String text) {
			this.text = text;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}

		public void setTitle(String title) {
		}

		public void setTitleUrl(String titleUrl) {
		}

		public void setSite(String site) {
		}

		public void setSiteUrl(String siteUrl) {
		}
	}
}
