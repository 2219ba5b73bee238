package com.veltedor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravitix.abovebeyond.R;
import com.veltedor.btlinker.HearRateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HealthTest {

	@Test
	public void pulseFramesGiveAnAverageThatIsShownAndSaved() throws Exception {
		HearRateActivity activity = Robolectric.setupActivity(HearRateActivity.class);
		ShadowCamera camera = openCamera(activity);
		activity.findViewById(R.id.start).performClick();
		Thread.sleep(300);
		// a run is 60 ticks of 500 ms; each tick here brings readings 71 and 77
		AlertDialog dialog = null;
		for (int i = 0; dialog == null && i < 400; i++) {
			camera.invokePreviewCallback(frame(200));
			camera.invokePreviewCallback(frame(216));
			idle(100);
			dialog = ShadowAlertDialog.getLatestAlertDialog();
		}
		assertEquals("074", digits(activity));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		ListView list = (ListView) activity.findViewById(R.id.heartList);
		assertEquals(1, list.getAdapter().getCount());
		TextView value = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.heartvalue);
		assertEquals("74", value.getText().toString());
	}

	@Test
	public void sixDarkFramesStopTheRun() throws Exception {
		HearRateActivity activity = Robolectric.setupActivity(HearRateActivity.class);
		ShadowCamera camera = openCamera(activity);
		activity.findViewById(R.id.start).performClick();
		for (int i = 0; i < 5; i++)
			camera.invokePreviewCallback(frame(30));
		idle(700);
		assertFalse(activity.findViewById(R.id.start).isClickable());
		camera.invokePreviewCallback(frame(30));
		idle(700);
		assertTrue(activity.findViewById(R.id.start).isClickable());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Creates the preview surface, as the system does on screen, and returns the camera it opened. */
	private static ShadowCamera openCamera(HearRateActivity activity) throws Exception {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) activity.findViewById(R.id.preview))
				.getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, 0, 640, 480);
		}
		Field field = HearRateActivity.class.getDeclaredField("camera");
		field.setAccessible(true);
		return shadowOf((Camera) field.get(null));
	}

	/** A grey 640 x 480 NV21 preview frame of luma y: its red average is (y - 16) * 1192 / 1024. */
	private static byte[] frame(int y) {
		byte[] frame = new byte[640 * 480 * 3 / 2];
		Arrays.fill(frame, 0, 640 * 480, (byte) y);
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
		Thread.sleep(millis);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
