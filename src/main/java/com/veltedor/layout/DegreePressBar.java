/*
 * Draws a vertical filled bar whose height follows progress, with a number label floating just
 * above the bar's top. setMax and setProgress store their values under the object lock, and
 * setProgress posts a redraw. onDraw builds a fresh Paint and hands it to drawBar, which reads
 * progress to size the bar and calls parseWd for the label text.
 */
package com.veltedor.layout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.dravitix.abovebeyond.R;

public class DegreePressBar extends View {
	public DegreePressBar(Context context) {
		super(context);
		this.context = context;
	}

	public DegreePressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public DegreePressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}


	private void drawBar(Canvas canvas) {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		float f_ScreenWidth = (float) screenWidth;
		float f_ScreenHeight = (float) screenHeight;
		
		float f_sWidth = f_ScreenWidth / 1080.0f;
		float f_sHeight = f_ScreenHeight / 1920.0f;
		float f_sSquare = f_ScreenWidth * f_ScreenHeight / (float) (1080 * 1920);
		
		float centreX = getWidth() / 2;
		float centreY = getHeight() / 2;
		// The view height is split into 90 steps. With a height of 900 and progress 45,
		// everyHeight is 10 and the bar spans y 450 to 900.
		float everyHeight = (float) (getHeight() / 90.0);
		paint.setStrokeWidth(5); // 设置笔刷宽度
		paint.setAntiAlias(true); // 设置抗锯齿
		/* 底色 */

		float widths = 12.0f;
		// The bar's half-width is 12 units scaled by screen width, narrower on screens 1800 or 976
		// pixels tall. At width 1080 the bar is 24 px wide.
		if (screenHeight == 1800)
			widths = 10.0f;
		else if (screenHeight == 976)
			widths = 8.0f;
		paint.setARGB(193, 6, 30, 46); 
		//l,top,r,bottom
		canvas.drawRect(centreX - widths*f_sWidth, everyHeight * (90 - progress), centreX + widths*f_sWidth, everyHeight * 90.0f, paint);

		String wd = parseWd() + getResources().getString(R.string.temperature);	
		
		float textWidth = paint.measureText(wd);
		paint.setARGB(255, 6, 30, 46);  
		paint.setTextSize(40*f_sSquare);
		// The label baseline sits five steps above the bar top: 900 - 450 - 50 = 400 in the
		// example above.
		canvas.drawText(wd, centreX - textWidth / 2, getHeight() - progress
				* everyHeight - everyHeight * 5, paint);

	}


	
	private Context context;

	@Override
	protected void onDraw(Canvas canvas) { 
		super.onDraw(canvas);
		paint = new Paint(); 
		drawBar(canvas); 
	}

	int max = 90; 
	int progress = 0;

	private Paint paint;

	/* 获取最大值 */
	public synchronized int getMax() {
		return max;
	}

	/* 设置最大值 */
	public synchronized void setMax(int max) {
		if (max < 0) {
			throw new IllegalArgumentException("max not less than 0");
		}
		this.max = max;
	}

	/* 获取已经画了多少 */
	public synchronized int getProgress() {
		return progress;
	}

	/* 设置画多少 */
	public synchronized void setProgress(int progress) {
		if (progress < 0) {
			throw new IllegalArgumentException("progress not less than 0");
		}
		// Values above max are clamped to max rather than rejected. postInvalidate schedules the
		// redraw and may be called from a worker thread.
		if (progress > max) {
			progress = max;
		}
		if (progress <= max) {
			this.progress = progress;
			postInvalidate();
		}
	}
	
	private int parseWd(){
		int wd=0;
		// Maps progress to the label number: below 20 and above 20 both give progress - 25, and
		// exactly 20 gives 0. So 19 → -6, 20 → 0, 21 → -4 and 45 → 20.
		if (progress < 20) {
			wd = progress - 20 - 5;
			System.out.println("progress=" + progress + " wd=" + wd);
		} else if (progress == 20) {
			wd = 0;
		} else if (progress > 20) {
			wd = progress - 25;
		}
		return wd;
	}

}
