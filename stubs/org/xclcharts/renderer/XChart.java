// Stand-in for XCL-Charts' org.xclcharts.renderer.XChart (the chart library is not served by any
// registry): the base of every chart. It keeps the drawing range, the padding around the plot, the
// title lines and the legend, and draws them around the plot that a subclass draws.
package org.xclcharts.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import org.xclcharts.renderer.plot.PlotLegend;
import org.xclcharts.renderer.plot.PlotTitle;

import java.util.ArrayList;
import java.util.List;

public abstract class XChart {

    protected float left = 0f;
    protected float top = 0f;
    protected float width = 0f;
    protected float height = 0f;

    protected float paddingLeft = 0f;
    protected float paddingTop = 0f;
    protected float paddingRight = 0f;
    protected float paddingBottom = 0f;

    private String title = "";
    private final List<String> subtitles = new ArrayList<String>();
    private final PlotTitle plotTitle = new PlotTitle();
    private final PlotLegend plotLegend = new PlotLegend();

    private boolean showBorder = false;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public XChart() {
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.rgb(180, 180, 180));
        borderPaint.setStrokeWidth(2f);
    }

    public void setChartRange(float width, float height) {
        setChartRange(0f, 0f, width, height);
    }

    public void setChartRange(float startX, float startY, float width, float height) {
        this.left = startX;
        this.top = startY;
        this.width = width;
        this.height = height;
    }

    /** Space between the chart range and the plot, where titles, axis labels and legend go. */
    public void setPadding(float left, float top, float right, float bottom) {
        this.paddingLeft = left;
        this.paddingTop = top;
        this.paddingRight = right;
        this.paddingBottom = bottom;
    }

    /** The title; "\r\n" or "\n" in it starts a new line. */
    public void setTitle(String title) {
        this.title = title;
    }

    public void addSubtitle(String subtitle) {
        subtitles.add(subtitle);
    }

    public PlotTitle getPlotTitle() {
        return plotTitle;
    }

    public PlotLegend getPlotLegend() {
        return plotLegend;
    }

    public void showRoundBorder() {
        showBorder = true;
    }

    public void hideBorder() {
        showBorder = false;
    }

    protected float plotLeft() {
        return left + paddingLeft;
    }

    protected float plotTop() {
        return top + paddingTop;
    }

    protected float plotRight() {
        return left + width - paddingRight;
    }

    protected float plotBottom() {
        return top + height - paddingBottom;
    }

    public void render(Canvas canvas) {
        if (showBorder) {
            canvas.drawRoundRect(new RectF(left, top, left + width, top + height), 15f, 15f, borderPaint);
        }
        renderPlot(canvas);
        renderTitles(canvas);
        List<String> keys = new ArrayList<String>();
        List<Integer> colors = new ArrayList<Integer>();
        collectLegend(keys, colors);
        plotLegend.render(canvas, left, top, left + width, top + height, keys, colors);
    }

    private void renderTitles(Canvas canvas) {
        float x = left + width / 2;
        float y = top;
        Paint titlePaint = plotTitle.getTitlePaint();
        if (title != null && title.length() > 0) {
            for (String line : title.split("\r?\n")) {
                y += titlePaint.getFontSpacing();
                canvas.drawText(line, x, y - titlePaint.descent(), titlePaint);
            }
        }
        Paint subtitlePaint = plotTitle.getSubtitlePaint();
        for (String subtitle : subtitles) {
            y += subtitlePaint.getFontSpacing();
            canvas.drawText(subtitle, x, y - subtitlePaint.descent(), subtitlePaint);
        }
    }

    /** Draws the data inside the padded plot area. */
    protected abstract void renderPlot(Canvas canvas);

    /** Adds the key and colour of each legend entry, in drawing order. */
    protected abstract void collectLegend(List<String> keys, List<Integer> colors);
}
