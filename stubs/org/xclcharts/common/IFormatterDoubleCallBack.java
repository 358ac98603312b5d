// Stand-in for XCL-Charts' org.xclcharts.common.IFormatterDoubleCallBack (the chart library is not
// served by any registry): turns an item value into the label drawn next to it.
package org.xclcharts.common;

public interface IFormatterDoubleCallBack {
    String doubleFormatter(Double value);
}
