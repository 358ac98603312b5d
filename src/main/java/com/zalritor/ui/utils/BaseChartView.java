package com.zalritor.ui.utils;

import android.content.Context;
import android.util.AttributeSet;

import org.xclcharts.common.DensityUtil;
import org.xclcharts.view.ChartView;

/**
 * Base of the app's chart views: a chart view with the default paddings that the bar, line and pie
 * views start from.
 */
public abstract class BaseChartView extends ChartView {

    public BaseChartView(Context context) {
        super(context);
    }

    public BaseChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Left, top, right and bottom padding in pixels for bar and line charts: room for the value
     * labels on the left, the titles on top and the category labels below.
     */
    protected int[] getBarLnDefaultSpadding() {
        return new int[] {dp(40), dp(60), dp(20), dp(40)};
    }

    /** Left, top, right and bottom padding in pixels for pie charts. */
    protected int[] getPieDefaultSpadding() {
        return new int[] {dp(20), dp(60), dp(20), dp(20)};
    }

    private int dp(float value) {
        return (int) DensityUtil.dip2px(getContext(), value);
    }
}
