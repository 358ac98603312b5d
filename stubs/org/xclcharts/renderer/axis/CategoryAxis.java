// Stand-in for XCL-Charts' org.xclcharts.renderer.axis.CategoryAxis (the chart library is not
// served by any registry): the category (x) axis; the chart holds the category labels.
package org.xclcharts.renderer.axis;

import android.graphics.Paint;

public class CategoryAxis extends Axis {

    public CategoryAxis() {
        getTickLabelPaint().setTextAlign(Paint.Align.CENTER);
    }
}
