// Stand-in for XCL-Charts' org.xclcharts.event.click.PositionRecord (the chart library is not
// served by any registry): where one drawn item (bar or slice) sits, kept by the chart at each
// render so that a touch can be mapped back to the data.
package org.xclcharts.event.click;

public abstract class PositionRecord {

    /** Index of the series (bar charts) or of the item (pie charts). */
    protected final int dataID;
    /** Index of the value inside its series; 0 where there is no second level. */
    protected final int dataChildID;

    protected PositionRecord(int dataID, int dataChildID) {
        this.dataID = dataID;
        this.dataChildID = dataChildID;
    }

    public int getDataID() {
        return dataID;
    }

    public int getDataChildID() {
        return dataChildID;
    }

    /** Whether the drawn item covers the point (x, y). */
    public abstract boolean contains(float x, float y);
}
