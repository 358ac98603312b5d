/*
 * Shows a titleless, non-cancelable dialog with three text buttons that all report to one
 * caller-supplied click listener.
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

public class OpenLockDialog extends Dialog{
	Context context;
	private View.OnClickListener clickListener;
	private TextView messageView,bOpenView,fsuOpenView,cancelView ;	

	public OpenLockDialog(Context context,View.OnClickListener clickListener) {
		super(context);
		this.context = context;
		this.clickListener=clickListener;
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.openlockdialog);	
		
		// The back key and outside touches no longer close the dialog, so it closes only when code
		// calls dismiss, for example from the listener.
		this.setCancelable(false);
		// The message text is whatever the layout defines.
		messageView = (TextView) findViewById(R.id.message);
		bOpenView=(TextView) findViewById(R.id.b_open);
		fsuOpenView=(TextView) findViewById(R.id.fsu_open);
		cancelView=(TextView) findViewById(R.id.tv_cancel);
		// The three buttons share clickListener, which tells them apart by view ID.
		bOpenView.setOnClickListener(clickListener);
		fsuOpenView.setOnClickListener(clickListener);
		cancelView.setOnClickListener(clickListener);
	}
}
