package com.veltedor.views;

import android.content.Context;

public class ViewUtils {

	/** dp to whole pixels, rounded. */
	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before the cast rounds to nearest: 3 dp at density 1.5 is 4.5, giving 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** sp to whole pixels, rounded. */
	public static int sp2px(Context context, float sp) {
		return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}
}
