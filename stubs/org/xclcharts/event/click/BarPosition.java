// Stand-in for XCL-Charts' org.xclcharts.event.click.BarPosition (the chart library is not served
// by any registry): the rectangle of one drawn bar with its series and value index.
package org.xclcharts.event.click;

import android.graphics.RectF;

public class BarPosition extends PositionRecord {

    private final RectF rect;

    public BarPosition(int dataID, int dataChildID, RectF rect) {
        super(dataID, dataChildID);
        this.rect = rect;
    }

    public RectF getRectF() {
        return rect;
    }

    @Override
    public boolean contains(float x, float y) {
        return rect.contains(x, y);
    }
}
