// Stand-in for XCL-Charts' org.xclcharts.renderer.plot.PlotGrid (the chart library is not served
// by any registry): the grid lines and the banded row backgrounds of an axes chart.
package org.xclcharts.renderer.plot;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class PlotGrid {

    private boolean horizontalLines = false;
    private boolean verticalLines = false;
    private boolean evenRowBg = false;
    private boolean oddRowBg = false;
    private final Paint horizontalLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint verticalLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint evenRowBgPaint = new Paint();
    private final Paint oddRowBgPaint = new Paint();

    public PlotGrid() {
        horizontalLinePaint.setColor(Color.rgb(180, 205, 230));
        verticalLinePaint.setColor(Color.rgb(180, 205, 230));
        evenRowBgPaint.setColor(Color.rgb(238, 238, 238));
        oddRowBgPaint.setColor(Color.WHITE);
    }

    public void showHorizontalLines() {
        horizontalLines = true;
    }

    public void showVerticalLines() {
        verticalLines = true;
    }

    public void showEvenRowBgColor() {
        evenRowBg = true;
    }

    public void showOddRowBgColor() {
        oddRowBg = true;
    }

    public void hideHorizontalLines() {
        horizontalLines = false;
    }

    public void hideVerticalLines() {
        verticalLines = false;
    }

    /**
     * rowYs are the y of each value-axis tick, from the bottom up; colXs the x of each category.
     * Row n (counted from 0 at the bottom) is the band between tick n and tick n + 1.
     */
    public void render(Canvas canvas, float left, float top, float right, float bottom, float[] rowYs,
                       float[] colXs) {
        for (int i = 0; i + 1 < rowYs.length; i++) {
            boolean even = i % 2 == 0;
            if ((even && evenRowBg) || (!even && oddRowBg)) {
                canvas.drawRect(left, rowYs[i + 1], right, rowYs[i], even ? evenRowBgPaint : oddRowBgPaint);
            }
        }
        if (horizontalLines) {
            for (float y : rowYs) {
                canvas.drawLine(left, y, right, y, horizontalLinePaint);
            }
        }
        if (verticalLines) {
            for (float x : colXs) {
                canvas.drawLine(x, top, x, bottom, verticalLinePaint);
            }
        }
    }
}
