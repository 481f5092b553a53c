/*
 * Builds an efficiency line plot from the inherited dataPoints and adds an average marker clipped
 * to a circle. Each point's x comes from its secondaryValue through indexToX, and fillPoints
 * traces the area under the line down to the plot bottom. drawExtra draws a white bar near
 * averageValue and moves an external label view to sit on it. setEfficiencyValues feeds points to
 * the parent and records the latest average.
 */
package com.galmetia.smartclient.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import app.log.AppLog;

public class EfficiencyAnimGraphViewDataDisplay extends AnimGraphViewDataDisplay {

  protected Paint linePaint = new Paint();
  protected Path  clipPath  = new Path();

  protected float averageValue = 0;

  private View labelSizeView;
  private View labelView;

  public EfficiencyAnimGraphViewDataDisplay(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
  }

  /**
   * minValue maps to the plot bottom, and each unit rises plotInterval px; for example, originY
   * 20, plotHeight 200, interval 10, min 0 and value 5 give 170. The absolute value puts values
   * below min above the bottom too.
   */
  private float valueToY(float value) {
    return originY + plotHeight - Math.abs(value - minValue) * plotInterval;
  }

  @Override
  protected void drawExtra(Canvas canvas) {
    // Empty until prepareDataPoints has run, so nothing is drawn before then.
    if (clipPath.isEmpty()) {
      return;
    }

    canvas.save();
    canvas.clipPath(clipPath);

    // A 2 px bar centred 10 px above the average's y.
    float animPosY = valueToY(averageValue) - 10f;
    canvas.drawRect(0, animPosY - 1, getWidth(), animPosY + 1, linePaint);

    canvas.restore();
    if (labelView != null && labelSizeView != null) {
      int height = labelSizeView.getHeight();
      // Places the label so its bottom, measured by labelSizeView's height, sits on the bar.
      labelView.setY(animPosY - height);
    } else {
      AppLog.warn("EfficiiencyGraph onDrawAvgLine: lable is null:" + labelView + "," + labelSizeView);
    }
  }

  @Override
  protected void prepareDataPoints() {
    final int size = dataPoints.size();
    // isUniformSpacing always returns true here, so this is 0 and x comes from indexToX.
    float curDataPosX = isUniformSpacing() ? 0 : plotWidth / (float) size;

    fillPoints.clear();

    if (plotPath == null) {
      plotPath = new Path();
    }
    plotPath.reset();
    plotPosX = originX;
    plotPosY = 0;

    final float floatPlotBottom = originY + plotHeight;

    if (style.fillStyle != null) {
      if (!style.fillStyle.smooth) {
        // Without smoothing, the fill polygon starts at the view's bottom edge.
        fillPoints.add(new PointF(plotPosX, getMeasuredHeight()));
      }
    }

    if (isUniformSpacing() && dataPoints.size() > 0) {
      GraphViewDataDisplay.DataPoint dp = dataPoints.get(0);
      float firstPosX = indexToX(plotWidth, originX, dp.secondaryValue);
      fillPoints.add(new PointF(firstPosX, floatPlotBottom));
    } else {
      fillPoints.add(new PointF(plotPosX, floatPlotBottom));
    }

    for (int i = 0; i < size; i++) {
      GraphViewDataDisplay.DataPoint dp = dataPoints.get(i);
      // A dataRange of 0 exits at once, leaving only the opening fill points.
      if (dataRange == 0) break;
      // A skipped first point starts the path at the plot bottom at originX.
      if (dp.skipped && i == 0) {
        plotPath.moveTo(plotPosX, floatPlotBottom);
      } else if (dp.skipped == false) {
        dataValue = dp.value;
        plotPosY = floatPlotBottom - Math.abs(dataValue - minValue) * plotInterval;

        if (isUniformSpacing()) {
          plotPosX = indexToX(plotWidth, originX, dp.secondaryValue);
        } else {
          plotPosX += curDataPosX;
        }

        if (i == 0) {
          plotPath.moveTo(plotPosX, plotPosY);
          fillPoints.add(new PointF(plotPosX, plotPosY));
        } else {
          plotPath.lineTo(plotPosX, plotPosY);
          fillPoints.add(new PointF(plotPosX, plotPosY));
        }

        // The last point, or the point whose index equals dataRange, drops the fill to the plot
        // bottom (and the view bottom when unsmoothed) and stops the loop.
        if (size - 1 == i) {
          fillPoints.add(new PointF(plotPosX, floatPlotBottom));
          if (style.fillStyle != null) {
            if (!style.fillStyle.smooth) {
              fillPoints.add(new PointF(plotPosX, getMeasuredHeight()));
            }
          }
          break;
        }

        if (dataRange == i) {
          fillPoints.add(new PointF(plotPosX, floatPlotBottom));
          if (style.fillStyle != null) {
            if (!style.fillStyle.smooth) {
              fillPoints.add(new PointF(plotPosX, getMeasuredHeight()));
            }
          }
          break;
        }
      }
    }

    clipPath.reset();
    final float cx = 0;
    final float cw = getWidth();
    final float x2 = cx + cw;
    final float y1 = originY;
    final float y2 = originY + plotHeight;

    final float x = (x2 + cx) / 2;
    final float y = (y2 + y1) / 2;

    // The circle is as wide as the view and centered on the plot's vertical middle, in the view's
    // own coordinates. For width 300, originY 20 and plotHeight 200, the center is (150, 120)
    // with radius 150.
    final float radius = x - cx;
    clipPath.addCircle(x, y, radius, Path.Direction.CCW);

    linePaint.setColor(Color.parseColor("#FFFFFF"));

    AppLog.debug("EfficiiencyGraph prepareDataPoints");
  }

  @Override
  public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  /**
   * Maps a secondary value to an x position, measured back from the right edge of the plot.
   */
  public float indexToX(final float plotWidth, final float originX, final float secondaryValue) {
    // For example, plotWidth 260, originX 0 and secondaryValue 65 give ratio 0.5 and x 130; a
    // secondaryValue of 0 lands on the right edge.
    float ratio = secondaryValue * 0.1f / Math.abs(-13);
    return originX + plotWidth - ratio * plotWidth;
  }

  public boolean isUniformSpacing() {
    return true;
  }

  /**
   * Each call overwrites the average, so the last call sets the marker's height.
   */
  public void setEfficiencyValues(float animX, float animY, float min, float max, float avg,
      boolean skipped, boolean last) {
    super.addPoint(animX, animY, min, max, skipped, last);
    averageValue = avg;
  }

  /**
   * Both views are needed; if either is missing, drawExtra logs a warning and leaves the label
   * where it is.
   */
  public void setLabelViews(View labelView, View labelSizeView) {
    this.labelView = labelView;
    this.labelSizeView = labelSizeView;
  }
}
