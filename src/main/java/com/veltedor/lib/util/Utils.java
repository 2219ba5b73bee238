package com.veltedor.lib.util;

import android.content.Context;

public class Utils {

	/**
	 * The wheel pickers pass a size in dp and get pixels back: the value times the display
	 * density.
	 */
	public static float dpToPixel(Context context, float value) {
		// Example: 10 dp at density 2.0 gives 20 pixels.
		return value * context.getResources().getDisplayMetrics().density;
	}
}
