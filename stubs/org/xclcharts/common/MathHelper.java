// Stand-in for XCL-Charts' org.xclcharts.common.MathHelper (the chart library is not served by any
// registry): point-on-circle and float arithmetic for the pointer renderer. One shared instance
// keeps the last computed point.
package org.xclcharts.common;

import android.graphics.PointF;

public class MathHelper {

    private static final MathHelper instance = new MathHelper();

    private float posX = 0f;
    private float posY = 0f;

    public static MathHelper getInstance() {
        return instance;
    }

    /**
     * End point of a radius drawn from (cirX, cirY) at cirAngle degrees, clockwise from 3 o'clock
     * on the screen (y grows downwards).
     */
    public PointF calcArcEndPointXY(float cirX, float cirY, float radius, float cirAngle) {
        double rad = Math.toRadians(cirAngle);
        posX = cirX + (float) (radius * Math.cos(rad));
        posY = cirY + (float) (radius * Math.sin(rad));
        return new PointF(posX, posY);
    }

    public float getPosX() {
        return posX;
    }

    public float getPosY() {
        return posY;
    }

    public float add(float v1, float v2) {
        return v1 + v2;
    }

    public float mul(float v1, float v2) {
        return v1 * v2;
    }
}
