/*
 * Renders a millisecond timestamp as text, using a new SimpleDateFormat built from the given
 * pattern on every call.
 */
package com.zalritor.ui.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatUtil {

	public static String formatDate(long time, String formatStr) {
		SimpleDateFormat format = new SimpleDateFormat(formatStr);
		return format.format(new Date(time));
	}

}
