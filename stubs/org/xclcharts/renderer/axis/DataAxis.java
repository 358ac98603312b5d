// Stand-in for XCL-Charts' org.xclcharts.renderer.axis.DataAxis (the chart library is not served
// by any registry): the value axis, its range, step and label formatter.
package org.xclcharts.renderer.axis;

import android.graphics.Paint;

import org.xclcharts.common.IFormatterTextCallBack;

public class DataAxis extends Axis {

    private double axisMax = 100d;
    private double axisMin = 0d;
    private double axisSteps = 20d;
    private IFormatterTextCallBack labelFormatter = null;

    public DataAxis() {
        getTickLabelPaint().setTextAlign(Paint.Align.RIGHT);
    }

    public void setAxisMax(double max) {
        this.axisMax = max;
    }

    public void setAxisMin(double min) {
        this.axisMin = min;
    }

    public void setAxisSteps(double steps) {
        this.axisSteps = steps;
    }

    public double getAxisMax() {
        return axisMax;
    }

    public double getAxisMin() {
        return axisMin;
    }

    public double getAxisSteps() {
        return axisSteps;
    }

    public void setLabelFormatter(IFormatterTextCallBack callBack) {
        this.labelFormatter = callBack;
    }

    /** The text drawn for a tick label: the formatter's answer, or the value text itself. */
    public String getFormatterLabel(String text) {
        return labelFormatter == null ? text : labelFormatter.textFormatter(text);
    }
}
