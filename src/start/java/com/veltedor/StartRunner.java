package com.veltedor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltedor.btlinker.UserInfor;
import com.veltedor.lib.bluetooth.BTLinkerUtils;
import com.veltedor.layout.MainRight;
import com.veltedor.lib.network.XrzServer;
import com.veltedor.stubs.AppServer;
import com.veltedor.stubs.BcsImageDownloader;
import com.veltedor.stubs.BandHost;
import com.veltedor.stubs.BandStandIn;
import com.veltedor.stubs.LocationHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.time.LocalTime;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, its host here, with the app server replacement on loopback:
 * the launcher activity, or the one named by -Dactivity; runs the main looper for -Dseconds, following the activities that it starts; prints
 * the texts that the screen shows and writes a PNG of it under target/. Not a test: the default
 * test run leaves it out (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = LocationHost.Places.class)
public class StartRunner {

	@Test
	public void start() throws Exception {
		// logIn registers accounts on the server replacement, so the server must be up first.
		AppServer.startForApp();
		BcsImageDownloader.install(RuntimeEnvironment.getApplication());
		logIn();
		// the band stand-in, bound in the app's settings; -Dband=NAME names it, -Dband=none leaves it out
		// (the phone's Bluetooth service is there either way, as on a phone)
		String band = System.getProperty("band", BandStandIn.DEFAULT_NAME);
		BandStandIn standIn = BandHost.start(band.equals("none") ? BandStandIn.DEFAULT_NAME : band,
				BandStandIn.DEFAULT_ADDRESS);
		if (band.equals("none")) {
			standIn.setInRange(Boolean.getBoolean("near"));
		} else {
			BandHost.bind(standIn);
		}
		// a night on the band: the evening before from 22:30, today up to 06:45, then active up to now
		int now = LocalTime.now().getHour() * 4 + LocalTime.now().getMinute() / 15;
		int[] today = new int[now];
		for (int i = 0; i < now; i++)
			today[i] = i >= 27 ? 3 : i % 8 < 3 ? 1 : i % 8 < 7 ? 0 : 2;
		standIn.setSleep(0, 0, today);
		standIn.setSleep(1, 90, 1, 1, 0, 0, 0, 1);
		// the phone's location: -Dfix=LAT,LNG,PLACE, BaiduService handed to bindService
		String[] fix = System.getProperty("fix", "22.5431,114.0579,Harbour Road").split(",", 3);
		LocationHost.fix(Double.parseDouble(fix[0]), Double.parseDouble(fix[1]), fix[2]);
		LocationHost.start();
		// and its storage, mounted
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// a later start (the guide seen before) unless -Dguide=show
		if (!System.getProperty("guide", "").equals("show")) {
			RuntimeEnvironment.getApplication().getSharedPreferences("BTLinkerGuideInfo", Context.MODE_PRIVATE).edit()
					.putBoolean("guide", false).commit();
		}
		// -Dlink=true gives the settings their context and links the app to the band first, as the
		// main screen does
		if (Boolean.getBoolean("link")) {
			new UserInfor(RuntimeEnvironment.getApplication());
			BTLinkerUtils.Init(RuntimeEnvironment.getApplication());
			// Lets the work posted by the linking run before the command is marked finished.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			// the band has echoed the clock set on connecting: that command is done
			BTLinkerUtils.BLECommandFinished(false);
		}
		Intent intent = new Intent(Intent.ACTION_MAIN);
		String name = System.getProperty("activity", "");
		if (name.isEmpty()) {
			intent.addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
			List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
					.queryIntentActivities(intent, 0);
			// The first launcher activity of the package. With none, get(0) throws.
			name = launchers.get(0).activityInfo.name;
		}
		// -Dseconds=2.5 gives 2500 ms: steps at t = 0 to 2500, with 25 looper runs of 100 ms.
		long millis = (long) (Double.parseDouble(System.getProperty("seconds", "3")) * 1000);
		// the screens under the current one, paused; when it finishes, the run goes back to them
		Deque<ActivityController<? extends Activity>> under = new ArrayDeque<ActivityController<? extends Activity>>();
		// and the request code that each started the one above it by (-1: not for a result)
		Deque<Integer> codes = new ArrayDeque<Integer>();
		ActivityController<? extends Activity> screen = launch(name, intent, under, codes);
		Activity activity = screen.get();
		// whether the current screen is paused already: one under that finished while it was left
		boolean paused = false;
		// -Dhold=ID holds that view pressed for the rest of the run from when a screen shows it;
		// -Dtap=ID,ID taps those views in turn, each when a screen shows it
		String hold = System.getProperty("hold", "");
		View held = null;
		Deque<String> taps = new ArrayDeque<String>(Arrays.asList(System.getProperty("tap", "").split(",")));
		// Splitting an empty property gives one empty string. Removing it leaves no taps.
		taps.remove("");
		for (long t = 0; t <= millis; t += 100) {
			if (t > 0) {
				shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(100); // in step with the wall clock, which the app's own threads keep
			}
			// follow the screens started (the one left pauses) and go back from the ones finished
			ShadowActivity.IntentForResult next;
			// Repeats until nothing more was started and the current screen is not a finished one
			// with a screen under it.
			while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null
					|| (activity.isFinishing() && !under.isEmpty())) {
				// Started intents without a component are taken off and ignored.
				if (next != null && next.intent.getComponent() != null) {
					screen = leave(screen, next, under, codes);
					paused = false;
				} else if (next == null) {
					// back to the screen under it, as on a device: it gets the result if it asked
					// for one and resumes (unless it finished too); the finished one is destroyed
					ActivityController<? extends Activity> done = screen;
					// A screen already paused is not paused twice.
					if (!paused) {
						done.pause();
					}
					screen = under.pop();
					int code = codes.pop();
					if (code >= 0) {
						// The finished screen's result code and intent, as its setResult left
						// them.
						shadowOf(screen.get()).callOnActivityResult(code, shadowOf(done.get()).getResultCode(),
								shadowOf(done.get()).getResultIntent());
					}
					paused = screen.get().isFinishing();
					if (!paused) {
						screen.resume();
					}
					// The finished screen is destroyed only after the one under it has resumed, as
					// on a device.
					done.stop().destroy();
				}
				activity = screen.get();
			}
			// Pressed once only. The held view stays pressed across later screens.
			if (held == null && shown(activity, hold) != null) {
				held = shown(activity, hold);
				held.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
			}
			// At most one tap per step, in the given order. A tap waits until its view shows.
			if (!taps.isEmpty() && shown(activity, taps.peek()) != null) {
				shown(activity, taps.pop()).performClick();
			}
		}
		if (held != null) {
			// Released before the screen is printed and drawn.
			held.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		}
		View root = activity.getWindow().getDecorView().getRootView();
		System.out.println("== " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
		print(root, "");
		// At least 1 x 1, because createBitmap rejects a zero size.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The target folder is not created here; it must already exist.
		File png = new File("target", activity.getClass().getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== screen written to " + png.getAbsolutePath());
	}

	/**
	 * Brings up the screen; one that it starts while coming up (a loading screen) comes up before
	 * the main looper runs on, as on a device, and is returned as the current screen.
	 */
	private static ActivityController<? extends Activity> launch(String name, Intent intent,
			Deque<ActivityController<? extends Activity>> under, Deque<Integer> codes) throws ClassNotFoundException {
		System.out.println("== starting " + name);
		Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
		ActivityController<? extends Activity> screen = Robolectric
				.buildActivity(cls, intent.setClassName(RuntimeEnvironment.getApplication(), name))
				.create().start().postCreate(null).resume();
		// Recursing through leave follows a whole chain of screens started while coming up.
		ShadowActivity.IntentForResult next = shadowOf(screen.get()).getNextStartedActivityForResult();
		if (next != null && next.intent.getComponent() != null) {
			ActivityController<? extends Activity> top = leave(screen, next, under, codes);
			// The screen left still gets its window, since it had come up before it was left.
			screen.visible();
			return top;
		}
		// Marks it as the top resumed screen.
		return screen.visible().topActivityResumed(true);
	}

	/** Leaves the screen for the one that it started: pauses it and keeps it under the new one. */
	private static ActivityController<? extends Activity> leave(ActivityController<? extends Activity> screen,
			ShadowActivity.IntentForResult next, Deque<ActivityController<? extends Activity>> under,
			Deque<Integer> codes) throws ClassNotFoundException {
		screen.pause();
		under.push(screen);
		// Pushed together with the screen so that the two deques stay in step; both are popped
		// together on return.
		codes.push(next.requestCode);
		return launch(next.intent.getComponent().getClassName(), next.intent, under, codes);
	}

	/** The view of that id name if the screen shows it, else null. */
	private static View shown(Activity activity, String id) {
		// 0 when no id has this name, so the view is null.
		int res = activity.getResources().getIdentifier(id, "id", activity.getPackageName());
		View view = res == 0 ? null : activity.findViewById(res);
		return view != null && view.isShown() ? view : null;
	}

	/**
	 * -Dlogin=NAME logs the app in as NAME, made on the server replacement; -Dfollows=A:KM,B:KM and
	 * -Dfans=C:KM make those accounts with the kilometres given, followed by NAME and following NAME.
	 */
	private static void logIn() throws Exception {
		String login = System.getProperty("login", "");
		if (login.isEmpty())
			return;
		XrzServer.Regist(RuntimeEnvironment.getApplication(), login, "pw");
		for (String kind : new String[] { "follows", "fans" }) {
			for (String account : System.getProperty(kind, "").split(",")) {
				// Appending ":0" gives 0 km when none is given: "A" becomes [A, 0], and "A:12"
				// becomes [A, 12, 0].
				String[] nameKm = (account + ":0").split(":");
				// Skips the empty name that an empty or unset property gives.
				if (nameKm[0].isEmpty())
					continue;
				XrzServer.Regist(RuntimeEnvironment.getApplication(), nameKm[0], "pw");
				XrzServer.commitServer(nameKm[0], "pw", nameKm[0], "1980-01-01", "men", "170", "65", nameKm[0], "",
						"", nameKm[1], "50", "500", "");
				// The two names swap places between follows and fans.
				XrzServer.FriendAddServer(kind.equals("fans") ? nameKm[0] : login, kind.equals("fans") ? login : nameKm[0]);
			}
		}
		// getString throws if the reply lacks nickname or registdate.
		JSONObject reply = new JSONObject(XrzServer.loginServer(login, "pw", "", "", "", "", "", "", "", ""));
		UserInfor.sLoginName = login;
		UserInfor.sLoginPassword = "pw";
		UserInfor.sNickname = reply.getString("nickname");
		UserInfor.sRegistDate = reply.getString("registdate");
		// Set by hand, so the app starts already logged in.
		MainRight.bLoginstate = true;
	}

	private static void print(View view, String indent) {
		// Views that are not visible, and all of their children, are not printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Two spaces of indent per level of nesting; empty texts are skipped.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
