/*
 * Non-cancelable dialog that sends the user back to the login screen. Tapping the login-again view
 * saves the current user name as the last one, blanks the stored user name, password and line
 * preferences, starts LoginActivity in a new task and ends the process.
 */
package com.zalritor.ui.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalritor.monitor.R;
import com.zalritor.ui.activity.LoginActivity;

public class LoginAgainDialog extends Dialog implements View.OnClickListener{

	Context context;
	private TextView messageView;
	private TextView loginAgainView;
	
	public LoginAgainDialog(Context context) {
		super(context);
		this.context = context;
		
	}
    @Override
    public void onClick(View v) {
		if (v.getId() == R.id.loginagain) {
			
			// Read before clearing, so the name is kept under last_user_name after user_name is
			// blanked.
			String name = PrefsUtils.getString(context
					.getApplicationContext(), "user_name");
			
			PrefsUtils.putString(context
					.getApplicationContext(), "last_user_name", name);
			PrefsUtils.putString(context
					.getApplicationContext(), "user_name", "");
			PrefsUtils.putString(context
					.getApplicationContext(), "password", "");
			PrefsUtils.putString(context
					.getApplicationContext(), "line", "");
			
			Intent intent = new Intent(context.getApplicationContext(),
					LoginActivity.class);
			// NEW_TASK allows the start to succeed when the given context is not an activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			
			// Ends the whole process right after asking for the login screen, discarding every bit
			// of state held in memory.
			System.exit(0);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		  this.getWindow().setSoftInputMode(
	                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		  requestWindowFeature(Window.FEATURE_NO_TITLE);
	      setContentView(R.layout.loginagaindialog);
	      // Back presses and outside taps cannot close it, so the login-again view is the only way
	      // out.
	      this.setCancelable(false);
	      
	      messageView = (TextView)findViewById(R.id.login_message);
	      loginAgainView = (TextView)findViewById(R.id.loginagain);
	        
	      loginAgainView.setOnClickListener(this);
	}
}
