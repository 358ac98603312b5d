/*
 * Shows an AlertDialog with a cyclic year wheel, starting on the year parsed from initialDate or
 * else the current year, and writes the chosen year into a TextView on confirm. The year labels
 * live in the static years array, which every constructor refills from startYear upward.
 */
package com.zalritor.ui.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.TextView;

import com.zalritor.monitor.R;
import com.zalritor.ui.wheel.WheelView;

import com.zalritor.ui.wheel.YearAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class YearPicker {

	private Activity activity;
	private WheelView yearWheel;
	private String initialDate;
	/**
	 * Wheel index 0 is startYear, and the array holds 87 + extraCount entries, here 100 years:
	 * 1970 to 2069.
	 */
	private int startYear = 1970;
	private int extraCount = 13;

	public static String[] years;

	public YearPicker(Activity activity, String initialDate) {
		this.activity = activity;
		this.initialDate = initialDate;
		fillYears();
	}

	/**
	 * Returns null when no year can be parsed from the start of the text; showYearPicker then
	 * keeps today's year.
	 */
	public Date parseYear(String initialDate) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
		Date date = null;
		try {
			date = sdf.parse(initialDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return date;
	}

	public void showYearPicker(final TextView targetView) {

		LayoutInflater inflater = activity.getLayoutInflater();
		View layout = inflater.inflate(R.layout.year_picker, null);

		Calendar currentIs = Calendar.getInstance();
		if (initialDate != null && !"".equals(initialDate)) {
			Date date = parseYear(initialDate);
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
			if (date != null) {
				currentIs.setTime(date);
			}
		}
		final int curYear = currentIs.get(Calendar.YEAR);
		yearWheel = (WheelView) layout.findViewById(R.id.yearwheel);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setView(layout);

		yearWheel.setAdapter(new YearAdapter(years));
		// The index is the year minus startYear, e.g. 2024 selects 54; the starting year must lie
		// between 1970 and 2069 for the index to fall inside years.
		yearWheel.setCurrentItem(curYear - startYear);
		yearWheel.setCyclic(true);
		yearWheel.setInterpolator(new AnticipateOvershootInterpolator());
		builder.setTitle("选取日期");
		builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				StringBuffer sb = new StringBuffer();
				// The wheel's current value is copied as text into targetView.
				sb.append(yearWheel.getCurrentItemValue());
				targetView.setText(sb);
				dialog.cancel();
			}
		});
		builder.show();
	}

	public void fillYears() {
		// The array size and the loop bound are both 87 + extraCount.
		years = new String[extraCount + 87];

		for (int i = 0; i < 87 + extraCount; i++) {
			years[i] = String.valueOf(startYear + i);
		}

	}
}
