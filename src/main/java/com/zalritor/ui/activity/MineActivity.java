/*
 * Profile screen that shows the stored user name, performs logout, and links to the
 * PrivacyPolicyActivity, RegistrationIDActivity and VersionActivity screens. Logout clears the
 * saved credentials, removes the JPush alias, and starts LoginActivity in a fresh task before this
 * screen finishes.
 */
package com.zalritor.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.zalritor.monitor.R;
import com.zalritor.ui.utils.PrefsUtils;

import app.activity.BaseActivity;

/**
 * 个人信息
 */
public class MineActivity extends BaseActivity {

    /**
     * Static counter, so it is shared by every instance in the process. Each logout passes the
     * current value to deleteAlias and then increments it, giving each call a distinct sequence
     * number starting at 1.
     */
    private static int aliasSeq = 1;

    private TextView nameText;
    private TextView logoutText;
    private RelativeLayout carrierEditLayout;
    private RelativeLayout bindEditLayout;
    private RelativeLayout versionLayout;


    private void initViews() {
        nameText = (TextView) findViewById(R.id.text_name);
        String userName = PrefsUtils.getString(MineActivity.this, "user_name");
        // Shows whatever "user_name" holds in preferences.
        nameText.setText(userName);

        logoutText = (TextView) findViewById(R.id.login_out);
        logoutText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current name is copied to "last_user_name" before "user_name" is blanked;
                // reversing the order would save an empty name.
                String userName = PrefsUtils.getString(getApplicationContext(), "user_name");
                PrefsUtils.putString(getApplicationContext(), "last_user_name", userName);
                PrefsUtils.putString(getApplicationContext(), "user_name", "");
                PrefsUtils.putString(getApplicationContext(), "password", "");
                // has_download is reset to 0 along with the cleared password.
                PrefsUtils.putInt(getApplicationContext(), "has_download", 0);
                JPushInterface.deleteAlias(getApplicationContext(), aliasSeq++);
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                // NEW_TASK together with CLEAR_TASK discards the existing back stack, so Back from
                // the login screen cannot return to this screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                MineActivity.this.finish();
            }
        });

        bindEditLayout = (RelativeLayout) findViewById(R.id.rl_bind_edit);
        // The rl_bind_edit row opens PrivacyPolicyActivity.
        bindEditLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MineActivity.this,PrivacyPolicyActivity.class);
                startActivity(intent);
            }
        });

        carrierEditLayout = (RelativeLayout) findViewById(R.id.rl_carreier_edit);
        // The rl_carreier_edit row opens RegistrationIDActivity.
        carrierEditLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MineActivity.this,RegistrationIDActivity.class);
                startActivity(intent);
            }
        });

        versionLayout = findViewById(R.id.versioninformation);
        // The versioninformation row opens VersionActivity.
        versionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MineActivity.this, VersionActivity.class);
                startActivity(intent);

            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_activity);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
