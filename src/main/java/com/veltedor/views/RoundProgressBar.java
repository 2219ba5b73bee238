package com.veltedor.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dravitix.abovebeyond.R;

/**
 * A ring with the progress drawn over it as an arc from the top, clockwise (STROKE), or as a
 * filled sector (FILL); with textIsDisplayable a STROKE ring shows the percentage in its centre.
 */
public class RoundProgressBar extends View {
    public static final int STROKE = 0;
    public static final int FILL = 1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final int roundColor, roundProgressColor, textColor, max, style;
    private final float roundWidth, textSize;
    private final boolean textIsDisplayable;
    /**
     * volatile because setProgress may write it from any thread while onDraw reads it on the UI
     * thread.
     */
    private volatile int progress;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
        roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.GRAY);
        roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.RED);
        roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
        textColor = a.getColor(R.styleable.RoundProgressBar_textColor, Color.WHITE);
        textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 15);
        max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
        textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
        style = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
        a.recycle();
    }

    /**
     * Safe from any thread: stores the value and redraws through postInvalidate. isDraw tells that
     * the run is over, and the ring is then drawn empty.
     */
    public void setProgress(int progress, boolean isDraw) {
        this.progress = isDraw ? 0 : progress;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // The stroke is centred on the radius, so half its width is taken off to keep the ring
        // inside the view.
        float radius = Math.min(cx, cy) - roundWidth / 2;
        paint.setStrokeWidth(roundWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(roundColor);
        canvas.drawCircle(cx, cy, radius, paint);

        // Read once so the arc and the percentage agree even if setProgress runs during the draw.
        int value = progress;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setColor(roundProgressColor);
        paint.setStyle(style == FILL ? Paint.Style.FILL : Paint.Style.STROKE);
        // -90 starts the arc at the top. The sweep is in float: 25 of 100 sweeps 90 degrees.
        // useCenter closes a FILL arc into a sector.
        canvas.drawArc(oval, -90, 360f * value / max, style == FILL, paint);

        if (textIsDisplayable && style == STROKE) {
            // Integer percent, rounded down: 2 of 3 shows 66%.
            String text = value * 100 / max + "%";
            // Reset from the ring's width so the text is drawn filled, not outlined.
            paint.setStrokeWidth(0);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(textColor);
            paint.setTextSize(textSize);
            // Centred across by its measured width. Half the text size below the centre puts the
            // baseline so the text sits roughly in the middle.
            canvas.drawText(text, cx - paint.measureText(text) / 2, cy + textSize / 2, paint);
        }
    }
}
