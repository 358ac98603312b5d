// Stand-in for XCL-Charts' org.xclcharts.common.IFormatterTextCallBack (the chart library is not
// served by any registry): turns an axis label, given as text, into the text that is drawn.
package org.xclcharts.common;

public interface IFormatterTextCallBack {
    String textFormatter(String value);
}
