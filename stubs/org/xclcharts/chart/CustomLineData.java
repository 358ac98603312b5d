// Stand-in for XCL-Charts' org.xclcharts.chart.CustomLineData (the chart library is not served by
// any registry): a horizontal marker line at one value of the data axis, with a label at its right
// end.
package org.xclcharts.chart;

import android.graphics.Paint;

import org.xclcharts.renderer.XEnum;

public class CustomLineData {

    final String label;
    final Double value;
    final int color;
    final int lineStroke;
    boolean lineVisible = true;
    XEnum.LineStyle lineStyle = XEnum.LineStyle.SOLID;
    int labelOffset = 0;
    private final Paint lineLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CustomLineData(String label, Double value, int color, int lineStroke) {
        this.label = label;
        this.value = value;
        this.color = color;
        this.lineStroke = lineStroke;
        lineLabelPaint.setColor(color);
        lineLabelPaint.setTextSize(18f);
    }

    /** Leaves the line out; its label is still drawn. */
    public void hideLine() {
        lineVisible = false;
    }

    public Paint getLineLabelPaint() {
        return lineLabelPaint;
    }

    public void setLineStyle(XEnum.LineStyle style) {
        this.lineStyle = style;
    }

    /** Gap in pixels between the plot's right edge and the label. */
    public void setLabelOffset(int offset) {
        this.labelOffset = offset;
    }
}
