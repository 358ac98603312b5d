// Stand-in for XCL-Charts' org.xclcharts.renderer.info.ToolTip (the chart library is not served by
// any registry): a box of text lines shown at a point on the next render, then cleared.
package org.xclcharts.renderer.info;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class ToolTip {

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float currentX = 0f;
    private float currentY = 0f;
    private final List<String> lines = new ArrayList<String>();
    private final List<Paint> linePaints = new ArrayList<Paint>();

    public ToolTip() {
        backgroundPaint.setColor(Color.WHITE);
        borderPaint.setColor(Color.BLACK);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2f);
    }

    public Paint getBackgroundPaint() {
        return backgroundPaint;
    }

    public Paint getBorderPaint() {
        return borderPaint;
    }

    public void setCurrentXY(float x, float y) {
        this.currentX = x;
        this.currentY = y;
    }

    public void addToolTip(String text, Paint paint) {
        lines.add(text);
        linePaints.add(paint);
    }

    /** Draws the box with its bottom-left corner at the current point, then forgets the lines. */
    public void render(Canvas canvas) {
        if (lines.isEmpty()) {
            return;
        }
        float pad = 8f;
        float width = 0f;
        float height = 0f;
        for (int i = 0; i < lines.size(); i++) {
            Paint p = linePaints.get(i);
            width = Math.max(width, p.measureText(lines.get(i)));
            height += p.getFontSpacing();
        }
        float left = currentX;
        float top = currentY - height - 2 * pad;
        canvas.drawRect(left, top, left + width + 2 * pad, currentY, backgroundPaint);
        canvas.drawRect(left, top, left + width + 2 * pad, currentY, borderPaint);
        float y = top + pad;
        for (int i = 0; i < lines.size(); i++) {
            Paint p = linePaints.get(i);
            y += p.getFontSpacing();
            canvas.drawText(lines.get(i), left + pad, y - p.descent(), p);
        }
        lines.clear();
        linePaints.clear();
    }
}
