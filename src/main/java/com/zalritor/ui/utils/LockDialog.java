/*
 * Shows a fixed, non-cancelable dialog whose three buttons all report to one listener supplied by
 * the caller.
 */
package com.zalritor.ui.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalritor.monitor.R;

public class LockDialog extends Dialog {
	private TextView messageView, cancelView, confirmView,retryView;
	Context context;
	private View.OnClickListener listener;

	/**
	 * The listener is stored for onCreate, which attaches it once the views exist.
	 */
	public LockDialog(Context context, View.OnClickListener listener) {
		super(context);
		this.context = context;
		this.listener = listener;
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lockdialog);
		this.setCancelable(false);
		messageView = (TextView) findViewById(R.id.message);
		cancelView = (TextView) findViewById(R.id.tv_dialog_cancel);
		confirmView = (TextView) findViewById(R.id.tv_dialog_confire);
		retryView = (TextView) findViewById(R.id.tv_dialog_retry);
		// One listener serves cancel, confirm and retry, so it must tell them apart by view id and
		// close the dialog itself.
		cancelView.setOnClickListener(listener);
		confirmView.setOnClickListener(listener);
		retryView.setOnClickListener(listener);
	}

}
