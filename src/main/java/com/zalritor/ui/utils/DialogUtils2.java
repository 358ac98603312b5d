package com.zalritor.ui.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The app's waiting and message dialogs, one of each kind per screen (keyed by its Context):
 * a spinner with a message while a request or a Bluetooth step runs, a percentage bar for long
 * jobs, a message box for failures and a short toast for successes.
 */
public class DialogUtils2 {

    /** Black: dark dialog; GradientCancel: light message box closed with its button. */
    public enum DialogStyle {
        Black, GradientCancel
    }

    private static final Map<Context, ProgressDialog> loadingDialogs = new WeakHashMap<Context, ProgressDialog>();
    private static final Map<Context, ProgressDialog> progressDialogs = new WeakHashMap<Context, ProgressDialog>();

    private static int themeOf(DialogStyle style) {
        return style == DialogStyle.Black ? AlertDialog.THEME_HOLO_DARK : AlertDialog.THEME_HOLO_LIGHT;
    }

    /**
     * Shows the spinner with message, or changes the message of the one already showing for
     * this screen.
     */
    public static void showLoading(Context context, String message) {
        ProgressDialog dialog = loadingDialogs.get(context);
        if (dialog == null) {
            dialog = new ProgressDialog(context);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCanceledOnTouchOutside(false);
            loadingDialogs.put(context, dialog);
        }
        dialog.setMessage(message);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /** The percentage dialog of this screen (0-100), made on first use. */
    public static ProgressDialog getDialog(Context context) {
        ProgressDialog dialog = progressDialogs.get(context);
        if (dialog == null) {
            dialog = new ProgressDialog(context, themeOf(DialogStyle.Black));
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setMax(100);
            dialog.setCancelable(false);
            progressDialogs.put(context, dialog);
        }
        return dialog;
    }

    /** Shows the percentage dialog of this screen with message. */
    public static void show(Context context, String message, DialogStyle style) {
        ProgressDialog dialog = progressDialogs.get(context);
        if (dialog == null) {
            dialog = new ProgressDialog(context, themeOf(style));
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setMax(100);
            dialog.setCancelable(false);
            progressDialogs.put(context, dialog);
        }
        dialog.setMessage(message);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /** Changes the message of the percentage dialog of this screen. */
    public static void setMessage(Context context, String message) {
        getDialog(context).setMessage(message);
    }

    /** Closes the spinner and the percentage dialog of this screen, if they are showing. */
    public static void dismiss(Context context) {
        ProgressDialog loading = loadingDialogs.remove(context);
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
        ProgressDialog progress = progressDialogs.remove(context);
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }

    /** Shows message in a box with one button that closes it. */
    public static void showMessage(Context context, String message, DialogStyle style) {
        new AlertDialog.Builder(context, themeOf(style))
                .setTitle("提示")
                .setMessage(message)
                .setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /** Tells of a success in a short toast, which stays when the screen closes. */
    public static void showSuccess(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
