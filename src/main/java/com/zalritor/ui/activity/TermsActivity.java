/*
 * Shows the terms-of-service text from a raw resource in a scrollable TextView when the screen is
 * created.
 */
package com.zalritor.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.zalritor.monitor.R;
import com.zalritor.ui.utils.StreamUtils;

/**
 * @ClassName: TermsActivity
 * @Description: 条款服务界面
 */
public class TermsActivity extends Activity {

	/**
	 * Set in showTerms, which onCreate calls after setContentView so the view already exists.
	 */
	private TextView termsText;
	
	/**
	 * @Title: showTerms
	 * @Description:
	 * 显示条款文字
	 */
	private void showTerms() {
		// StreamUtils.readStream turns the raw opt_terms stream into the String that is shown;
		// this runs on the main thread inside onCreate.
		this.termsText = (TextView) findViewById(R.id.opt_terms_txt);

		// 设置TextView是可滑动的
		this.termsText.setMovementMethod(new ScrollingMovementMethod());

		// 从raw中将条款的文字读出来
		String terms = StreamUtils.readStream(getResources()
				.openRawResource(R.raw.opt_terms));

		// 显示出来
		this.termsText.setText(terms);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terms);
		showTerms();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
