/*
 * Converts density-independent pixels to whole pixels using the display density of the application
 * context.
 */
package com.zalritor.ui.utils;

import android.content.Context;

import com.zalritor.monitor.MyApplication;

public class DensityUtil {
	
	
	
	public static Context getAppContext(){
		return MyApplication.getAppContext();
	}

	public static int dpToPx(float dpValue) {
		final float scale = getAppContext().getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel: 10dp at density 2.75 is
		// 27.5, which becomes 28.
		return (int) (dpValue * scale + 0.5f);
	}

}
