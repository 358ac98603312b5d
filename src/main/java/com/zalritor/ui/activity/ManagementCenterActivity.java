/*
 * Menu screen that turns taps on its tiles into launches of other activities. initViews binds
 * eight tiles to this activity's onClick and two apply entries to menuClickListener. onClick picks
 * the target by view id. For AlarmActivity, FsuDetailViewActivity and TestInterfaceActivity it
 * also sets intent extras that choose the mode the shared target opens in. The screen keeps no
 * state beyond the view references.
 */
package com.zalritor.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.zalritor.monitor.R;

import app.activity.BaseActivity;

public class ManagementCenterActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout realAlarmLayout; // 实时告警查询
    private LinearLayout historyAlarmLayout; // 历史告警查询
    private LinearLayout organizationLayout; // 组织结构设置
    private LinearLayout navigationLayout; // 摄像机区域
    private LinearLayout fsuConfigLayout; // FSU 配置
    private LinearLayout energyLayout; // 环境，电量显示
    private LinearLayout bluetoothLayout; // 蓝牙维护
    private LinearLayout acAlarmLayout; // 交流告警查询

    /**
     * Handles only the two apply entries, separately from the tile switch. Each opens its activity
     * without extras.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.new_applyaffari:
                    intent = new Intent(ManagementCenterActivity.this, ApplyAffairActivity.class);
                    startActivity(intent);
                    break;
                case R.id.new_applywork:
                    intent = new Intent(ManagementCenterActivity.this, ApplyWorkActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    };


    /**
     * The layout must contain all eight tile ids and both apply ids. findViewById returns null for
     * a missing id, and the setOnClickListener call on it would throw.
     */
    private void initViews() {
        realAlarmLayout = (LinearLayout) findViewById(R.id.ll_realalarm);
        historyAlarmLayout = (LinearLayout) findViewById(R.id.ll_historyalarm);
        organizationLayout = (LinearLayout) findViewById(R.id.ll_organization);
        navigationLayout = (LinearLayout) findViewById(R.id.ll_navigation);
        fsuConfigLayout = (LinearLayout) findViewById(R.id.ll_fsuconfig);
        energyLayout = (LinearLayout) findViewById(R.id.ll_energy);
        bluetoothLayout = (LinearLayout) findViewById(R.id.ll_bluetooth);
        acAlarmLayout = (LinearLayout) findViewById(R.id.ll_acalarm);

        realAlarmLayout.setOnClickListener(this);
        historyAlarmLayout.setOnClickListener(this);
        organizationLayout.setOnClickListener(this);
        navigationLayout.setOnClickListener(this);
        fsuConfigLayout.setOnClickListener(this);
        energyLayout.setOnClickListener(this);
        bluetoothLayout.setOnClickListener(this);
        acAlarmLayout.setOnClickListener(this);
        findViewById(R.id.new_applyaffari).setOnClickListener(menuClickListener);
        findViewById(R.id.new_applywork).setOnClickListener(menuClickListener);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // Opens OilMachineApplyTaskActivity with no extras.
            case R.id.ll_yjfd:
                intent = new Intent(this, OilMachineApplyTaskActivity.class);
                startActivity(intent);
                break;
            // AlarmActivity's mode comes from two flags. Real-time is history false and AC false,
            // history is true/false, and AC is false/true. Each case sets both flags explicitly.
            case R.id.ll_realalarm:
                // 实时告警查询接口
                intent = new Intent(ManagementCenterActivity.this, AlarmActivity.class);
                intent.putExtra("isHistoryAlarm", false);
                intent.putExtra("isACAlarm", false);
                startActivity(intent);
                break;
            case R.id.ll_historyalarm:
                // 历史告警查询接口
                intent = new Intent(ManagementCenterActivity.this, AlarmActivity.class);
                intent.putExtra("isHistoryAlarm", true);
                intent.putExtra("isACAlarm", false);
                startActivity(intent);
                break;
            case R.id.ll_acalarm:
                // 交流告警查询接口
                intent = new Intent(ManagementCenterActivity.this, AlarmActivity.class);
                intent.putExtra("isACAlarm", true);
                intent.putExtra("isHistoryAlarm", false);
                startActivity(intent);
                break;
            case R.id.ll_navigation:
                // 摄像机区域
                intent = new Intent(ManagementCenterActivity.this, CameraAreaViewActivity.class);
                startActivity(intent);
                break;
            // Organization and FSU config open the same screen with Id "1" and LscName "区域列表".
            // Organization sends fsuFlag 2 and type -1, while FSU config sends fsuFlag 1 and type
            // 0.
            case R.id.ll_organization:
                // 组织结构设置
                intent = new Intent(ManagementCenterActivity.this, FsuDetailViewActivity.class);
                intent.putExtra("fsuFlag", 2);
                intent.putExtra("Id", "1");
                intent.putExtra("type", -1);
                intent.putExtra("LscName", "区域列表");
                startActivity(intent);
                break;
            case R.id.ll_fsuconfig:
                // FSU 配置
                intent = new Intent(ManagementCenterActivity.this, FsuDetailViewActivity.class);
                intent.putExtra("fsuFlag", 1);
                intent.putExtra("Id", "1");
                intent.putExtra("type", 0);
                intent.putExtra("LscName", "区域列表");
                startActivity(intent);
                break;
            case R.id.ll_bluetooth:
                // 蓝牙维护设置
                startActivity(new Intent(ManagementCenterActivity.this, FsuMaintainActivity.class));
                break;
            case R.id.ll_energy:
                // 环境，电量显示
                intent = new Intent(ManagementCenterActivity.this, EnergyViewActivity.class);
                startActivity(intent);
                break;
            // The three TestInterfaceActivity cases differ only in their flags. Alarm sends
            // isVideo false and isHistoryAlarm false, history alarm sends false and true, and
            // monitor sends true and false.
            case R.id.ll_alarm_interface:
                intent = new Intent(this, TestInterfaceActivity.class);
                intent.putExtra("isVideo", false);
                intent.putExtra("isHistoryAlarm", false);
                startActivity(intent);
                break;
            case R.id.ll_historyalarm_interface:
                intent = new Intent(this, TestInterfaceActivity.class);
                intent.putExtra("isVideo", false);
                intent.putExtra("isHistoryAlarm", true);
                startActivity(intent);
                break;
            case R.id.ll_monitor_interface:
                intent = new Intent(this, TestInterfaceActivity.class);
                intent.putExtra("isVideo", true);
                intent.putExtra("isHistoryAlarm", false);
                startActivity(intent);
                break;
            // Last case in the switch, so control leaves the switch without a break.
            case R.id.mac_linearyout: {
                intent = new Intent(ManagementCenterActivity.this, FsuToMac.class);
                startActivity(intent);
            }
        }
    }

    /**
     * The layout is set before initViews, since initViews looks up views in it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.managementcenter_activity);
        initViews();
    }

}
