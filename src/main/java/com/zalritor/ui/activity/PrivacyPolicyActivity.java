/*
 * Displays the privacy policy text held in a raw resource in a scrollable TextView. onCreate sets
 * the layout and then loadPolicy reads the resource through StreamUtils.readStream into the view.
 */
package com.zalritor.ui.activity;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.zalritor.monitor.R;
import com.zalritor.ui.utils.StreamUtils;

import java.io.InputStream;

public class PrivacyPolicyActivity extends Activity {

	private TextView policyText;
	
	/**
	 * Needs the layout already set, since it looks up the TextView before filling it.
	 */
	private void loadPolicy() {
		policyText = (TextView) findViewById(R.id.opt_privacy_txt);
		// Lets the TextView scroll its own text without being wrapped in a ScrollView.
		policyText.setMovementMethod(new ScrollingMovementMethod());
		Resources res = this.getResources();
		InputStream inputStream;
		inputStream = res.openRawResource(R.raw.opt_privacy);
		String text = StreamUtils.readStream(inputStream);
		policyText.setText(text);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy_policy);
		loadPolicy();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
