package com.veltedor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.inf.iis.bcs.BaiduBCS;
import com.dravitix.abovebeyond.R;
import com.veltedor.btlinker.Band;
import com.veltedor.btlinker.BtLinkerTest;
import com.veltedor.btlinker.DeviceScanActivity;
import com.veltedor.btlinker.Loading;
import com.veltedor.btlinker.TestSettings;
import com.veltedor.btlinker.UserInfor;
import com.veltedor.lib.bluetooth.BTLinkerUtils;
import com.veltedor.lib.bluetooth.BlueToothTools;
import com.veltedor.lib.bluetooth.BluetoothLeService;
import com.veltedor.service.DatabaseHelper;
import com.veltedor.stubs.BandHost;
import com.veltedor.stubs.BandStandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Date;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BandLinkTest {
	/**
	 * The upload test points the storage client's directory property here, so each run uploads
	 * into an empty folder that JUnit deletes afterwards.
	 */
	@Rule
	public TemporaryFolder cloud = new TemporaryFolder();

	private Application app;
	/**
	 * Tests read its beep count, clock and address to see what the code sent to it.
	 */
	private BandStandIn band;

	@Before
	public void setUp() {
		// BTLinkerUtils keeps the link in static fields, which outlive one test's application
		BTLinkerUtils.m_bBoundService = false;
		BTLinkerUtils.m_btsBluetoothLeService = null;
		BTLinkerUtils.m_bConnected = false;
		app = RuntimeEnvironment.getApplication();
		band = BandHost.start(BandStandIn.DEFAULT_NAME, BandStandIn.DEFAULT_ADDRESS);
	}

	@Test
	public void mainScreenCallsRestartBluetoothBindTheServiceConnectAndSetTheBandClock() {
		BandHost.bind(band);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// Starting with the adapter off shows that BluetoothOpen switches it back on.
		shadowOf(adapter).setEnabled(false);
		Activity main = Robolectric.setupActivity(Activity.class);
		BlueToothTools.BluetoothOpen(main);
		BTLinkerUtils.Init(main);
		// Five virtual seconds cover enabling the adapter, the LE scan finding the band,
		// connecting and setting the band's clock.
		idle(5000);
		assertTrue(adapter.isEnabled());
		assertEquals(band.device, BlueToothTools.mLeDevices.get(0));
		// No scan callbacks left means the scan was stopped once the band was found.
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
		assertTrue(BTLinkerUtils.GetConnectState());
		assertTrue(BTLinkerUtils.m_btsBluetoothLeService.isConnected());
		assertEquals("RebootFinished", lastAction());
		// The band's clock must be within 5 seconds of now, either side, which shows the time
		// frame reached it.
		assertTrue(Duration.between(band.clock(), LocalDateTime.now()).abs().getSeconds() < 5);
	}

	@Test
	public void aFrameIsResentEvery2sUntilFinishedAndUnbindedAfter11Tries() {
		link();
		// DELAY_NO sends at once, so one beep arrives within 100 ms, and a second one 2000 ms
		// later because the frame was not yet marked finished.
		BTLinkerUtils.BLECommandBeep(BTLinkerUtils.DELAY_NO);
		idle(100);
		assertEquals(1, band.beeps);
		idle(2000);
		assertEquals(2, band.beeps);
		// Marking the command finished stops the resends, so four more seconds add no beep.
		BTLinkerUtils.BLECommandFinished(false);
		idle(4000);
		assertEquals(2, band.beeps);

		// A Loading screen is open so the test can see what giving up does to it.
		ActivityController<Loading> loading = Robolectric.buildActivity(Loading.class).setup();
		BTLinkerUtils.BLECommandBeep(BTLinkerUtils.DELAY_NO);
		// Over 11 periods of 2000 ms the unfinished beep goes out 11 more times, 13 in total; the
		// code then broadcasts unbinded, closes Loading with result 102 and shows the bind toast.
		idle(11 * 2000);
		assertEquals(2 + 11, band.beeps);
		assertEquals("unbinded", lastAction());
		assertTrue(loading.get().isFinishing());
		assertEquals(102, shadowOf(loading.get()).getResultCode());
		assertEquals("Please bind your band first", ShadowToast.getTextOfLatestToast());
		loading.destroy();
	}

	@Test
	public void initKeepsOneReceiverDestroyDropsItAndInitAfterDestroyLinksAgain() {
		link();
		// A second Init while already linked must not register another receiver, so exactly one
		// answers ACL_CONNECTED.
		BTLinkerUtils.Init(app);
		Intent aclConnected = new Intent(BluetoothDevice.ACTION_ACL_CONNECTED);
		assertEquals(1, shadowOf(app).getReceiversForIntent(aclConnected).size());
		BTLinkerUtils.Destroy();
		assertTrue(shadowOf(app).getReceiversForIntent(aclConnected).isEmpty());

		// Init after Destroy must link again within one second, which the next beep reaching the
		// band shows.
		BTLinkerUtils.Init(app);
		idle(1000);
		BTLinkerUtils.BLECommandBeep(BTLinkerUtils.DELAY_NO);
		idle(100);
		assertEquals(1, band.beeps);
	}

	@Test
	public void dataToInfoReadsEachHeadsKeysAndRejectsOtherFrames() {
		// Frames are uppercase hex bytes separated by spaces, with a trailing space. The third
		// byte picks the keys. Values stay as hex text joined without spaces, so temp is 001E
		// rather than a number.
		Map<String, String> first = BTLinkerUtils.DataToInfo("81 11 B9 02 01 11 22 33 44 55 66 77 88 99 AA BB CC DD EE FF ");
		assertEquals("02", first.get("PackageNum"));
		assertEquals("112233445566778899AABBCCDDEEFF", first.get("SleepAnalize"));
		// A different third byte splits the frame another way: here the sleep field is shorter and
		// four one-byte time fields follow it.
		Map<String, String> second = BTLinkerUtils.DataToInfo("81 11 D3 02 02 01 02 03 04 05 06 07 08 09 17 2D 07 0F 00 00 ");
		assertEquals("010203040506070809", second.get("SleepAnalize"));
		assertEquals("17", second.get("StartHour"));
		assertEquals("2D", second.get("StartMin"));
		assertEquals("07", second.get("EndHour"));
		assertEquals("0F", second.get("EndMin"));
		Map<String, String> test = BTLinkerUtils.DataToInfo("81 11 D5 01 01 00 1E 00 03 09 29 06 E0 01 00 01 00 00 64 00 ");
		assertEquals("001E", test.get("temp"));
		assertEquals("0929", test.get("step"));
		assertEquals("06E0", test.get("distance"));
		// fwversion is the only value whose bytes are joined with dots.
		assertEquals("01.01.00", test.get("fwversion"));
		Map<String, String> sport = BTLinkerUtils.DataToInfo("81 11 B5 09 29 06 E0 00 60 01 A4 00 23 00 0A 00 0C 02 58 00 ");
		assertEquals("0929", sport.get("steps"));
		assertEquals("0060", sport.get("calories"));
		assertEquals("0258", sport.get("rest"));
		// Every accepted frame also carries head, its first three bytes joined: 8111B0.
		assertEquals("8111B0", BTLinkerUtils.DataToInfo("81 11 B0 01 01 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 ").get("head"));
		// Nineteen bytes instead of twenty give null. So do a third byte the parser does not map
		// and an empty string.
		assertNull(BTLinkerUtils.DataToInfo("81 11 B0 01 01 00 00 00 00 00 00 00 00 00 00 00 00 00 00 "));
		assertNull(BTLinkerUtils.DataToInfo("81 11 E0 01 01 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 "));
		assertNull(BTLinkerUtils.DataToInfo(""));
	}

	@Test
	public void rssiAboveTheMinimumBecomesAnOffsetOfKPerUnit() {
		BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
		// The test expects (70 - 40) * 10 = 300 for a value above the minimum of 40, and 0 for 35,
		// which is below it.
		assertEquals(300, service.ConvertRSSI2Distance(40, 10, 70));
		assertEquals(0, service.ConvertRSSI2Distance(40, 10, 35));
	}

	@Test
	public void holdingSearchListsTheBandAndTappingItBindsIt() {
		// The default address stands for a phone with no band bound yet.
		UserInfor.sMacAddress = UserInfor.sDefaultMacAddress;
		// Storage is mounted here and unmounted in the next test, so binding is checked both ways.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		band.signal = -100;
		ActivityController<DeviceScanActivity> controller = Robolectric.buildActivity(DeviceScanActivity.class).setup();
		DeviceScanActivity scan = controller.get();
		View search = scan.findViewById(R.id.button_serach);
		// The search button works on a hold: ACTION_DOWN starts the LE scan, and the release one
		// virtual second later ends it and fills the list.
		search.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		idle(1000);
		search.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals(View.VISIBLE, scan.findViewById(R.id.device01).getVisibility());
		assertEquals("-A1", text(scan, R.id.tv_device01));
		assertEquals("Available", text(scan, R.id.tv_device01_name));
		// At -100 only the first bar gets signal_bg01; the second and third keep signal_bg02.
		assertEquals(R.drawable.signal_bg01, background(scan, R.id.tv_device01_signal01));
		assertEquals(R.drawable.signal_bg02, background(scan, R.id.tv_device01_signal02));
		assertEquals(R.drawable.signal_bg02, background(scan, R.id.tv_device01_signal03));
		assertEquals("Tap a band to bind it", text(scan, R.id.tv_serach));

		// Tapping the row stores the band's address and name, sets m_bNewDevice for the screens
		// that check it on resume, and closes the scan screen.
		scan.findViewById(R.id.device01).performClick();
		assertEquals(band.address, UserInfor.sMacAddress);
		assertEquals(band.name, UserInfor.sDeviceName);
		assertTrue(BTLinkerUtils.m_bNewDevice);
		assertTrue(scan.isFinishing());
		controller.pause().destroy();
	}

	@Test
	public void aCancelledHoldStopsTheScanAndABandIsBoundWithNoStorage() {
		UserInfor.sMacAddress = UserInfor.sDefaultMacAddress;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		ActivityController<DeviceScanActivity> controller = Robolectric.buildActivity(DeviceScanActivity.class).setup();
		DeviceScanActivity scan = controller.get();
		View search = scan.findViewById(R.id.button_serach);
		search.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		idle(1000);
		// ACTION_CANCEL must end the scan just as a release does.
		search.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
		assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
		assertEquals("Tap a band to bind it", text(scan, R.id.tv_serach));

		// The band still binds with storage unmounted.
		scan.findViewById(R.id.device01).performClick();
		assertEquals(band.address, UserInfor.sMacAddress);
		assertTrue(scan.isFinishing());
		controller.pause().destroy();
	}

	@Test
	public void bandRetryShowsLoadingAndRestartsBluetoothAndHelpOpensTheScan() {
		Band retry = Robolectric.setupActivity(Band.class);
		retry.findViewById(R.id.btn_exit_ok).performClick();
		// Retry starts Loading and switches Bluetooth off at once, then back on after one virtual
		// second.
		assertEquals(Loading.class.getName(), shadowOf(retry).getNextStartedActivity().getComponent().getClassName());
		assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
		idle(1000);
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
		assertTrue(retry.isFinishing());

		// A second Band screen checks the help button, which opens the scan screen.
		Band help = Robolectric.setupActivity(Band.class);
		help.findViewById(R.id.btn_help).performClick();
		assertEquals(DeviceScanActivity.class.getName(),
				shadowOf(help).getNextStartedActivity().getComponent().getClassName());
		assertTrue(help.isFinishing());
	}

	@Test
	public void loadingClosesWhenBluetoothIsBackAndWith101WhenACommandFinishes() {
		BandHost.bind(band);
		// A Loading screen opened around a Bluetooth restart must stay open until the link reports
		// RebootFinished.
		ActivityController<Loading> reboot = Robolectric.buildActivity(Loading.class).setup();
		BlueToothTools.RebootBluetooth(reboot.get(), false);
		BTLinkerUtils.Init(app);
		// At 500 ms the restart is still running; by 2500 ms the band is linked and Loading has
		// closed.
		idle(500);
		assertFalse(reboot.get().isFinishing());
		idle(2000);
		assertEquals("RebootFinished", lastAction());
		assertTrue(reboot.get().isFinishing());
		reboot.destroy();

		ActivityController<Loading> update = Robolectric.buildActivity(Loading.class).setup();
		// A finished command with true closes Loading with result 101, against 102 when the link
		// gives up in the resend test.
		BTLinkerUtils.BLECommandFinished(true);
		idle(0);
		assertTrue(update.get().isFinishing());
		assertEquals(101, shadowOf(update.get()).getResultCode());
		update.destroy();
	}

	@Test
	public void factoryTestReadsTheBandCountsKeyPressesPassesAndStoresTheRecord() throws Exception {
		link();
		// The screen takes the band's address under BTDevice and a signal value under the key
		// sigal, spelled as the code reads it.
		Intent intent = new Intent(app, BtLinkerTest.class).putExtra("BTDevice", band.address).putExtra("sigal", -60);
		ActivityController<BtLinkerTest> controller = Robolectric.buildActivity(BtLinkerTest.class, intent).setup();
		BtLinkerTest test = controller.get();
		// 2.5 virtual seconds cover the reads that fill the temperature, steps, version and
		// battery fields.
		idle(2500);
		assertEquals("30°C", text(test, R.id.test_tv_temp));
		assertEquals("2345 steps", text(test, R.id.test_tv_steps));
		assertEquals("01.01.00", text(test, R.id.test_tv_version));
		assertEquals("100", text(test, R.id.test_tv_battery));
		// Two presses leave the count short and the exit text says so; the third press passes the
		// test.
		band.pressKey();
		band.pressKey();
		idle(100);
		assertEquals("按键次数不够3次2", text(test, R.id.test_tv_exit));
		band.pressKey();
		idle(100);
		assertEquals("通过", text(test, R.id.test_tv_exit));
		// A pass makes the band beep once more within 1.5 seconds.
		int beeps = band.beeps;
		idle(1500);
		assertEquals(beeps + 1, band.beeps);
		// The pass record goes to a separate test database, keyed by the band's address.
		SQLiteDatabase db = new DatabaseHelper(app, "xrz-btlinker-library-test").getReadableDatabase();
		Cursor row = db.rawQuery("select result, keystrokes from testpasslibrary where macaddress = ?",
				new String[] { band.address });
		assertTrue(row.moveToFirst());
		assertEquals("Pass", row.getString(0));
		assertEquals("3", row.getString(1));
		db.close();

		// The menu button writes a file called Name to external storage, and its content must be
		// the text Context.
		test.findViewById(R.id.menu).performClick();
		assertEquals("Context", new String(Files.readAllBytes(
				new File(Environment.getExternalStorageDirectory(), "Name").toPath())));
		controller.destroy();
	}

	@Test
	public void testSettingsBehindThePasswordKeepTheThresholdsAndUploadTheTestDatabase() throws Exception {
		System.setProperty(BaiduBCS.DIR_PROPERTY, cloud.getRoot().getPath());
		// An empty test database is created first so the upload has a file to send.
		new DatabaseHelper(app, "xrz-btlinker-library-test").getWritableDatabase().close();
		TestSettings settings = Robolectric.setupActivity(TestSettings.class);
		AlertDialog password = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) password.findViewById(R.id.editText)).setText("123456");
		password.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		// The screen staying open after the positive button shows the password was accepted.
		assertFalse(settings.isFinishing());
		((EditText) settings.findViewById(R.id.editTextTemp_low)).setText("25");
		((EditText) settings.findViewById(R.id.editTextPModel)).setText("T003");
		((EditText) settings.findViewById(R.id.editTextLa)).setText("2");
		((EditText) settings.findViewById(R.id.editTextANo)).setText("7");
		// back_done saves the thresholds to the BTLinkerTestInfo preferences, with the low
		// temperature under templow.
		settings.findViewById(R.id.back_done).performClick();
		assertEquals("25", app.getSharedPreferences("BTLinkerTestInfo", Context.MODE_PRIVATE).getString("templow", null));

		settings.findViewById(R.id.upload).performClick();
		// The upload runs off the main thread, so the test sleeps in real time, up to 50 times 100
		// ms, and runs the main looper each time until the Done toast appears.
		for (int i = 0; i < 50 && !"Done".equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(100);
			idle(0);
		}
		assertEquals("Done", ShadowToast.getTextOfLatestToast());
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// The remote folder joins the model, La and ANo fields, so T003 + 2 + 7 gives T00327,
		// followed by today's date and the database name.
		assertTrue(new File(cloud.getRoot(), "btlinker/T00327/" + day + "/xrz-btlinker-library-test").isFile());
	}

	private void link() {
		BandHost.bind(band);
		BTLinkerUtils.Init(app);
		idle(1000);
		BTLinkerUtils.BLECommandFinished(false);
	}

	/**
	 * Moves the paused main looper's virtual clock forward by millis and runs every task that
	 * falls due, delayed ones included; no real time passes.
	 */
	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Returns the Action extra of the last broadcast sent to BTLINKER_UTILS_RECEIVER, or null if
	 * there was none. The whole list is walked because Robolectric keeps every broadcast of the
	 * test.
	 */
	private String lastAction() {
		String action = null;
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (BTLinkerUtils.BTLINKER_UTILS_RECEIVER.equals(intent.getAction())) {
				action = intent.getStringExtra("Action");
			}
		}
		return action;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the resource id the background drawable was created from, for comparison with
	 * R.drawable ids.
	 */
	private static int background(Activity activity, int id) {
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}
}
