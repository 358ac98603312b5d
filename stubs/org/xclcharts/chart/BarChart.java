// Stand-in for XCL-Charts' org.xclcharts.chart.BarChart (the chart library is not served by any
// registry): vertical bars, one slot per category with the series side by side in it, each bar a
// rectangle from the data axis minimum up to its value.
package org.xclcharts.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.xclcharts.event.click.BarPosition;
import org.xclcharts.event.click.PositionRecord;
import org.xclcharts.renderer.AxesChart;
import org.xclcharts.renderer.bar.Bar;

import java.util.List;

public class BarChart extends AxesChart {

    private final Bar bar = new Bar();
    private List<BarData> dataSource = null;
    protected final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public void setDataSource(List<BarData> dataSource) {
        this.dataSource = dataSource;
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    public Bar getBar() {
        return bar;
    }

    /** The bar under (x, y) from the last render, or null (also while clicks are not listened for). */
    public BarPosition getPositionRecord(float x, float y) {
        return (BarPosition) findRecord(x, y);
    }

    @Override
    protected void renderPlot(Canvas canvas) {
        int slots = categories.size();
        if (dataSource != null) {
            for (BarData data : dataSource) {
                slots = Math.max(slots, data.dataSet.size());
            }
        }
        float l = plotLeft();
        float slot = slots == 0 ? 0f : (plotRight() - l) / slots;
        float[] centers = new float[slots];
        for (int i = 0; i < slots; i++) {
            centers[i] = l + slot * i + slot / 2;
        }
        renderAxes(canvas, centers);
        if (dataSource == null || dataSource.isEmpty()) {
            return;
        }
        // 80% of a slot holds the bars, a tenth of it is left free on each side.
        float barWidth = slot * 0.8f / dataSource.size();
        float base = valueToY(getDataAxis().getAxisMin());
        for (int j = 0; j < dataSource.size(); j++) {
            BarData data = dataSource.get(j);
            for (int i = 0; i < data.dataSet.size(); i++) {
                Double value = data.dataSet.get(i);
                if (value == null) {
                    continue;
                }
                float x = l + slot * i + slot * 0.1f + barWidth * j;
                float y = valueToY(value);
                RectF rect = new RectF(x, Math.min(y, base), x + barWidth, Math.max(y, base));
                int color = data.dataColor != null && i < data.dataColor.size() ? data.dataColor.get(i) : data.color;
                barPaint.setColor(color);
                drawBar(canvas, rect);
                saveRecord(new BarPosition(j, i, rect));
                if (bar.getItemLabelsVisible()) {
                    canvas.drawText(formatItemLabel(value), rect.centerX(), rect.top - 6f, bar.getItemLabelPaint());
                }
            }
        }
    }

    /** Draws one bar with barPaint, already set to the bar's colour. */
    protected void drawBar(Canvas canvas, RectF rect) {
        canvas.drawRect(rect, barPaint);
    }

    @Override
    protected void renderFocus(Canvas canvas, PositionRecord record) {
        canvas.drawRect(((BarPosition) record).getRectF(), focusPaint);
    }

    @Override
    protected void collectLegend(List<String> keys, List<Integer> colors) {
        if (dataSource == null) {
            return;
        }
        for (BarData data : dataSource) {
            if (data.key != null && data.key.length() > 0) {
                keys.add(data.key);
                colors.add(data.color);
            }
        }
    }
}
