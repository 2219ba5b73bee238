package com.veltedor;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.inf.iis.bcs.BaiduBCS;
import com.dravitix.abovebeyond.R;
import com.veltedor.btlinker.BopLostActivity;
import com.veltedor.btlinker.DownLoadDialog;
import com.veltedor.btlinker.LockScreenActivity;
import com.veltedor.btlinker.LostInfoActivity;
import com.veltedor.btlinker.UpdateActivity;
import com.veltedor.btlinker.UserInfor;
import com.veltedor.lib.bluetooth.BTLinkerUtils;
import com.veltedor.phone.PhoneBroadcastReceive;
import com.veltedor.service.DatabaseHelper;
import com.veltedor.stubs.BandHost;
import com.veltedor.stubs.BandStandIn;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AntiLostTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * JUnit makes a new instance per test, so this is the application of the test being run.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void stopPolling() {
		// Stops the signal polling, which would otherwise keep running into the next test.
		BTLinkerUtils.RSSIStop();
		// the phone's call listener is kept for the process, which outlives one test's phone
		ReflectionHelpers.setStaticField(PhoneBroadcastReceive.class, "listener", null);
	}

	/**
	 * The shadow geocoder makes the loss location resolve to a known street.
	 */
	@Test
	@Config(shadows = StreetGeocoder.class)
	public void radarOutOfRangeBreaksTheChainAlarmsAndStoresWhereAndWhen() throws Exception {
		BandStandIn band = link();
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(51.5);
		fix.setLongitude(-0.1);
		// The last known fix is the one place the shadow geocoder knows.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		// Gives every media source a 400 ms length with no preparation delay, so the alarm can
		// play under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
		UserInfor.m_sSettingWay_en = "";
		// The radar starts off, and the button click below turns it on.
		UserInfor.sRadarOpen = false;
		BopLostActivity radar = Robolectric.setupActivity(BopLostActivity.class);
		radar.findViewById(R.id.btn_on_off).performClick();
		TextView signal = (TextView) radar.findViewById(R.id.distance);
		waitFor(() -> signal.getText().toString().equals("60DB"));
		assertEquals(R.drawable.chain_400, shadowOf(radar.findViewById(R.id.chain).getBackground()).getCreatedFromResId());

		band.signal = -115;
		waitFor(() -> signal.getText().toString().equals("115DB"));
		assertEquals(R.drawable.break_chain, shadowOf(radar.findViewById(R.id.chain).getBackground()).getCreatedFromResId());
		assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		// The alarm player is read from the screen's private field.
		assertTrue(((MediaPlayer) ReflectionHelpers.getField(radar, "mediaPlayer")).isPlaying());
		assertEquals("Lost near: Harbour Road 1", text(radar.getWindow().getDecorView(), R.id.lost_address));
		SQLiteDatabase db = new DatabaseHelper(app, "xrz-btlinker-library").getReadableDatabase();
		Cursor loss = db.rawQuery("select lostaddress, losttime from lostinfolibrary", null);
		assertTrue(loss.moveToFirst());
		assertEquals("Harbour Road 1", loss.getString(0));
		// Time is stored as year-month-day and hours:minutes.
		assertTrue(loss.getString(1).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		db.close();

		radar.findViewById(R.id.btn_search).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The search button makes the band beep once within 100 ms.
		assertEquals(1, band.beeps);
	}

	@Test
	public void anEnglishUsersReminderIsTheOneThatSounds() throws Exception {
		BandStandIn band = link();
		band.signal = -115;
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
		// With the English setting chosen as the voice reminder, the player sounds and nothing
		// vibrates; the radar is already on, so no click is needed.
		UserInfor.m_sSettingWay = "";
		UserInfor.m_sSettingWay_en = app.getString(R.string.bt_voice);
		UserInfor.sRadarOpen = true;
		BopLostActivity radar = Robolectric.setupActivity(BopLostActivity.class);
		TextView signal = (TextView) radar.findViewById(R.id.distance);
		waitFor(() -> signal.getText().toString().equals("115DB"));
		assertTrue(((MediaPlayer) ReflectionHelpers.getField(radar, "mediaPlayer")).isPlaying());
		assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
	}

	@Test
	public void aRingingCallsNumberReachesTheBandUntilTheCallIsAnswered() throws Exception {
		BandStandIn band = link();
		UserInfor.m_bVibrationSwitch = true;
		// The first phone-state broadcast lets the receiver set up its call listener before the
		// phone starts ringing.
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		ShadowTelephonyManager line = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		line.setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
		// 1.3 seconds of looper time are enough for the number to reach the band.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
		assertEquals("5551234", band.caller);
		// The vibration switch set above goes to the band with the number.
		assertTrue(band.callerVibrates);

		// the answered call's broadcast keeps the one listener, which stops the sending
		PhoneStateListener listener = line.getListener();
		line.setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "5551234");
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(listener, line.getListener());
		// past the band link's resends of the last frame
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
		band.caller = null;
		// With the caller cleared, four more seconds without a new number show the sending
		// stopped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertNull(band.caller);
	}

	@Test
	public void aSavedFarAlarmsAtTheThresholdThatFarIsGiven() throws Exception {
		BandStandIn band = link();
		// At -100 the far setting breaks the chain; the first test's -60 left it whole.
		band.signal = -100;
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
		UserInfor.sRadarNear_Far = "Far";
		UserInfor.sRadarOpen = true;
		BopLostActivity radar = Robolectric.setupActivity(BopLostActivity.class);
		TextView signal = (TextView) radar.findViewById(R.id.distance);
		waitFor(() -> signal.getText().toString().equals("100DB"));
		assertEquals(R.drawable.break_chain, shadowOf(radar.findViewById(R.id.chain).getBackground()).getCreatedFromResId());
	}

	@Test
	public void lostRecordsListPlaceAndTime() {
		// Rows go straight into the database, and the list shows them in the order they were
		// inserted.
		saveLoss("Harbour Road 1", "2026-05-01 08:00");
		saveLoss("Hill Park", "2026-05-02 19:30");
		LostInfoActivity activity = Robolectric.setupActivity(LostInfoActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.lostinfo_listview);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Hill Park", text(row, R.id.tv_lostaddress));
		assertEquals("2026-05-02 19:30", text(row, R.id.tv_losttime));
	}

	@Test
	public void slidingToTheEndUnlocksLettingGoEarlySlidesBack() {
		LockScreenActivity activity = Robolectric.setupActivity(LockScreenActivity.class);
		Dialog dialog = ShadowDialog.getLatestDialog();
		View slider = dialog.findViewById(R.id.sliderLayout);
		View hint = dialog.findViewById(R.id.layout_lock);
		int y = slider.getHeight() / 2;
		touch(slider, MotionEvent.ACTION_DOWN, 10, y);
		touch(slider, MotionEvent.ACTION_MOVE, slider.getWidth() / 2, y);
		// The hint hides only after a draw pass, so the dialog is drawn here as the display would.
		frame(dialog.getWindow().getDecorView());
		assertEquals(View.GONE, hint.getVisibility());
		touch(slider, MotionEvent.ACTION_UP, slider.getWidth() / 2, y);
		// Let go halfway, the slider goes back within two seconds, the hint returns and the screen
		// stays.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.VISIBLE, hint.getVisibility());
		assertFalse(activity.isFinishing());

		touch(slider, MotionEvent.ACTION_DOWN, 10, y);
		touch(slider, MotionEvent.ACTION_MOVE, slider.getWidth(), y);
		touch(slider, MotionEvent.ACTION_UP, slider.getWidth(), y);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void noBackupFailsACloudBackupComesBackAskingBeforeItOverwrites() throws Exception {
		System.setProperty(BaiduBCS.DIR_PROPERTY, tmp.newFolder("cloud").getPath());
		UserInfor.sRegistDate = "20260101";
		UserInfor.sLoginName = "amy@mail.example";
		UpdateActivity activity = Robolectric.setupActivity(UpdateActivity.class);
		activity.findViewById(R.id.btn_download).performClick();
		// The cloud folder holds no backup yet, so the download fails.
		assertEquals(app.getString(R.string.Server_not_reachable), nextToast());
		saveLoss("Harbour Road 1", "2026-05-01 08:00");
		File db = app.getDatabasePath("xrz-btlinker-library");
		byte[] saved = Files.readAllBytes(db.toPath());
		activity.findViewById(R.id.btn_update).performClick();
		assertEquals(app.getString(R.string.Download_Success), nextToast());
		assertTrue(db.delete());
		// The database file is deleted before this download, and the restored file matches the
		// uploaded bytes.
		activity.findViewById(R.id.btn_download).performClick();
		assertEquals(app.getString(R.string.Download_Success), nextToast());
		assertArrayEquals(saved, Files.readAllBytes(db.toPath()));

		// With the database present, the download first asks in a dialog whether to overwrite it.
		activity.findViewById(R.id.btn_download).performClick();
		Intent ask = shadowOf(activity).getNextStartedActivity();
		assertEquals(DownLoadDialog.class.getName(), ask.getComponent().getClassName());
		DownLoadDialog dialog = Robolectric.buildActivity(DownLoadDialog.class, ask).setup().get();
		dialog.findViewById(R.id.btn_download_Covered).performClick();
		// Only the dialog's result code is handed back, with no data.
		shadowOf(activity).receiveResult(ask, shadowOf(dialog).getResultCode(), null);
		assertEquals(app.getString(R.string.Download_Success), nextToast());
	}

	/** The band stand-in, bound and linked as the main screen links it. */
	private BandStandIn link() {
		// Clears the static link state so Init binds and connects afresh, then waits two more
		// seconds so the link is ready.
		BTLinkerUtils.m_bBoundService = false;
		BTLinkerUtils.m_btsBluetoothLeService = null;
		BTLinkerUtils.m_bConnected = false;
		new UserInfor(app);
		BandStandIn band = BandHost.start(BandStandIn.DEFAULT_NAME, BandStandIn.DEFAULT_ADDRESS);
		BandHost.bind(band);
		BTLinkerUtils.Init(app);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		BTLinkerUtils.BLECommandFinished(false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return band;
	}

	/** Runs the main looper in step with the wall clock, which the app's polling thread keeps. */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 100 rounds, each a 100 ms sleep and 100 ms of looper time, about 10 seconds, so
		// the looper clock keeps pace with the polling thread.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue(condition.getAsBoolean());
	}

	/** The phone's geocoder, knowing the street at one place. */
	@Implements(Geocoder.class)
	public static class StreetGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address street = new Address(Locale.UK);
			street.setAddressLine(0, "Harbour Road 1");
			return latitude == 51.5 && longitude == -0.1 ? Collections.singletonList(street)
					: Collections.<Address>emptyList();
		}
	}

	private void saveLoss(String place, String time) {
		// Opens the app's own database by name and inserts the row with bound values.
		SQLiteDatabase db = new DatabaseHelper(app, "xrz-btlinker-library").getWritableDatabase();
		db.execSQL("insert into lostinfolibrary(lostaddress,losttime) values(?,?)", new Object[] { place, time });
		db.close();
	}

	/** The text of the next toast, which a worker thread of the screen brings about. */
	private static String nextToast() throws InterruptedException {
		// Resetting first means a toast shown earlier cannot be returned; after 10 seconds without
		// one this returns null.
		ShadowToast.reset();
		long end = System.currentTimeMillis() + 10000;
		while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	/** Draws the view as the display does after it was invalidated. */
	private static void frame(View view) {
		// Draws onto a bitmap the size of the view.
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	private static void touch(View view, int action, int x, int y) {
		// Down time and event time are both 0; only the action and the position change.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
