/*
 * Robolectric tests of the settings screen and the wheel-picker dialogs it opens, covering the
 * band key action, reminder style, vibration switch, alarms, custom app, sport mode, profile
 * values and birthday. Pickers are driven through the latest dialog shown, by helpers that click,
 * read text and turn a wheel with a dragged touch gesture. Each step idles the main looper for a
 * second so posted work settles. Results are checked in UserInfor's static fields and in the
 * BTLinkerUserInfo and BTLinkerClockInfo preferences.
 */
package com.veltedor;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravitix.abovebeyond.R;
import com.veltedor.btlinker.AppCustomActivity;
import com.veltedor.btlinker.Clock;
import com.veltedor.btlinker.SettingActivity;
import com.veltedor.btlinker.SportWayActivity;
import com.veltedor.btlinker.UserInfor;
import com.veltedor.btlinker.WheelClockActivity;
import com.veltedor.btlinker.WheelCaloriesActivity;
import com.veltedor.btlinker.WheelHeightActivity;
import com.veltedor.btlinker.WheelJogActivity;
import com.veltedor.btlinker.WheelRunningActivity;
import com.veltedor.btlinker.WheelSettingsActivity;
import com.veltedor.btlinker.WheelViewDateActivity;
import com.veltedor.btlinker.WheelWalkingActivity;
import com.veltedor.btlinker.WheelWeightActivity;
import com.veltedor.lib.bluetooth.BTLinkerUtils;
import com.veltedor.stubs.BandHost;
import com.veltedor.stubs.BandStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Constructed only for what its constructor does with the application; the instance is
		// dropped.
		new UserInfor(app);
		// Static fields outlive a test, so both key-action labels are cleared before each one.
		UserInfor.sKeySettingDate = "";
		UserInfor.sKeySettingDate_en = "";
	}

	@Test
	public void bandKeyChoiceShowsOnTheSettingsScreen() {
		ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
		// One row down from the start of the key picker, which the intent names as mSpeach.
		Intent next = pick(settings.get(), R.id.function_layout, 1);
		assertEquals("mSpeach", next.getStringExtra("choose"));
		// MainActivity.KeyFunction compares this field with the label of each function
		assertEquals(app.getString(R.string.bt_music), UserInfor.sKeySettingDate_en);
		// Pause and resume make the screen read the choice again.
		settings.pause().resume();
		assertEquals("Music", ((TextView) settings.get().findViewById(R.id.tv_KeySetting)).getText().toString());
	}

	@Test
	public void reminderShowsAndIsSavedInTheFieldOfTheLanguage() {
		ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
		// Under the default locale the reminder is saved in the _en field.
		pick(settings.get(), R.id.layout_remind, 1);
		assertEquals("Sound", app.getSharedPreferences("BTLinkerUserInfo", Context.MODE_PRIVATE).getString("sSettingWay_en", ""));
		settings.pause().resume();
		assertEquals("Sound", ((TextView) settings.get().findViewById(R.id.tv_remind)).getText().toString());
	}

	@Test
	@Config(qualifiers = "zh")
	public void reminderUnderChineseGoesToThePlainField() {
		// Cleared first so the empty check below cannot pass on a value left by an earlier test.
		UserInfor.m_sSettingWay_en = "";
		// Two rows down under zh picks the shake-and-voice label.
		pick(Robolectric.setupActivity(SettingActivity.class), R.id.layout_remind, 2);
		assertEquals(app.getString(R.string.bt_shake_and_voice), UserInfor.m_sSettingWay);
		assertEquals("", UserInfor.m_sSettingWay_en);
	}

	@Test
	public void vibrationSwitchTogglesAndShowsItsState() {
		// The switch is checked with this device name and starts off.
		UserInfor.sDeviceName = "BTL00901";
		UserInfor.m_bVibrationSwitch = false;
		SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
		ImageView img = (ImageView) settings.findViewById(R.id.img_switch);
		// getCreatedFromResId tells which drawable resource the image shows.
		assertEquals(R.drawable.off, shadowOf(img.getDrawable()).getCreatedFromResId());
		settings.findViewById(R.id.layout_switch).performClick();
		assertTrue(UserInfor.m_bVibrationSwitch);
		assertEquals(R.drawable.on_rghit, shadowOf(img.getDrawable()).getCreatedFromResId());
		// A click on the image itself toggles too, back to off.
		img.performClick();
		assertFalse(UserInfor.m_bVibrationSwitch);
		assertEquals(R.drawable.off, shadowOf(img.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void alarmSetInTheEditorShowsInClockAndReachesTheBand() {
		BTLinkerUtils.m_bBoundService = false;
		BTLinkerUtils.m_btsBluetoothLeService = null;
		BandStandIn band = BandHost.start(BandStandIn.DEFAULT_NAME, BandStandIn.DEFAULT_ADDRESS);
		BandHost.bind(band);
		BTLinkerUtils.Init(app);
		idle();
		BTLinkerUtils.BLECommandFinished(false);
		SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
		settings.findViewById(R.id.layout_clock).performClick();
		Intent next = shadowOf(settings).getNextStartedActivity();
		ActivityController<Clock> clock = Robolectric.buildActivity(Clock.class, next).setup();
		clock.get().findViewById(R.id.Alarm_time_layout1).performClick();
		next = shadowOf(clock.get()).getNextStartedActivity();
		// The extra names which alarm row the editor edits.
		assertEquals("Alarm_time_layout1", next.getStringExtra("layout"));
		start(next.getComponent().getClassName(), next);
		// Switch on, Mon and Sun chosen, then the time wheels: wheel_month holds the hour and
		// wheel_year the minute, so 7 and 5 rows from 0:00 give 7:05.
		click(R.id.Clock_switch);
		click(R.id.btn_Mon);
		click(R.id.btn_Sun);
		click(R.id.Alarm_time_layout);
		turn(R.id.wheel_month, 7);
		turn(R.id.wheel_year, 5);
		// OK closes the time wheel; save stores the alarm and sends it.
		click(R.id.btn_ok);
		click(R.id.btn_save);
		clock.pause().resume();
		idle();
		assertEquals("7:05", ((TextView) clock.get().findViewById(R.id.Alarm_time1)).getText().toString());
		assertEquals("On", ((TextView) clock.get().findViewById(R.id.tv_Alarm_time_1)).getText().toString());
		assertEquals("Off", ((TextView) clock.get().findViewById(R.id.tv_Alarm_time_2)).getText().toString());
		// Chosen repeat days are drawn opaque white (0xffffffff), others at 0x66 = 102/255 ≈ 40%
		// alpha.
		assertEquals(0xffffffff, ((TextView) clock.get().findViewById(R.id.repatTime_1_1)).getCurrentTextColor());
		assertEquals(0x66ffffff, ((TextView) clock.get().findViewById(R.id.repatTime_1_2)).getCurrentTextColor());
		// switch bits, then hour, minute and repeat mask ("0" Sat..Mon Sun) of each alarm
		assertArrayEquals(new byte[] { 1, 7, 5, 0x03, 0, 0, 0, 0, 0, 0 }, band.alarms);
		assertTrue(BTLinkerUtils.isUpdateFinished());
	}

	@Test
	public void alarmRowRefusesTheGatedModelsAndNoBand() {
		// Four gated models and no band at all; each refuses the alarm row with a toast, which
		// differs only for the empty name.
		for (String name : new String[] { "BTLinker01", "BTL00301", "BTL00501", "BTL00701", "" }) {
			UserInfor.sDeviceName = name;
			SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
			settings.findViewById(R.id.layout_clock).performClick();
			assertNull(shadowOf(settings).getNextStartedActivity());
			assertEquals(app.getString(name.isEmpty() ? R.string.Search_for_connected_devices : R.string.Support_equipment_list),
					ShadowToast.getTextOfLatestToast());
			// The clock label is drawn dimmed for each refused case.
			assertEquals(0x66ffffff, ((TextView) settings.findViewById(R.id.icon_tv_clock)).getCurrentTextColor());
		}
	}

	@Test
	public void customAppIsStoredAsPackageAndClass() {
		// Registers a launcher activity so the custom-app grid has a second entry.
		ComponentName maps = new ComponentName("org.example.maps", "org.example.maps.MapsActivity");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(maps);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(maps, launcher);

		// Four rows down from the start of the key picker lands on the custom-app label.
		Activity picker = start(WheelSettingsActivity.class, new Intent().putExtra("choose", "mSpeach"));
		turn(R.id.wheel_month, 4);
		click(R.id.btn_ok);
		assertEquals(app.getString(R.string.app_custom), UserInfor.sKeySettingDate_en);
		Intent next = shadowOf(picker).getNextStartedActivity();
		AppCustomActivity custom = (AppCustomActivity) start(next.getComponent().getClassName(), next);
		GridView grid = (GridView) custom.findViewById(R.id.gridview);
		// this app's own launcher comes first, then the maps
		assertEquals(2, grid.getAdapter().getCount());
		View item = grid.getAdapter().getView(1, null, grid);
		assertEquals("org.example.maps.MapsActivity", ((TextView) item.findViewById(R.id.textview)).getText().toString());
		// Clicking position 1 stores the maps package and class and closes the grid.
		grid.performItemClick(item, 1, 1);
		assertEquals("org.example.maps", UserInfor.m_sPkg);
		assertEquals("org.example.maps.MapsActivity", UserInfor.m_sCls);
		assertEquals("org.example.maps", app.getSharedPreferences("BTLinkerUserInfo", Context.MODE_PRIVATE).getString("pkg", ""));
		assertTrue(custom.isFinishing());
	}

	@Test
	public void sportModeOkStoresTheMode() {
		Activity picker = start(SportWayActivity.class, new Intent());
		// The label shown after one row is checked in both the static field and the preferences.
		turn(R.id.wheel_month, 1);
		click(R.id.btn_ok);
		assertEquals("Walking", UserInfor.sSportWay);
		assertEquals("Walking", app.getSharedPreferences("BTLinkerUserInfo", Context.MODE_PRIVATE).getString("sportWay", ""));
		assertTrue(picker.isFinishing());
	}

	@Test
	public void sportModeOkWithoutATurnStoresTheModeShown() {
		start(SportWayActivity.class, new Intent());
		// OK with no turn stores the label already shown.
		assertEquals("Walking", text(R.id.sel_date));
		click(R.id.btn_ok);
		assertEquals("Walking", UserInfor.sSportWay);
	}

	@Test
	public void pickersCancelledByBackClose() {
		Class<?>[] pickers = { SportWayActivity.class, WheelClockActivity.class, WheelSettingsActivity.class,
				WheelHeightActivity.class, WheelWeightActivity.class, WheelCaloriesActivity.class,
				WheelWalkingActivity.class, WheelJogActivity.class, WheelRunningActivity.class };
		for (Class<?> cls : pickers) {
			// Both extras are given so any picker that reads one finds it.
			Activity picker = start(cls.getName(), new Intent().putExtra("layout", "Alarm_time_layout1").putExtra("choose", "mSpeach"));
			// Back on the picker's dialog must finish the activity behind it.
			ShadowDialog.getLatestDialog().onBackPressed();
			idle();
			assertTrue(cls.getName(), picker.isFinishing());
		}
	}

	@Test
	public void alarmWheelsStartFromTheStoredTime() {
		// Stored hour 7 and minute 5 seed the wheels.
		app.getSharedPreferences("BTLinkerClockInfo", Context.MODE_PRIVATE).edit().putInt("layout1_defaultHourItem", 7)
				.putInt("layout1_defaultMinuteItem", 5).commit();
		start(WheelClockActivity.class, new Intent().putExtra("layout", "Alarm_time_layout1"));
		click(R.id.Alarm_time_layout);
		// One row on the minute wheel: 7:05 becomes 7:06.
		turn(R.id.wheel_year, 1);
		assertEquals("7:06", text(R.id.sel_date));
		// A negative count drags down: seven rows take the hour from 7 to 0.
		turn(R.id.wheel_month, -7);
		assertEquals("0:06", text(R.id.sel_date));
		// Turning writes the new hour item back to the preferences at once.
		assertEquals(0, app.getSharedPreferences("BTLinkerClockInfo", Context.MODE_PRIVATE).getInt("layout1_defaultHourItem", -1));
	}

	@Test
	public void profilePickersStoreTheValueTurnedTo() {
		// Each row is the picker class, its preference key and the value shown after two rows.
		Object[][] pickers = { { WheelHeightActivity.class, "height", "172" }, { WheelWeightActivity.class, "weight", "52" },
				{ WheelCaloriesActivity.class, "target", "700" }, { WheelWalkingActivity.class, "walkingStepLen", "52" },
				{ WheelJogActivity.class, "jogStepLen", "62" }, { WheelRunningActivity.class, "runningStepLen", "72" } };
		for (Object[] p : pickers) {
			start(((Class<?>) p[0]).getName(), new Intent());
			turn(R.id.wheel_month, 2);
			assertEquals(p[2], text(R.id.sel_date));
			click(R.id.btn_ok);
			// The class name is the failure message, so a failing picker is named.
			assertEquals(p[0].toString(), p[2], app.getSharedPreferences("BTLinkerUserInfo", Context.MODE_PRIVATE).getString((String) p[1], ""));
		}
	}

	@Test
	public void birthdayKeepsTheDayInsideTheMonthChosen() {
		UserInfor.sBirthday = "1980-01-31";
		start(WheelViewDateActivity.class, new Intent());
		turn(R.id.wheel_month, 1);
		// Jan 31 plus one month becomes Feb 29, since 1980 is a leap year.
		assertEquals("1980-02-29", text(R.id.sel_date));
		turn(R.id.wheel_year, 1);
		// One more year gives 1981, not a leap year, so the day drops to 28.
		assertEquals("1981-02-28", text(R.id.sel_date));
		click(R.id.btn_ok);
		assertEquals("1981-02-28", UserInfor.sBirthday);
		assertEquals("1981-02-28", app.getSharedPreferences("BTLinkerUserInfo", Context.MODE_PRIVATE).getString("birthday", ""));
	}

	/** Taps the row, turns the picker it opens by rows and confirms; returns the picker's intent. */
	private static Intent pick(Activity settings, int row, int rows) {
		settings.findViewById(row).performClick();
		Intent next = shadowOf(settings).getNextStartedActivity();
		// Starts the picker by the class the settings screen asked for.
		start(next.getComponent().getClassName(), next);
		turn(R.id.wheel_month, rows);
		click(R.id.btn_ok);
		return next;
	}

	private static Activity start(Class<? extends Activity> cls, Intent intent) {
		return start(cls.getName(), intent);
	}

	private static Activity start(String name, Intent intent) {
		try {
			// Loaded by name because picker classes come from started intents; a missing class
			// fails the test as an AssertionError.
			Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
			// The intent is aimed at the class being built, so the activity sees its own
			// component.
			Activity activity = Robolectric.buildActivity(cls, intent.setClassName(RuntimeEnvironment.getApplication(), name))
					.setup().get();
			idle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static void idle() {
		// One second of looper time, enough for each step's posted work in these tests.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static View view(int id) {
		// Every lookup goes to the latest dialog, so helpers act on the picker shown most
		// recently.
		return ShadowDialog.getLatestDialog().findViewById(id);
	}

	private static void click(int id) {
		view(id).performClick();
		idle();
	}

	private static String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/** Drags the wheel up by whole rows, slowly, as a finger does, and lets it come to rest. */
	private static void turn(int id, int rows) {
		View wheel = view(id);
		float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
		// The first child's height is taken as one row; for 2 rows of 40 px the finger moves from
		// y to y − 80, and a negative count moves it down.
		float to = y - rows * ((ViewGroup) wheel).getChildAt(0).getHeight();
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The move and release are stamped one and two seconds after the press, so the drag reads
		// as slow rather than a fling.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, to, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, to, 0));
		idle();
	}
}
