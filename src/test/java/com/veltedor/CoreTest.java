/*
 * Checks two features that need no band: a saved GPS run showing in the history list, and the
 * average red value computed from an NV21 camera frame.
 */
package com.veltedor;

import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dravitix.abovebeyond.R;
import com.veltedor.btlinker.GpsHistoryActivity;
import com.veltedor.lib.util.XrzUtils;
import com.veltedor.model.GpsHistoryInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

	@Test
	public void gpsHistoryListsSavedRuns() {
		Application app = RuntimeEnvironment.getApplication();
		// The run is stored before the screen is created, so the list already holds it when the
		// activity is built.
		XrzUtils.addGpsHistory(app, new GpsHistoryInfo("Harbour Road", "2026-05-01 08:00:00",
				"Hill Park", "2026-05-01 08:40:00", "Running"));
		GpsHistoryActivity activity = Robolectric.setupActivity(GpsHistoryActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.gpsList);
		assertEquals(1, list.getAdapter().getCount());
		// getView with no recycled view inflates the row, so its fields can be read without laying
		// out the list.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("2026-05-01 08:00:00", text(row, R.id.gps_time1));
		assertEquals("2026-05-01 08:40:00", text(row, R.id.gps_time2));
		assertEquals("Harbour Road", text(row, R.id.gps_city1));
		assertEquals("Hill Park", text(row, R.id.gps_city2));
		assertEquals("Running", text(row, R.id.gps_type));
		activity.findViewById(R.id.back).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void redAverageOfAnNv21Frame() {
		// 4 x 2 frame, luma 126 everywhere; the left pixel pair has V 200 (red 242), the right V 128 (red 128)
		byte[] frame = { 126, 126, 126, 126, 126, 126, 126, 126, (byte) 200, (byte) 128, (byte) 128, (byte) 128 };
		// The left V byte covers the 2 x 2 block of four pixels on the left and the right one the
		// four on the right, so the average is (242 * 4 + 128 * 4) / 8 = 185.
		assertEquals((242 * 4 + 128 * 4) / 8, XrzUtils.decodeYUV420SPtoRedAvg(frame, 2, 4));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
