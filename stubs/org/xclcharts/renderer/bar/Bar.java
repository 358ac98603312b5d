// Stand-in for XCL-Charts' org.xclcharts.renderer.bar.Bar (the chart library is not served by any
// registry): the item labels drawn over each bar.
package org.xclcharts.renderer.bar;

import android.graphics.Color;
import android.graphics.Paint;

public class Bar {

    private boolean itemLabelVisible = false;
    private final Paint itemLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Bar() {
        itemLabelPaint.setColor(Color.BLACK);
        itemLabelPaint.setTextSize(18f);
        itemLabelPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setItemLabelVisible(boolean visible) {
        this.itemLabelVisible = visible;
    }

    public boolean getItemLabelsVisible() {
        return itemLabelVisible;
    }

    public Paint getItemLabelPaint() {
        return itemLabelPaint;
    }
}
