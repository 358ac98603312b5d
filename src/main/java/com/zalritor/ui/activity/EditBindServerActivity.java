/*
 * Edits the bind server IP and port kept in preferences under BIND_SERVER_IP and BIND_SERVER_PORT,
 * which DeviceListViewActivity reads to build its request URL. On open, each field shows the saved
 * value, or the ApiConfig backup value, which is then saved as well. The save button writes both
 * fields back as typed and confirms with a dialog.
 */
package com.zalritor.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import app.api.ApiConfig;
import app.activity.BaseActivity;

import com.zalritor.monitor.R;
import com.zalritor.ui.utils.PrefsUtils;

public class EditBindServerActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout backLayout;
	private Button saveButton;
	private EditText ipEdit, portEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_bind_server_activity);
		initViews();
	}

	private void initViews() {
		backLayout = (RelativeLayout) findViewById(R.id.task_ac_back);
		backLayout.setOnClickListener(this);
		saveButton = (Button) findViewById(R.id.save_fsu);
		saveButton.setOnClickListener(this);
		// 上次修改的ip
		portEdit = (EditText) findViewById(R.id.bind_port);
		ipEdit = (EditText) findViewById(R.id.bind_ip_address);

		// A null or empty saved value counts as unset.
		String ip = PrefsUtils.getString(this, "BIND_SERVER_IP");
		if (ip != null && ip.length() > 0) {
			ipEdit.setText(ip);
		} else {
			ipEdit.setText(ApiConfig.backupHost);
			// Saving the default means later reads of this key find a value.
			PrefsUtils.putString(EditBindServerActivity.this, "BIND_SERVER_IP", ApiConfig.backupHost);
		}

		String port = PrefsUtils.getString(this, "BIND_SERVER_PORT");
		if (port != null && port.length() > 0) {
			portEdit.setText(port);
		} else {
			portEdit.setText(ApiConfig.backupPort);
			PrefsUtils.putString(EditBindServerActivity.this, "BIND_SERVER_PORT", ApiConfig.backupPort);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save_fsu:
			// Text is stored as typed, with no check; an emptied field is saved as "", and
			// DeviceListViewActivity then falls back to the backup host or port.
			String ip = ipEdit.getText().toString();
			String port = portEdit.getText().toString();
			PrefsUtils.putString(EditBindServerActivity.this, "BIND_SERVER_IP", ip);
			PrefsUtils.putString(EditBindServerActivity.this, "BIND_SERVER_PORT", port);
			// The dialog only confirms the save; its button just closes it and the screen stays
			// open.
			new AlertDialog.Builder(EditBindServerActivity.this)
					.setMessage("保存成功！ ").setPositiveButton(
							"确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {

								}
							}).setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle("温馨提示").show();
			break;
		// Leaves without saving any edits.
		case R.id.task_ac_back:
			finish();
			break;
		default:
			break;
		}
	}

}
