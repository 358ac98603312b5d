// Stand-in for XCL-Charts' org.xclcharts.chart.SplineChart (the chart library is not served by any
// registry): line series over a numeric x range, drawn as polylines through their points, with the
// category labels spread evenly along the x axis and horizontal marker lines.
package org.xclcharts.chart;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;

import org.xclcharts.event.click.PositionRecord;
import org.xclcharts.renderer.AxesChart;
import org.xclcharts.renderer.XEnum;

import java.util.ArrayList;
import java.util.List;

public class SplineChart extends AxesChart {

    private List<SplineData> dataSource = new ArrayList<SplineData>();
    private List<CustomLineData> customLines = new ArrayList<CustomLineData>();
    private double categoryAxisMax = 0d;
    private double categoryAxisMin = 0d;
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint customLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    public void setDataSource(List<SplineData> dataSource) {
        this.dataSource = dataSource;
    }

    public void setCustomLines(List<CustomLineData> customLines) {
        this.customLines = customLines;
    }

    public void setCategoryAxisMax(double max) {
        this.categoryAxisMax = max;
    }

    public void setCategoryAxisMin(double min) {
        this.categoryAxisMin = min;
    }

    private float xToScreen(double x) {
        double range = categoryAxisMax - categoryAxisMin;
        return (float) (plotLeft() + (x - categoryAxisMin) / range * (plotRight() - plotLeft()));
    }

    private static void applyStyle(Paint paint, XEnum.LineStyle style) {
        paint.setPathEffect(style == XEnum.LineStyle.DASH ? new DashPathEffect(new float[]{12f, 8f}, 0f) : null);
    }

    @Override
    protected void renderPlot(Canvas canvas) {
        int n = categories.size();
        float[] xs = new float[n];
        for (int i = 0; i < n; i++) {
            xs[i] = n == 1 ? plotLeft() : plotLeft() + i * (plotRight() - plotLeft()) / (n - 1);
        }
        renderAxes(canvas, xs);

        for (SplineData data : dataSource) {
            Paint paint = data.getLinePaint();
            applyStyle(paint, data.lineStyle);
            Path path = new Path();
            for (int i = 0; i < data.dataSeries.size(); i++) {
                PointD point = data.dataSeries.get(i);
                float x = xToScreen(point.x);
                float y = valueToY(point.y);
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            canvas.drawPath(path, paint);
            for (PointD point : data.dataSeries) {
                float x = xToScreen(point.x);
                float y = valueToY(point.y);
                if (data.dotStyle != XEnum.DotStyle.HIDE) {
                    dotPaint.setColor(data.color);
                    canvas.drawCircle(x, y, paint.getStrokeWidth() + 3f, dotPaint);
                }
                if (data.labelVisible) {
                    dotPaint.setTextSize(18f);
                    canvas.drawText(formatItemLabel(point.y), x, y - 8f, dotPaint);
                }
            }
        }

        for (CustomLineData line : customLines) {
            float y = valueToY(line.value);
            if (line.lineVisible) {
                customLinePaint.setColor(line.color);
                customLinePaint.setStrokeWidth(line.lineStroke);
                applyStyle(customLinePaint, line.lineStyle);
                canvas.drawLine(plotLeft(), y, plotRight(), y, customLinePaint);
            }
            Paint labelPaint = line.getLineLabelPaint();
            canvas.drawText(line.label, plotRight() + line.labelOffset, y + labelPaint.getTextSize() / 3, labelPaint);
        }
    }

    /** Line series keep no item positions, so there is never a focused item to outline. */
    @Override
    protected void renderFocus(Canvas canvas, PositionRecord record) {
    }

    @Override
    protected void collectLegend(List<String> keys, List<Integer> colors) {
        for (SplineData data : dataSource) {
            keys.add(data.key);
            colors.add(data.color);
        }
    }
}
