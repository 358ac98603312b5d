package com.zalritor.ui.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Dialog with a date and a 24-hour time picker that writes the chosen moment into a field as
 * "yyyy-MM-dd HH:mm:ss" (seconds 00). It opens on initDateTime when that is such a value, else
 * on the current time.
 */
public class DateTimePicker {

    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

    private final Context context;
    private final String initDateTime;

    public DateTimePicker(Activity activity, String initDateTime) {
        this.context = activity;
        this.initDateTime = initDateTime;
    }

    /**
     * owner is the activity whose form holds the start, end and span fields of
     * show(EditText, EditText, EditText, int); the dialog opens on it.
     */
    public DateTimePicker(Activity activity, String initDateTime, Activity owner) {
        this.context = owner;
        this.initDateTime = initDateTime;
    }

    /** Lets the user pick a moment for target. */
    public void show(final EditText target) {
        open(target, null, null, null);
    }

    /**
     * Lets the user pick the start (which 0) or the end (which 1) of a span; once both fields
     * hold a full value, span gets the minutes from start to end.
     */
    public void show(EditText start, EditText end, EditText span, int which) {
        open(which == 0 ? start : end, start, end, span);
    }

    private void open(final EditText target, final EditText start, final EditText end, final EditText span) {
        final SimpleDateFormat format = new SimpleDateFormat(FORMAT);
        Calendar calendar = Calendar.getInstance();
        if (initDateTime != null && initDateTime.length() >= FORMAT.length()) {
            try {
                calendar.setTime(format.parse(initDateTime));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        final DatePicker datePicker = new DatePicker(context);
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), null);
        final TimePicker timePicker = new TimePicker(context);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        layout.addView(datePicker);
        layout.addView(timePicker);

        new AlertDialog.Builder(context)
                .setTitle("选择时间")
                .setView(layout)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Calendar picked = Calendar.getInstance();
                        picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
                        target.setText(format.format(picked.getTime()));
                        if (span != null) {
                            fillSpan(format, start, end, span);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private static void fillSpan(SimpleDateFormat format, EditText start, EditText end, EditText span) {
        String startText = start.getText().toString();
        String endText = end.getText().toString();
        if (startText.length() < FORMAT.length() || endText.length() < FORMAT.length()) {
            return;
        }
        try {
            Date from = format.parse(startText);
            Date to = format.parse(endText);
            span.setText(String.valueOf((to.getTime() - from.getTime()) / (60 * 1000)));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
}
