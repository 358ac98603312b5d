// Stand-in for XCL-Charts' org.xclcharts.view.ChartView (the chart library is not served by any
// registry): a View that draws its chart through render(Canvas) on every draw.
package org.xclcharts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import org.xclcharts.renderer.XChart;

public abstract class ChartView extends View {

    public ChartView(Context context) {
        super(context);
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract void render(Canvas canvas);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        render(canvas);
    }

    /**
     * The library hooks drag and pinch gestures of the view here to pan and zoom the chart; this
     * stand-in draws every chart at a fixed place and scale, so there is nothing to hook.
     */
    public void bindTouch(View view, XChart chart) {
    }

    /** Draws the chart again, e.g. after a slice was selected. */
    public void refreshChart() {
        invalidate();
    }
}
