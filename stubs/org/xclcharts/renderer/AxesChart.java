// Stand-in for XCL-Charts' org.xclcharts.renderer.AxesChart (the chart library is not served by
// any registry): a chart with a value axis on the left, a category axis at the bottom, axis
// titles and a grid.
package org.xclcharts.renderer;

import android.graphics.Canvas;

import org.xclcharts.common.IFormatterDoubleCallBack;
import org.xclcharts.renderer.axis.AxisTitle;
import org.xclcharts.renderer.axis.CategoryAxis;
import org.xclcharts.renderer.axis.DataAxis;
import org.xclcharts.renderer.plot.PlotGrid;

import java.util.ArrayList;
import java.util.List;

public abstract class AxesChart extends EventChart {

    private final DataAxis dataAxis = new DataAxis();
    private final CategoryAxis categoryAxis = new CategoryAxis();
    private final AxisTitle axisTitle = new AxisTitle();
    private final PlotGrid plotGrid = new PlotGrid();
    private IFormatterDoubleCallBack itemLabelFormatter = null;
    protected List<String> categories = new ArrayList<String>();

    public DataAxis getDataAxis() {
        return dataAxis;
    }

    public CategoryAxis getCategoryAxis() {
        return categoryAxis;
    }

    public AxisTitle getAxisTitle() {
        return axisTitle;
    }

    public PlotGrid getPlotGrid() {
        return plotGrid;
    }

    public void setItemLabelFormatter(IFormatterDoubleCallBack callBack) {
        this.itemLabelFormatter = callBack;
    }

    /** The library can compute positions in BigDecimal; this stand-in always uses plain doubles. */
    public void disableHighPrecision() {
    }

    /** The library pans the plot on a drag; this stand-in draws at a fixed place, never panned. */
    public void disablePanMode() {
    }

    protected String formatItemLabel(double value) {
        return itemLabelFormatter == null ? Double.toString(value) : itemLabelFormatter.doubleFormatter(value);
    }

    /** Screen y of a value on the data axis; the axis minimum sits on the plot's bottom edge. */
    protected float valueToY(double value) {
        double min = dataAxis.getAxisMin();
        double range = dataAxis.getAxisMax() - min;
        return (float) (plotBottom() - (value - min) / range * (plotBottom() - plotTop()));
    }

    /** Grid, both axes with their ticks and labels, and the axis titles. */
    protected void renderAxes(Canvas canvas, float[] categoryXs) {
        float l = plotLeft();
        float t = plotTop();
        float r = plotRight();
        float b = plotBottom();

        double min = dataAxis.getAxisMin();
        double max = dataAxis.getAxisMax();
        double step = dataAxis.getAxisSteps();
        List<Double> ticks = new ArrayList<Double>();
        if (step > 0 && max > min) {
            // Counting steps avoids the drift of adding step again and again.
            int count = (int) Math.floor((max - min) / step + 1e-9);
            for (int i = 0; i <= count; i++) {
                ticks.add(min + i * step);
            }
        } else {
            ticks.add(min);
        }
        float[] rowYs = new float[ticks.size()];
        for (int i = 0; i < rowYs.length; i++) {
            rowYs[i] = valueToY(ticks.get(i));
        }
        plotGrid.render(canvas, l, t, r, b, rowYs, categoryXs);

        float tick = 8f;
        if (dataAxis.isShow()) {
            canvas.drawLine(l, t, l, b, dataAxis.getAxisPaint());
            for (int i = 0; i < rowYs.length; i++) {
                canvas.drawLine(l - tick, rowYs[i], l, rowYs[i], dataAxis.getTickMarksPaint());
                String label = dataAxis.getFormatterLabel(Double.toString(ticks.get(i)));
                canvas.drawText(label, l - tick - 4, rowYs[i] + dataAxis.getTickLabelPaint().getTextSize() / 3,
                        dataAxis.getTickLabelPaint());
            }
        }
        if (categoryAxis.isShow()) {
            canvas.drawLine(l, b, r, b, categoryAxis.getAxisPaint());
            for (int i = 0; i < categoryXs.length; i++) {
                canvas.drawLine(categoryXs[i], b, categoryXs[i], b + tick, categoryAxis.getTickMarksPaint());
                if (i < categories.size() && categories.get(i) != null) {
                    float y = b + tick;
                    for (String line : categories.get(i).split("\r?\n")) {
                        y += categoryAxis.getTickLabelPaint().getFontSpacing();
                        canvas.drawText(line, categoryXs[i], y, categoryAxis.getTickLabelPaint());
                    }
                }
            }
        }
        axisTitle.render(canvas, left, top + height, l, t, r, b);
    }
}
