/*
 * Draws a stroked arc colored by a gradient bitmap, with the arc's start angle and sweep supplied
 * from outside. The gradient is shared through BitmapCache under a fixed key, so later instances
 * reuse the first decoded bitmap. setStart and setRange each store one value and redraw, and
 * onDraw hands both to drawArc inside fixed bounds converted from dp. The view measures to the
 * gradient bitmap's size, whatever the parent asks.
 */
package com.galmetia.smartclient.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.galmetia.smartclient.R;

public class RegenMask extends View {
    private Bitmap gradientBitmap;
    private RectF bounds;
    private Paint paint;
    private BitmapShader shader;
    private int start;
    private int range;

    //--------------------------------------------------------------------------
    public RegenMask(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context, attrs, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        // The oval is given in dp and converted to pixels for the screen density; its negative
        // left edge places the oval slightly past the view's left side.
        this.bounds = new RectF(
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -6f, dm),
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.3f, dm),
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 254.7f, dm),
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 252.7f, dm)
        );

        this.gradientBitmap = BitmapCache.getInstance().get("RegenMaskRegenGradient");
        // Only a cache miss decodes the resource, and the result is stored so other instances find
        // it.
        if (this.gradientBitmap == null) {
            this.gradientBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.setup_knob_measure_regen_gradient);
            BitmapCache.getInstance().put("RegenMaskRegenGradient", this.gradientBitmap);
        }

        // The shader maps the bitmap in view coordinates, so each point of the stroke takes the
        // gradient color at that spot; CLAMP repeats the edge pixels beyond the bitmap.
        this.shader = new BitmapShader(this.gradientBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        this.paint = new Paint();
        // STROKE draws only the arc line, with the width set below, instead of a filled wedge.
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setShader(this.shader);
        this.paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.7f, dm));
        this.paint.setAntiAlias(true);
    }

    //--------------------------------------------------------------------------
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Angles are in degrees clockwise from the positive x axis, and useCenter false keeps the
        // arc from being joined to the center. Start and range are both zero until their setters
        // are called.
        canvas.drawArc(this.bounds, this.start, this.range, false, this.paint);
    }

    //--------------------------------------------------------------------------
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        this.setMeasuredDimension(this.gradientBitmap.getWidth(), this.gradientBitmap.getHeight());
    }

    //--------------------------------------------------------------------------
    public void setRange(int range) {
        this.range = range;
        this.invalidate();
    }

    //--------------------------------------------------------------------------
    public void setStart(int start) {
        this.start = start;
        this.invalidate();
    }
}
