// Stand-in for XCL-Charts' org.xclcharts.common.DensityUtil (the chart library is not served by
// any registry): dp to pixel conversion with the display density of the given context.
package org.xclcharts.common;

import android.content.Context;

public class DensityUtil {

    public static float dip2px(Context context, float dipValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return dipValue * density + 0.5f;
    }
}
