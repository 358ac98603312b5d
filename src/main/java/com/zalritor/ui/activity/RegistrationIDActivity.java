/*
 * Shows this device's JPush registration ID and the alias saved in preferences, with a back label
 * that closes the screen.
 */
package com.zalritor.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.zalritor.monitor.R;
import com.zalritor.ui.utils.PrefsUtils;

public class RegistrationIDActivity extends Activity implements View.OnClickListener {
	
	private TextView registrationIdView;
	private TextView nameView;
	private TextView backView;

	private void initViews() {
		// The registration ID is written into the view whose resource id is tv_user_sex.
		registrationIdView = (TextView) findViewById(R.id.tv_user_sex);
		String registration = JPushInterface.getRegistrationID(
				RegistrationIDActivity.this);
		registrationIdView.setText(registration);
		// Reads the alias stored in preferences under the key "alias".
		String alias = PrefsUtils.getString(RegistrationIDActivity.this, "alias");
		nameView = (TextView) findViewById(R.id.tv_user_name);
		nameView.setText(alias);
		backView = (TextView) findViewById(R.id.text_back);
		backView.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.text_back) {
			finish();
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registrationid);
		// Runs after setContentView, since initViews looks up views in that layout.
		initViews();
	}
	
}
