/*
 * Draws a bar chart of alarm counts per alarm level using the XCL-Charts library, filled with four
 * fixed values. The constructor fills the series and the level names, builds and configures the
 * chart from them, then starts a background thread that animates the bars by shrinking one padding
 * value step by step. render lays the chart out below offsetY on each draw, and a finished tap
 * shows a tooltip with the tapped bar's count.
 */
package com.zalritor.ui.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.MotionEvent;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import org.xclcharts.chart.BarChart3D;
import org.xclcharts.chart.BarChart;
import org.xclcharts.chart.BarData;
import org.xclcharts.common.IFormatterDoubleCallBack;
import org.xclcharts.common.IFormatterTextCallBack;
import org.xclcharts.event.click.BarPosition;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class AlarmBarChartView extends BaseChartView implements Runnable {

    private String logTag = "SpinnerBarChartView";

    // 0 或 1，见 initChart
    private int chartType = 0;

    /**
     * Vertical space left above the chart: render starts the chart this many pixels down and
     * shortens its height by the same amount.
     */
    private int offsetY = 0;

    /**
     * Formatted creation time, set by initChart and shown in parentheses as the chart subtitle.
     */
    private String currentTime;

    private BarChart chart = null;

    private int barColor = Color.rgb(244,109,67);

    /**
     * One-element series list and the category labels. Both are handed to the chart in setupChart,
     * so they must be filled before it runs.
     */
    private List<BarData> series;
    private List<String> levelNames;

    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);


    Response.ErrorListener errorCallback = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.e("hwl", error.getMessage(), error);
        }
    };

    /**
     * Order matters: initData and initLevels fill the lists that setupChart passes to the chart,
     * and the animation thread starts last so the chart already exists when animateBars uses it.
     */
    public AlarmBarChartView(Context context, int chartType, int offsetY) {
        super(context);
        series = new LinkedList<BarData>();
        levelNames = new LinkedList<String>();

        this.chartType = chartType;
        this.offsetY = offsetY;

        initData();
        initLevels();
        setupChart();

        new Thread(this).start();
    }


    /**
     * Parses the four counts into the doubles 86, 34, 98 and 112, matched by position to the four
     * level names in initLevels and to the four colours below.
     */
    private void initData(){

        String oneLevel = "86";
        String twoLevel = "34";
        String threeLevel = "98";
        String fourLevel = "112";

        double oneLevelData=Double.parseDouble(oneLevel);
        double twoLevelData=Double.parseDouble(twoLevel);
        double threeLevelData = Double.parseDouble(threeLevel);
        double fourLevelData = Double.parseDouble(fourLevel);

        List<Double> values = new LinkedList<Double>();

        values.add(oneLevelData);
        values.add(twoLevelData);
        values.add(threeLevelData);
        values.add(fourLevelData);

        List<Integer> sliceColors = new LinkedList<Integer>();
        sliceColors.add(Color.RED);
        sliceColors.add(Color.BLUE);
        sliceColors.add(Color.GREEN);
        sliceColors.add(Color.YELLOW);

        // Clearing first keeps the series at exactly one BarData if this runs again; showTooltip
        // indexes this list by the hit's data ID.
        series.clear();

        series.add(new BarData("", values, sliceColors, Color.rgb(53, 169, 239)));
    }

    /**
     * Multiplies the second padding value by 8, 7 and so on down to 1, sleeping 100 ms between
     * steps, so after about 800 ms it settles at the value setupChart set. postInvalidate is used
     * because this runs on the background thread.
     */
    private void animateBars() {
        try {
            chart.getDataAxis().hide();
            int[] padding = getBarLnDefaultSpadding();

            for (int i = 8; i > 0; i--) {
                Thread.sleep(100);
                chart.setPadding(padding[0], padding[1] * i, padding[2], padding[3]);
                postInvalidate();
            }
        } catch (Exception ex) {
            // An interrupt or any other failure ends the animation and sets the thread's interrupt
            // flag again.
            Thread.currentThread().interrupt();
        }
    }

    private void initLevels(){

        levelNames.add("一级告警");
        levelNames.add("二级告警");
        levelNames.add("三级告警");
        levelNames.add("四级告警");
    }


    /**
     * Type 1 builds a 3D bar chart and type 0 a flat one, with the same titles, subtitle, click
     * tracking and grid. Any other value leaves chart null, and the exception that follows in
     * setupChart is caught and logged.
     */
    private void initChart(int type) {

        SimpleDateFormat formatter = new SimpleDateFormat(" yyyy年MM月dd日 HH:mm:ss  ");
        Date curDate = new Date(System.currentTimeMillis());
        currentTime = formatter.format(curDate);

        switch (type) {

            case 1:
                chart = new BarChart3D();

                chart.getAxisTitle().setLowerTitle("告警级别");
                chart.setTitle("告警数量统计");
                chart.getPlotTitle().getTitlePaint().setColor(barColor);
                chart.getPlotTitle().getTitlePaint().setTextSize(50f);

                chart.addSubtitle("(" + currentTime + ")");

                // Click tracking must be on for showTooltip to do anything, because it returns
                // early when getListenItemClickStatus is false.
                chart.ActiveListenItemClick();
                chart.showClikedFocus();
                chart.getPlotGrid().showHorizontalLines();
                chart.getPlotGrid().showVerticalLines();

                chart.getPlotGrid().showEvenRowBgColor();
                chart.getPlotGrid().showOddRowBgColor();
                break;
            case 0:
                chart = new BarChart();
                chart.getAxisTitle().setLowerTitle("告警级别");
                chart.setTitle("告警数量统计");
                chart.addSubtitle("(" + currentTime + ")");
                chart.getPlotTitle().getTitlePaint().setColor(barColor);
                chart.getPlotTitle().getTitlePaint().setTextSize(50f);

                chart.ActiveListenItemClick();
                chart.showClikedFocus();
                chart.getPlotGrid().showHorizontalLines();
                chart.getPlotGrid().showVerticalLines();

                chart.getPlotGrid().showEvenRowBgColor();
                chart.getPlotGrid().showOddRowBgColor();
                break;
        }
    }

    /**
     * The data ID of the hit picks the BarData and its child ID picks the value. For example,
     * tapping the third bar gives 98.0 and the text " 告警数量:98.0个".
     */
    private void showTooltip(float x, float y) {
        if (!this.chart.getListenItemClickStatus()) {
            return;
        }

        BarPosition hit = this.chart.getPositionRecord(x, y);
        if (hit == null) {
            return;
        }

        BarData point = this.series.get(hit.getDataID());
        // The cast to Double further down holds because initData stores only Double values.
        Number value = point.getDataSet().get(hit.getDataChildID());

        paint.setColor(Color.WHITE);
        paint.setTextSize(30);

        this.chart.getToolTip()
                .getBackgroundPaint()
                .setColor(Color.rgb(75, 202 , 255));
        this.chart.getToolTip()
                .getBorderPaint()
                .setColor(Color.RED);
        this.chart.getToolTip()
                .setCurrentXY(x, y);
        this.chart.getToolTip()
                .addToolTip(" 告警数量:" + Double.toString((Double) value)+"个", paint);
        // Alpha is set after setColor because setColor also replaces the alpha with that of the
        // opaque colour.
        this.chart.getToolTip().getBackgroundPaint().setAlpha(100);

        invalidate();
    }

    /**
     * Sizes the chart to the view on every draw. For example, a height of 800 with offsetY 100
     * gives a plot that starts at y = 100 and is 700 high. A failed draw is logged, not thrown.
     */
    @Override
    public void render(Canvas canvas) {
        try {
            chart.setChartRange(0, offsetY, this.getWidth(), this.getHeight() - offsetY);
            chart.render(canvas);
        } catch (Exception ex) {
            Log.e(logTag, ex.toString());
        }
    }

    public void setupChart() {
        try {
            initChart(chartType);
            int[] padding = getBarLnDefaultSpadding();
            chart.setPadding(padding[0], padding[1], padding[2], padding[3]);

            chart.setDataSource(series);
            chart.setCategories(levelNames);

            // Y轴范围 0-300，步长 20，标签格式化为整数
            chart.getDataAxis().setAxisMax(300.0);
            chart.getDataAxis().setAxisMin(0.0);
            chart.getDataAxis().setAxisSteps(20.0);

            // Axis labels arrive as strings. They are parsed, rounded to whole numbers with "#0"
            // and given a suffix, so "120.0" shows as "120个".
            chart.getDataAxis().setLabelFormatter(new IFormatterTextCallBack() {

                @Override
                public String textFormatter(String value) {
                    Double d = Double.parseDouble(value);
                    DecimalFormat format = new DecimalFormat("#0");
                    String s = format.format(d).toString() + "个";
                    return s;
                }

            });

            chart.getBar().setItemLabelVisible(true);

            chart.getBar().getItemLabelPaint().setColor(Color.rgb(72, 61, 139));
            chart.getBar().getItemLabelPaint().setFakeBoldText(true);
            chart.getBar().getItemLabelPaint().setTextSize(26f);

            // Uses the same whole-number format for the value drawn on each bar, so 86.0 shows as
            // "86个".
            chart.setItemLabelFormatter(new IFormatterDoubleCallBack() {

                @Override
                public String doubleFormatter(Double value) {
                    DecimalFormat format = new DecimalFormat("#0");
                    String s = format.format(value).toString() + "个";
                    return s;
                }
            });

        } catch (Exception ex) {
            Log.e(logTag, ex.toString());
        }
    }

    /**
     * Returns true for every event so the view keeps receiving the gesture after ACTION_DOWN;
     * otherwise ACTION_UP would not arrive and no tooltip would show.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            showTooltip(event.getX(), event.getY());
        }
        return true;
    }

    @Override
    public void run() {
        try {
            animateBars();
        } catch (Exception ex) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
