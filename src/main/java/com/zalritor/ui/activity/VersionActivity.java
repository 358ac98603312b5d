package com.zalritor.ui.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalritor.monitor.R;

import app.activity.BaseActivity;

/**
 * 版本信息: shows the name, version name and version code of the installed app.
 */
public class VersionActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout backLayout;
    private TextView versionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.version_activity);
        backLayout = (RelativeLayout) findViewById(R.id.version_back);
        backLayout.setOnClickListener(this);
        versionText = (TextView) findViewById(R.id.version_text);
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionText.setText(getString(R.string.version_format, getString(R.string.app_name),
                    info.versionName, info.versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.version_back) {
            finish();
            finishWithAnimation();
        }
    }
}
