/*
 * A non-cancelable, untitled dialog that shows a caller-supplied message and one button wired to
 * the caller's click listener. The message is applied once in onCreate.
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

public class KeySuccessDialog extends Dialog{
	
	Context context;
	
	private TextView retryButton;
	private TextView messageText;
	private String message;
	private View.OnClickListener clickListener;
	
	public KeySuccessDialog(Context context, View.OnClickListener clickListenerx,String message) {
		super(context);
		this.context = context;
		this.clickListener = clickListenerx;
		this.message = message;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);	
		// Must come before setContentView, which the framework requires for window features.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.keysuccessdialog);
		setCancelable(false);
		messageText  = (TextView)findViewById(R.id.message);
		retryButton = (TextView)findViewById(R.id.sudialog_retry);
		retryButton.setOnClickListener(clickListener);
		messageText.setText(message);
	}
	
}
