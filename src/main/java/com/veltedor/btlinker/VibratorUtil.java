/*
 * Wraps the system Vibrator for one-shot, patterned and cancelled vibration started from an
 * Activity.
 */
package com.veltedor.btlinker;

import android.app.Activity;
import android.app.Service;
import android.os.Vibrator;

public class VibratorUtil {
	// vibrate used time（ms）
	public static void Vibrate(Activity activity, long milliseconds) {
		Vibrator vib = (Vibrator) activity
				.getSystemService(Service.VIBRATOR_SERVICE);
		vib.vibrate(milliseconds);
	}

	// vibrate rhythmic
	public static void Vibrate(Activity activity, long[] pattern, boolean isRepeat) {
		Vibrator vib = (Vibrator) activity
				.getSystemService(Service.VIBRATOR_SERVICE);
		// Repeat index 1 loops from pattern[1], skipping the leading delay in pattern[0]; -1 plays
		// once.
		vib.vibrate(pattern, isRepeat ? 1 : -1);
	}

	public static void StopVibrate(Activity activity) {
		Vibrator vib = (Vibrator) activity
				.getSystemService(Service.VIBRATOR_SERVICE);
		vib.cancel();
	}
}
