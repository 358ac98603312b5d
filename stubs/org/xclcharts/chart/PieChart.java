// Stand-in for XCL-Charts' org.xclcharts.chart.PieChart (the chart library is not served by any
// registry): slices drawn as arcs clockwise from 3 o'clock, each percentage / 100 of the circle,
// up to the total angle drawn so far; labels inside or outside the slices.
package org.xclcharts.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import org.xclcharts.event.click.ArcPosition;
import org.xclcharts.event.click.PositionRecord;
import org.xclcharts.renderer.EventChart;
import org.xclcharts.renderer.XEnum;

import java.util.ArrayList;
import java.util.List;

public class PieChart extends EventChart {

    private List<PieData> dataSource = new ArrayList<PieData>();
    private float totalAngle = 360f;
    private XEnum.SliceLabelStyle labelStyle = XEnum.SliceLabelStyle.OUTSIDE;
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PieChart() {
        labelPaint.setColor(Color.BLACK);
        labelPaint.setTextSize(18f);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        arcBorderPaint.setStyle(Paint.Style.STROKE);
        arcBorderPaint.setColor(Color.WHITE);
        arcBorderPaint.setStrokeWidth(2f);
    }

    public void setDataSource(List<PieData> dataSource) {
        this.dataSource = dataSource;
    }

    /** How much of the circle is drawn, in degrees; used to sweep the pie in step by step. */
    public void setTotalAngle(float totalAngle) {
        this.totalAngle = totalAngle;
    }

    public void setLabelStyle(XEnum.SliceLabelStyle style) {
        this.labelStyle = style;
    }

    public Paint getLabelPaint() {
        return labelPaint;
    }

    /** Paint of the outline drawn round the focused slice. */
    public Paint getArcBorderPaint() {
        return arcBorderPaint;
    }

    /** The slice under (x, y) from the last render, or null (also while clicks are not listened for). */
    public ArcPosition getPositionRecord(float x, float y) {
        return (ArcPosition) findRecord(x, y);
    }

    @Override
    protected void renderPlot(Canvas canvas) {
        float cx = (plotLeft() + plotRight()) / 2;
        float cy = (plotTop() + plotBottom()) / 2;
        float radius = Math.min(plotRight() - plotLeft(), plotBottom() - plotTop()) / 2;
        float start = 0f;
        float drawn = 0f;
        for (int i = 0; i < dataSource.size(); i++) {
            PieData data = dataSource.get(i);
            float sweep = (float) (data.percentage * 360 / 100);
            if (drawn + sweep > totalAngle) {
                sweep = totalAngle - drawn;
            }
            if (sweep <= 0f) {
                continue;
            }
            double mid = Math.toRadians(start + sweep / 2);
            float x = cx;
            float y = cy;
            if (data.getSelected()) {
                x += (float) (radius / 10 * Math.cos(mid));
                y += (float) (radius / 10 * Math.sin(mid));
            }
            arcPaint.setColor(data.sliceColor);
            canvas.drawArc(new RectF(x - radius, y - radius, x + radius, y + radius), start, sweep, true, arcPaint);
            saveRecord(new ArcPosition(i, x, y, radius, start, sweep));

            float labelRadius = labelStyle == XEnum.SliceLabelStyle.INSIDE ? radius * 0.6f : radius + labelPaint.getTextSize();
            if (data.label != null) {
                canvas.drawText(data.label, x + (float) (labelRadius * Math.cos(mid)),
                        y + (float) (labelRadius * Math.sin(mid)) + labelPaint.getTextSize() / 3, labelPaint);
            }
            start += sweep;
            drawn += sweep;
        }
    }

    @Override
    protected void renderFocus(Canvas canvas, PositionRecord record) {
        ArcPosition arc = (ArcPosition) record;
        float r = arc.getRadius();
        RectF oval = new RectF(arc.getCenterX() - r, arc.getCenterY() - r, arc.getCenterX() + r, arc.getCenterY() + r);
        canvas.drawArc(oval, arc.getStartAngle(), arc.getSweepAngle(), true, arcBorderPaint);
    }

    @Override
    protected void collectLegend(List<String> keys, List<Integer> colors) {
        for (PieData data : dataSource) {
            keys.add(data.key);
            colors.add(data.sliceColor);
        }
    }
}
