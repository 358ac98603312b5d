/*
 * Turns the inherited pointer settings into screen points and draws a needle as a line or a
 * triangle, with an optional dot at the centre. Each call to draw first derives lengths from the
 * parent radius, then computes the tip and tail points, then paints. The computed points, the
 * angle and the cached Path are kept in fields between calls, so the drawing helpers depend on
 * state left by the last draw.
 */
package app.pointer;

import android.graphics.Canvas;
import android.graphics.Path;

import org.xclcharts.common.MathHelper;

public class PointerRenderer extends PointerBase {
  private float startAngle = 0f;
  private float totalAngle = 0f;
  private float angle = 0f;
  private float parentRadius = 0f;
  private float leftLength = 0f;
  private float rightLength = 0f;
  private float endX = 0f;
  private float endY = 0f;
  private float arcX = 0f;
  private float arcY = 0f;
  private Path trianglePath = null;

  /**
   * MathHelper keeps one shared result point, so getPosX and getPosY must be read right after each
   * calcArcEndPointXY and before the next call.
   */
  private void computePoints() {
    MathHelper.getInstance().calcArcEndPointXY(centerX, centerY, leftLength,
            MathHelper.getInstance().add(computeAngle(), startAngle));
    endX = MathHelper.getInstance().getPosX();
    endY = MathHelper.getInstance().getPosY();

    // True only when endRatio is greater than zero, so a tail point is computed.
    if (Float.compare(endRatio, 0f) == 1) {
      // Points the opposite way to angle + startAngle; for example, angle 30 and startAngle 0 give -150.
      float theta = angle + startAngle - 180f;
      MathHelper.getInstance().calcArcEndPointXY(centerX, centerY, rightLength, theta);
      arcX = MathHelper.getInstance().getPosX();
      arcY = MathHelper.getInstance().getPosY();
    } else {
      // With no tail, the triangle's base is centred on the pivot.
      arcX = centerX;
      arcY = centerY;
    }
  }

  /**
   * A length is updated only when its ratio is positive; otherwise it keeps its last value, which
   * starts at 0. Example: parentRadius 100 and startRatio 0.9 give leftLength 90.
   */
  private void computeLengths() {
    if (Float.compare(startRatio, 0f) == 1) {
      leftLength = MathHelper.getInstance().mul(parentRadius, startRatio);
    }
    if (Float.compare(endRatio, 0f) == 1) {
      rightLength = MathHelper.getInstance().mul(parentRadius, endRatio);
    }
  }

  /**
   * The order matters, because computePoints needs the lengths and both drawing paths need the
   * points. The switch has no default, so any other PointerStyle draws nothing.
   */
  public void draw(Canvas canvas) {
    computeLengths();
    computePoints();
    switch (getShape()) {
      case TRIANGLE:
        drawTriangle(canvas);
        if (isShowDot()) {
          drawDot(canvas);
        }
        break;
      case LINE:
        drawStem(canvas);
        if (isShowDot()) {
          drawDot(canvas);
        }
        break;
    }
  }

  /**
   * Uses arcX, arcY, endX, endY and angle from the last computePoints, so calling it before any
   * draw works from zeros.
   */
  public void drawTriangle(Canvas canvas) {
    // The base corners lie at right angles to the needle; angle 30 with startAngle 0 gives -60 and
    // 120, each at radius from the tail point.
    float leftAngle = MathHelper.getInstance().add(angle - 90f, startAngle);
    float rightAngle = MathHelper.getInstance().add(angle + 90f, startAngle);

    MathHelper.getInstance().calcArcEndPointXY(arcX, arcY, radius, leftAngle);
    float lx = MathHelper.getInstance().getPosX();
    float ly = MathHelper.getInstance().getPosY();

    MathHelper.getInstance().calcArcEndPointXY(arcX, arcY, radius, rightAngle);
    float rx = MathHelper.getInstance().getPosX();
    float ry = MathHelper.getInstance().getPosY();

    // The Path is reused across draws and reset to drop the previous outline.
    if (trianglePath == null) {
      trianglePath = new Path();
    } else {
      trianglePath.reset();
    }
    trianglePath.moveTo(endX, endY);
    trianglePath.lineTo(lx, ly);
    trianglePath.lineTo(rx, ry);
    trianglePath.close();
    canvas.drawPath(trianglePath, getLinePaint());
  }

  public void setCenter(float x, float y) {
    this.centerX = x;
    this.centerY = y;
  }

  /**
   * Scales the sweep by the percentage; totalAngle 180 and percentage 0.5 give 90. The percentage
   * is not clamped.
   */
  public float computeAngle() {
    this.angle = MathHelper.getInstance().mul(totalAngle, percentage);
    return angle;
  }

  /**
   * The dot uses the same radius as the triangle's half-width.
   */
  public void drawDot(Canvas canvas) {
    canvas.drawCircle(centerX, centerY, radius, getCirclePaint());
  }

  public void drawStem(Canvas canvas) {
    canvas.drawLine(centerX, centerY, endX, endY, getLinePaint());
  }

  public void setParentRadius(float parentRadius) {
    this.parentRadius = parentRadius;
  }

  public void setStartAngle(float startAngle) {
    this.startAngle = startAngle;
  }

  public void setTotalAngle(float totalAngle) {
    this.totalAngle = totalAngle;
  }
}
