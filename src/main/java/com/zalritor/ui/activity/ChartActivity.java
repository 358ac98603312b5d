/*
 * Shows an alarm statistics screen whose chart area is filled by drawChart, which initViews calls
 * once during onCreate. drawChart sizes the chart to the full screen width and 80% of the screen
 * height, centres it, and replaces whatever the chart container held with a pie chart view.
 */
package com.zalritor.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalritor.monitor.R;
import com.zalritor.ui.utils.AlarmBarChartView;
import com.zalritor.ui.utils.AlarmPieChartView;

import app.activity.BaseActivity;

@SuppressLint("ResourceAsColor")
public class ChartActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backImage;
    private TextView backText, titleText;
    private CheckBox messageCheckBox;
    private LinearLayout chartLayout = null;
    private int chartType = 0;

    //初始化控件
    private void initViews() {
        backImage = (ImageView) findViewById(R.id.rv_back);
        backText = (TextView) findViewById(R.id.apl);
        titleText = (TextView) findViewById(R.id.devicedateid);
        titleText.setText("\u56fe\u8868\u7edf\u8ba1");
        backImage.setOnClickListener(this);
        backText.setOnClickListener(this);
        chartLayout = (LinearLayout) findViewById(R.id.lay_chart);
        messageCheckBox = (CheckBox) findViewById(R.id.devicedetaadd_message);
        messageCheckBox.setVisibility(View.GONE);
        drawChart(1);
    }

    private void drawChart(int chartType) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = 1 * dm.widthPixels;
        // Worked size: on a 1080 by 1920 pixel screen the chart gets 1080 by 1536 pixels.
        int height = (int) (0.8 * dm.heightPixels);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(width,
                height);
        p.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Clearing the container first means repeated calls do not stack charts.
        chartLayout.removeAllViews();
        AlarmBarChartView barChart = new AlarmBarChartView(this, chartType, this.chartType);
        AlarmPieChartView pieChart = new AlarmPieChartView(this);
        chartLayout.addView(pieChart, p);
    }

    @Override
    public void onClick(View v) {
        int buttonId = v.getId();
        // The back text and the back arrow both close the screen.
        if (buttonId == R.id.apl || buttonId == R.id.rv_back) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chartactivity);
        initViews();
    }
}
