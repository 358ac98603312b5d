// Stand-in for XCL-Charts' org.xclcharts.renderer.plot.PlotLegend (the chart library is not served
// by any registry): the legend box, a colour square and the key of each series or slice.
package org.xclcharts.renderer.plot;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.xclcharts.renderer.XEnum;

import java.util.List;

public class PlotLegend {

    private boolean show = false;
    private boolean showBox = false;
    private boolean showBackground = true;
    private XEnum.LegendType type = XEnum.LegendType.ROW;
    private XEnum.HorizontalAlign horizontalAlign = XEnum.HorizontalAlign.LEFT;
    private XEnum.VerticalAlign verticalAlign = XEnum.VerticalAlign.TOP;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint();
    private final Paint keyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PlotLegend() {
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(20f);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setColor(Color.BLACK);
        backgroundPaint.setColor(Color.WHITE);
    }

    public void show() {
        show = true;
    }

    public void hide() {
        show = false;
    }

    public void setType(XEnum.LegendType type) {
        this.type = type;
    }

    public void setHorizontalAlign(XEnum.HorizontalAlign align) {
        this.horizontalAlign = align;
    }

    public void setVerticalAlign(XEnum.VerticalAlign align) {
        this.verticalAlign = align;
    }

    public void hideBackground() {
        showBackground = false;
    }

    public void showBox() {
        showBox = true;
    }

    /** Lays the keys out inside the given range by type and alignment, each after its colour. */
    public void render(Canvas canvas, float left, float top, float right, float bottom, List<String> keys,
                       List<Integer> colors) {
        if (!show || keys.isEmpty()) {
            return;
        }
        float margin = 10f;
        float lineHeight = textPaint.getTextSize() * 1.4f;
        float square = textPaint.getTextSize();
        float[] entryWidths = new float[keys.size()];
        float width = 0f;
        for (int i = 0; i < keys.size(); i++) {
            entryWidths[i] = square + margin + textPaint.measureText(keys.get(i));
            width = type == XEnum.LegendType.COLUMN ? Math.max(width, entryWidths[i]) : width + entryWidths[i] + margin;
        }
        width += type == XEnum.LegendType.COLUMN ? 2 * margin : margin;
        float height = (type == XEnum.LegendType.COLUMN ? keys.size() * lineHeight : lineHeight) + 2 * margin;

        float x;
        if (horizontalAlign == XEnum.HorizontalAlign.RIGHT) {
            x = right - width - margin;
        } else if (horizontalAlign == XEnum.HorizontalAlign.CENTER) {
            x = (left + right - width) / 2;
        } else {
            x = left + margin;
        }
        float y;
        if (verticalAlign == XEnum.VerticalAlign.BOTTOM) {
            y = bottom - height - margin;
        } else if (verticalAlign == XEnum.VerticalAlign.MIDDLE) {
            y = (top + bottom - height) / 2;
        } else {
            y = top + margin;
        }

        if (showBackground) {
            canvas.drawRect(x, y, x + width, y + height, backgroundPaint);
        }
        if (showBox) {
            canvas.drawRect(x, y, x + width, y + height, boxPaint);
        }
        float ex = x + margin;
        float ey = y + margin;
        for (int i = 0; i < keys.size(); i++) {
            keyPaint.setColor(colors.get(i));
            float squareTop = ey + (lineHeight - square) / 2;
            canvas.drawRect(ex, squareTop, ex + square, squareTop + square, keyPaint);
            canvas.drawText(keys.get(i), ex + square + margin, squareTop + square - textPaint.descent(), textPaint);
            if (type == XEnum.LegendType.COLUMN) {
                ey += lineHeight;
            } else {
                ex += entryWidths[i] + margin;
            }
        }
    }
}
