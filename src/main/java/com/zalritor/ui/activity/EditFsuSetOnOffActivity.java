/*
 * Mirrors two boolean preferences, "fsu_set_switch" and "fsu_must_download_switch", in two toggle
 * buttons, and writes every change straight back with no separate save step. For each switch,
 * initViews reads the stored value, shows it, writes it back, and only then attaches a change
 * listener.
 */
package com.zalritor.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.zalritor.monitor.R;
import com.zalritor.ui.utils.PrefsUtils;

import app.activity.BaseActivity;

public class EditFsuSetOnOffActivity extends BaseActivity implements
		View.OnClickListener {

	private RelativeLayout backLayout;
	private ToggleButton commitSwitch;
	private ToggleButton mustDownloadSwitch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_fsusetonoff_activity);

		initViews();
	}

	private void initViews() {
		backLayout = (RelativeLayout) findViewById(R.id.task_ac_back);
		backLayout.setOnClickListener(this);

		commitSwitch = (ToggleButton) findViewById(R.id.toggleButton_commit);
		
		boolean tt = PrefsUtils.getBoolean(this, "fsu_set_switch");
		
		commitSwitch.setChecked(tt);
		// Writes the value just read back under the same key, so the stored key always holds what
		// the switch shows.
		PrefsUtils.putBoolean(this, "fsu_set_switch", tt);
		
		// The listener is attached after setChecked, so loading the initial state is not treated
		// as a user change.
		commitSwitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {

							PrefsUtils.putBoolean(EditFsuSetOnOffActivity.this,
									"fsu_set_switch", true);
							// This sets the state the button already has; CompoundButton does not
							// notify again for an unchanged state, so this cannot loop back into
							// the listener.
							commitSwitch.setChecked(true);

						}

						else {

							PrefsUtils.putBoolean(EditFsuSetOnOffActivity.this,
									"fsu_set_switch", false);
							commitSwitch.setChecked(false);

						}

					}
				});
		
		// The second switch repeats the same read, show, write-back and listen pattern under its
		// own key.
		mustDownloadSwitch = (ToggleButton) findViewById(R.id.toggleButton_commit2);
		
		boolean tt2 = PrefsUtils.getBoolean(this, "fsu_must_download_switch");
		
		mustDownloadSwitch.setChecked(tt2);
		PrefsUtils.putBoolean(this, "fsu_must_download_switch", tt2);
		
		mustDownloadSwitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {

							PrefsUtils.putBoolean(EditFsuSetOnOffActivity.this,
									"fsu_must_download_switch", true);
							mustDownloadSwitch.setChecked(true);

						}

						else {

							PrefsUtils.putBoolean(EditFsuSetOnOffActivity.this,
									"fsu_must_download_switch", false);
							mustDownloadSwitch.setChecked(false);

						}

					}
				});
	}

	@Override
	public void onClick(View view) {
		// Only the back row is handled; any other clicked view falls to the empty default.
		switch (view.getId()) {
		case R.id.task_ac_back:
			finish();
			break;

		default:
			break;
		}

	}
}
