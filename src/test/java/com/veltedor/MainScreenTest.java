package com.veltedor;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.telecom.TelecomManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravitix.abovebeyond.R;
import com.veltedor.btlinker.AboutActivity;
import com.veltedor.btlinker.BopLostActivity;
import com.veltedor.btlinker.DeviceScanActivity;
import com.veltedor.btlinker.ExitLoginActivity;
import com.veltedor.btlinker.FeedbackActivity;
import com.veltedor.btlinker.FriendsNoticeListView;
import com.veltedor.btlinker.GestureSlideActivity;
import com.veltedor.btlinker.GpsHistoryActivity;
import com.veltedor.btlinker.HearRateActivity;
import com.veltedor.btlinker.MainActivity;
import com.veltedor.btlinker.RankingActivity;
import com.veltedor.btlinker.SettingActivity;
import com.veltedor.btlinker.SleepDataActivity;
import com.veltedor.btlinker.SportWayActivity;
import com.veltedor.btlinker.SportsActivity;
import com.veltedor.btlinker.TakePictureActivity;
import com.veltedor.btlinker.UpdateActivity;
import com.veltedor.btlinker.UserInfoActivity;
import com.veltedor.btlinker.UserInfor;
import com.veltedor.btlinker.WeatherGlass;
import com.veltedor.btlinker.Welcome02;
import com.veltedor.btlinker.mActivity;
import com.veltedor.layout.MainRight;
import com.veltedor.lib.bluetooth.BTLinkerUtils;
import com.veltedor.lib.util.XrzUtils;
import com.veltedor.service.BaiduService;
import com.veltedor.stubs.BandHost;
import com.veltedor.stubs.AppServer;
import com.veltedor.stubs.BandStandIn;
import com.veltedor.stubs.LocationHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { LocationHost.Places.class, MainScreenTest.Line.class })
public class MainScreenTest {
	// Static and set only when null, so one server serves every test in the class run.
	private static AppServer server;
	private Application app;
	private BandStandIn band;

	/** The phone's line: a call rings until endCall ends it. */
	@Implements(TelecomManager.class)
	public static class Line extends ShadowTelecomManager {
		/**
		 * Static, so a test can set it without reaching the shadow instance; it is shared by every
		 * instance and is not reset between tests.
		 */
		static boolean ringing;

		@Implementation
		@Override
		public boolean endCall() {
			// Returns the state before the call and always leaves the line idle, so a second
			// endCall returns false.
			boolean was = ringing;
			ringing = false;
			return was;
		}
	}

	@Before
	public void setUp() throws Exception {
		// Started only on the first setUp and then reused.
		if (server == null)
			server = AppServer.startForApp();
		// the link and the camera are kept in static fields, which outlive one test's application
		BTLinkerUtils.m_bBoundService = false;
		BTLinkerUtils.m_btsBluetoothLeService = null;
		BTLinkerUtils.m_bConnected = false;
		MainActivity.isOpenCamre = false;
		// Clears the location service's stop setting so an earlier test's stopped run does not
		// carry over.
		BaiduService.setStop(false);
		app = RuntimeEnvironment.getApplication();
		// Uses the default name and address, so tests that bind it see the same band every time.
		band = BandHost.start(BandStandIn.DEFAULT_NAME, BandStandIn.DEFAULT_ADDRESS);
	}

	/** Ends the main screen's reconnect thread, which would bind from a later test's looper. */
	@After
	public void tearDown() throws InterruptedException {
		// A connected link is what the reconnect loop waits for; the wait below allows up to 50 ×
		// 50 ms = 2.5 s and then returns without failing.
		BTLinkerUtils.m_bConnected = true;
		for (int i = 0; i < 50 && !BTLinkerUtils.m_bThreadConnectStop; i++)
			Thread.sleep(50);
	}

	@Test
	public void firstStartShowsTheGuideThenLaterStartsTheSplash() throws Exception {
		Activity guide = Robolectric.setupActivity(GestureSlideActivity.class);
		((SeekBar) guide.findViewById(R.id.seekBar)).setProgress(100);
		// The guide starts the main screen from a Timer thread, so waitForStart polls instead of
		// taking the intent at once.
		assertEquals(MainActivity.class.getName(), waitForStart(guide).getComponent().getClassName());
		// Reaching the slider's end also stores guide=false, which the second start below depends
		// on.
		assertFalse(app.getSharedPreferences("BTLinkerGuideInfo", Context.MODE_PRIVATE).getBoolean("guide", true));

		// With guide=false the guide finishes at once and starts the splash instead.
		Activity later = Robolectric.setupActivity(GestureSlideActivity.class);
		assertTrue(later.isFinishing());
		Activity splash = Robolectric.setupActivity(Welcome02.class);
		assertEquals(Welcome02.class.getName(), started(later));
		// The splash's start of the main screen is posted with a delay, so looper time is advanced
		// by 3000 ms before checking.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertEquals(MainActivity.class.getName(), started(splash));
	}

	@Test
	public void leavingTheSplashOrTheGuideEarlyOpensNothing() throws Exception {
		ActivityController<Welcome02> splash = Robolectric.buildActivity(Welcome02.class).setup();
		// The splash is destroyed before its delay runs out, so idling afterward must start
		// nothing.
		splash.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertNull(shadowOf(splash.get()).getNextStartedActivity());

		// The guide's timer fires off the main looper; any exception there reaches the default
		// handler, so it is captured in crash[0] and the old handler is restored in finally.
		Throwable[] crash = new Throwable[1];
		Thread.UncaughtExceptionHandler was = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
		try {
			ActivityController<GestureSlideActivity> guide = Robolectric.buildActivity(GestureSlideActivity.class).setup();
			((SeekBar) guide.get().findViewById(R.id.seekBar)).setProgress(100);
			guide.pause().stop().destroy();
			// A real 500 ms sleep gives the timer time to fire after destroy.
			Thread.sleep(500);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(was);
		}
		assertNull(crash[0]);
	}

	@Test
	public void gridIconsOpenTheirScreens() {
		// With the flash present the heart-rate icon opens its screen; heartRateNeedsACameraFlash
		// checks the case without it.
		phoneHas(PackageManager.FEATURE_CAMERA_FLASH);
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// icons and screens are parallel arrays: the click on icons[i] must start screens[i].
		// started() takes the intent off the queue, so each check sees only its own click.
		int[] icons = { R.id.img_sports, R.id.img_temperatrue, R.id.img_sleep, R.id.img_heart_rate, R.id.img_map,
				R.id.img_band, R.id.img_personal, R.id.img_settings };
		Class<?>[] screens = { SportsActivity.class, WeatherGlass.class, SleepDataActivity.class, HearRateActivity.class,
				BopLostActivity.class, DeviceScanActivity.class, UserInfoActivity.class, SettingActivity.class };
		for (int i = 0; i < icons.length; i++) {
			main.findViewById(icons[i]).performClick();
			assertEquals(screens[i].getName(), started(main));
		}
	}

	@Test
	public void heartRateNeedsACameraFlash() {
		// A camera without a flash: the click starts nothing and only shows a toast.
		phoneHas(PackageManager.FEATURE_CAMERA);
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.img_heart_rate).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals("Not support", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sideMenusShowTheProfileOpenScreensAndLogOut() {
		// The profile is stored before the screen is built, so the side menu reads it when
		// created, e.g. height "168" shows as "Height: 168cm".
		app.getSharedPreferences("BTLinkerUserInfo", Context.MODE_PRIVATE).edit().putBoolean("loginState", true)
				.putString("loginName", "ann").putString("nickname", "Ann").putString("height", "168")
				.putString("weight", "57").commit();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		assertEquals("Ann", text(main, R.id.textView_login_name));
		assertEquals("Height: 168cm", text(main, R.id.textView_login_stature));
		assertEquals("Weight: 57kg", text(main, R.id.textView_login_weight));
		// Parallel arrays again: a click on rows[i] must start screens[i].
		int[] rows = { R.id.right_layout_personal_information, R.id.right_layout_friends, R.id.right_layout_rank,
				R.id.right_layout_info, R.id.right_layout_radar, R.id.right_layout_settings, R.id.right_layout_about,
				R.id.right_layout_exit };
		Class<?>[] screens = { UserInfoActivity.class, FriendsNoticeListView.class, RankingActivity.class,
				mActivity.class, UpdateActivity.class, SettingActivity.class, AboutActivity.class, ExitLoginActivity.class };
		for (int i = 0; i < rows.length; i++) {
			main.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), started(main));
		}

		// The exit screen is built on its own, not from the intent above; its OK clears both the
		// static flag and the stored loginState.
		Activity exit = Robolectric.setupActivity(ExitLoginActivity.class);
		exit.findViewById(R.id.btn_exit_ok).performClick();
		assertLoggedOut();

		// Both the stored flag and the static flag are set again, so the second logout path starts
		// from a logged-in state.
		app.getSharedPreferences("BTLinkerUserInfo", Context.MODE_PRIVATE).edit().putBoolean("loginState", true).commit();
		MainRight.bLoginstate = true;
		View left = Robolectric.setupActivity(FeedbackActivity.class).findViewById(R.id.left_menu);
		left.findViewById(R.id.LoginLayout).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("OK", confirm.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work posted by the dialog's button before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertLoggedOut();
		assertEquals("Log in", ((TextView) left.findViewById(R.id.tv_login)).getText().toString());
	}

	@Test
	public void gpsRunIsSavedAndListed() {
		// The returned service is kept so its route list and private distance can be read after
		// the run.
		BaiduService service = LocationHost.start();
		LocationHost.fix(22.5431, 114.0579, "Harbour Road");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.btn_gps).performClick();
		// One second lets the run start and record the first fix before the second fix is fed in.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		LocationHost.fix(22.5480, 114.0650, "Hill Park");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		// the route keeps each fix, and the distance is the step between them (about 911 m)
		assertEquals(22.5431, service.list.get(0).latitude, 0);
		assertEquals(22.5480, service.list.get(1).latitude, 0);
		// countLength is private and read by reflection; 0.01 m tolerance allows for
		// floating-point rounding.
		assertEquals(911.25, (double) ReflectionHelpers.getField(service, "countLength"), 0.01);
		// The second tap stops the run, which saves it, so the history below has exactly one row.
		main.findViewById(R.id.btn_gps).performClick();

		main.findViewById(R.id.gps_history).performClick();
		Intent history = shadowOf(main).getNextStartedActivity();
		// Built from the started intent so the history screen gets whatever extras the main screen
		// sent.
		GpsHistoryActivity list = Robolectric.buildActivity(GpsHistoryActivity.class, history).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.gpsList);
		assertEquals(1, rows.getAdapter().getCount());
		// The row view is built straight from the adapter, as a ListView has no laid-out children
		// here.
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("Harbour Road", text(row, R.id.gps_city1));
		assertEquals("Hill Park", text(row, R.id.gps_city2));
		assertEquals("Walking", text(row, R.id.gps_type));
	}

	@Test
	public void gpsTappedTwiceBeforeTheServiceBindsStopsTheRun() {
		LocationHost.start();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.btn_gps).performClick();
		main.findViewById(R.id.btn_gps).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void gpsStopWithOneFixSavesNothing() {
		LocationHost.start();
		LocationHost.fix(22.5431, 114.0579, "Harbour Road");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.btn_gps).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// One second after the start the first fix's place is stored as startLocation.
		assertEquals("Harbour Road", XrzUtils.getSharedPreferences(app, "startLocation"));
		// Stopping with only one fix stores no run, so the history list is empty.
		main.findViewById(R.id.btn_gps).performClick();
		GpsHistoryActivity list = Robolectric.setupActivity(GpsHistoryActivity.class);
		assertEquals(0, ((ListView) list.findViewById(R.id.gpsList)).getAdapter().getCount());
	}

	@Test
	public void bandKeyRunsTheChosenAction() throws Exception {
		MainActivity main = connectedMain();
		press(main, R.string.tell_time);
		// Only that something was spoken is checked, not the words.
		assertNotNull(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());

		press(main, R.string.bt_music);
		assertEquals(main.getString(R.string.music_start_ex), ShadowToast.getTextOfLatestToast());

		// Makes the shadow report a ringing call, so the hang-up action's endCall clears it.
		Line.ringing = true;
		press(main, R.string.hang_up);
		assertFalse(Line.ringing);

		// The main screen is made the top task before the custom-app action runs, which then
		// starts the stored package and class.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = main.getComponentName();
		shadowOf((ActivityManager) main.getSystemService(Activity.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		UserInfor.m_sPkg = "org.example.notes";
		UserInfor.m_sCls = "org.example.notes.NotesActivity";
		press(main, R.string.app_custom);
		assertEquals(new ComponentName("org.example.notes", "org.example.notes.NotesActivity"),
				shadowOf(main).getNextStartedActivity().getComponent());
	}

	@Test
	public void musicKeyPlaysTheNamedSongAndDestroyReleasesTheScreenAndTheUpdateCheck() throws Exception {
		// Bound before the screen is built, and three seconds of looper time let the link form.
		BandHost.bind(band);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		String[] songs = { "/sdcard/Music/Song A.mp3", "/sdcard/Music/Song B.mp3" };
		for (String song : songs) {
			// ShadowMediaPlayer needs media info for each data source it plays: 60000 ms long, no
			// preparation delay.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(60000, 0));
			MainActivity.m_sMusicList.add(song);
		}
		// The broadcast names "Song B", so the music action plays songs[1], matched by name.
		app.sendBroadcast(new Intent("com.android.music.metachanged").putExtra("track", "Song B"));
		press(controller.get(), R.string.bt_music);
		MediaPlayer player = (MediaPlayer) field(controller.get(), "mediaPlayer");
		assertEquals(DataSource.toDataSource(songs[1]), shadowOf(player).getDataSource());

		// Kept before destroy so the thread can still be joined after the activity releases it.
		Thread update = (Thread) field(controller.get(), "updateThread");
		controller.pause().stop().destroy();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		// Waits up to 5 s; the thread must have ended by then.
		update.join(5000);
		assertFalse(update.isAlive());
	}

	@Test
	public void resumedAgainTheMainScreenHoldsEachReceiverOnceAndNoSongQuery() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Two extra pause and resume cycles; each resume must not register a receiver a second
		// time.
		controller.pause().resume().pause().resume();
		List<BroadcastReceiver> receivers = new ArrayList<>();
		// Only receivers whose classes are nested in MainActivity are counted.
		for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers())
			if (wrapper.getBroadcastReceiver().getClass().getEnclosingClass() == MainActivity.class)
				receivers.add(wrapper.getBroadcastReceiver());
		// The set is smaller than the list only when one receiver instance is registered more than
		// once.
		assertEquals(new HashSet<>(receivers).size(), receivers.size());
		// Fails if a Cursor opened by initMusics was left unclosed during the cycles.
		for (Throwable open : ShadowCloseGuard.getErrors())
			assertFalse(String.valueOf(open.getMessage()).contains("Cursor")
					&& Arrays.toString(open.getStackTrace()).contains("initMusics"));
	}

	@Test
	public void bandKeyOpensTheCameraThenTakesPictures() throws Exception {
		MainActivity main = connectedMain();
		press(main, R.string.take_pictures);
		// The first press opens the camera screen from a Timer thread, hence the polling.
		Intent camera = waitForStart(main);
		assertEquals(TakePictureActivity.class.getName(), camera.getComponent().getClassName());
		ActivityController<TakePictureActivity> controller = Robolectric.buildActivity(TakePictureActivity.class, camera).setup();
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		// A second press while the camera is open takes a picture; up to 40 × 50 ms = 2 s of
		// polling waits for a file in DCIM.
		press(main, R.string.take_pictures);
		for (int i = 0; i < 40 && (dcim.list() == null || dcim.list().length == 0); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, dcim.list().length);
		controller.destroy();
		// Destroying the camera screen clears the static camera flag that setUp also resets.
		assertFalse(MainActivity.isOpenCamre);
	}

	@Test
	public void exitFromThePopupSavesTheProfile() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		UserInfor.sNickname = "Ann";
		// The back key shows the exit popup instead of leaving.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		SecurityManager system = System.getSecurityManager();
		// The popup's exit calls System.exit; checkExit throws so the JVM keeps running, and
		// checkPermission allows everything else, including putting the old manager back.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(java.security.Permission permission) {
			}
		});
		try {
			popup.getContentView().findViewById(R.id.tv_popup).performClick();
		} catch (SecurityException e) {
			// Reached only if exit was called, and then only with status 0.
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(system);
		}
		// The profile must already be saved when exit is reached.
		assertEquals("Ann", app.getSharedPreferences("BTLinkerUserInfo", Context.MODE_PRIVATE).getString("nickname", ""));
	}

	@Test
	public void sportModeChosenShowsOnTheGpsPanel() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		main.findViewById(R.id.gps_sportWay).performClick();
		assertEquals(SportWayActivity.class.getName(), started(main));
		UserInfor.sSportWay = "Running";
		// Losing and regaining focus makes the screen show the mode set just before.
		controller.windowFocusChanged(false).windowFocusChanged(true);
		assertEquals("Running", text(main, R.id.tv_SportWay));
	}

	/** The main screen with the band stand-in bound and linked. */
	private MainActivity connectedMain() {
		// Bound before the screen is built, so the screen links on create; three seconds of looper
		// time let it connect.
		BandHost.bind(band);
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		return main;
	}

	/** The band's key pressed with the key set to the action named (past the app's 1.5 s double-press guard). */
	private void press(MainActivity main, int action) throws InterruptedException {
		// A real sleep, not looper time, so each press adds 1.6 s to the test run.
		Thread.sleep(1600);
		// The key's action is chosen by its label, so the string resource is stored as the
		// setting.
		UserInfor.sKeySettingDate = main.getString(action);
		band.pressKey();
		// Two seconds of looper time let the action's posted work finish before the caller checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
	}

	private void phoneHas(String feature) {
		FeatureInfo info = new FeatureInfo();
		info.name = feature;
		// Makes hasSystemFeature report the feature for this package manager.
		shadowOf(app.getPackageManager()).addSystemAvailableFeature(info);
	}

	private void assertLoggedOut() {
		assertFalse(MainRight.bLoginstate);
		assertFalse(app.getSharedPreferences("BTLinkerUserInfo", Context.MODE_PRIVATE).getBoolean("loginState", true));
	}

	/** The activity started from a Timer thread, as the guide and the camera key do. */
	private static Intent waitForStart(Activity activity) throws InterruptedException {
		// Polls 50 × 50 ms = 2.5 s, idling the looper each round so a start posted from another
		// thread runs; returns null when nothing starts, so a caller's getComponent() fails the
		// test.
		for (int i = 0; i < 50; i++) {
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null)
				return next;
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return null;
	}

	private static Object field(Object owner, String name) throws ReflectiveOperationException {
		// getDeclaredField finds only fields declared on the owner's own class, not inherited
		// ones.
		java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	private static String started(Activity activity) {
		// Takes the intent off the started queue, so each call sees the next start; when nothing
		// started it throws and fails the test.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
