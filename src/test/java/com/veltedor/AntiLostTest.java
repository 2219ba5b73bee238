package com.veltedor;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.inf.iis.bcs.BaiduBCS;
import com.dravitix.abovebeyond.R;
import com.veltedor.btlinker.DownLoadDialog;
import com.veltedor.btlinker.LockScreenActivity;
import com.veltedor.btlinker.LostInfoActivity;
import com.veltedor.btlinker.UpdateActivity;
import com.veltedor.btlinker.UserInfor;
import com.veltedor.service.DatabaseHelper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AntiLostTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void lostRecordsListPlaceAndTime() {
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
		frame(dialog.getWindow().getDecorView());
		assertEquals(View.GONE, hint.getVisibility());
		touch(slider, MotionEvent.ACTION_UP, slider.getWidth() / 2, y);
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
	public void cloudBackupComesBackAskingBeforeItOverwrites() throws Exception {
		System.setProperty(BaiduBCS.DIR_PROPERTY, tmp.newFolder("cloud").getPath());
		UserInfor.sRegistDate = "20260101";
		UserInfor.sLoginName = "amy@mail.example";
		saveLoss("Harbour Road 1", "2026-05-01 08:00");
		File db = app.getDatabasePath("xrz-btlinker-library");
		byte[] saved = Files.readAllBytes(db.toPath());
		UpdateActivity activity = Robolectric.setupActivity(UpdateActivity.class);
		activity.findViewById(R.id.btn_update).performClick();
		assertEquals(app.getString(R.string.Download_Success), nextToast());
		assertTrue(db.delete());
		activity.findViewById(R.id.btn_download).performClick();
		assertEquals(app.getString(R.string.Download_Success), nextToast());
		assertArrayEquals(saved, Files.readAllBytes(db.toPath()));

		activity.findViewById(R.id.btn_download).performClick();
		Intent ask = shadowOf(activity).getNextStartedActivity();
		assertEquals(DownLoadDialog.class.getName(), ask.getComponent().getClassName());
		DownLoadDialog dialog = Robolectric.buildActivity(DownLoadDialog.class, ask).setup().get();
		dialog.findViewById(R.id.btn_download_Covered).performClick();
		shadowOf(activity).receiveResult(ask, shadowOf(dialog).getResultCode(), null);
		assertEquals(app.getString(R.string.Download_Success), nextToast());
	}

	private void saveLoss(String place, String time) {
		SQLiteDatabase db = new DatabaseHelper(app, "xrz-btlinker-library").getWritableDatabase();
		db.execSQL("insert into lostinfolibrary(lostaddress,losttime) values(?,?)", new Object[] { place, time });
		db.close();
	}

	/** The text of the next toast, which a worker thread of the screen brings about. */
	private static String nextToast() throws InterruptedException {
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
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	private static void touch(View view, int action, int x, int y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
