/*
 * Draws three concentric translucent green disks that grow outward and fade like ripples, and
 * animates them from a background thread. The state of every ring lives in static fields, so all
 * instances share it. playAnimation (or show) starts one shared thread that steps each ring's
 * alpha and radius every 10 ms, and onDraw reads the same fields to paint the rings scaled to the
 * screen. dismiss interrupts that thread and waits for it to end.
 */
package com.veltedor.layout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class CircleWaterView extends View  {
	
	 public static int iProgress=0;
	 
	 /**
	  * Each ring is an alpha/radius pair: alpha runs down from 180 to 30 while the radius counts
	  * up from 0. Both change by one per tick, so together they fix where a ring is in its
	  * 150-step life.
	  */
	 public static int iCircleTransparent = 180;
	 public static int innerCircle = 0;
	    
	 public static int iCircleTransparent1 = 180;
	 public static int innerCircle1 = 0;
	    
	 public static int iCircleTransparent2 = 180;
	 public static int innerCircle2 = 0;
	    
	 /**
	  * Guards for the animation thread: m_bWater1 and m_bWater2 stop rings one and two from
	  * advancing, and once m_bLoadingWater1 or m_bLoadingWater2 is set, ring two or three starts
	  * moving.
	  */
	 static boolean m_bLoadingView = true;
	 static boolean m_bWater1 = true;
	 static boolean m_bWater2 = true;
	 static boolean m_bLoadingWater = false;
	 static boolean m_bLoadingWater1 = false;
	 static boolean m_bLoadingWater2 = false;
	 // The one thread that plays the shared rings, for every instance
	 static Thread m_thread;

	private Paint paint;
	private Context context;

    public CircleWaterView(Context context) {

    	super(context);
    	this.context = context;

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);

    }

    public CircleWaterView(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	this.context = context;
    	
		paint = new Paint();
		paint.setAntiAlias(true); // 设置画笔抗锯齿
		paint.setStyle(Paint.Style.STROKE); // 设置画笔风格

    }

    public CircleWaterView(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    	this.context = context;

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);

    }
 
	@Override
	protected void onDraw(Canvas canvas) { // canvas：画布
		// The host context is cast to Activity to read the display size, so this view only works
		// inside an Activity.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		float f_ScreenWidth = (float) screenWidth;
		float f_ScreenHeight = (float) screenHeight;
		// A few screen heights are swapped for fixed values before scaling, so on those screens
		// the scale factors come from the substituted height.
		if (f_ScreenHeight == 976) {
			f_ScreenHeight = 1155;
		} else if (f_ScreenHeight == 1800) {
			f_ScreenHeight = 1596;
		} else if(f_ScreenHeight == 1280 || f_ScreenHeight ==1184){
			f_ScreenHeight=1920;
		}
		
		float f_sWidth = f_ScreenWidth / 1080.0f;
		float f_sHeight = f_ScreenHeight / 1920.0f;
		// f_sSquare is the screen area relative to 1080x1920. For a 720x1280 screen the height
		// becomes 1920, so f_sSquare = 720*1920/(1080*1920) ≈ 0.667 and center = 200.
		float f_sSquare = f_ScreenWidth * f_ScreenHeight / (float) (1080 * 1920);
		
		
		int center = (int) (300 * f_sSquare);

		paint.setARGB(iCircleTransparent, 50, 232, 50);
		// A STROKE of width 2r around a circle of radius r paints from the center out to 2r, so
		// each ring is a solid disk of radius 2*innerCircle*f_sSquare. At the largest radius of
		// 150 that is 300*f_sSquare, which reaches the left and top edges of the view.
		paint.setStrokeWidth(innerCircle * 2 * f_sSquare);
		// 2 是半径的每次增加,是边框粗细的增加2倍
		canvas.drawCircle(center, center, innerCircle *  f_sSquare,
				paint);
		
		paint.setARGB(iCircleTransparent1, 50, 232, 50);
		paint.setStrokeWidth(innerCircle1 * 2 * f_sSquare);
		// 2 是半径的每次增加,是边框粗细的增加2倍
		canvas.drawCircle(center, center, innerCircle1 * f_sSquare,
				paint);
		
		paint.setARGB(iCircleTransparent2, 50, 232, 50);
		paint.setStrokeWidth(innerCircle2 * 2*f_sSquare);
		// 2 是半径的每次增加,是边框粗细的增加2倍
		canvas.drawCircle(center, center, innerCircle2*f_sSquare,
				paint);


		super.onDraw(canvas);
	}

    /**
     * The ring state and the thread are static, so calling this on any view drives the rings that
     * every CircleWaterView draws.
     */
    public  void playAnimation() {
		// A second call, or another instance, leaves the playing thread be
		if (m_thread != null && m_thread.isAlive()) {
			return;
		}
		// 直接启动线程
		m_thread = new Thread() {
			@Override
			public void run() {

				// Each pass advances the active rings one step and then sleeps 10 ms, so a ring's
				// 150 steps take at least 1.5 s.
				while (m_bLoadingView) {
					// Rings are frozen in order: ring one once it is back at radius 0 with
					// m_bLoadingWater set, then ring two at 0, and the loop ends when ring three
					// is also at 0.
					if ((innerCircle == 0 && m_bLoadingWater)) {
						m_bWater1 = false;
						if ((innerCircle1 == 0 )) {
							m_bWater2 = false;
							if ((innerCircle2 == 0 )) {
								m_bLoadingView = false;
								Thread.interrupted();
								
							}
						}
					}

					// 画第一个
					if (m_bWater1) {

						// Trace: starting at alpha 180 and radius 0, a ring reaches alpha 30 and
						// radius 150 after 150 ticks; the next tick resets it to 180 and 0.
						if (iCircleTransparent == 30) {
							iCircleTransparent = 180;
							innerCircle = 0;
						} else {
							iCircleTransparent--;
							innerCircle++;
						}
					}
					// 画第二个
					if (iCircleTransparent == 80) {
						m_bLoadingWater1 = true;
					}
					if (m_bLoadingWater1) {
						if (m_bWater2) {

							if (iCircleTransparent1 == 30) {
								iCircleTransparent1 = 180;
								innerCircle1 = 0;
							} else {
								iCircleTransparent1--;
								innerCircle1++;
							}
						}
					}
					// 画第三个
					if (iCircleTransparent1 == 80) {
						m_bLoadingWater2 = true;
					}
					if (m_bLoadingWater2) {

						if (iCircleTransparent2 == 30) {
							iCircleTransparent2 = 180;
							innerCircle2 = 0;
						} else {
							iCircleTransparent2--;
							innerCircle2++;
						}
					}

					// An interrupt during sleep ends the thread early. The static fields keep
					// their values, so a later playAnimation resumes from the current ring state.
					try {
						this.sleep(10); // 睡眠10毫秒
					} catch (InterruptedException e) {
						// dismiss() ends the animation
						return;
					}
				}
			}
		};
		m_thread.start();
	}
	
	/* 开始动画 */
	public  void show() {
		playAnimation();
	}

	/* 结束动画 */
	public void dismiss() {
		// Interrupts the thread and waits for it to exit, so the caller blocks until the thread's
		// sleep throws. If the caller is itself interrupted while waiting, its interrupt flag is
		// restored.
		if (m_thread != null) {
			m_thread.interrupt();
			try {
				m_thread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

}
