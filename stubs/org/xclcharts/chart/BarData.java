// Stand-in for XCL-Charts' org.xclcharts.chart.BarData (the chart library is not served by any
// registry): one bar series, its values and colours.
package org.xclcharts.chart;

import java.util.List;

public class BarData {

    final String key;
    final List<Double> dataSet;
    /** Colour of each bar by value index; bars beyond it take the series colour. */
    final List<Integer> dataColor;
    final Integer color;

    public BarData(String key, List<Double> dataSet, List<Integer> dataColor, Integer color) {
        this.key = key;
        this.dataSet = dataSet;
        this.dataColor = dataColor;
        this.color = color;
    }

    public List<Double> getDataSet() {
        return dataSet;
    }
}
