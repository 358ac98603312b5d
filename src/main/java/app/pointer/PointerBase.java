/*
 * Holds the shared settings for a gauge pointer: its colours and strokes, its centre, its
 * percentage, its length ratios, its radius and its shape. The two Paint objects are built lazily
 * on first request and then reused. The subclass reads the protected fields while it draws.
 */
package app.pointer;

import android.graphics.Color;
import android.graphics.Paint;

import org.xclcharts.renderer.XEnum.PointerStyle;

public class PointerBase {
  private Paint linePaint = null;
  private Paint circlePaint = null;

  protected float centerX = 0f;
  protected float centerY = 0f;
  protected float percentage = 0f;
  /**
   * Fraction of the parent radius used for the pointer's main length; the renderer turns 0.9 with
   * a parent radius of 100 into 90. A value of zero or less leaves the previous length unchanged.
   */
  protected float startRatio = 0.9f;
  /**
   * Fraction of the parent radius for the tail behind the centre; the default 0 means there is no
   * tail.
   */
  protected float endRatio = 0f;
  protected float radius = 20f;

  private PointerStyle shape = PointerStyle.LINE;
  private boolean showDot = true;

  /**
   * Builds the paint once and then returns that same instance, so colour or width changes made by
   * a caller last for every later draw.
   */
  public Paint getCirclePaint() {
    if (circlePaint == null) {
      circlePaint = new Paint();
      circlePaint.setStyle(Paint.Style.FILL);
      circlePaint.setAntiAlias(true);
      circlePaint.setColor(Color.rgb(235, 138, 61));
      circlePaint.setStrokeWidth(8f);
    }
    return circlePaint;
  }

  public Paint getLinePaint() {
    if (linePaint == null) {
      linePaint = new Paint();
      linePaint.setColor(Color.rgb(235, 138, 61));
      linePaint.setStrokeWidth(3f);
      linePaint.setStyle(Paint.Style.FILL);
      linePaint.setAntiAlias(true);
    }
    return linePaint;
  }

  /**
   * Both ratios are read on the next draw, not applied at once.
   */
  public void setRatios(float start, float end) {
    this.startRatio = start;
    this.endRatio = end;
  }

  public PointerStyle getShape() {
    return shape;
  }

  public boolean isShowDot() {
    return showDot;
  }

  public void setRadius(float radius) {
    this.radius = radius;
  }

  public void setPercentage(float percentage) {
    this.percentage = percentage;
  }

  public void setShape(PointerStyle shape_){
    this.shape=shape_;
  }
}
