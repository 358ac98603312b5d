// Stand-in for XCL-Charts' org.xclcharts.chart.BarChart3D (the chart library is not served by any
// registry): the bar chart with each bar drawn as a block, a lighter top face and a darker side
// face behind its front.
package org.xclcharts.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;

public class BarChart3D extends BarChart {

    @Override
    protected void drawBar(Canvas canvas, RectF rect) {
        int color = barPaint.getColor();
        float depth = rect.width() / 3;
        canvas.drawRect(rect, barPaint);

        Path top = new Path();
        top.moveTo(rect.left, rect.top);
        top.lineTo(rect.left + depth, rect.top - depth);
        top.lineTo(rect.right + depth, rect.top - depth);
        top.lineTo(rect.right, rect.top);
        top.close();
        barPaint.setColor(shade(color, 1.2f));
        canvas.drawPath(top, barPaint);

        Path side = new Path();
        side.moveTo(rect.right, rect.top);
        side.lineTo(rect.right + depth, rect.top - depth);
        side.lineTo(rect.right + depth, rect.bottom - depth);
        side.lineTo(rect.right, rect.bottom);
        side.close();
        barPaint.setColor(shade(color, 0.7f));
        canvas.drawPath(side, barPaint);
        barPaint.setColor(color);
    }

    private static int shade(int color, float factor) {
        return Color.argb(Color.alpha(color),
                Math.min(255, (int) (Color.red(color) * factor)),
                Math.min(255, (int) (Color.green(color) * factor)),
                Math.min(255, (int) (Color.blue(color) * factor)));
    }
}
