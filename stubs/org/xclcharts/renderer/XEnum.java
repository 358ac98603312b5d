// Stand-in for XCL-Charts' org.xclcharts.renderer.XEnum (the chart library is not served by any
// registry): the style enums that the charts and the pointer take.
package org.xclcharts.renderer;

public class XEnum {

    public enum LineStyle {
        SOLID, DASH
    }

    public enum DotStyle {
        DOT, HIDE
    }

    public enum PointerStyle {
        TRIANGLE, LINE
    }

    /** ROW lays legend entries side by side, COLUMN one under another. */
    public enum LegendType {
        ROW, COLUMN
    }

    public enum SliceLabelStyle {
        INSIDE, OUTSIDE
    }

    public enum HorizontalAlign {
        LEFT, CENTER, RIGHT
    }

    public enum VerticalAlign {
        TOP, MIDDLE, BOTTOM
    }
}
