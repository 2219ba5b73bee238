/*
 * Draws a small ring of twelve 18-degree segments with the letters "B L" near the middle, and
 * lights the segments from the first up to the one chosen by the static iProgress, so the newest
 * is fully opaque and older ones fade. All sizes scale from a 1080-pixel-wide reference screen,
 * read from the hosting Activity's display on each draw. The progress step and the text alpha are
 * static, so every instance draws the same state, and code that changes them must also get the
 * view redrawn before the change shows.
 */
package com.veltedor.layout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class CircleProgressView  extends View{
	/**
	 * Alpha (0 to 255) of the "B L" text, passed to setARGB on each draw; at 5 the text is almost
	 * invisible.
	 */
	public static int iCircleText = 5;
	/**
	 * Index of the newest lit segment, 0 to 12; any other value matches no case, so only the grey
	 * track and the text are drawn. Being static, it is shared by all instances.
	 */
	public static int iProgress;
	/**
	 * Evaluates to 520.
	 */
	public static final int iCircle = 440 + 80 + 0;
	/**
	 * Degrees added to every start angle in case 12 only; it starts at 520 - 520 = 0, so unless it
	 * is reassigned, case 12 lights exactly what case 11 does.
	 */
	public static int iCircleArc = iCircle - 520;
	private Handler mHandler = null;
	/**
	 * Kept because onDraw casts it to Activity to read the screen size; a view created with any
	 * other kind of Context throws ClassCastException on its first draw.
	 */
	private Context context;
	/**
	 * One Paint is reused for every shape; onDraw sets the color, stroke width and text size
	 * before each use, so settings from one draw do not carry into the next.
	 */
	private Paint paint;
	/**
	 * Each of the three constructors sets up the same anti-aliased, stroke-only paint, so even the
	 * text is drawn as outlined glyphs rather than filled ones.
	 */
	public CircleProgressView(Context context) {
		super(context);
		this.context = context;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
	}

	/**
	 * Used when the view is inflated from a layout.
	 */
	public CircleProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
	}

	public CircleProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	  this.context = context;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
	}

	/**
	 * Draws three layers in order: the text, the grey track, then the lit segments, so each lit
	 * arc covers the grey arc at the same angle.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		
		// The metrics are read on every draw rather than cached, so a new screen width, such as
		// after rotation, is picked up on the next redraw.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		// Sizes scale with screen width against 1080; on a 720-pixel-wide screen, for example,
		// scaleW is about 0.667.
		float scaleW = screenWidth/1080f;
		float scaleH = screenHeight/1920f;
		float scaleRate =  ((float)screenWidth*screenHeight)/((float)1920*1080);
		// Ring thickness: 36 at 1080 wide and (int)(36 * 0.667) = 24 at 720 wide; the cast drops
		// any fraction.
		int iCircleStrokeWidth = (int)(36*scaleW);
		 // scaleW is used on both axes, so the ring stays round on any aspect ratio. At 1080 wide
		 // the square runs from 36 to 144, and because a stroke is centered on the arc's path, the
		 // 36-wide ring covers 18 to 162.
		 RectF rect = new RectF(
				 iCircleStrokeWidth, 
				 iCircleStrokeWidth, 
				 144*scaleW,
				 144*scaleW);
		 // Text color, with its alpha taken from iCircleText; since the paint strokes, the width
		 // set next decides how thick the glyph outlines are.
		 paint.setARGB(iCircleText, 60,200,255);
		 paint.setStrokeWidth(4*scaleW);
		 paint.setTextSize(28*scaleW);
		 canvas.drawText("B L", 71*scaleW, 99*scaleW, paint);
		 paint.setStrokeWidth(iCircleStrokeWidth);
		 // Background track: twelve translucent grey arcs of 18 degrees each, one every 30 degrees
		 // from -15, leaving 12-degree gaps. Angles run clockwise from the 3 o'clock position, so
		 // the first segment spans -15 to 3 degrees.
		 paint.setARGB(80, 100,100,100);
		 canvas.drawArc(rect, -15, 18,false,paint);
		 canvas.drawArc(rect, 15, 18, false, paint);
		 canvas.drawArc(rect, 45, 18, false, paint);
		 canvas.drawArc(rect, 75, 18, false, paint);
		 canvas.drawArc(rect, 105, 18, false, paint);
		 canvas.drawArc(rect, 135, 18,false,paint);
         canvas.drawArc(rect, 165, 18,false,paint);
         canvas.drawArc(rect, 195, 18,false,paint);
         canvas.drawArc(rect, 225, 18,false,paint);
         canvas.drawArc(rect, 255, 18,false,paint);
         canvas.drawArc(rect, 285, 18,false,paint);
         canvas.drawArc(rect, 315, 18,false,paint);
       	// Repaints segments 0 through iProgress in cyan over the grey track. The newest gets alpha
       	// 255 and each earlier one 25 less, with the oldest dropping to 5 and then 0, which gives
       	// a fading tail; for example, iProgress 2 paints -15, 15 and 45 degrees at alpha 205, 230
       	// and 255.
       	switch(iProgress)
    	{
    	case 0:
    		paint.setARGB(255,81, 246, 255);
    		 canvas.drawArc(rect, -15, 18,false,paint);
    		 break;
    	case 1:
    		paint.setARGB(230,81, 246, 255);
    		 canvas.drawArc(rect, -15, 18,false,paint);//第一段
    		 paint.setARGB(255,81, 246, 255);
    		 canvas.drawArc(rect, 15, 18, false, paint);//第二段
    		 break;
    	case 2:
    		paint.setARGB(205,81, 246, 255);
    		 canvas.drawArc(rect, -15, 18,false,paint);//第一段
    		 paint.setARGB(230,81, 246, 255);
    		 canvas.drawArc(rect, 15, 18, false, paint);//第二段
    		 paint.setARGB(255,81, 246, 255);
    		 canvas.drawArc(rect, 45, 18, false, paint);//第三段
    		 break;
    	case 3:
    		paint.setARGB(180,81, 246, 255);
    		 canvas.drawArc(rect, -15, 18,false,paint);//第一段
    		 paint.setARGB(205,81, 246, 255);
    		 canvas.drawArc(rect, 15, 18, false, paint);//第二段
    		 paint.setARGB(230,81, 246, 255);
    		 canvas.drawArc(rect, 45, 18, false, paint);//第三段
    		 paint.setARGB(255,81, 246, 255);
    		 canvas.drawArc(rect, 75, 18, false, paint);//第四段
    		 break;
    	case 4:
    		paint.setARGB(155,81, 246, 255);
    		 canvas.drawArc(rect, -15, 18,false,paint);//第一段
    		 paint.setARGB(180,81, 246, 255);
    		 canvas.drawArc(rect, 15, 18, false, paint);//第二段
    		 paint.setARGB(205,81, 246, 255);
    		 canvas.drawArc(rect, 45, 18, false, paint);//第三段
    		 paint.setARGB(230,81, 246, 255);
    		 canvas.drawArc(rect, 75, 18, false, paint);//第四段
    		 paint.setARGB(255,81, 246, 255);
    		 canvas.drawArc(rect, 105, 18, false, paint);//第五段
    		 break;
    	case 5:
    		paint.setARGB(130,81, 246, 255);
    		 canvas.drawArc(rect, -15, 18,false,paint);//第一段
    		 paint.setARGB(155,81, 246, 255);
    		 canvas.drawArc(rect, 15, 18, false, paint);//第二段
    		 paint.setARGB(180,81, 246, 255);
    		 canvas.drawArc(rect, 45, 18, false, paint);//第三段
    		 paint.setARGB(205,81, 246, 255);
    		 canvas.drawArc(rect, 75, 18, false, paint);//第四段
    		 paint.setARGB(230,81, 246, 255);
    		 canvas.drawArc(rect, 105, 18, false, paint);//第5段
    		 paint.setARGB(255,81, 246, 255);
    		 canvas.drawArc(rect, 135, 18, false, paint);//第6段
    		 break;
    	case 6:
    		paint.setARGB(105,81, 246, 255);
    		 canvas.drawArc(rect, -15, 18,false,paint);//第一段
    		 paint.setARGB(130,81, 246, 255);
    		 canvas.drawArc(rect, 15, 18, false, paint);//第二段
    		 paint.setARGB(155,81, 246, 255);
    		 canvas.drawArc(rect, 45, 18, false, paint);//第三段
    		 paint.setARGB(180,81, 246, 255);
    		 canvas.drawArc(rect, 75, 18, false, paint);//第四段
    		 paint.setARGB(205,81, 246, 255);
    		 canvas.drawArc(rect, 105, 18, false, paint);//第5段
    		 paint.setARGB(230,81, 246, 255);
    		 canvas.drawArc(rect, 135, 18, false, paint);//第6段
    		 paint.setARGB(255,81, 246, 255);
    		 canvas.drawArc(rect, 165, 18, false, paint);//第7段
    		 break;
    	case 7:
    		paint.setARGB(80,81, 246, 255);
    		 canvas.drawArc(rect, -15, 18,false,paint);//第一段
    		 paint.setARGB(105,81, 246, 255);
    		 canvas.drawArc(rect, 15, 18, false, paint);//第二段
    		 paint.setARGB(130,81, 246, 255);
    		 canvas.drawArc(rect, 45, 18, false, paint);//第三段
    		 paint.setARGB(155,81, 246, 255);
    		 canvas.drawArc(rect, 75, 18, false, paint);//第四段
    		 paint.setARGB(180,81, 246, 255);
    		 canvas.drawArc(rect, 105, 18, false, paint);//第5段
    		 paint.setARGB(205,81, 246, 255);
    		 canvas.drawArc(rect, 135, 18, false, paint);//第6段
    		 paint.setARGB(230,81, 246, 255);
    		 canvas.drawArc(rect, 165, 18, false, paint);//第7段
    		 paint.setARGB(255,81, 246, 255);
    		 canvas.drawArc(rect, 195, 18, false, paint);//第8段
    		 break;
    	case 8:
    		paint.setARGB(55,81, 246, 255);
    		 canvas.drawArc(rect, -15, 18,false,paint);//第一段
    		 paint.setARGB(80,81, 246, 255);
    		 canvas.drawArc(rect, 15, 18, false, paint);//第二段
    		 paint.setARGB(105,81, 246, 255);
    		 canvas.drawArc(rect, 45, 18, false, paint);//第三段
    		 paint.setARGB(130,81, 246, 255);
    		 canvas.drawArc(rect, 75, 18, false, paint);//第四段
    		 paint.setARGB(155,81, 246, 255);
    		 canvas.drawArc(rect, 105, 18, false, paint);//第5段
    		 paint.setARGB(180,81, 246, 255);
    		 canvas.drawArc(rect, 135, 18, false, paint);//第6段
    		 paint.setARGB(205,81, 246, 255);
    		 canvas.drawArc(rect, 165, 18, false, paint);//第7段
    		 paint.setARGB(230,81, 246, 255);
    		 canvas.drawArc(rect, 195, 18, false, paint);//第8段
    		 paint.setARGB(255,81, 246, 255);
    		 canvas.drawArc(rect, 225, 18, false, paint);//第9段
    		 break;
    	case 9:
    		paint.setARGB(30,81, 246, 255);
    		 canvas.drawArc(rect, -15, 18,false,paint);//第一段
    		 paint.setARGB(55,81, 246, 255);
    		 canvas.drawArc(rect, 15, 18, false, paint);//第二段
    		 paint.setARGB(80,81, 246, 255);
    		 canvas.drawArc(rect, 45, 18, false, paint);//第三段
    		 paint.setARGB(105,81, 246, 255);
    		 canvas.drawArc(rect, 75, 18, false, paint);//第四段
    		 paint.setARGB(130,81, 246, 255);
    		 canvas.drawArc(rect, 105, 18, false, paint);//第5段
    		 paint.setARGB(155,81, 246, 255);
    		 canvas.drawArc(rect, 135, 18, false, paint);//第6段
    		 paint.setARGB(180,81, 246, 255);
    		 canvas.drawArc(rect, 165, 18, false, paint);//第7段
    		 paint.setARGB(205,81, 246, 255);
    		 canvas.drawArc(rect, 195, 18, false, paint);//第8段
    		 paint.setARGB(230,81, 246, 255);
    		 canvas.drawArc(rect, 225, 18, false, paint);//第9段
    		 paint.setARGB(255,81, 246, 255);
    		 canvas.drawArc(rect, 255, 18,false, paint);//第10段
    		 break;
    	case 10:
    		paint.setARGB(5,81, 246, 255);
    		 canvas.drawArc(rect, -15, 18,false,paint);//第一段
    		 paint.setARGB(30,81, 246, 255);
    		 canvas.drawArc(rect, 15, 18, false, paint);//第二段
    		 paint.setARGB(55,81, 246, 255);
    		 canvas.drawArc(rect, 45, 18, false, paint);//第三段
    		 paint.setARGB(80,81, 246, 255);
    		 canvas.drawArc(rect, 75, 18, false, paint);//第四段
    		 paint.setARGB(105,81, 246, 255);
    		 canvas.drawArc(rect, 105, 18, false, paint);//第5段
    		 paint.setARGB(130,81, 246, 255);
    		 canvas.drawArc(rect, 135, 18, false, paint);//第6段
    		 paint.setARGB(155,81, 246, 255);
    		 canvas.drawArc(rect, 165, 18, false, paint);//第7段
    		 paint.setARGB(180,81, 246, 255);
    		 canvas.drawArc(rect, 195, 18, false, paint);//第8段
    		 paint.setARGB(205,81, 246, 255);
    		 canvas.drawArc(rect, 225,18, false, paint);//第9段
    		 paint.setARGB(230,81, 246, 255);
    		 canvas.drawArc(rect, 255,18, false, paint);//第10段
    		 paint.setARGB(255,81, 246, 255);
    		 canvas.drawArc(rect, 285,18, false, paint);//第11段
    		 break;
    	// All twelve segments are lit; the first has alpha 0, so it is fully transparent and the
    	// grey track shows there.
    	case 11:
    		paint.setARGB(0,81, 246, 255);
    		 canvas.drawArc(rect, -15, 18,false,paint);//第一段
    		 paint.setARGB(5,81, 246, 255);
    		 canvas.drawArc(rect, 15, 18, false, paint);//第二段
    		 paint.setARGB(30,81, 246, 255);
    		 canvas.drawArc(rect, 45, 18, false, paint);//第三段
    		 paint.setARGB(55,81, 246, 255);
    		 canvas.drawArc(rect, 75, 18, false, paint);//第四段
    		 paint.setARGB(80,81, 246, 255);
    		 canvas.drawArc(rect, 105, 18, false, paint);//第5段
    		 paint.setARGB(105,81, 246, 255);
    		 canvas.drawArc(rect, 135, 18, false, paint);//第6段
    		 paint.setARGB(135,81, 246, 255);
    		 canvas.drawArc(rect, 165, 18, false, paint);//第7段
    		 paint.setARGB(155,81, 246, 255);
    		 canvas.drawArc(rect, 195, 18, false, paint);//第8段
    		 paint.setARGB(180,81, 246, 255);
    		 canvas.drawArc(rect, 225, 18, false, paint);//第9段
    		 paint.setARGB(205,81, 246, 255);
    		 canvas.drawArc(rect, 255,18, false, paint);//第10段
    		 paint.setARGB(230,81, 246, 255);
    		 canvas.drawArc(rect, 285,18, false, paint);//第11段
    		 paint.setARGB(255,81, 246, 255);
    		 canvas.drawArc(rect, 315,18, false, paint);//第12段
    		 break;	
    	// Same alphas as case 11, but each start angle is shifted by iCircleArc, so reassigning
    	// that field turns the whole lit ring.
    	case 12:
    		paint.setARGB(0,81, 246, 255);
    		 canvas.drawArc(rect, iCircleArc - 15, 18,false,paint);//第一段
    		 paint.setARGB(5,81, 246, 255);
    		 canvas.drawArc(rect, iCircleArc + 15, 18, false, paint);//第二段
    		 paint.setARGB(30,81, 246, 255);
    		 canvas.drawArc(rect, iCircleArc + 45, 18, false, paint);//第三段
    		 paint.setARGB(55,81, 246, 255);
    		 canvas.drawArc(rect, iCircleArc + 75, 18, false, paint);//第四段
    		 paint.setARGB(80,81, 246, 255);
    		 canvas.drawArc(rect, iCircleArc + 105, 18, false, paint);//第5段
    		 paint.setARGB(105,81, 246, 255);
    		 canvas.drawArc(rect, iCircleArc + 135, 18, false, paint);//第6段
    		 paint.setARGB(135,81, 246, 255);
    		 canvas.drawArc(rect, iCircleArc + 165, 18, false, paint);//第7段
    		 paint.setARGB(155,81, 246, 255);
    		 canvas.drawArc(rect, iCircleArc + 195, 18, false, paint);//第8段
    		 paint.setARGB(180,81, 246, 255);
    		 canvas.drawArc(rect, iCircleArc + 225, 18, false, paint);//第9段
    		 paint.setARGB(205,81, 246, 255);
    		 canvas.drawArc(rect, iCircleArc + 255,18, false, paint);//第10段
    		 paint.setARGB(230,81, 246, 255);
    		 canvas.drawArc(rect, iCircleArc + 285,18, false, paint);//第11段
    		 paint.setARGB(255,81, 246, 255);
    		 canvas.drawArc(rect, iCircleArc + 315,18, false, paint);//第12段
    		 break;	
    	}
		super.onDraw(canvas);
	}
	
}
