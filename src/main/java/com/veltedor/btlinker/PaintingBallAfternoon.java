/*
 * Draws a fixed grid: twelve hour labels from 08 to 19 in two rows of six, horizontal and vertical
 * separator lines, and 48 coloured markers, 24 under each label row. Every coordinate is written
 * for a 1080x1920 layout and scaled by the ratio of the real display size to that layout, while
 * stroke widths, text size and radius are scaled by the area ratio. Each marker's colour comes
 * from MainActivity.iCurBallColor entries 48 to 95, which SetCurBallColor turns into a paint
 * colour, so every draw reflects what that shared array holds at that moment. One Paint is reused
 * and reconfigured between shapes.
 */
package com.veltedor.btlinker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class PaintingBallAfternoon extends View {
	
	/**
	 * Shared by all drawing steps; each section of onDraw sets colour and width before it draws,
	 * so the order of those setters matters.
	 */
	private Paint paint;
	/**
	 * Kept only for onDraw, which reads the display size through it.
	 */
	private Context context;

	/**
	 * Passes null attributes on to the two-argument constructor, which does the paint setup.
	 */
	public PaintingBallAfternoon(Context context) {
		this(context, null);
	}

	public PaintingBallAfternoon(Context context, AttributeSet attrs) {

		super(context, attrs);
		
		// onDraw casts this context to Activity. The one-argument constructor comes here; the
		// three-argument one sets context and paint the same way.
		this.context = context;
		
		paint = new Paint();      
        paint.setAntiAlias(true); 
        //设置画笔不充满。并 且可以通过canvas.drawCircle()方法画出只有边框的空心圆。
        paint.setStyle(Paint.Style.STROKE); 
        	        
	}
	
    /**
     * Maps a colour code to the paint's ARGB: 3, 2, 1 and 0 each get their own colour at alpha
     * 225, and any other value gets alpha 0, so that marker is fully transparent and its slot
     * looks empty. Only the colour changes; the stroke width and style set by the caller stay as
     * they are.
     */
    private void SetCurBallColor(int ballColor)
    {
            	   
 	   if(ballColor == 3)
        {	   	   
 		   paint.setARGB(225, 68, 118, 187);  // sky blue
        }
 	   else if(ballColor == 2)
 	   {	   	   
 		   paint.setARGB(225, 132, 96, 167);  // purple
 	   }
 	   else if( ballColor == 1)
 	   {
 		   paint.setARGB(225, 35, 127, 56);  // green
 	   }
        else if(ballColor == 0)
		{
 		   paint.setARGB(225, 0, 105, 53);  // green
		}
        else
        {
 		   paint.setARGB(0, 0, 0, 0);
        }
   }

	/**
	 * Same setup as the two-argument constructor, but passes defStyle to View; the three paint
	 * settings here must stay in step with those.
	 */
	public PaintingBallAfternoon(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		   
		// Sizes come from the whole display, not from this view's own width and height, so the
		// grid is laid out as if the view filled the screen.
		DisplayMetrics dm = new DisplayMetrics();
	    ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
	    
	    //得到屏幕的宽高(px)
	    int screenWidth = dm.widthPixels;
	    int screenHeight = dm.heightPixels;
	    float f_ScreenWidth = (float)screenWidth;
	    float f_ScreenHeight = (float)screenHeight;
	    // Per-axis scale against the 1080x1920 layout. On a 720x1280 display both ratios are
	    // 0.6667, so the label written at x 178 lands at (int)118.7 = 118.
	    float f_sWidth = f_ScreenWidth/1080.0f;
	    float f_sHeight = f_ScreenHeight/1920.0f;
	    
	    // 屏幕面积的比例
	    float f_sSquare = (f_ScreenWidth * f_ScreenHeight)/(1920 * 1080.0f);
	    
		// 绘制时间刻度
        paint.setARGB(255, 150, 155, 146);
        // Stroke width, text size and ball radius scale by area rather than by one axis. At
        // 720x1280 the area ratio is 921600/2073600 = 0.444, giving a stroke of (int)1.78 = 1 and
        // a text size of (int)21.3 = 21; at 1080x1920 the ratio is exactly 1. The casts truncate,
        // so any value below 1 becomes 0.
        paint.setStrokeWidth((int)(4*f_sSquare)); 
        paint.setTextSize((int)(48*f_sSquare));
	    
        // Six labels per row at x 28 to 808, one per column between the vertical rules; y 60 is
        // the text baseline, so the glyphs sit just above the rule drawn at 66.
        canvas.drawText(" 0 8 - ",  (int)(28*f_sWidth), (int)(60*f_sHeight), paint);
        
        canvas.drawText(" 0 9 - ",  (int)(178*f_sWidth), (int)(60*f_sHeight), paint);
        
        canvas.drawText(" 1 0 - ",  (int)(338*f_sWidth), (int)(60*f_sHeight), paint);
        
        canvas.drawText(" 1 1 - ",  (int)(498*f_sWidth), (int)(60*f_sHeight), paint);
        
        canvas.drawText(" 1 2 - ",  (int)(658*f_sWidth), (int)(60*f_sHeight), paint);
        
        canvas.drawText(" 1 3 - ",  (int)(808*f_sWidth), (int)(60*f_sHeight), paint);
        
        
        // Second label row, with its baseline at 192, just above the rule at 198; the second row
        // of markers sits below it at 242.
        canvas.drawText(" 1 4 - ",  (int)(28*f_sWidth), (int)(192*f_sHeight), paint);
        
        canvas.drawText(" 1 5 - ",  (int)(178*f_sWidth), (int)(192*f_sHeight), paint);
        
        canvas.drawText(" 1 6 - ",  (int)(338*f_sWidth), (int)(192*f_sHeight), paint);
        
        canvas.drawText(" 1 7 - ",  (int)(498*f_sWidth), (int)(192*f_sHeight), paint);
        
        canvas.drawText(" 1 8 - ",  (int)(658*f_sWidth), (int)(192*f_sHeight), paint);
        
        canvas.drawText(" 1 9 - ",  (int)(808*f_sWidth), (int)(192*f_sHeight), paint);
        
        // 画出分隔的线条
        paint.setStrokeWidth(1.5f);
        paint.setARGB(255, 140, 145, 136);
        
        // Five horizontal rules at layout y 1, 66, 131, 198 and 263, each spanning the full
        // display width. The first one truncates to y 0 on any display shorter than 1920 px.
        canvas.drawLine(0, (int)(1 * f_sHeight), screenWidth, (int)(1 * f_sHeight), paint);
        canvas.drawLine(0, (int)(66 * f_sHeight), screenWidth, (int)(66 * f_sHeight), paint);
        canvas.drawLine(0, (int)(131 * f_sHeight), screenWidth, (int)(131 * f_sHeight), paint);
        canvas.drawLine(0, (int)(198 * f_sHeight), screenWidth, (int)(198 * f_sHeight), paint);
        canvas.drawLine(0, (int)(263 * f_sHeight), screenWidth, (int)(263 * f_sHeight), paint);
        
        // Seven vertical rules every 158 layout pixels, from x 1 to 948, each spanning the full
        // display height. Each column between two rules holds one label and four markers; for
        // example, the column from 158 to 316 holds the label at 178 and the markers at 173, 213,
        // 253 and 293.
        canvas.drawLine((int)(1 * f_sWidth), 0, (int)(1 * f_sWidth), screenHeight, paint);
        canvas.drawLine((int)(158 * f_sWidth), 0, (int)(158 * f_sWidth), screenHeight, paint);
        canvas.drawLine((int)(316 * f_sWidth), 0, (int)(316 * f_sWidth), screenHeight, paint);
        canvas.drawLine((int)(474 * f_sWidth), 0, (int)(474 * f_sWidth), screenHeight, paint);
        canvas.drawLine((int)(632 * f_sWidth), 0, (int)(632 * f_sWidth), screenHeight, paint);
        canvas.drawLine((int)(790 * f_sWidth), 0, (int)(790 * f_sWidth), screenHeight, paint);
        canvas.drawLine((int)(948 * f_sWidth), 0, (int)(948 * f_sWidth), screenHeight, paint);
      
		// 画出球的轮廓，共48个球，分两排，每排24个
        int iBallRadius = (int)(5 * f_sSquare);
        // 球轮廓的画笔宽度
        paint.setStrokeWidth((int)(16 * f_sSquare));
        // At layout scale the radius is 5 and the stroke 16. A stroke straddles the circle's path,
        // so it reaches 8 past the centre and each marker shows as a solid dot of about radius 13.
        // Entries 48 to 71 fill the first row at y 110, left to right. MainActivity.iCurBallColor
        // must hold at least 96 entries, or these reads throw ArrayIndexOutOfBoundsException.
        SetCurBallColor(MainActivity.iCurBallColor[48]);
    	canvas.drawCircle((int)(16 * f_sWidth), (int)(110 * f_sHeight), iBallRadius, paint);
        
    	SetCurBallColor(MainActivity.iCurBallColor[49]);
    	canvas.drawCircle((int)(56 * f_sWidth), (int)(110 * f_sHeight), iBallRadius, paint);
        
        SetCurBallColor(MainActivity.iCurBallColor[50]);
        canvas.drawCircle((int)(96 * f_sWidth), (int)(110 * f_sHeight), iBallRadius, paint);
        
        SetCurBallColor(MainActivity.iCurBallColor[51]);
        canvas.drawCircle((int)(136 * f_sWidth), (int)(110 * f_sHeight), iBallRadius, paint);
        
        SetCurBallColor(MainActivity.iCurBallColor[52]);
        canvas.drawCircle((int)(173 * f_sWidth), (int)(110 * f_sHeight), iBallRadius, paint);
        
        SetCurBallColor(MainActivity.iCurBallColor[53]);
        canvas.drawCircle((int)(213 * f_sWidth), (int)(110 * f_sHeight), iBallRadius, paint);
        
        SetCurBallColor(MainActivity.iCurBallColor[54]);
        canvas.drawCircle((int)(253 * f_sWidth), (int)(110 * f_sHeight), iBallRadius, paint);
        
        SetCurBallColor(MainActivity.iCurBallColor[55]);
        canvas.drawCircle((int)(293 * f_sWidth), (int)(110 * f_sHeight), iBallRadius, paint);
        
        SetCurBallColor(MainActivity.iCurBallColor[56]);
        canvas.drawCircle((int)(332 * f_sWidth), (int)(110 * f_sHeight), iBallRadius, paint);
        
        SetCurBallColor(MainActivity.iCurBallColor[57]);
        canvas.drawCircle((int)(372 * f_sWidth), (int)(110 * f_sHeight), iBallRadius, paint);
        
        SetCurBallColor(MainActivity.iCurBallColor[58]);
        canvas.drawCircle((int)(412 * f_sWidth), (int)(110 * f_sHeight), iBallRadius, paint);
        
        SetCurBallColor(MainActivity.iCurBallColor[59]);
        canvas.drawCircle((int)(452 * f_sWidth), (int)(110 * f_sHeight), iBallRadius, paint);
        
        SetCurBallColor(MainActivity.iCurBallColor[60]);
        canvas.drawCircle((int)(491 * f_sWidth), (int)(110 * f_sHeight), iBallRadius, paint);

        SetCurBallColor(MainActivity.iCurBallColor[61]);
        canvas.drawCircle((int)(531 * f_sWidth), (int)(110 * f_sHeight), iBallRadius, paint);
        
        SetCurBallColor(MainActivity.iCurBallColor[62]);
        canvas.drawCircle((int)(571 * f_sWidth), (int)(110 * f_sHeight), iBallRadius, paint);
        
        SetCurBallColor(MainActivity.iCurBallColor[63]);
        canvas.drawCircle((int)(611 * f_sWidth), (int)(110 * f_sHeight), iBallRadius, paint);
        
        SetCurBallColor(MainActivity.iCurBallColor[64]);
        canvas.drawCircle((int)(651 * f_sWidth), (int)(110 * f_sHeight), iBallRadius, paint);
        
        SetCurBallColor(MainActivity.iCurBallColor[65]);
        canvas.drawCircle((int)(691 * f_sWidth), (int)(110 * f_sHeight), iBallRadius, paint);
        
        SetCurBallColor(MainActivity.iCurBallColor[66]);
        canvas.drawCircle((int)(731 * f_sWidth), (int)(110 * f_sHeight), iBallRadius, paint);
        
        SetCurBallColor(MainActivity.iCurBallColor[67]);
        canvas.drawCircle((int)(771 * f_sWidth), (int)(110 * f_sHeight), iBallRadius, paint);
        
        SetCurBallColor(MainActivity.iCurBallColor[68]);
        canvas.drawCircle((int)(809 * f_sWidth), (int)(110 * f_sHeight), iBallRadius, paint);
        
        SetCurBallColor(MainActivity.iCurBallColor[69]);
        canvas.drawCircle((int)(849 * f_sWidth), (int)(110 * f_sHeight), iBallRadius, paint);
        
        SetCurBallColor(MainActivity.iCurBallColor[70]);
        canvas.drawCircle((int)(889 * f_sWidth), (int)(110 * f_sHeight), iBallRadius, paint);
        
        SetCurBallColor(MainActivity.iCurBallColor[71]);
        canvas.drawCircle((int)(929 * f_sWidth), (int)(110 * f_sHeight), iBallRadius, paint);
        
        // Entries 72 to 95 repeat the same x positions on the second row at y 242, so entry n and
        // entry n+24 share a column.
        SetCurBallColor(MainActivity.iCurBallColor[72]);
        canvas.drawCircle((int)(16 * f_sWidth), (int)(242 * f_sHeight), iBallRadius, paint);
        
        SetCurBallColor(MainActivity.iCurBallColor[73]);
        canvas.drawCircle((int)(56 * f_sWidth), (int)(242 * f_sHeight), iBallRadius, paint);
        
        SetCurBallColor(MainActivity.iCurBallColor[74]);
        canvas.drawCircle((int)(96 * f_sWidth), (int)(242 * f_sHeight), iBallRadius, paint);
        
        SetCurBallColor(MainActivity.iCurBallColor[75]);
        canvas.drawCircle((int)(136 * f_sWidth), (int)(242 * f_sHeight), iBallRadius, paint);
        
        SetCurBallColor(MainActivity.iCurBallColor[76]);
        canvas.drawCircle((int)(173 * f_sWidth), (int)(242 * f_sHeight), iBallRadius, paint);
        
        SetCurBallColor(MainActivity.iCurBallColor[77]);
        canvas.drawCircle((int)(213 * f_sWidth), (int)(242 * f_sHeight), iBallRadius, paint);
        
        SetCurBallColor(MainActivity.iCurBallColor[78]);
        canvas.drawCircle((int)(253 * f_sWidth), (int)(242 * f_sHeight), iBallRadius, paint);
        
        SetCurBallColor(MainActivity.iCurBallColor[79]);
        canvas.drawCircle((int)(293 * f_sWidth), (int)(242 * f_sHeight), iBallRadius, paint);
        
        SetCurBallColor(MainActivity.iCurBallColor[80]);
        canvas.drawCircle((int)(332 * f_sWidth), (int)(242 * f_sHeight), iBallRadius, paint);
        
        SetCurBallColor(MainActivity.iCurBallColor[81]);
        canvas.drawCircle((int)(372 * f_sWidth), (int)(242 * f_sHeight), iBallRadius, paint);
        
        SetCurBallColor(MainActivity.iCurBallColor[82]);
        canvas.drawCircle((int)(412 * f_sWidth), (int)(242 * f_sHeight), iBallRadius, paint);
        
        SetCurBallColor(MainActivity.iCurBallColor[83]);
        canvas.drawCircle((int)(452 * f_sWidth), (int)(242 * f_sHeight), iBallRadius, paint);
        
        SetCurBallColor(MainActivity.iCurBallColor[84]);
        canvas.drawCircle((int)(491 * f_sWidth), (int)(242 * f_sHeight), iBallRadius, paint);

        SetCurBallColor(MainActivity.iCurBallColor[85]);
        canvas.drawCircle((int)(531 * f_sWidth), (int)(242 * f_sHeight), iBallRadius, paint);
        
        SetCurBallColor(MainActivity.iCurBallColor[86]);
        canvas.drawCircle((int)(571 * f_sWidth), (int)(242 * f_sHeight), iBallRadius, paint);
        
        SetCurBallColor(MainActivity.iCurBallColor[87]);
        canvas.drawCircle((int)(611 * f_sWidth), (int)(242 * f_sHeight), iBallRadius, paint);
        
        SetCurBallColor(MainActivity.iCurBallColor[88]);
        canvas.drawCircle((int)(651 * f_sWidth), (int)(242 * f_sHeight), iBallRadius, paint);
        
        SetCurBallColor(MainActivity.iCurBallColor[89]);
        canvas.drawCircle((int)(691 * f_sWidth), (int)(242 * f_sHeight), iBallRadius, paint);
        
        SetCurBallColor(MainActivity.iCurBallColor[90]);
        canvas.drawCircle((int)(731 * f_sWidth), (int)(242 * f_sHeight), iBallRadius, paint);
        
        SetCurBallColor(MainActivity.iCurBallColor[91]);
        canvas.drawCircle((int)(771 * f_sWidth), (int)(242 * f_sHeight), iBallRadius, paint); 
        
        SetCurBallColor(MainActivity.iCurBallColor[92]);
        canvas.drawCircle((int)(809 * f_sWidth), (int)(242 * f_sHeight), iBallRadius, paint); 
        
        SetCurBallColor(MainActivity.iCurBallColor[93]);
        canvas.drawCircle((int)(849 * f_sWidth), (int)(242 * f_sHeight), iBallRadius, paint); 
        
        SetCurBallColor(MainActivity.iCurBallColor[94]);
        canvas.drawCircle((int)(889 * f_sWidth), (int)(242 * f_sHeight), iBallRadius, paint); 
        
        SetCurBallColor(MainActivity.iCurBallColor[95]);
        canvas.drawCircle((int)(929 * f_sWidth), (int)(242 * f_sHeight), iBallRadius, paint);  

        super.onDraw(canvas);
	}
}
