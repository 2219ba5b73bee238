package com.veltedor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.AbsoluteLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravitix.abovebeyond.R;
import com.veltedor.btlinker.Band;
import com.veltedor.btlinker.HearRateActivity;
import com.veltedor.btlinker.Loading;
import com.veltedor.btlinker.SportsActivity;
import com.veltedor.btlinker.Ultraviolet;
import com.veltedor.btlinker.UserInfor;
import com.veltedor.btlinker.WeatherGlass;
import com.veltedor.layout.DegreePressBar;
import com.veltedor.layout.PullToRefreshView;
import com.veltedor.lib.bluetooth.BTLinkerUtils;
import com.veltedor.service.DatabaseHelper;
import com.veltedor.stubs.BandHost;
import com.veltedor.stubs.BandStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HealthTest {

	@Test
	public void theBandsTemperatureMovesTheBarAndPicksTheAdviceOfItsRange() throws Exception {
		BandStandIn band = link();
		// 20 degrees falls in the fourth advice range.
		band.temperature = 20;
		WeatherGlass activity = Robolectric.setupActivity(WeatherGlass.class);
		assertStarted(activity, Loading.class);
		idleFor(100);
		assertEquals(string(R.string.temp_four_scope), text(activity, R.id.temp_text2));
		assertEquals(string(R.string.temp_four_state), text(activity, R.id.temp_text4));
		// The bar is moved by another thread, hence the real wait. Progress is the temperature
		// plus 25, so 20 gives 45.
		Thread.sleep(2000);
		assertEquals(20 + 25, ((DegreePressBar) activity.findViewById(R.id.degreePressBar)).getProgress());
	}

	@Test
	public void theBandsUvIndexGivesLevelAndStateAndNoSensorGivesTheToast() throws Exception {
		BandStandIn band = link();
		band.uv = 6;
		Ultraviolet activity = Robolectric.setupActivity(Ultraviolet.class);
		assertStarted(activity, Loading.class);
		// The arrow's y is taken before the reading; a higher index moves it up, to a smaller y.
		int bottom = arrowY(activity);
		idleFor(100);
		assertEquals(string(R.string.uv_level_2), text(activity, R.id.textView_level));
		assertEquals(string(R.string.uv_state_2), text(activity, R.id.textView_state));
		assertEquals("3 level", text(activity, R.id.level));
		settle(activity);
		assertTrue(arrowY(activity) < bottom);

		// With -1 the screen shows the no-UV toast, an empty number before level and the
		// uv_level_5 text.
		band.uv = -1;
		refresh(activity, R.id.pull_refresh_view_uv);
		assertEquals(string(R.string.Donot_support_uv), ShadowToast.getTextOfLatestToast());
		assertEquals(" level", text(activity, R.id.level));
		assertEquals(string(R.string.uv_level_5), text(activity, R.id.textView_level));
		// The arrow threads are allowed to finish so they do not outlive the test.
		settle(activity);
	}

	@Test
	public void aLowerUvReadingOfANewlyBoundBandMovesTheArrowDown() throws Exception {
		BandStandIn band = link();
		band.uv = 10;
		ActivityController<Ultraviolet> uv = Robolectric.buildActivity(Ultraviolet.class).setup();
		idleFor(100);
		settle(uv.get());
		int high = arrowY(uv.get());
		band.uv = 2;
		// Resuming with m_bNewDevice set makes the screen read the band again.
		uv.pause();
		BTLinkerUtils.m_bNewDevice = true; // as choosing the band on the scan screen leaves it
		uv.resume();
		idleFor(100);
		settle(uv.get());
		// A lower index leaves the arrow lower, at a larger y.
		assertTrue(arrowY(uv.get()) > high);
	}

	@Test
	public void theBandsDayIsShownAndStored() {
		BandStandIn band = link();
		UserInfor.sTargetCaloris = "480";
		// The assertions show the order steps, meters, kcal, sleep, walk, run, jog, office.
		// Minutes show as hours and minutes: 420 is 7 h 0 min, 300 is 5 h 0 min and 75 is 1 h 15
		// min.
		band.setSport(2345, 1760, 96, 420, 75, 20, 35, 300);
		SportsActivity activity = Robolectric.setupActivity(SportsActivity.class);
		assertStarted(activity, Loading.class);
		idleFor(100);
		assertEquals("2345 steps   1760 m   96 kcal", text(activity, R.id.bt_day));
		assertEquals("Sleep: 7 h 0 min", text(activity, R.id.tv_sleep_time));
		assertEquals("Rest: 5 h 0 min", text(activity, R.id.tv_office_time));
		assertEquals("Walking: 1 h 15 min", text(activity, R.id.tv_walk_time));
		assertEquals("Jogging: 35 min", text(activity, R.id.tv_jog_time));
		assertEquals("Running: 20 min", text(activity, R.id.tv_run_time));
		assertEquals(75, ((ProgressBar) activity.findViewById(R.id.sports_walk_progress)).getProgress());
		// The stored row gives 1760 m as 1.76 and puts jog before run, so 35 comes before 20.
		assertEquals("2345 1.76 96 420 75 35 20 300", sportRows(activity));
	}

	@Test
	public void temperatureAdviceFollowsItsRangeAndOverRangeOnlyToasts() {
		BandStandIn band = link();
		WeatherGlass activity = Robolectric.setupActivity(WeatherGlass.class);
		// Each pair is a temperature and the advice it must pick. The edges are -10 for the first
		// range, -1 for the second, then 0 to 16, 17 to 28, 29 to 36 and 37 to 48.
		int[][] cases = { { -10, R.string.temp_one_scope }, { -1, R.string.temp_two_scope },
				{ 0, R.string.temp_three_scope }, { 16, R.string.temp_three_scope },
				{ 17, R.string.temp_four_scope }, { 28, R.string.temp_four_scope }, { 29, R.string.temp_five_scope },
				{ 36, R.string.temp_five_scope }, { 37, R.string.temp_six_scope }, { 48, R.string.temp_six_scope } };
		for (int[] c : cases) {
			band.temperature = c[0];
			refresh(activity, R.id.pull_refresh_view_temp);
			assertEquals(c[0] + " °C", string(c[1]), text(activity, R.id.temp_text2));
		}
		// 49 is above the last range, so the screen only shows a toast and keeps the previous
		// advice.
		band.temperature = 49;
		refresh(activity, R.id.pull_refresh_view_temp);
		assertEquals(string(R.string.over_temp_data), ShadowToast.getTextOfLatestToast());
		assertEquals(string(R.string.temp_six_scope), text(activity, R.id.temp_text2));
	}

	@Test
	public void uvLevelsFollowTheIndexBands() throws Exception {
		BandStandIn band = link();
		Ultraviolet activity = Robolectric.setupActivity(Ultraviolet.class);
		// Each triple is an index, its level text and the number shown before level. 0 gives
		// uv_level_6 and 0; then 2, 3 to 5, 7, 8 to 10 and 11 to 15 each step one level up.
		int[][] cases = { { 0, R.string.uv_level_6, 0 }, { 2, R.string.uv_level_0, 1 }, { 3, R.string.uv_level_1, 2 },
				{ 5, R.string.uv_level_1, 2 }, { 7, R.string.uv_level_2, 3 }, { 8, R.string.uv_level_3, 4 },
				{ 10, R.string.uv_level_3, 4 }, { 11, R.string.uv_level_4, 5 }, { 15, R.string.uv_level_4, 5 } };
		for (int[] c : cases) {
			band.uv = c[0];
			refresh(activity, R.id.pull_refresh_view_uv);
			assertEquals("UV " + c[0], string(c[1]), text(activity, R.id.textView_level));
			assertEquals(c[2] + " level", text(activity, R.id.level));
		}
		settle(activity);
	}

	@Test
	public void sportsWithNoBandOpenTheBindScreenReadTheBandBoundThereWhenBackAndASecondReadingReplacesTheRow() {
		// With the default address no band is bound, so Sports opens the Band screen first.
		UserInfor.sMacAddress = UserInfor.sDefaultMacAddress;
		ActivityController<SportsActivity> sports = Robolectric.buildActivity(SportsActivity.class).setup();
		assertStarted(sports.get(), Band.class);

		// The band is bound while Sports is paused, as when the user binds it elsewhere and comes
		// back.
		sports.pause();
		BandStandIn band = link();
		BTLinkerUtils.m_bNewDevice = true; // as choosing the band on the scan screen leaves it
		sports.resume();
		assertStarted(sports.get(), Loading.class);
		idleFor(100);
		assertEquals("2345 steps   1760 m   96 kcal", text(sports.get(), R.id.bt_day));
		band.setSport(3000, 2250, 120, 420, 90, 20, 35, 300);
		refresh(sports.get(), R.id.pull_refresh_view_sports);
		// A second reading replaces the stored row rather than adding one, and 2250 m is stored as
		// 2.25.
		assertEquals("3000 2.25 120 420 90 35 20 300", sportRows(sports.get()));
	}

	@Test
	public void pulseFramesGiveAnAverageThatIsShownAndSaved() throws Exception {
		HearRateActivity activity = Robolectric.setupActivity(HearRateActivity.class);
		ShadowCamera camera = openCamera(activity);
		activity.findViewById(R.id.start).performClick();
		Thread.sleep(300);
		// a run is 60 ticks of 500 ms; each tick here brings readings 71 and 77
		AlertDialog dialog = null;
		// 400 rounds of 100 ms allow up to 40 real seconds for the 30-second run to end and show
		// its dialog.
		for (int i = 0; dialog == null && i < 400; i++) {
			// By the frame formula, luma 200 and 216 give red averages of 214 and 232.
			camera.invokePreviewCallback(frame(200));
			camera.invokePreviewCallback(frame(216));
			idle(100);
			dialog = ShadowAlertDialog.getLatestAlertDialog();
		}
		// The average of 71 and 77 is 74, shown as three digits, 074; the saved list entry drops
		// the padding.
		assertEquals("074", digits(activity));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		ListView list = (ListView) activity.findViewById(R.id.heartList);
		assertEquals(1, list.getAdapter().getCount());
		TextView value = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.heartvalue);
		assertEquals("74", value.getText().toString());
	}

	@Test
	public void aPauseWhileThePreviewStaysLeavesAPreviewingCameraAfterResume() throws Exception {
		ActivityController<HearRateActivity> heart = Robolectric.buildActivity(HearRateActivity.class).setup();
		ShadowCamera first = openCamera(heart.get());
		// Pausing releases the first camera while the preview surface stays, so resume must open
		// and start a new camera by itself.
		heart.pause().resume();
		assertTrue(first.isReleased());
		assertTrue(camera() != null && shadowOf(camera()).isPreviewing());
	}

	@Test
	public void sixDarkFramesStopTheRun() throws Exception {
		HearRateActivity activity = Robolectric.setupActivity(HearRateActivity.class);
		ShadowCamera camera = openCamera(activity);
		activity.findViewById(R.id.start).performClick();
		// Luma 30 gives a red average of only 16. Five such frames leave the run going, so start
		// stays unclickable.
		for (int i = 0; i < 5; i++)
			camera.invokePreviewCallback(frame(30));
		idle(700);
		assertFalse(activity.findViewById(R.id.start).isClickable());
		// The sixth dark frame ends the run: start becomes clickable again and no result dialog
		// appears.
		camera.invokePreviewCallback(frame(30));
		idle(700);
		assertTrue(activity.findViewById(R.id.start).isClickable());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** The band stand-in, bound and linked as the main screen leaves it. */
	private static BandStandIn link() {
		// BTLinkerUtils keeps the link in static fields, which outlive one test's application
		BTLinkerUtils.m_bBoundService = false;
		BTLinkerUtils.m_btsBluetoothLeService = null;
		BTLinkerUtils.m_bConnected = false;
		BandStandIn band = BandHost.start(BandStandIn.DEFAULT_NAME, BandStandIn.DEFAULT_ADDRESS);
		BandHost.bind(band);
		BTLinkerUtils.Init(RuntimeEnvironment.getApplication());
		idleFor(1000);
		return band;
	}

	/** Pulls the screen down, as the user does, and lets the band answer. */
	private static void refresh(Activity activity, int pullView) {
		PullToRefreshView view = (PullToRefreshView) activity.findViewById(pullView);
		((PullToRefreshView.OnHeaderRefreshListener) activity).onHeaderRefresh(view);
		idleFor(200);
	}

	/** Lets the UV arrow's moving threads end: they stop once the main looper has moved it far enough. */
	private static void settle(Ultraviolet activity) throws InterruptedException {
		// Starting at -1 makes the loop run at least once. It ends when the arrow did not move
		// during a 200 ms real wait.
		for (int y = -1; y != arrowY(activity); ) {
			y = arrowY(activity);
			idle(200);
		}
	}

	private static int arrowY(Ultraviolet activity) {
		return ((AbsoluteLayout.LayoutParams) activity.findViewById(R.id.indicator_layout).getLayoutParams()).y;
	}

	private static void assertStarted(Activity activity, Class<?> screen) {
		// getNextStartedActivity removes the intent it returns, so each call checks the next
		// activity started.
		assertEquals(screen.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/** The rows of sportlibrary: steps, kilometer, calories, sleep, walk, jog, run, office. */
	private static String sportRows(Activity activity) {
		// The helper opens the same database name the screen writes to.
		SQLiteDatabase db = new DatabaseHelper(activity, "xrz-btlinker-library").getReadableDatabase();
		Cursor cursor = db.rawQuery("select steps, kilometer, calories, sleep, walk, jog, run, office from sportlibrary", null);
		String rows = "";
		while (cursor.moveToNext()) {
			for (int i = 0; i < 8; i++)
				rows += (i == 0 ? (rows.isEmpty() ? "" : "\n") : " ") + cursor.getString(i);
		}
		cursor.close();
		db.close();
		return rows;
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Creates the preview surface, as the system does on screen, and returns the camera it opened. */
	private static ShadowCamera openCamera(HearRateActivity activity) throws Exception {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) activity.findViewById(R.id.preview))
				.getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			// surfaceChanged gives the screen a 640 x 480 surface, matching the frames that frame
			// builds.
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, 0, 640, 480);
		}
		return shadowOf(camera());
	}

	/** The camera that the heart rate screen holds now, or null. */
	private static Camera camera() throws Exception {
		// camera is a private static field, so it is read by reflection with get(null).
		Field field = HearRateActivity.class.getDeclaredField("camera");
		field.setAccessible(true);
		return (Camera) field.get(null);
	}

	/** A grey 640 x 480 NV21 preview frame of luma y: its red average is (y - 16) * 1192 / 1024. */
	private static byte[] frame(int y) {
		// 640 * 480 luma bytes are followed by half as many chroma bytes, 460800 bytes in all.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		Arrays.fill(frame, 0, 640 * 480, (byte) y);
		// Chroma 128 is neutral, so red depends on luma alone.
		Arrays.fill(frame, 640 * 480, frame.length, (byte) 128);
		return frame;
	}

	private static String digits(HearRateActivity activity) {
		return "" + ((TextView) activity.findViewById(R.id.pointer1)).getText()
				+ ((TextView) activity.findViewById(R.id.pointer2)).getText()
				+ ((TextView) activity.findViewById(R.id.pointer3)).getText();
	}

	/** Lets worker threads run for the given time, then runs what they posted to the main looper. */
	private static void idle(long millis) throws InterruptedException {
		// The sleep lets worker threads run in real time; idle then runs only tasks already due,
		// without moving the virtual clock.
		Thread.sleep(millis);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
