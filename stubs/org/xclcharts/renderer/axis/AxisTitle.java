// Stand-in for XCL-Charts' org.xclcharts.renderer.axis.AxisTitle (the chart library is not served
// by any registry): the titles beside the value axis (left) and under the category axis (lower).
package org.xclcharts.renderer.axis;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class AxisTitle {

    private String leftTitle = "";
    private String lowerTitle = "";
    private final Paint leftTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint lowerTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AxisTitle() {
        leftTitlePaint.setColor(Color.DKGRAY);
        leftTitlePaint.setTextSize(22f);
        leftTitlePaint.setTextAlign(Paint.Align.CENTER);
        lowerTitlePaint.setColor(Color.DKGRAY);
        lowerTitlePaint.setTextSize(22f);
        lowerTitlePaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setLeftTitle(String title) {
        this.leftTitle = title;
    }

    public void setLowerTitle(String title) {
        this.lowerTitle = title;
    }

    public Paint getLeftTitlePaint() {
        return leftTitlePaint;
    }

    /**
     * Draws the left title turned upright in the left margin and the lower title centred under
     * the plot, near the bottom of the chart range.
     */
    public void render(Canvas canvas, float chartLeft, float chartBottom, float plotLeft, float plotTop,
                       float plotRight, float plotBottom) {
        if (leftTitle != null && leftTitle.length() > 0) {
            float x = chartLeft + leftTitlePaint.getTextSize();
            float y = (plotTop + plotBottom) / 2;
            canvas.save();
            canvas.rotate(-90, x, y);
            canvas.drawText(leftTitle, x, y, leftTitlePaint);
            canvas.restore();
        }
        if (lowerTitle != null && lowerTitle.length() > 0) {
            float y = chartBottom - lowerTitlePaint.descent();
            canvas.drawText(lowerTitle, (plotLeft + plotRight) / 2, y, lowerTitlePaint);
        }
    }
}
