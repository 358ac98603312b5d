/*
 * Shows a date picker dialog that uses 1-based months on both sides and reports either the picked
 * date or a cancel to a listener.
 */
package com.zalritor.ui.utils;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.DatePicker;

public class DatePickerHelper {
	private static DatePickerDialog datePickerDialog;
	public static int pickerMode = 2; 
	
	/**
	 * pickerMode is passed as the dialog's theme argument. monthOfYear is 1-based: 3 is passed to
	 * the dialog as 2, picking that month returns 2 from the dialog, and onDateSet2 receives 3.
	 */
	public static DatePickerHelper showDatePicker(Context context,int pickerMode,String title,int year,int monthOfYear,int dayOfMonth, final DatePickListener listener) {
			DatePickerHelper.datePickerDialog = new DatePickerDialog(context,
					pickerMode,new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker dp, int year,int monthOfYear, int dayOfMonth) {
							monthOfYear = monthOfYear + 1;
							if (listener != null) {
								listener.onDateSet2(year, monthOfYear, dayOfMonth);
							}
						}
					},
					year,
					monthOfYear - 1, 
					dayOfMonth);

			datePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (listener != null) {
						listener.onCancelled();
					}
				}
			});
			
			// An empty or null title keeps the dialog's default title.
			if(!TextUtils.isEmpty(title)){
				DatePickerHelper.datePickerDialog.setTitle(title);
			}
			DatePickerHelper.datePickerDialog.show();
			// Clearing the static reference does not dismiss the shown dialog, and the returned
			// helper holds no state.
			DatePickerHelper.datePickerDialog = null;
			return new DatePickerHelper();
	}
	
	public static interface DatePickListener {
		public void onDateSet2(int year, int monthOfYear, int dayOfMonth);
		public void onCancelled();
	}
}
