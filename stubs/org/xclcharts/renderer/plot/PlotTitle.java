// Stand-in for XCL-Charts' org.xclcharts.renderer.plot.PlotTitle (the chart library is not served
// by any registry): the paints of the chart title and subtitle; the chart draws the text.
package org.xclcharts.renderer.plot;

import android.graphics.Color;
import android.graphics.Paint;

public class PlotTitle {

    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint subtitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PlotTitle() {
        titlePaint.setColor(Color.BLACK);
        titlePaint.setTextSize(32f);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        subtitlePaint.setColor(Color.DKGRAY);
        subtitlePaint.setTextSize(22f);
        subtitlePaint.setTextAlign(Paint.Align.CENTER);
    }

    public Paint getTitlePaint() {
        return titlePaint;
    }

    public Paint getSubtitlePaint() {
        return subtitlePaint;
    }
}
