package com.zalritor.ui.utils;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Holds the builder of the app's confirm dialogs (title, message, a positive and a negative
 * button).
 */
public class DialogUtils {

    public static class DialogBuilder extends AlertDialog.Builder {

        public DialogBuilder(Context context) {
            super(context);
        }
    }
}
