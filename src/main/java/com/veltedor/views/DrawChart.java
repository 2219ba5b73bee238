package com.veltedor.views;

import java.util.ArrayList;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.veltedor.btlinker.HearRateActivity;

/**
 * Live pulse curve. Each redraw (the heart rate screen invalidates it every 100 ms) takes the
 * current reading from HearRateActivity.getHeartbeat() and draws the readings kept so far, newest
 * at the right, scaled between the lowest and highest of them.
 */
public class DrawChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final ArrayList<Integer> values = new ArrayList<Integer>();
    private final float step;

    public DrawChart(Context context) {
        super(context);
        step = ViewUtils.dip2px(context, 4);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ViewUtils.dip2px(context, 2));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each redraw adds one reading, so the curve moves at the redraw rate, not by clock time.
        values.add(HearRateActivity.getHeartbeat());
        // One reading per 4 dp step, plus one so the curve spans the whole width. The oldest
        // readings drop off at the left.
        int keep = (int) (getWidth() / step) + 1;
        while (values.size() > keep)
            values.remove(0);
        int low = Integer.MAX_VALUE, high = Integer.MIN_VALUE;
        for (int v : values) {
            low = Math.min(low, v);
            high = Math.max(high, v);
        }
        // range is at least 1 so the division never divides by zero. A flat series is drawn
        // through the middle instead.
        float h = getHeight(), range = Math.max(high - low, 1);
        float x = getWidth() - (values.size() - 1) * step;
        path.reset();
        for (int i = 0; i < values.size(); i++) {
            // The lowest reading lies on the bottom edge and the highest on the top edge.
            float y = high == low ? h / 2 : h - (values.get(i) - low) / range * h;
            if (i == 0)
                path.moveTo(x, y);
            else
                path.lineTo(x, y);
            x += step;
        }
        canvas.drawPath(path, paint);
    }
}
