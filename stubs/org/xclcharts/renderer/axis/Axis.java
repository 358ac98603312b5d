// Stand-in for XCL-Charts' org.xclcharts.renderer.axis.Axis (the chart library is not served by
// any registry): the paints and visibility of one chart axis. The chart draws the axis.
package org.xclcharts.renderer.axis;

import android.graphics.Color;
import android.graphics.Paint;

public class Axis {

    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tickMarksPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tickLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean show = true;

    public Axis() {
        axisPaint.setColor(Color.BLACK);
        axisPaint.setStrokeWidth(2f);
        tickMarksPaint.setColor(Color.BLACK);
        tickMarksPaint.setStrokeWidth(1f);
        tickLabelPaint.setColor(Color.DKGRAY);
        tickLabelPaint.setTextSize(18f);
    }

    public Paint getAxisPaint() {
        return axisPaint;
    }

    public Paint getTickMarksPaint() {
        return tickMarksPaint;
    }

    public Paint getTickLabelPaint() {
        return tickLabelPaint;
    }

    /** Hides the axis line, ticks and labels; the axis still scales the plot. */
    public void hide() {
        show = false;
    }

    public boolean isShow() {
        return show;
    }
}
