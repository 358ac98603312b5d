// Stand-in for XCL-Charts' org.xclcharts.chart.SplineData (the chart library is not served by any
// registry): one line series, its points, colour and styles.
package org.xclcharts.chart;

import android.graphics.Paint;

import org.xclcharts.renderer.XEnum;

import java.util.List;

public class SplineData {

    final String key;
    final List<PointD> dataSeries;
    final int color;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    XEnum.LineStyle lineStyle = XEnum.LineStyle.SOLID;
    XEnum.DotStyle dotStyle = XEnum.DotStyle.DOT;
    boolean labelVisible = true;

    public SplineData(String key, List<PointD> dataSeries, int color) {
        this.key = key;
        this.dataSeries = dataSeries;
        this.color = color;
        linePaint.setColor(color);
        linePaint.setStrokeWidth(3f);
        linePaint.setStyle(Paint.Style.STROKE);
    }

    public Paint getLinePaint() {
        return linePaint;
    }

    public void setLineStyle(XEnum.LineStyle style) {
        this.lineStyle = style;
    }

    public void setLabelVisible(boolean visible) {
        this.labelVisible = visible;
    }

    public void setDotStyle(XEnum.DotStyle style) {
        this.dotStyle = style;
    }
}
