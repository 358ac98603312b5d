/*
 * Draws a ring with a progress arc that starts at the top and runs clockwise. In mode 0 the arc is
 * a stroke; in mode 1 it is a filled wedge. Colours, ring width, max and mode come from XML
 * attributes with defaults. setProgress is synchronized and calls postInvalidate, so it can be
 * called from another thread.
 */
package com.zalritor.ui.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zalritor.monitor.R;

public class SVCircleProgressBar extends View
{
	private Context context;
    private Paint paint;
    /**
     * 圆环颜色
     */
    private int circleColor;
    /**
     * 圆环进度颜色
     */
    private int circleProgressColor;
    private float roundWidth;
    private int max;
    private int progress;
    private int mode;

    public SVCircleProgressBar(Context context, AttributeSet attrs) {
        // Chains to the three-argument constructor, which reads the attributes and creates the
        // paint.
        this(context, attrs, 0);
        this.context = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the width serves as both x and y of the centre.
        int centre = getWidth() / 2; // 获取圆心的x坐标
        // The stroke is centred on the radius, so half the ring width is subtracted to keep it
        // inside; e.g. width 100 and ring width 5 give centre 50 and radius 47.
        int radius = (int) (centre - roundWidth / 2); // 圆环的半径
        paint.setAntiAlias(true); // 消除锯齿
        paint.setColor(circleColor); // 设置圆环的颜色
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
        canvas.drawCircle(centre, centre, radius, paint); // 画出圆环
        paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
        paint.setColor(circleProgressColor); // 设置进度的颜色
        RectF oval = new RectF(centre - radius, centre - radius, centre + radius, centre
                            + radius); // 用于定义的圆弧的形状和大小的界限

        switch (mode) {
        case 0: {
            paint.setStyle(Paint.Style.STROKE);
            if (max != 0) {
                // Integer sweep 360·progress/max starting at 270 degrees (12 o'clock); e.g. 30 of
                // 100 gives 108 degrees, and the division truncates.
                canvas.drawArc(oval, 270, 360 * progress / max, false, paint); // 根据进度画圆弧
            }
            break;
        }
        case 1: {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);

            // useCenter true joins the arc to the centre, so FILL_AND_STROKE paints a wedge.
            if (progress != 0 && max != 0) {
                canvas.drawArc(oval, 270, 360 * progress / max, true, paint); // 根据进度画圆弧
            }
            break;
        }
        }
    }



    public synchronized void setMax(int max) {
        // Zero is allowed; onDraw then skips the arc. A new max does not redraw and does not clip
        // the current progress.
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

	public synchronized void setProgress(int progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        // Values above max are clamped to it, so the arc never exceeds 360 degrees.
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            postInvalidate();
        }

    }

    public SVCircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        paint = new Paint();
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.SVCircleProgressBar);
        // 获取自定义属性
        circleColor = mTypedArray.getColor(R.styleable.SVCircleProgressBar_circleColor, Color.BLUE);  //圆环颜色
        circleProgressColor = mTypedArray.getColor(R.styleable.SVCircleProgressBar_circleProgressColor, Color.GRAY);   //圆环进度颜色
        // Without the attribute, the ring width defaults to 5 pixels.
        roundWidth = mTypedArray.getDimension(R.styleable.SVCircleProgressBar_circleWidth, 5);  //圆环宽度
        max = mTypedArray.getInteger(R.styleable.SVCircleProgressBar_circleMax, 100);  // 最大进度
        mode = mTypedArray.getInt(R.styleable.SVCircleProgressBar_circleMode, 0);  // 进度条模式，空心还是实心。
        mTypedArray.recycle();
    }
    public int getCricleColor() {
        return circleColor;
    }
    public int getCricleProgressColor() {
        return circleProgressColor;
    }
    public synchronized int getMax() {
        return max;
    }
    /**
     * 获取进度.需要同步
     * @return
     */
    public synchronized int getProgress() {
        return progress;
    }
    public float getRoundWidth() {
        return roundWidth;
    }
    public void setCricleColor(int cricleColor) {
        this.circleColor = cricleColor;
    }
    public void setCricleProgressColor(int cricleProgressColor) {
        this.circleProgressColor = cricleProgressColor;
    }
    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }

}
