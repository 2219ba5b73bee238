package com.veltedor;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.veltedor.views.SleepGraphItem;
import com.veltedor.views.SleepGraphView;

@RunWith(RobolectricTestRunner.class)
public class SleepTest {

	@Test
	public void graphPutsTheHighestLevelOnTheTopLineAndSpacesSlotsEvenly() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		SleepGraphView graph = new SleepGraphView(activity, null);
		ArrayList<SleepGraphItem> items = new ArrayList<SleepGraphItem>();
		double[] levels = { 11, 1, 4, 7, 10, -0.3 };
		for (int i = 0; i < levels.length; i++)
			items.add(new SleepGraphItem(i + "", levels[i]));
		graph.setData(items);
		graph.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// Axis 150dp high below a 5dp margin: level 11 on the top line, level 1 a step above the base.
		float dp = activity.getResources().getDisplayMetrics().density;
		assertEquals(5 * dp, graph.getPoints().get(0).y, 0.01);
		assertEquals(5 * dp + 150 * dp * 10 / 11, graph.getPoints().get(1).y, 0.01);
		assertEquals(5 * graph.getSpacingOfX(), graph.getPoints().get(5).x - graph.getPoints().get(0).x, 0.01);
		// The placeholder images are decoded in setData and the draw needs them.
		graph.layout(0, 0, graph.getMeasuredWidth(), graph.getMeasuredHeight());
		graph.draw(new Canvas(Bitmap.createBitmap(graph.getMeasuredWidth(), graph.getMeasuredHeight(), Bitmap.Config.ARGB_8888)));
	}
}
