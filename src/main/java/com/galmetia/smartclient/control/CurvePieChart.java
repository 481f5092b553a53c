/*
 * Draws a closed, smooth curve around the centre of a gradient bitmap and shows a sweeping arc
 * while loading. The curve is painted through a BitmapShader, so view coordinates line up with the
 * bitmap's pixels. updatePoints places one point per value at equal angles, clockwise from the
 * top. Each point's radius runs outward from innerRadius as the value grows, and buildSmoothPath
 * joins the points with cubic segments. animationState drives the animators: 1 loops the loading
 * set, 2 hands over to appearAnimator when a loading pass ends, and 0 cancels loading. onDraw
 * shows either the loading arc or the filled curve, never both.
 */
package com.galmetia.smartclient.control;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.Styleable;
import com.galmetia.smartclient.customize.CustomizeMgr;

import app.log.AppLog;

public class CurvePieChart extends View {

  /**
   * Asked at the end of each loading pass while the state is 1; returning false stops the loop.
   * With no callback set, the loop always restarts.
   */
  public interface RestartCallback {

    boolean shouldRestart();
  }

  private RestartCallback callback;

  private Bitmap           bitmap;
  private BitmapShader     shader;
  private Paint            paint;
  /**
   * Pixel radii read from the styled attributes, with defaults of 10 and 20 px; a value equal to
   * minValue lands on innerRadius.
   */
  private int              innerRadius;
  private int              outerRadius;

  private Path     path;
  /**
   * Reused by updatePoints, which fills null slots lazily, so it must be at least as long as the
   * values array.
   */
  private PointF[] points;
  private float    minValue;
  private float    maxValue;
  private float    step;

  /**
   * 0 is idle, 1 is loading and 2 is appearing, matching the branches in the loading end listener.
   */
  private int        animationState;
  private AnimatorSet appearAnimator;

  private ValueAnimator sweepEndAnimator;
  private ValueAnimator sweepStartAnimator;
  private AnimatorSet       loadingAnimator;
  private boolean           attached;
  /**
   * Arc angles in degrees, where -90 is the top of the circle in drawArc's clockwise system.
   */
  private float             sweepStart;
  private float             sweepEnd;
  private RectF             arcBounds;

  public CurvePieChart(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs, 0);
  }

  private void drawLoadingArc(Canvas canvas) {
    // At rest both angles are -90, so the sweep is 0 and nothing is drawn; slivers of 1 degree or
    // less are also skipped.
    if ((sweepEnd - sweepStart) <= 1f) {
      return;
    }

    // onDraw switches the shared paint to FILL for the curve, so STROKE must be set again here.
    paint.setStyle(Paint.Style.STROKE);
    canvas.drawArc(arcBounds, sweepStart, sweepEnd - sweepStart, false, paint);
  }

  private void init(Context context, AttributeSet attrs, int defStyle) {
    animationState = 0;
    final TypedArray a = context.getTheme().obtainStyledAttributes(
        attrs, Styleable.CurvePieChart, 0, 0);

    try {
      CustomizeMgr cu = CustomizeMgr.getInstance();
      int resourceId = cu.getMyRideGradientRes();
      // Attribute indices 2 and 1 of Styleable.CurvePieChart, converted to pixels.
      innerRadius = a.getDimensionPixelSize(2, 10);
      outerRadius = a.getDimensionPixelSize(1, 20);

      // the decoded gradient bitmap is cached per resource id
      String bitmapKey = "CurvePieChart" + resourceId;
      bitmap = BitmapCache.getInstance().get(bitmapKey);
      if (bitmap == null) {
        // Decoded only on a cache miss, so views sharing a resource id reuse one bitmap.
        bitmap = BitmapFactory.decodeResource(getResources(), resourceId);
        BitmapCache.getInstance().put(bitmapKey, bitmap);
      }

      // CLAMP stretches the edge pixels past the bitmap's bounds, so stroke overhang is still
      // coloured.
      shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
    } finally {
      a.recycle();
    }

    paint = new Paint();
    paint.setShader(shader);
    paint.setAntiAlias(true);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.7f,
        getResources().getDisplayMetrics()));

    int intervalInset =
        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
            getResources().getDisplayMetrics());
    int strokeWidthInset =
        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.7f,
            getResources().getDisplayMetrics());
    // The arc's radius works out to innerRadius - intervalInset + strokeWidthInset. For example, a
    // 200 px square bitmap with innerRadius 60 at density 2 gives 100 - 60 + 12 - 3 = 49, so the
    // bounds run 49..151 and the radius is 51.
    int arcInset = bitmap.getWidth() / 2 - innerRadius + intervalInset - strokeWidthInset;

    arcBounds = new RectF((float) 0, (float) 0, (float) bitmap.getWidth(), (float) bitmap.getHeight());
    arcBounds.inset(arcInset, arcInset);
    sweepStart = -90f;
    sweepEnd = -90f;

    // The leading edge makes one full turn from the top in 500 ms.
    sweepEndAnimator = ValueAnimator.ofFloat(-90f, 270f);
    sweepEndAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
    sweepEndAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        sweepEnd = (Float) animation.getAnimatedValue();
        invalidate();
      }
    });
    sweepEndAnimator.setDuration(500);

    sweepStartAnimator = ValueAnimator.ofFloat(-90f, 270f);
    sweepStartAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
    sweepStartAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        sweepStart = (Float) animation.getAnimatedValue();
        invalidate();
      }
    });
    sweepStartAnimator.setDuration(500);
    // The trailing edge starts 150 ms later, so the arc grows and then shrinks to nothing at 270
    // once both have finished.
    sweepStartAnimator.setStartDelay(150);

    loadingAnimator = new AnimatorSet();
    loadingAnimator.playTogether(sweepEndAnimator, sweepStartAnimator);
    loadingAnimator.addListener(new Animator.AnimatorListener() {

      @Override
      public void onAnimationStart(Animator animation) {
        AppLog.warn("[Curve] loading onstart");
      }

      @Override
      public void onAnimationRepeat(Animator animation) {
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        // Reset on every end, including after a cancel, so the next pass and drawLoadingArc start
        // from an empty arc.
        sweepStart = -90f;
        sweepEnd = -90f;

        // Once detached, nothing is restarted, so no animators keep running for a view that is off
        // screen.
        if (!attached)
          return;

        AppLog.warn("[Curve] loading onend");
        boolean shouldRestart = callback != null ? callback.shouldRestart() : true;
        if (animationState == 1 && shouldRestart) { // loading
          AppLog.warn("[Curve] loading restart");
          // The 300 ms pause stays on the set, so later starts, including those from
          // setAnimationState, are also delayed.
          loadingAnimator.setStartDelay(300);
          loadingAnimator.start();
        } else if (animationState == 2 && appearAnimator != null) { // appearing
          AppLog.warn("[Curve] appearing");
          appearAnimator.start();
        }
      }

      @Override
      public void onAnimationCancel(Animator animation) {
        AppLog.warn("[Curve] loading oncancel");
      }
    });
  }

  /**
   * Builds a closed spline: the tangent at each point is half the difference between its
   * neighbours, and control points sit one third of a tangent away. For example, x values 0, 10
   * and 30 around p0 give dx = 15 and c1.x = 15. Indices wrap modulo the length, so the last
   * segment returns to points[0].
   */
  private Path buildSmoothPath(PointF[] points) {
    Path path = new Path();

    int len = points.length;
    PointF c1 = new PointF();
    PointF c2 = new PointF();
    for (int i = 0; i < len; i++) {
      PointF p0 = points[i];
      if (i == 0)
        path.moveTo(p0.x, p0.y);

      PointF pp1 = points[(i + 1) % points.length];
      int im1Index = i - 1 >= 0 ? i - 1 : points.length - 1;
      PointF pm1 = points[im1Index];
      float dx = (pp1.x - p0.x) * 0.5f + (p0.x - pm1.x) * 0.5f;
      float dy = (pp1.y - p0.y) * 0.5f + (p0.y - pm1.y) * 0.5f;

      c1.x = p0.x + dx / 3f;
      c1.y = p0.y + dy / 3f;

      // p2 and p1 are the same points as pp1 and p0; c2 uses the tangent at the next point and is
      // subtracted so the curve arrives smoothly.
      PointF p2 = points[(i + 1) % points.length];
      PointF p1 = points[i];
      PointF p3 = points[((i + 2) % points.length)];
      dx = (p3.x - p2.x) * 0.5f + (p2.x - p1.x) * 0.5f;
      dy = (p3.y - p2.y) * 0.5f + (p2.y - p1.y) * 0.5f;

      c2.x = p2.x - dx / 3f;
      c2.y = p2.y - dy / 3f;

      path.cubicTo(c1.x, c1.y, c2.x, c2.y, pp1.x, pp1.y);
    }
    path.close();
    return path;
  }

  private void updatePoints(float[] values, PointF[] outPoints) {

    // Pixels per value unit. For example, inner 10, outer 20, min 0 and max 6 give 10 / 5 = 2, so
    // a value of 3 lands at radius 16.
    float magnitude = ((float) (outerRadius - innerRadius) / (maxValue - minValue - 1));
    // Angle step in radians; sin and -cos put index 0 straight above the centre and move clockwise
    // on screen.
    float arc = (float) (2 * Math.PI / values.length);
    PointF center = new PointF((float) bitmap.getWidth() / 2.0f, (float) bitmap.getHeight() / 2.0f);

    float currentArc = 0;
    for (int i = 0; i < values.length; i++) {
      float value = values[i];
      // When the range spans exactly 1, a positive value equal to minValue is raised to maxValue.
      if (value > 0.0f && value == minValue && maxValue - minValue == 1.0f)
        value = maxValue;

      // Rounds to the nearest multiple of step; for example, step 0.5 and value 1.3 give
      // floor(3.1) * 0.5 = 1.5, and minValue is then subtracted.
      float innerMagnitude =
          (float) (Math.floor((value / step) + 0.50f) * step) - minValue;
      float eventualRadius = innerRadius + innerMagnitude * magnitude;
      PointF p = outPoints[i];
      if (p == null) {
        p = new PointF();
        outPoints[i] = p;
      }
      p.x = (float) (center.x + Math.sin(currentArc) * eventualRadius);
      p.y = (float) (center.y + -Math.cos(currentArc) * eventualRadius);
      currentArc += arc;
    }
  }

  private void setValuesInternal(float[] values) {
    updatePoints(values, points);
    path = buildSmoothPath(points);
  }

  public int getmAnimationState() {
    return animationState;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Checked by the loading end listener before it restarts anything.
    attached = true;
  }

  @Override
  protected void onDetachedFromWindow() {
    // Cleared first, so a loading pass that ends after detaching does not restart.
    attached = false;
    if (appearAnimator != null && appearAnimator.isRunning()) {
      appearAnimator.cancel();
      animationState = 0;
    }
    super.onDetachedFromWindow();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // While the loading set runs, only the arc is drawn; the curve appears once it stops.
    if (loadingAnimator.isRunning()) {
      drawLoadingArc(canvas);
    } else {
      paint.setStyle(Paint.Style.FILL);
      if (path != null)
        canvas.drawPath(path, paint);
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    if (bitmap == null) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      return;
    }
    int desiredWidth = bitmap.getWidth();

    // Measure Width
    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    int widthSize = MeasureSpec.getSize(widthMeasureSpec);
    int width;
    // EXACTLY takes the parent's size, AT_MOST caps the bitmap size, and UNSPECIFIED uses the
    // bitmap size.
    if (widthMode == MeasureSpec.EXACTLY) {
      width = widthSize;
    } else if (widthMode == MeasureSpec.AT_MOST) {
      width = Math.min(desiredWidth, widthSize);
    } else {
      width = desiredWidth;
    }

    // Measure Height
    int desiredHeight = bitmap.getHeight() + 1;
    int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    int heightSize = MeasureSpec.getSize(heightMeasureSpec);
    int height;
    if (heightMode == MeasureSpec.EXACTLY) {
      height = heightSize;
    } else if (heightMode == MeasureSpec.AT_MOST) {
      height = Math.min(desiredHeight, heightSize);
    } else {
      height = desiredHeight;
    }

    setMeasuredDimension(width, height);
  }

  /**
   * State 0 cancels loading, and the end listener then only resets the sweep. State 1 starts
   * loading and returns without invalidating, because the animators invalidate on each frame.
   * State 2 is stored and acted on when a running loading pass ends.
   */
  public void setAnimationState(int value) {
    animationState = value;
    if (animationState == 0) {
      if (loadingAnimator != null && loadingAnimator.isRunning()) {
        loadingAnimator.cancel();
      }
    } else if (animationState == 1) {
      AppLog.warn("[Curve] set state " + animationState);
      if (!loadingAnimator.isRunning()) {
        loadingAnimator.start();
      }
      return;
    }
    invalidate();
  }

  public void setCallback(RestartCallback cb) {
    callback = cb;
  }

  /**
   * Only the bitmap field changes, which onMeasure and updatePoints read; passing true does
   * nothing.
   */
  public void setDither(boolean value) {
    if (!value) {
      bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dashboard_myride_gradient_test_16_4);
    }
  }
}
