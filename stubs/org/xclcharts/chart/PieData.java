// Stand-in for XCL-Charts' org.xclcharts.chart.PieData (the chart library is not served by any
// registry): one pie slice, its key (legend), label (drawn on the slice), share in percent and
// colour. A selected slice is drawn pulled out from the centre.
package org.xclcharts.chart;

public class PieData {

    final String key;
    final String label;
    final double percentage;
    final int sliceColor;
    private boolean selected = false;

    public PieData(String key, String label, double percentage, int sliceColor) {
        this.key = key;
        this.label = label;
        this.percentage = percentage;
        this.sliceColor = sliceColor;
    }

    public String getKey() {
        return key;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
