package com.veltedor;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.dravitix.abovebeyond.R;
import com.veltedor.btlinker.AppCustomActivity;
import com.veltedor.btlinker.SportWayActivity;
import com.veltedor.btlinker.UserInfor;
import com.veltedor.btlinker.WheelCaloriesActivity;
import com.veltedor.btlinker.WheelHeightActivity;
import com.veltedor.btlinker.WheelJogActivity;
import com.veltedor.btlinker.WheelRunningActivity;
import com.veltedor.btlinker.WheelSettingsActivity;
import com.veltedor.btlinker.WheelViewDateActivity;
import com.veltedor.btlinker.WheelWalkingActivity;
import com.veltedor.btlinker.WheelWeightActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		new UserInfor(app);
		UserInfor.sKeySettingDate = "";
		UserInfor.sKeySettingDate_en = "";
	}

	@Test
	public void customAppIsStoredAsPackageAndClass() {
		ComponentName maps = new ComponentName("org.example.maps", "org.example.maps.MapsActivity");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(maps);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(maps, launcher);

		Activity picker = start(WheelSettingsActivity.class, new Intent().putExtra("choose", "mSpeach"));
		turn(R.id.wheel_month, 4);
		click(R.id.btn_ok);
		assertEquals(app.getString(R.string.app_custom), UserInfor.sKeySettingDate_en);
		Intent next = shadowOf(picker).getNextStartedActivity();
		AppCustomActivity custom = (AppCustomActivity) start(next.getComponent().getClassName(), next);
		GridView grid = (GridView) custom.findViewById(R.id.gridview);
		assertEquals(1, grid.getAdapter().getCount());
		View item = grid.getAdapter().getView(0, null, grid);
		assertEquals("org.example.maps.MapsActivity", ((TextView) item.findViewById(R.id.textview)).getText().toString());
		grid.performItemClick(item, 0, 0);
		assertEquals("org.example.maps", UserInfor.m_sPkg);
		assertEquals("org.example.maps.MapsActivity", UserInfor.m_sCls);
		assertEquals("org.example.maps", app.getSharedPreferences("BTLinkerUserInfo", 0).getString("pkg", ""));
		assertTrue(custom.isFinishing());
	}

	@Test
	public void sportModeOkStoresTheMode() {
		Activity picker = start(SportWayActivity.class, new Intent());
		turn(R.id.wheel_month, 1);
		click(R.id.btn_ok);
		assertEquals("Walking", UserInfor.sSportWay);
		assertEquals("Walking", app.getSharedPreferences("BTLinkerUserInfo", 0).getString("sportWay", ""));
		assertTrue(picker.isFinishing());
	}

	@Test
	public void profilePickersStoreTheValueTurnedTo() {
		Object[][] pickers = { { WheelHeightActivity.class, "height", "172" }, { WheelWeightActivity.class, "weight", "52" },
				{ WheelCaloriesActivity.class, "target", "700" }, { WheelWalkingActivity.class, "walkingStepLen", "52" },
				{ WheelJogActivity.class, "jogStepLen", "62" }, { WheelRunningActivity.class, "runningStepLen", "72" } };
		for (Object[] p : pickers) {
			start(((Class<?>) p[0]).getName(), new Intent());
			turn(R.id.wheel_month, 2);
			assertEquals(p[2], text(R.id.sel_date));
			click(R.id.btn_ok);
			assertEquals(p[0].toString(), p[2], app.getSharedPreferences("BTLinkerUserInfo", 0).getString((String) p[1], ""));
		}
	}

	@Test
	public void birthdayKeepsTheDayInsideTheMonthChosen() {
		UserInfor.sBirthday = "1980-01-31";
		start(WheelViewDateActivity.class, new Intent());
		turn(R.id.wheel_month, 1);
		assertEquals("1980-02-29", text(R.id.sel_date));
		turn(R.id.wheel_year, 1);
		assertEquals("1981-02-28", text(R.id.sel_date));
		click(R.id.btn_ok);
		assertEquals("1981-02-28", UserInfor.sBirthday);
		assertEquals("1981-02-28", app.getSharedPreferences("BTLinkerUserInfo", 0).getString("birthday", ""));
	}

	private static Activity start(Class<? extends Activity> cls, Intent intent) {
		return start(cls.getName(), intent);
	}

	private static Activity start(String name, Intent intent) {
		try {
			Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(cls, intent.setClassName(RuntimeEnvironment.getApplication(), name))
					.setup().get();
			idle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static View view(int id) {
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
		float to = y - rows * ((ViewGroup) wheel).getChildAt(0).getHeight();
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, to, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, to, 0));
		idle();
	}
}
