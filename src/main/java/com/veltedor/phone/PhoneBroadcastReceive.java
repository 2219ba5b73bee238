package com.veltedor.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.veltedor.btlinker.UserInfor;
import com.veltedor.lib.bluetooth.BTLinkerUtils;

/**
 * Tracks call state and, while a call rings, repeatedly sends the caller's number to the band.
 */
public class PhoneBroadcastReceive extends BroadcastReceiver {

	/**
	 * Stays -1 until an outgoing call sets it to 3; no other path shown changes it.
	 */
	public static int tel_status = -1;
	private Context context;
	/**
	 * Shared with the static runnable, so it must stay static; starts empty so length() never sees
	 * null before a call.
	 */
	static String phoneNumber="";
	static PhoneStateListener listener;
	@Override
	public void onReceive(Context context, Intent intent) {

		this.context = context;
		if (intent.getAction().equals(
				"android.intent.action.NEW_OUTGOING_CALL")) {

			tel_status = 3;// 正在拨号状态
			// The extra can be null, which would make the runnable's length() check throw.
			phoneNumber = intent
					.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			Log.e("Mox", "phoneNumber=" + phoneNumber);
			

		} else {
			// 获取电话状态的服务，步骤就是，先获取服务，然后设置监听，监听中去实现你想要做的事情
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// One listener for the process: the first non-outgoing broadcast registers it, and it
			// then gets every later state change itself.
			if (listener == null) {
				listener = new MyPhoneStatusListenter(intent, context);
				tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
			}
		}
	}

	class MyPhoneStatusListenter extends PhoneStateListener {

		private Intent intent;
		private Context context;

		public MyPhoneStatusListenter(Intent intent, Context context) {
			this.intent = intent;
			this.context = context;
		}

		@Override
		public void onCallStateChanged(int state, final String incomingNumber) {

			Log.w("Mox", "onCallStateChanged" + incomingNumber);
			
			// Overwritten on every state change, including idle, so the runnable always sends the
			// latest number.
			phoneNumber=incomingNumber;
			
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				Log.w("Mox", "CALL_STATE_IDLE");
				// Stops the repeating send once the call ends; without it the runnable re-posts
				// itself forever.
				handlerUpdate.removeCallbacks(updateThread);
				

				break;

			case TelephonyManager.CALL_STATE_OFFHOOK:
				Log.i("Mox", "phone come OFFHOOK ...");
				// The call is answered, so the number is sent no more.
				handlerUpdate.removeCallbacks(updateThread);
				break;

			case TelephonyManager.CALL_STATE_RINGING:
				Log.w("Mox", "phone come RINGING ...");
				
				// First send after 1.2 s; the runnable then repeats every 2 s on its own.
				handlerUpdate.postDelayed(updateThread, 1200);
				break;
			default:
				break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}

	}
	
	/**
	 * Created when the class loads, so it binds to the looper of the thread that first touches
	 * this class.
	 */
	static Handler handlerUpdate = new Handler();

	// 来电期间每2秒向手环发送一次来电号码
	static Runnable updateThread = new Runnable() {
		public void run() {
			
			Log.e("qpz", "2000-01-01-phoneNumber-v-sample-v-> = "+phoneNumber);
			// Skips the send for an empty number but still re-posts, so the loop keeps running
			// until idle or offhook removes it.
			if (phoneNumber.length()>0)
			{
				// 0x80 is sent when the vibration switch is on, 0x00 when off.
				if (UserInfor.m_bVibrationSwitch)
				{
					BTLinkerUtils.BLECommandCallMsg((byte)0x80,phoneNumber,0);
				}
				else
				{
					BTLinkerUtils.BLECommandCallMsg((byte)0x00,phoneNumber,0);
				}
			}
			handlerUpdate.postDelayed(updateThread, 2000);
			
		}
	};
}
