// Stand-in for XCL-Charts' org.xclcharts.renderer.EventChart (the chart library is not served by
// any registry): a chart that remembers where it drew each item, so that a touch can be mapped to
// the item under it, with an optional outline on the last item found and a tool tip.
package org.xclcharts.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.xclcharts.event.click.PositionRecord;
import org.xclcharts.renderer.info.ToolTip;

import java.util.ArrayList;
import java.util.List;

public abstract class EventChart extends XChart {

    private boolean listenItemClick = false;
    private boolean showClickedFocus = false;
    private final ToolTip toolTip = new ToolTip();
    /** Rebuilt by each render while item clicks are listened for. */
    protected final List<PositionRecord> records = new ArrayList<PositionRecord>();
    private int focusDataID = -1;
    private int focusChildID = -1;
    protected final Paint focusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public EventChart() {
        focusPaint.setStyle(Paint.Style.STROKE);
        focusPaint.setColor(Color.rgb(255, 153, 0));
        focusPaint.setStrokeWidth(4f);
    }

    public void ActiveListenItemClick() {
        listenItemClick = true;
    }

    public boolean getListenItemClickStatus() {
        return listenItemClick;
    }

    public void showClikedFocus() {
        showClickedFocus = true;
    }

    public ToolTip getToolTip() {
        return toolTip;
    }

    public boolean isPlotClickArea(float x, float y) {
        return x >= plotLeft() && x <= plotRight() && y >= plotTop() && y <= plotBottom();
    }

    /** Keeps the record of a drawn item when item clicks are listened for. */
    protected void saveRecord(PositionRecord record) {
        if (listenItemClick) {
            records.add(record);
        }
    }

    /** The last drawn item that covers (x, y), or null; a found item becomes the focused one. */
    protected PositionRecord findRecord(float x, float y) {
        if (!listenItemClick) {
            return null;
        }
        for (int i = records.size() - 1; i >= 0; i--) {
            PositionRecord record = records.get(i);
            if (record.contains(x, y)) {
                focusDataID = record.getDataID();
                focusChildID = record.getDataChildID();
                return record;
            }
        }
        return null;
    }

    @Override
    public void render(Canvas canvas) {
        records.clear();
        super.render(canvas);
        if (showClickedFocus) {
            for (PositionRecord record : records) {
                if (record.getDataID() == focusDataID && record.getDataChildID() == focusChildID) {
                    renderFocus(canvas, record);
                }
            }
        }
        toolTip.render(canvas);
    }

    /** Outlines the focused item. */
    protected abstract void renderFocus(Canvas canvas, PositionRecord record);
}
