/*
 * Draws a horizontal progress bar whose filled part is painted from a resource bitmap through a
 * clamped shader and whose remainder is a solid dark color. setProgress stores the progress and
 * max and requests a redraw, and onDraw turns their ratio into a pixel width at the measured
 * width. The bitmap, shader and paint are built once in init and reused on every draw, and the one
 * paint is switched between shader and solid color inside each draw. Measuring defaults to the
 * bitmap's size unless the parent fixes or caps it.
 */
package com.galmetia.smartclient.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.galmetia.smartclient.R;

public class ProgressView extends View {
    private int progress;
    private int max;

    private Bitmap bitmap;
    private Paint paint;
    private BitmapShader shader;

    //--------------------------------------------------------------------------
    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context, attrs, 0);
    }

    //--------------------------------------------------------------------------
    private void init(Context context, AttributeSet attrs, int defStyle) {
        // Both drawn rectangles take their height from this bitmap, not from the view's measured
        // height.
        this.bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.db_progress_bar);
        this.shader = new BitmapShader(this.bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        this.paint = new Paint();
        this.paint.setShader(this.shader);
        this.paint.setAntiAlias(true);
    }

    //--------------------------------------------------------------------------
    public void setProgress(int progress, int max) {
        this.progress = progress;
        this.max = max;
        this.invalidate();
    }

    //--------------------------------------------------------------------------
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = this.getMeasuredWidth();
        // A max of zero draws no fill instead of dividing by zero. Example: width 300, progress 25
        // and max 100 give a 75 px fill.
        float progressWidth = this.max == 0 ? 0 : width * ((float) this.progress / (float) this.max);
        // The shader is reattached on every draw because the end of the previous draw cleared it
        // for the solid part.
        this.paint.setShader(this.shader);
        canvas.drawRect(0, 0, progressWidth, this.bitmap.getHeight(), this.paint);

        // Without clearing the shader, the remainder would also be painted from the bitmap instead
        // of the solid color.
        this.paint.setShader(null);
        this.paint.setColor(0xFF112F3B);
        canvas.drawRect(progressWidth, 0, width, this.bitmap.getHeight(), this.paint);
    }

    //--------------------------------------------------------------------------
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Default to the bitmap's size
        float maxWidth = (float)bitmap.getWidth();
        float maxHeight = (float)bitmap.getHeight();

        int width = (int)maxWidth;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        // EXACTLY takes the parent's size, AT_MOST caps the bitmap size by it, and UNSPECIFIED
        // keeps the bitmap size. Example: a 400 px wide bitmap under AT_MOST 320 measures 320.
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min((int)maxWidth, widthSize);
        }

        int height = (int)maxHeight;
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min((int)maxHeight, heightSize);
        }

        setMeasuredDimension(width, height);
    }
}
