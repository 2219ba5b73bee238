/*
 * Drives the sleep screen under Robolectric against a band started by BandHost, then checks the
 * rows it stores in the sleeplibrary table, the texts it shows and the screens it starts. Each
 * test sets the band's nights and links the band. It then opens the screen through open(), which
 * waits out the sync and hands back the Loading result by finishLoading(). rows(), text() and
 * started() then read the outcome. The phone clock is pinned by localTime() to 10:05 unless a test
 * sets another hour. The static link and login state is reset in setUp and restored in tearDown,
 * because those statics outlive each test's application.
 */
package com.veltedor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.ShareSDK;

import com.dravitix.abovebeyond.R;
import com.veltedor.btlinker.Band;
import com.veltedor.btlinker.Loading;
import com.veltedor.btlinker.SleepDataActivity;
import com.veltedor.btlinker.SyncTime;
import com.veltedor.btlinker.UserInfor;
import com.veltedor.lib.bluetooth.BTLinkerUtils;
import com.veltedor.lib.bluetooth.BlueToothTools;
import com.veltedor.service.DatabaseHelper;
import com.veltedor.stubs.BandHost;
import com.veltedor.stubs.BandStandIn;
import com.veltedor.views.SleepGraphItem;
import com.veltedor.views.SleepGraphView;

@RunWith(RobolectricTestRunner.class)
public class SleepTest {
	/**
	 * Captured when the instance is built, before setUp changes the default zone, so tearDown can
	 * put it back.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	/**
	 * Kept for the same reason, since some tests overwrite the login name.
	 */
	private final String login = UserInfor.sLoginName;
	private Application app;
	private BandStandIn band;
	private ActivityController<SleepDataActivity> screen;

	@Before
	public void setUp() {
		// BTLinkerUtils keeps the link in static fields, which outlive one test's application
		BTLinkerUtils.m_bBoundService = false;
		BTLinkerUtils.m_btsBluetoothLeService = null;
		BTLinkerUtils.m_bConnected = false;
		BTLinkerUtils.m_bNewDevice = false;
		// The default address means no band is bound at the start; link() and the stored-days test
		// bind one.
		UserInfor.sMacAddress = UserInfor.sDefaultMacAddress;
		app = RuntimeEnvironment.getApplication();
		band = BandHost.start(BandStandIn.DEFAULT_NAME, BandStandIn.DEFAULT_ADDRESS);
		// At 10:05 today's record ends at slot 40, at a quarter hour per slot: 40 ends at 10:00
		// and 32 at 08:00. twoNights(40) matches this.
		localTime(10);
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
		UserInfor.sLoginName = login;
	}

	@Test
	public void aNightFromTheBandIsStoredAndShown() {
		twoNights(40);
		open();
		// One row for the day before and one for today.
		assertEquals(2, rows().size());
		// the evening of the day before (20:00 on) and today up to 20:00
		assertEquals(date(-1) + "~" + date(0).substring(8), text(R.id.day));
		// Totals from twoNights(40): deep is 4 slots yesterday plus 12 today, so 16 slots = 4 h.
		// Light is 4 + 6 + 8 = 18 slots = 4 h 30, conscious is 2 slots = 30 min, and active is 12
		// slots = 3 h. The 9 h total counts deep, light and conscious (36 slots) but not active.
		assertEquals("4 h 0 min", text(R.id.Deep_sleep_time));
		assertEquals("4 h 30 min", text(R.id.Simple_sleep_time));
		assertEquals("30 min", text(R.id.Conscious_sleep_time));
		assertEquals("3 h 0 min", text(R.id.activity_sleep_time));
		assertEquals("Total sleep: 9 h 0 min", text(R.id.total_time));
		// the record of today ends at the phone's time: no time sync
		assertEquals(Arrays.asList(Loading.class.getName()), started());
	}

	@Test
	public void slotsAreDecodedHighPairFirstAndKeptOnlyInsideTheReportedWindow() {
		twoNights(40);
		open();
		// Row 0 is the earlier date because rows() orders by date. Each character holds one slot's
		// level as a raw code from 0 to 4, compared as a number.
		String before = rows().get(0), today = rows().get(1);
		// zero bits before 22:00 are no data (4), not deep sleep
		assertEquals(4, before.charAt(87));
		// Slot 88 is the first light slot that twoNights sets and 92 the first deep one.
		assertEquals(1, before.charAt(88));
		assertEquals(0, before.charAt(92));
		// Today's slots follow the array in twoNights: 0 light, 6 deep, 18 conscious and 39
		// active, while 40, past the reported end, is no data.
		assertEquals(1, today.charAt(0));
		assertEquals(0, today.charAt(6));
		assertEquals(2, today.charAt(18));
		assertEquals(3, today.charAt(39));
		assertEquals(4, today.charAt(40));
		// The row length stays the same whatever end slot the band reports.
		assertEquals(97, today.length());
	}

	@Test
	public void preStepsBackToTheDayBeforeAndNextForward() {
		twoNights(40);
		open();
		// The single-date title is the window before the two-night one, and none of the deep slots
		// fall in it.
		click(R.id.pre);
		assertEquals(date(-1), text(R.id.day));
		assertEquals("0 min", text(R.id.Deep_sleep_time));
		click(R.id.next);
		assertEquals(date(-1) + "~" + date(0).substring(8), text(R.id.day));
		assertEquals("4 h 0 min", text(R.id.Deep_sleep_time));
	}

	@Test
	public void anEmptyNightGivesTheNoDataToast() {
		band.setSleep(0, 0, new int[40]);
		open();
		assertEquals("The band has no sleep data for that day", ShadowToast.getTextOfLatestToast());
		// Only one row is stored, unlike the two that a full sync leaves.
		assertEquals(1, rows().size());
	}

	@Test
	public void withNoBandBoundBandOpensAndABandBoundThenSyncs() {
		// Opened before link(), so the screen finds no band and starts the Band screen.
		screen = Robolectric.buildActivity(SleepDataActivity.class).setup();
		assertEquals(Band.class.getName(), shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
		twoNights(40);
		link();
		// Together with the link, this makes the sync run on the resume below rather than on the
		// first setup.
		BTLinkerUtils.m_bNewDevice = true;
		screen.pause().resume();
		finishLoading();
		assertEquals("Total sleep: 9 h 0 min", text(R.id.total_time));
	}

	@Test
	public void aBandClockFarOffOpensSyncTime() {
		// a band whose clock runs two hours behind ends today's record at 08:00, not at 10:00
		twoNights(32);
		open();
		// Loading is started first and SyncTime after it.
		assertEquals(Arrays.asList(Loading.class.getName(), SyncTime.class.getName()), started());
	}

	@Test
	public void aShareReachesThePlatformAndItsResultShows() {
		twoNights(40);
		open();
		// Sets up the account the share goes through. ShareSDK.getShares() records each share as
		// an array whose slot 0 is the platform and slot 2 the image name.
		ShareSDK.setAccount("Facebook", "u1", "Sleeper", "m", "");
		click(R.id.set);
		// The set button opens a popup window with one button per platform.
		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.shareFacebook).performClick();
		// Lets the posted share and its result toast run.
		idle(100);
		String[] shared = ShareSDK.getShares().get(ShareSDK.getShares().size() - 1);
		assertEquals("Facebook", shared[0]);
		assertEquals(SleepDataActivity.PicName, shared[2]);
		assertEquals("Shared", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void preAtTheFirstStoredDayFetchesTheNightBeforeIt() {
		twoNights(40);
		// A night two days back from slot 92: two conscious slots then two deep ones, kept on the
		// band beside the two nights.
		band.setSleep(2, 92, 2, 2, 0, 0);
		open();
		click(R.id.pre);
		// The second press goes past the first stored day, date(-1), so the screen fetches the
		// night before it; idle(12000) gives that fetch time.
		click(R.id.pre);
		idle(12000);
		// The fetched night adds a third row.
		assertEquals(3, rows().size());
		assertEquals(date(-2), text(R.id.day));
	}

	@Test
	public void afterEightInTheEveningTodayShowsItsOwnEvening() {
		// 21:05 is past the 20:00 turn of the window, so today's window runs into tomorrow.
		localTime(21);
		// Slot 80 is 20:00: two light slots make 30 min and two deep slots another 30 min.
		band.setSleep(0, 80, 1, 1, 0, 0);
		open();
		assertEquals(date(0) + "~" + date(1).substring(8), text(R.id.day));
		assertEquals("30 min", text(R.id.Simple_sleep_time));
		assertEquals("30 min", text(R.id.Deep_sleep_time));
	}

	@Test
	public void afterEightInTheEveningStoredDaysBeforeTodayAreTitledByTheirOwnDates() {
		localTime(21);
		SQLiteDatabase db = new DatabaseHelper(app, "xrz-btlinker-library").getWritableDatabase();
		// Writes straight into the table the screen reads, under the same database name as rows().
		// Each row is 97 chars of code 4, a day of no data, for dates -2 and -1.
		for (int d = -2; d < 0; d++)
			db.execSQL("INSERT INTO sleeplibrary VALUES (?, ?, ?, '')",
					new Object[] { UserInfor.sLoginName, date(d), new String(new char[97]).replace('\0', (char) 4) });
		db.close();
		// the band is bound but not reached, so today is not synced
		UserInfor.sMacAddress = band.address;
		screen = Robolectric.buildActivity(SleepDataActivity.class).setup();
		finishLoading();
		// At 21:05 the screen opens on the last stored day's evening window, titled from date(-2)
		// into date(-1).
		assertEquals(date(-2) + "~" + date(-1).substring(8), text(R.id.day));
		click(R.id.pre);
		assertEquals(date(-2), text(R.id.day));
	}

	@Test
	public void aSecondUserSyncingTheSameDaysKeepsTheFirstUsersNights() {
		twoNights(40);
		UserInfor.sLoginName = "amy";
		open();
		screen.pause().stop().destroy();
		UserInfor.sLoginName = "bob";
		screen = Robolectric.buildActivity(SleepDataActivity.class).setup();
		finishLoading();
		// Bob's sync of the same dates adds two rows beside Amy's instead of replacing them.
		assertEquals(4, rows().size());
	}

	@Test
	public void graphPutsTheHighestLevelOnTheTopLineAndSpacesSlotsEvenly() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		SleepGraphView graph = new SleepGraphView(activity, null);
		ArrayList<SleepGraphItem> items = new ArrayList<SleepGraphItem>();
		// Level 11 is the top of the scale and -0.3 lies below the base. Six points make five gaps
		// on x.
		double[] levels = { 11, 1, 4, 7, 10, -0.3 };
		for (int i = 0; i < levels.length; i++)
			items.add(new SleepGraphItem(i + "", levels[i]));
		graph.setData(items);
		graph.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// Axis 150dp high below a 5dp margin: level 11 on the top line, level 1 a step above the base.
		float dp = activity.getResources().getDisplayMetrics().density;
		assertEquals(5 * dp, graph.getPoints().get(0).y, 0.01);
		// Level 1 lies 10/11 of the axis below level 11: 5dp + 150dp × 10/11.
		assertEquals(5 * dp + 150 * dp * 10 / 11, graph.getPoints().get(1).y, 0.01);
		assertEquals(5 * graph.getSpacingOfX(), graph.getPoints().get(5).x - graph.getPoints().get(0).x, 0.01);
		// The placeholder images are decoded in setData and the draw needs them.
		graph.layout(0, 0, graph.getMeasuredWidth(), graph.getMeasuredHeight());
		// Passes as long as layout and draw throw nothing; no pixel is checked.
		graph.draw(new Canvas(Bitmap.createBitmap(graph.getMeasuredWidth(), graph.getMeasuredHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** The phone's clock at hour:05 local time, by its time zone. */
	private static void localTime(int hour) {
		ZonedDateTime utc = ZonedDateTime.now(ZoneOffset.UTC);
		// For example, at 13:40 UTC with hour 10 the offset is 605 − 820 = −215 minutes, which
		// gives GMT-03:35. The two corrections move the result by a day to bring it into −12 h to
		// +14 h, the range of GMT offsets.
		int offset = hour * 60 + 5 - (utc.getHour() * 60 + utc.getMinute());
		if (offset > 14 * 60)
			offset -= 24 * 60;
		if (offset < -12 * 60)
			offset += 24 * 60;
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+",
				Math.abs(offset) / 60, Math.abs(offset) % 60)));
	}

	/** Yesterday 22:00-24:00 light then deep; today from 00:00 a night and then active up to endSlot. */
	private void twoNights(int endSlot) {
		// One day back, from slot 88: four light slots then four deep ones.
		band.setSleep(1, 88, 1, 1, 1, 1, 0, 0, 0, 0);
		int[] today = new int[endSlot];
		// Slots 0-5 are light, 6-17 deep, 18-19 conscious, 20-27 light, and the rest up to endSlot
		// active.
		for (int i = 0; i < endSlot; i++)
			today[i] = i < 6 ? 1 : i < 18 ? 0 : i < 20 ? 2 : i < 28 ? 1 : 3;
		band.setSleep(0, 0, today);
	}

	private void link() {
		// The band is bound to the host before Bluetooth is opened and the link utilities start;
		// idle(1000) lets the connection come up.
		BandHost.bind(band);
		BlueToothTools.BluetoothOpen(app);
		BTLinkerUtils.Init(app);
		idle(1000);
	}

	/** Links the band as the main screen does, opens the sleep screen and lets it sync. */
	private void open() {
		link();
		screen = Robolectric.buildActivity(SleepDataActivity.class).setup();
		finishLoading();
	}

	/** Both nights come in; Loading closes on UpdateFinished and hands its result back. */
	private void finishLoading() {
		// Gives both nights 12 s of looper time to arrive from the band.
		idle(12000);
		Intent loading = new Intent(screen.get(), Loading.class);
		// Robolectric only records the Loading start and does not run it, so the result for
		// request code 101 is delivered by hand.
		shadowOf(screen.get()).receiveResult(loading, 101, new Intent().putExtra("result", "UpdateFinished"));
	}

	/** The screens that the sleep screen started, in order. */
	private List<String> started() {
		List<String> started = new ArrayList<String>();
		// Drains the recorded starts. Inserting each one at the front reverses the order in which
		// the shadow hands them back.
		for (Intent i; (i = shadowOf(screen.get()).getNextStartedActivity()) != null;)
			started.add(0, i.getComponent().getClassName());
		return started;
	}

	private List<String> rows() {
		// Reads the rows of every user, not only the current login, ordered by date.
		SQLiteDatabase db = new DatabaseHelper(app, "xrz-btlinker-library").getReadableDatabase();
		Cursor c = db.rawQuery("SELECT data FROM sleeplibrary ORDER BY date", null);
		List<String> rows = new ArrayList<String>();
		while (c.moveToNext())
			rows.add(c.getString(0));
		c.close();
		db.close();
		return rows;
	}

	private static String date(int days) {
		// Uses the default zone set by localTime, so the dates match the phone's clock.
		return LocalDate.now().plusDays(days).toString();
	}

	private void click(int id) {
		screen.get().findViewById(id).performClick();
	}

	private String text(int id) {
		return ((TextView) screen.get().findViewById(id)).getText().toString();
	}

	private static void idle(long ms) {
		// Moves the main looper's clock on by ms and runs the tasks that come due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
