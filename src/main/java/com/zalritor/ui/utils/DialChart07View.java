package com.zalritor.ui.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;

import app.pointer.PointerRenderer;

import org.xclcharts.common.MathHelper;

/**
 * Half-circle dial with a pointer at the current value. The value is the ratio of the total meter
 * to the main equipment (set by EnergyFragment2), read on a scale from 0 to MAX_VALUE.
 */
public class DialChart07View extends BaseChartView {

    /** Top of the scale; the ratio of a working site lies between 1 and 3. */
    private static final float MAX_VALUE = 3f;
    /** The scale runs clockwise from 9 o'clock over the top to 3 o'clock. */
    private static final float START_ANGLE = 180f;
    private static final float TOTAL_ANGLE = 180f;

    private float currentStatus = 0f;

    private final PointerRenderer pointer = new PointerRenderer();
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DialChart07View(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setColor(Color.rgb(127, 204, 204));
        labelPaint.setColor(Color.DKGRAY);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setColor(Color.rgb(235, 138, 61));
        valuePaint.setTextAlign(Paint.Align.CENTER);
    }

    /** The value to point at; a value above MAX_VALUE rests the pointer at the end of the scale. */
    public void setCurrentStatus(float value) {
        this.currentStatus = value;
    }

    @Override
    public void render(Canvas canvas) {
        int[] padding = getPieDefaultSpadding();
        float width = getWidth() - padding[0] - padding[2];
        float height = getHeight() - padding[1] - padding[3];
        float radius = Math.min(width / 2, height * 0.8f);
        float cx = padding[0] + width / 2;
        float cy = padding[1] + (height + radius) / 2;

        arcPaint.setStrokeWidth(radius / 12);
        canvas.drawArc(new RectF(cx - radius, cy - radius, cx + radius, cy + radius),
                START_ANGLE, TOTAL_ANGLE, false, arcPaint);

        // A label every 0.5, just inside the arc.
        labelPaint.setTextSize(radius / 8);
        for (int i = 0; i <= 6; i++) {
            float value = i * 0.5f;
            float angle = START_ANGLE + TOTAL_ANGLE * value / MAX_VALUE;
            PointF p = MathHelper.getInstance().calcArcEndPointXY(cx, cy, radius * 0.78f, angle);
            canvas.drawText(String.valueOf(value), p.x, p.y + labelPaint.getTextSize() / 3, labelPaint);
        }

        pointer.setCenter(cx, cy);
        pointer.setParentRadius(radius);
        pointer.setRadius(radius / 15);
        pointer.setStartAngle(START_ANGLE);
        pointer.setTotalAngle(TOTAL_ANGLE);
        pointer.setPercentage(Math.min(currentStatus, MAX_VALUE) / MAX_VALUE);
        pointer.draw(canvas);

        valuePaint.setTextSize(radius / 5);
        canvas.drawText(String.format("%.2f", currentStatus), cx, cy + valuePaint.getTextSize() * 1.2f, valuePaint);
    }
}
