package com.zalritor.ui.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The progress dialog the photo upload tasks show while they send: a percentage bar with a
 * message, held open until the upload ends.
 */
public class LoadingProgressDialog extends ProgressDialog {

    public LoadingProgressDialog(Context context) {
        super(context);
        setMax(100);
    }
}
