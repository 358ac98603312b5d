// Stand-in for XCL-Charts' org.xclcharts.event.click.ArcPosition (the chart library is not served
// by any registry): the sector of one drawn pie slice with its item index.
package org.xclcharts.event.click;

public class ArcPosition extends PositionRecord {

    private final float centerX;
    private final float centerY;
    private final float radius;
    private final float startAngle;
    private final float sweepAngle;

    public ArcPosition(int dataID, float centerX, float centerY, float radius, float startAngle,
                       float sweepAngle) {
        super(dataID, 0);
        this.centerX = centerX;
        this.centerY = centerY;
        this.radius = radius;
        this.startAngle = startAngle;
        this.sweepAngle = sweepAngle;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public float getRadius() {
        return radius;
    }

    public float getStartAngle() {
        return startAngle;
    }

    public float getSweepAngle() {
        return sweepAngle;
    }

    @Override
    public boolean contains(float x, float y) {
        float dx = x - centerX;
        float dy = y - centerY;
        if (dx * dx + dy * dy > radius * radius) {
            return false;
        }
        // Screen angle, clockwise from 3 o'clock, in [0, 360).
        double angle = Math.toDegrees(Math.atan2(dy, dx));
        double fromStart = ((angle - startAngle) % 360 + 360) % 360;
        return fromStart < sweepAngle;
    }
}
