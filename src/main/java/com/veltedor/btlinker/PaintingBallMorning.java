/*
 * Draws a fixed grid onto the canvas: twelve text labels, five horizontal and seven vertical
 * lines, and 48 circles whose colors come from the static array MainActivity.iCurBallColor. All
 * positions are given in a 1080 by 1920 reference space and scaled by the full display size, read
 * through the Activity window rather than from the view's own bounds. One Paint is shared by every
 * step, so each step sets its color or stroke just before drawing. The array is read on each
 * onDraw, so new colors show only when the view is next drawn.
 */
package com.veltedor.btlinker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class PaintingBallMorning extends View {
	/**
	 * Shared by all of onDraw. Its color, stroke width and text size are overwritten step by step;
	 * only the anti-alias flag and the STROKE style set in the constructors stay fixed.
	 */
	private Paint paint;
	/**
	 * Kept only so onDraw can reach the window's display metrics. onDraw casts it to Activity, so
	 * a view built with any other Context fails at its first draw.
	 */
	private Context context;
	
	/**
	 * STROKE style means circles are drawn as rings; the wide ball stroke set in onDraw is what
	 * makes them look filled.
	 */
	public PaintingBallMorning(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		this.context = context;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
	}
	/**
	 * Sets paint and context, which onDraw needs, as the three-argument constructor does; the
	 * one-argument constructor comes here. The context must be an Activity because onDraw casts it.
	 */
	public PaintingBallMorning(Context context, AttributeSet attrs){
		super(context, attrs);
		this.context = context;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
	}
	public PaintingBallMorning(Context context){
		this(context, null);
	}
	/**
	 * Codes 0 to 3 select four colors at alpha 225. Any other code, such as -1 or 4, sets alpha 0,
	 * so the next circle is fully transparent and its slot stays empty. Only the shared paint
	 * changes, so the call must come right before the circle it colors.
	 */
	private void SetCurBallColor(int color){
		if (color == 3){
			paint.setARGB(225, 68, 118, 187);
		}else if (color == 2){
			paint.setARGB(225, 132, 96, 167);
		}else if (color == 1){
			paint.setARGB(225, 35, 127, 56);
		}else if (color == 0){
			paint.setARGB(225, 0, 105, 53);
		}else{
			paint.setARGB(0, 0 ,0, 0);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Uses the full-screen pixel size, so the drawing scales with the screen even when the
		// view is smaller.
		DisplayMetrics dm = new DisplayMetrics();   
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);    
        int ScreenWidth = dm.widthPixels;   
        int ScreenHeight = dm.heightPixels;
        
        float f_ScreenWidth = ScreenWidth;
        float f_ScreenHeight = ScreenHeight; 
        float f_WScaling = 3f;
        float f_HScaling = 3f;
        // The reference size is 360*3 = 1080 by 640*3 = 1920, so both factors are 1 on a 1080x1920
        // screen and about 0.667 on a 720x1280 one.
        float f_sWidth = f_ScreenWidth/(360f*f_WScaling);
        float f_sHeight = f_ScreenHeight/(640f*f_HScaling);
        // The product of both ratios, so it shrinks with screen area: about 0.444 on 720x1280,
        // giving text size (int)(48*0.444) = 21 and stroke (int)(4*0.444) = 1. The int casts can
        // truncate sizes to 0 on small screens.
        float f_sSquare = (f_ScreenWidth*f_ScreenHeight)/(360f*f_WScaling*640f*f_HScaling);
        
        paint.setARGB(255, 150, 155, 146);
        paint.setStrokeWidth((int)(4*f_sSquare));
		paint.setTextSize((int)(16*f_WScaling*f_sSquare));
		
		// Baselines sit at 20*3 = 60 and 64*3 = 192 units, inside the bands 1-66 and 131-198. The
		// x values 28 to 808 put one label at the left of each of the six columns.
		canvas.drawText(" 2 0 - ", (int)(28*f_sWidth), (int)(20*f_HScaling*f_sHeight), paint);
		
		canvas.drawText(" 2 1 - ", (int)(178*f_sWidth), (int)(20*f_HScaling*f_sHeight), paint);
		
		canvas.drawText(" 2 2 - ", (int)(338*f_sWidth), (int)(20*f_HScaling*f_sHeight), paint);
		
		canvas.drawText(" 2 3 - ", (int)(498*f_sWidth), (int)(20*f_HScaling*f_sHeight), paint);

		canvas.drawText(" 0 1 - ", (int)(808*f_sWidth), (int)(20*f_HScaling*f_sHeight), paint);
		
		canvas.drawText(" 0 2 - ", (int)(28*f_sWidth), (int)(64*f_HScaling*f_sHeight), paint);
		
		canvas.drawText(" 0 3 - ", (int)(178*f_sWidth), (int)(64*f_HScaling*f_sHeight), paint);
		
		canvas.drawText(" 0 4 - ", (int)(338*f_sWidth), (int)(64*f_HScaling*f_sHeight), paint);
		
		canvas.drawText(" 0 5 - ", (int)(498*f_sWidth), (int)(64*f_HScaling*f_sHeight), paint);

		canvas.drawText(" 0 6 - ", (int)(658*f_sWidth), (int)(64*f_HScaling*f_sHeight), paint);
		
		canvas.drawText(" 0 7 - ", (int)(808*f_sWidth), (int)(64*f_HScaling*f_sHeight), paint);
		
		// Only this label gets the darker color, so it is drawn after the others; the color is set
		// again before the lines.
		paint.setARGB(255, 101, 99, 87);
		canvas.drawText(" 0 0 - ", (int)(658*f_sWidth), (int)(20*f_HScaling*f_sHeight), paint);

		// Fixed at 1.5 pixels, not scaled with the screen.
		paint.setStrokeWidth(1.5f);
		paint.setARGB(255, 140, 145, 136);
		// Together these lines form four bands: labels in 1-66 and 131-198, and the ball rows at y
		// 110 and 242 in 66-131 and 198-263.
		canvas.drawLine(0, (int)(1*f_sHeight), ScreenWidth, (int)(1*f_sHeight), paint);//横线
		canvas.drawLine(0, (int)(66*f_sHeight), ScreenWidth, (int)(66*f_sHeight), paint);
		canvas.drawLine(0, (int)(131*f_sHeight), ScreenWidth, (int)(131*f_sHeight), paint);
		canvas.drawLine(0, (int)(198*f_sHeight), ScreenWidth, (int)(198*f_sHeight), paint);
		canvas.drawLine(0, (int)(263*f_sHeight), ScreenWidth, (int)(263*f_sHeight), paint);
		
		canvas.drawLine((int)(1*f_sWidth), 0, (int)(1*f_sWidth), ScreenHeight, paint);//竖线
		canvas.drawLine((int)(158*f_sWidth), 0, (int)(158*f_sWidth), ScreenHeight, paint);
		canvas.drawLine((int)(316*f_sWidth), 0, (int)(316*f_sWidth), ScreenHeight, paint);
		canvas.drawLine((int)(474*f_sWidth), 0, (int)(474*f_sWidth), ScreenHeight, paint);
		canvas.drawLine((int)(632*f_sWidth), 0, (int)(632*f_sWidth), ScreenHeight, paint);
		canvas.drawLine((int)(790*f_sWidth), 0, (int)(790*f_sWidth), ScreenHeight, paint);
		canvas.drawLine((int)(948*f_sWidth), 0, (int)(948*f_sWidth), ScreenHeight, paint);
		
		// With STROKE style the ring spans radius ± half the stroke. On 1080x1920 that is 5 ± 8,
		// so the ring covers the centre and each ball shows as a solid disc about 13 pixels in
		// radius.
		int iBallRadius = (int)(5*f_sSquare);
		//画球	
		paint.setStrokeWidth((int)(16*f_sSquare));
		// Index i goes to row i/24 (y 110 or 242) and column (i%24)/4, with four balls under each
		// column's label. For example, index 29 is row 1, column 1, second ball, at x 213. The
		// array needs at least 48 entries, or a read throws ArrayIndexOutOfBoundsException.
		SetCurBallColor(MainActivity.iCurBallColor[0]);
		canvas.drawCircle((int)(16*f_sWidth), (int)(110*f_sHeight), iBallRadius, paint);
		SetCurBallColor(MainActivity.iCurBallColor[1]);
		canvas.drawCircle((int)(56*f_sWidth), (int)(110*f_sHeight), iBallRadius, paint);
		SetCurBallColor(MainActivity.iCurBallColor[2]);
		canvas.drawCircle((int)(96*f_sWidth), (int)(110*f_sHeight), iBallRadius, paint);
		SetCurBallColor(MainActivity.iCurBallColor[3]);
		canvas.drawCircle((int)(136*f_sWidth), (int)(110*f_sHeight), iBallRadius, paint);
		SetCurBallColor(MainActivity.iCurBallColor[4]);
		canvas.drawCircle((int)(173*f_sWidth), (int)(110*f_sHeight), iBallRadius, paint);
		SetCurBallColor(MainActivity.iCurBallColor[5]);
		canvas.drawCircle((int)(213*f_sWidth), (int)(110*f_sHeight), iBallRadius, paint);
		SetCurBallColor(MainActivity.iCurBallColor[6]);
		canvas.drawCircle((int)(253*f_sWidth), (int)(110*f_sHeight), iBallRadius, paint);
		SetCurBallColor(MainActivity.iCurBallColor[7]);
		canvas.drawCircle((int)(293*f_sWidth), (int)(110*f_sHeight), iBallRadius, paint);
		SetCurBallColor(MainActivity.iCurBallColor[8]);
		canvas.drawCircle((int)(332*f_sWidth), (int)(110*f_sHeight), iBallRadius, paint);
		SetCurBallColor(MainActivity.iCurBallColor[9]);
		canvas.drawCircle((int)(372*f_sWidth), (int)(110*f_sHeight), iBallRadius, paint);
		SetCurBallColor(MainActivity.iCurBallColor[10]);
		canvas.drawCircle((int)(412*f_sWidth), (int)(110*f_sHeight), iBallRadius, paint);
		SetCurBallColor(MainActivity.iCurBallColor[11]);
		canvas.drawCircle((int)(452*f_sWidth), (int)(110*f_sHeight), iBallRadius, paint);
		SetCurBallColor(MainActivity.iCurBallColor[12]);
		canvas.drawCircle((int)(491*f_sWidth), (int)(110*f_sHeight), iBallRadius, paint);
		SetCurBallColor(MainActivity.iCurBallColor[13]);
		canvas.drawCircle((int)(531*f_sWidth), (int)(110*f_sHeight), iBallRadius, paint);
		SetCurBallColor(MainActivity.iCurBallColor[14]);
		canvas.drawCircle((int)(571*f_sWidth), (int)(110*f_sHeight), iBallRadius, paint);
		SetCurBallColor(MainActivity.iCurBallColor[15]);
		canvas.drawCircle((int)(611*f_sWidth), (int)(110*f_sHeight), iBallRadius, paint);
		SetCurBallColor(MainActivity.iCurBallColor[16]);
		canvas.drawCircle((int)(651*f_sWidth), (int)(110*f_sHeight), iBallRadius, paint);
		SetCurBallColor(MainActivity.iCurBallColor[17]);
		canvas.drawCircle((int)(691*f_sWidth), (int)(110*f_sHeight), iBallRadius, paint);
		SetCurBallColor(MainActivity.iCurBallColor[18]);
		canvas.drawCircle((int)(731*f_sWidth), (int)(110*f_sHeight), iBallRadius, paint);
		SetCurBallColor(MainActivity.iCurBallColor[19]);
		canvas.drawCircle((int)(771*f_sWidth), (int)(110*f_sHeight), iBallRadius, paint);
		SetCurBallColor(MainActivity.iCurBallColor[20]);
		canvas.drawCircle((int)(809*f_sWidth), (int)(110*f_sHeight), iBallRadius, paint);
		SetCurBallColor(MainActivity.iCurBallColor[21]);
		canvas.drawCircle((int)(849*f_sWidth), (int)(110*f_sHeight), iBallRadius, paint);
		SetCurBallColor(MainActivity.iCurBallColor[22]);
		canvas.drawCircle((int)(889*f_sWidth), (int)(110*f_sHeight), iBallRadius, paint);
		SetCurBallColor(MainActivity.iCurBallColor[23]);
		canvas.drawCircle((int)(929*f_sWidth), (int)(110*f_sHeight), iBallRadius, paint);
		SetCurBallColor(MainActivity.iCurBallColor[24]);
		canvas.drawCircle((int)(16*f_sWidth), (int)(242*f_sHeight), iBallRadius, paint);
		SetCurBallColor(MainActivity.iCurBallColor[25]);
		canvas.drawCircle((int)(56*f_sWidth), (int)(242*f_sHeight), iBallRadius, paint);
		SetCurBallColor(MainActivity.iCurBallColor[26]);
		canvas.drawCircle((int)(96*f_sWidth), (int)(242*f_sHeight), iBallRadius, paint);
		SetCurBallColor(MainActivity.iCurBallColor[27]);
		canvas.drawCircle((int)(136*f_sWidth), (int)(242*f_sHeight), iBallRadius, paint);
		SetCurBallColor(MainActivity.iCurBallColor[28]);
		canvas.drawCircle((int)(173*f_sWidth), (int)(242*f_sHeight), iBallRadius, paint);
		SetCurBallColor(MainActivity.iCurBallColor[29]);
		canvas.drawCircle((int)(213*f_sWidth), (int)(242*f_sHeight), iBallRadius, paint);
		SetCurBallColor(MainActivity.iCurBallColor[30]);
		canvas.drawCircle((int)(253*f_sWidth), (int)(242*f_sHeight), iBallRadius, paint);
		SetCurBallColor(MainActivity.iCurBallColor[31]);
		canvas.drawCircle((int)(293*f_sWidth), (int)(242*f_sHeight), iBallRadius, paint);
		SetCurBallColor(MainActivity.iCurBallColor[32]);
		canvas.drawCircle((int)(332*f_sWidth), (int)(242*f_sHeight), iBallRadius, paint);
		SetCurBallColor(MainActivity.iCurBallColor[33]);
		canvas.drawCircle((int)(372*f_sWidth), (int)(242*f_sHeight), iBallRadius, paint);
		SetCurBallColor(MainActivity.iCurBallColor[34]);
		canvas.drawCircle((int)(412*f_sWidth), (int)(242*f_sHeight), iBallRadius, paint);
		SetCurBallColor(MainActivity.iCurBallColor[35]);
		canvas.drawCircle((int)(452*f_sWidth), (int)(242*f_sHeight), iBallRadius, paint);
		SetCurBallColor(MainActivity.iCurBallColor[36]);
		canvas.drawCircle((int)(491*f_sWidth), (int)(242*f_sHeight), iBallRadius, paint);
		SetCurBallColor(MainActivity.iCurBallColor[37]);
		canvas.drawCircle((int)(531*f_sWidth), (int)(242*f_sHeight), iBallRadius, paint);
		SetCurBallColor(MainActivity.iCurBallColor[38]);
		canvas.drawCircle((int)(571*f_sWidth), (int)(242*f_sHeight), iBallRadius, paint);
		SetCurBallColor(MainActivity.iCurBallColor[39]);
		canvas.drawCircle((int)(611*f_sWidth), (int)(242*f_sHeight), iBallRadius, paint);
		SetCurBallColor(MainActivity.iCurBallColor[40]);
		canvas.drawCircle((int)(651*f_sWidth), (int)(242*f_sHeight), iBallRadius, paint);
		SetCurBallColor(MainActivity.iCurBallColor[41]);
		canvas.drawCircle((int)(691*f_sWidth), (int)(242*f_sHeight), iBallRadius, paint);
		SetCurBallColor(MainActivity.iCurBallColor[42]);
		canvas.drawCircle((int)(731*f_sWidth), (int)(242*f_sHeight), iBallRadius, paint);
		SetCurBallColor(MainActivity.iCurBallColor[43]);
		canvas.drawCircle((int)(771*f_sWidth), (int)(242*f_sHeight), iBallRadius, paint);
		SetCurBallColor(MainActivity.iCurBallColor[44]);
		canvas.drawCircle((int)(809*f_sWidth), (int)(242*f_sHeight), iBallRadius, paint);
		SetCurBallColor(MainActivity.iCurBallColor[45]);
		canvas.drawCircle((int)(849*f_sWidth), (int)(242*f_sHeight), iBallRadius, paint);
		SetCurBallColor(MainActivity.iCurBallColor[46]);
		canvas.drawCircle((int)(889*f_sWidth), (int)(242*f_sHeight), iBallRadius, paint);
		SetCurBallColor(MainActivity.iCurBallColor[47]);
		canvas.drawCircle((int)(929*f_sWidth), (int)(242*f_sHeight), iBallRadius, paint);

		super.onDraw(canvas);
	}

}
