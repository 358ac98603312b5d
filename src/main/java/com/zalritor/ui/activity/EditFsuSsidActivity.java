/*
 * Edits three text settings (WiFi name, WiFi password and IP address) stored under FSU_WIFI_NAME,
 * FSU_WIFI_PASSWORD and FSU_IP. initViews fills each field from preferences, falling back to a
 * constant from ApiConfig when the stored value is null or empty. The save button writes all three
 * fields back exactly as typed and then shows a confirmation dialog.
 */
package com.zalritor.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.zalritor.monitor.R;
import com.zalritor.ui.utils.PrefsUtils;

import app.activity.BaseActivity;
import app.api.ApiConfig;

public class EditFsuSsidActivity extends BaseActivity implements View.OnClickListener{

	private RelativeLayout backLayout;
	private Button saveButton;
	
	private EditText wifiNameEdit;
	private EditText wifiPasswordEdit;
	private EditText ipAddressEdit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_fsu_ssid_activity);
		initViews();

	}

	
	private void initViews(){
		backLayout = (RelativeLayout) findViewById(R.id.task_ac_back);
		backLayout.setOnClickListener(this);

		saveButton =  (Button) findViewById(R.id.save_fsu);
		saveButton.setOnClickListener(this);
		
		wifiNameEdit = (EditText) findViewById(R.id.fsu_wifi_name);
		
		wifiPasswordEdit = (EditText) findViewById(R.id.fsu_wifi_password);
		
		ipAddressEdit = (EditText) findViewById(R.id.fsu_ip_address);
		
		String wifiName = PrefsUtils.getString(this, "FSU_WIFI_NAME");
		// A null or empty stored name falls back to ApiConfig.wifiType; the password and IP below
		// follow the same rule with their own constants.
		if(wifiName != null && wifiName.length() > 0) {
			wifiNameEdit.setText(wifiName);
		}
		else {
			wifiNameEdit.setText(ApiConfig.wifiType);
		}
		
		String wifiPassword = PrefsUtils.getString(this, "FSU_WIFI_PASSWORD");
		if(wifiPassword != null && wifiPassword.length() > 0) {
			wifiPasswordEdit.setText(wifiPassword);
		}
		else {
			wifiPasswordEdit.setText(ApiConfig.defaultCode);
		}
		
		String ip = PrefsUtils.getString(this, "FSU_IP");
		if(ip != null && ip.length() > 0) {
			ipAddressEdit.setText(ip);
		}
		else {
			ipAddressEdit.setText(ApiConfig.fallbackHost);
		}
	}
	

	
	@Override
	public void onClick(View view) {
		// Views without a matching case are ignored.
		switch(view.getId()) {
		case R.id.task_ac_back:
			finish();
			break;
		case R.id.save_fsu:
			// Values are saved as typed, with no trimming or checks. A cleared field is stored as
			// an empty string, and on the next open it counts as missing, so the ApiConfig default
			// is shown again.
			String wifiName = wifiNameEdit.getText().toString();
			String wifiPassword = wifiPasswordEdit.getText().toString();
			String ip = ipAddressEdit.getText().toString();


			PrefsUtils.putString(this, "FSU_WIFI_NAME", wifiName);
			PrefsUtils.putString(this, "FSU_WIFI_PASSWORD", wifiPassword);
			PrefsUtils.putString(this, "FSU_IP", ip);

			// The dialog appears only after all three writes; its button just closes it.
			new AlertDialog.Builder(this)
			.setMessage("保存成功！ ")
			.setPositiveButton(
					"确定",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int which) {

							
							return;
						}
					}).setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle("温馨提示").show();
			
			
			break;

		}
		
	}

}
