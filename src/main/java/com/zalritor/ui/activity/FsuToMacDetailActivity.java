/*
 * Shows the fields of one FSU, received as intent extras from the list screen, each in its own
 * text view, and closes when the back layout is tapped.
 */
package com.zalritor.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalritor.monitor.R;

import app.activity.BaseActivity;

public class FsuToMacDetailActivity extends BaseActivity implements View.OnClickListener {
	private TextView projectIdView;
	private TextView fsuMacView;
	private RelativeLayout backLayout;
	private TextView fsuNameView;
	private TextView scipView;
	private TextView latitudeView;
	private TextView longitudeView;
	private TextView fsuIdView;
	private TextView localIpView;

	private void initViews() {
		Intent intent = getIntent();
		// Each value comes from the extras; an absent string key gives null, and an absent
		// coordinate gives 0.0.
		String fsuid = intent.getExtras().getString("fsuid");
		String localIp = intent.getExtras().getString("LocalIP");
		
		double latitude = intent.getExtras().getDouble("Latitude");
		double longitude = intent.getExtras().getDouble("Longitude");
		String fsuName = intent.getExtras().getString("FSUName");
		String fsuMac = intent.getExtras().getString("FSUMAC");
		String projectID = intent.getExtras().getString("ProjectID");
		String SCIP = intent.getExtras().getString("SCIP");

		projectIdView = (TextView) findViewById(R.id.projectID);
		projectIdView.setText(projectID);
		
		fsuIdView = (TextView) findViewById(R.id.fSUID);
		fsuIdView.setText(fsuid);
		
		fsuNameView = (TextView) findViewById(R.id.fSUName);
		fsuNameView.setText(fsuName);
		
		fsuMacView = (TextView) findViewById(R.id.fSUMAC);
		fsuMacView.setText(fsuMac);
		
		scipView = (TextView) findViewById(R.id.sCIP);
		scipView.setText(SCIP);
		
		latitudeView = (TextView) findViewById(R.id.latitude);
		// Coordinates are shown via String.valueOf, so 0.0 appears as "0.0".
		latitudeView.setText(String.valueOf(latitude));
		
		longitudeView = (TextView) findViewById(R.id.longitude);
		longitudeView.setText(String.valueOf(longitude));
		
		localIpView = (TextView) findViewById(R.id.localIP);
		localIpView.setText(localIp);

		backLayout = (RelativeLayout) findViewById(R.id.event_de_back);
		backLayout.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.event_de_back:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fsutomac_item_detail);
		// initViews runs after setContentView because it looks up views in that layout.
		initViews();
	}

}
