package com.zalritor.ui.activity;

import app.activity.BaseActivity;
import app.energy.AlarmFragment2;
import app.energy.DeviceDetailFragment;
import app.energy.SensorFragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.zalritor.monitor.R;

/**
 * One device (station object) in three tabs: its data, its sensors and its alarms. The tabs read
 * the device's code from the "socode" extra and its FSU id from the "fsuid" extra.
 */
public class DeviceDetailViewActivity extends BaseActivity implements
        View.OnClickListener, TabHost.OnTabChangeListener {

    /**
     * mFragmentArray, tabIcons and m_tabTitleText are read by the same index.
     */
    @SuppressWarnings("rawtypes")
    private Class mFragmentArray[] = {DeviceDetailFragment.class,
            SensorFragment.class, AlarmFragment2.class};
    private int tabIcons[] = {R.drawable.tab_rt, R.drawable.tab_eq,
            R.drawable.tab_af};
    private final int m_tabTitleText[] = {R.string.devicedeta,
            R.string.Sensor, R.string.allalarm};
    private FragmentTabHost m_tabHost;
    private LayoutInflater m_inflater;
    private TextView titleText;
    private RelativeLayout backLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // LSCActivity passes the device's id as "Id" and its FSU id as "LscName"; the tabs read
        // them as "socode" and "fsuid".
        if (intent.getStringExtra("socode") == null && intent.getStringExtra("Id") != null) {
            intent.putExtra("socode", intent.getStringExtra("Id"));
            intent.putExtra("fsuid", intent.getStringExtra("LscName"));
        }
        setContentView(R.layout.devicedetailview_activity);
        initViews();
    }

    private void initViews() {
        backLayout = (RelativeLayout) findViewById(R.id.devicedeta_back);
        backLayout.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.devicedateid);
        m_inflater = LayoutInflater.from(this);
        m_tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        m_tabHost.setup(this, getSupportFragmentManager(), R.id.devicerealtabcontent);
        for (int i = 0; i < mFragmentArray.length; i++) {
            TabHost.TabSpec spec = m_tabHost.newTabSpec(getString(m_tabTitleText[i]))
                    .setIndicator(createTabView(i));
            m_tabHost.addTab(spec, mFragmentArray[i], null);
        }
        m_tabHost.setOnTabChangedListener(this);
        m_tabHost.setCurrentTabByTag(getString(m_tabTitleText[0]));
    }

    private View createTabView(int i) {
        View view = m_inflater.inflate(R.layout.tabitem_view, null);
        ImageView tabIcon = (ImageView) view.findViewById(R.id.imageview);
        tabIcon.setImageResource(tabIcons[i]);
        TextView text = (TextView) view.findViewById(R.id.mytextview);
        text.setText(m_tabTitleText[i]);
        return view;
    }

    @Override
    public void onTabChanged(String tag) {
        // The tag of each tab is its title, which is also shown as the screen's title.
        titleText.setText(tag);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.devicedeta_back:
                finish();
                finishWithAnimation();
                break;
            default:
                break;
        }
    }
}
