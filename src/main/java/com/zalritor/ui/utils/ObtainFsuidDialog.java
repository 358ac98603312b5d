/*
 * Shows a titleless dialog with three choices whose views all share the caller's click listener,
 * so the listener tells them apart by view ID.
 */
package com.zalritor.ui.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.zalritor.monitor.R;

public class ObtainFsuidDialog extends Dialog{
	Context context;
	private View.OnClickListener clickListener;
	private LinearLayout bOpenButton, fsuOpenButton ,cancelButton ;	

	public ObtainFsuidDialog(Context context,View.OnClickListener clickListener) {
		super(context);
		this.context = context;
		this.clickListener=clickListener;
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// requestWindowFeature must come before setContentView, because Android rejects it once
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.obtain_fsuid_dialog);	

		bOpenButton = (LinearLayout) findViewById(R.id.b_open);
		fsuOpenButton = (LinearLayout) findViewById(R.id.fsu_open);
		cancelButton = (LinearLayout) findViewById(R.id.tv_cancel);
		// No click handling here dismisses the dialog; the listener has to do that.
		bOpenButton.setOnClickListener(clickListener);
		fsuOpenButton.setOnClickListener(clickListener);
		cancelButton.setOnClickListener(clickListener);
	}
}
