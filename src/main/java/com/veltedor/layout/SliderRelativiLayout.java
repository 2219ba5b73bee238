/*
 * Implements slide-to-unlock. A touch that starts on the lock image begins a drag, each move
 * stores the finger's x in mLocationX and redraws the drag bitmap there, and once x reaches the
 * width of sliderLayout the handler receives MSG_LOCK_SUCESS. Releasing before that point starts
 * ImageBack, which slides the bitmap back step by step. The handler from setLockHandler is used on
 * release and when the end is reached, so it must be set before the user can touch the view.
 */
package com.veltedor.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dravitix.abovebeyond.R;
import com.veltedor.btlinker.LockScreenActivity;

public class SliderRelativiLayout extends RelativeLayout
{
	// 回弹动画间隔(毫秒)
	private static final int BACK_DURATION = 10;
	private static final float VE_HORIZONTAL = 0.9f;
	private ImageView mLockView;
	private Bitmap mDragBitmap = null;
	private Context mContext;

	// 当前位置
	private int mLocationX = 0;

	private Handler mHandler = null;
	private LinearLayout layout_lock;
	private RelativeLayout sliderLayout;
	
	public SliderRelativiLayout(Context context)
	{
		super(context);
		this.mContext = context;
		intiDragBitmap();
	}

	public SliderRelativiLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.mContext = context;
		intiDragBitmap();
	}

	public SliderRelativiLayout(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);
		this.mContext = context;
		intiDragBitmap();
	}

	/**
	 * Decodes the lock drawable once per instance; all three constructors call this.
	 */
	private void intiDragBitmap()
	{
		if (mDragBitmap == null)
		{
			mDragBitmap = BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.lock);
		}
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		// These children come from the inflated XML and must all exist there, since the touch and
		// draw code use them without null checks.
		mLockView = (ImageView) this.findViewById(R.id.iv_lock);
		layout_lock = (LinearLayout)this.findViewById(R.id.layout_lock);
		sliderLayout = (RelativeLayout)this.findViewById(R.id.sliderLayout);
	}



	

	/** 反弹回去 */
	private Runnable ImageBack = new Runnable()
	{
		// Moves back 9 px every BACK_DURATION ms until x drops below 0. A release at x = 270 gives
		// 261, 252 … 0, and then -9 stops the chain after 31 runs, about 310 ms. The hint layout
		// reappears once x is less than the lock image width.
		public void run()
		{

			mLocationX -= 9;// 更新回滚x坐标
			if (mLocationX >= 0)
			{// 还没弹回去
				mHandler.postDelayed(ImageBack, BACK_DURATION);
				
				invalidate();
				if(mLocationX < mLockView.getWidth())
					layout_lock.setVisibility(View.VISIBLE);
			}
			
		}
	};

	/**
	 * 事件处理
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean ret = true;
		int X = (int) event.getX();
		Log.i("lxf","X="+X);
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN :
				mLocationX = (int) event.getX();
				Log.i("lxf","Is to click in place="+isActionDown(event));
				// Returning false when the press misses the lock image means this view receives no
				// MOVE or UP events for that gesture.
				ret = isActionDown(event);
				break;
			case MotionEvent.ACTION_MOVE :
				mLocationX = X;
				invalidate();
				break;
			case MotionEvent.ACTION_UP :
				// isLocked both tests the position and, at or past the end, sends the unlock
				// message; only a release short of the end springs back.
				if (!isLocked())
				{
					handleActionUpEvent(event);
				}
				break;
			default :
				ret = super.onTouchEvent(event);
				break;
		}
		return ret;
	}

	private void handleActionUpEvent(MotionEvent event)
	{
		mLocationX = (int) event.getX();

		// A release dragged left of the view, giving a negative x, skips the spring-back.
		if (mLocationX >= 0)
		{
			mHandler.postDelayed(ImageBack, BACK_DURATION);
		}
	}

	/**
	 * 就检查是不是点中了
	 * 
	 * @param event
	 */
	private boolean isActionDown(MotionEvent event)
	{
		Rect mRect = new Rect();
		mLockView.getHitRect(mRect);
		
		Log.i("lxf","Press the X coordinate="+event.getX());
		
		Log.i("lxf","The unlock image width="+mLockView.getWidth());
	
		boolean istouch = mRect.contains((int) event.getX(), (int) event.getY());
		if (istouch)
		{
			mLockView.setVisibility(View.GONE);
		}
		return istouch;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{// 绘制刷新
		super.onDraw(canvas);
		// 绘制
		invalidateDragImg(canvas);
	}

	/** 绘制滑块的位置 */
	private void invalidateDragImg(Canvas canvas)
	{
		int left = 0;
		int top = 0;
		// The bitmap's right edge follows the finger. For example, with an 80 px bitmap and x =
		// 50, left is -30 and is clamped to 0.
		left = mLocationX - mDragBitmap.getWidth();
		top = mLockView.getTop();

		if(mLocationX>mLockView.getWidth())
		{
			layout_lock.setVisibility(View.GONE);
		}
		// Runs on every redraw, so each frame drawn while x is at or past the slider width sends
		// another unlock message and skips drawing the bitmap.
		if (!isLocked())
		{
			mLockView.setVisibility(View.GONE);
			canvas.drawBitmap(mDragBitmap, left<0?0:left, top, null);
		}
	}

	/**
	 * 是否解锁成功
	 */
	private boolean isLocked()
	{
		// Returns true once the drag has reached the full slider width.
		if (mLocationX >= sliderLayout.getWidth())
		{
			mHandler.obtainMessage(LockScreenActivity.MSG_LOCK_SUCESS)
					.sendToTarget();
			return true;
		}
		return false;
	}

	public void setLockHandler(Handler handler)
	{
		this.mHandler = handler;
	}
}
