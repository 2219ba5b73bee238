/*
 * Shows the lock_screen layout in a full-width dialog that back presses and outside touches cannot
 * close, and closes both the dialog and the activity when the SliderRelativiLayout inside it posts
 * MSG_LOCK_SUCESS to the handler it is given.
 */
package com.veltedor.btlinker;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.dravitix.abovebeyond.R;
import com.veltedor.layout.SliderRelativiLayout;

public class LockScreenActivity extends Activity {
	private View view;
	private SliderRelativiLayout sliderRelativeLayout;
	private Dialog LockDialog;
	public static int MSG_LOCK_SUCESS = 1;
	/**
	 * Created with the activity, so it runs on the main thread. Only the value 1 is acted on, so
	 * the slider is the sole way off this screen.
	 */
	private Handler handler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==MSG_LOCK_SUCESS){
				LockDialog.dismiss();
				finish();
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = LayoutInflater.from(this).inflate(R.layout.lock_screen, null);
		LockDialog=new Dialog(this, R.style.MyDialogStyleBottom);
		LockDialog.setContentView(view);
		LockDialog.show();
		LockDialog.setCanceledOnTouchOutside(false);
		  // 获得窗口当前的屏幕的高度和宽度
		WindowManager windowManager =getWindowManager();
		Display display =windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = LockDialog
		        .getWindow().getAttributes();
		// The dialog is already shown at this point, so the width is applied through the window
		// attributes. This stretches it to the full display width and leaves the height as the
		// window had it.
		lp.width = display.getWidth(); //设置宽度
		LockDialog.getWindow().setAttributes(lp);
		LockDialog.setCancelable(false);
		LockDialog.setCanceledOnTouchOutside(false);
		sliderRelativeLayout = (SliderRelativiLayout)view.findViewById(R.id.sliderLayout);
		sliderRelativeLayout.setLockHandler(handler);
	}
}
