/*
 * Draws the background and axis labels for a graph: a gradient band with guide lines, clipped to a
 * circle, plus x labels below a baseline and y labels up the side. setAttribute stores the
 * Attributes, makes the paints and sets dirty. The next onDraw recomputes geometry from the
 * measured size and renders and caches the background bitmap; later draws only copy that bitmap
 * and draw text. Label positions are fractions: x positions of scaleWidth counted from originX,
 * and y positions of unitHeight counted up from baselineY.
 */
package com.galmetia.smartclient.control;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.control.graph.BitmapOptions;
import com.galmetia.smartclient.util.FontManager;

public class GraphViewAxis extends View
{
    /**
     * Bounds of the x-axis title text; its height sets the spacing of the label rows below the
     * baseline.
     */
    private Rect            textBounds;

    private Attributes      attributes;
    private Paint           maskPaint;
    private Paint           textPaint;

    /**
     * When set, onDraw recomputes geometry and the background bitmap, then clears it.
     */
    private boolean         dirty;
    private Bitmap          cachedBitmap;

    private float           unitHeight;
    private float           baselineY;
    private float           scaleWidth;
    private float           originX;
    private float           centerX;

    public GraphViewAxis(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if(attributes == null)
        {
            return;
        }
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        if(dirty)
        {
            // For example, h 400 and ratio 0.4 give unitHeight 160 and baselineY = 200 * 0.96 + 80
            // = 272, so the band spans 112..272; w 300 with factor 1 gives scaleWidth 300 and
            // originX 0.
            unitHeight = h * attributes.heightRatio;
            scaleWidth = w * attributes.scale.factor;
            centerX = w / 2f;
            originX = centerX - scaleWidth / 2f;
            baselineY = h / 2f;
            baselineY *= 0.96f;
            baselineY += (unitHeight / 2f);
            // The old bitmap is recycled before it is replaced, to free its pixel memory.
            if((cachedBitmap != null) && !cachedBitmap.isRecycled())
            {
                cachedBitmap.recycle();
            }
            cachedBitmap = null;
            if(attributes.gradient != null)
            {
                cachedBitmap = renderBackground(unitHeight, w, h);
            }
            dirty = false;
        }
        if(cachedBitmap != null)
        {
            canvas.drawBitmap(cachedBitmap, 0, 0, null);
        }
        if(textPaint != null)
        {
            int xLabelCount = attributes.xLabels.labels.length;
            float y = baselineY;
            if(xLabelCount > 0)
            {
                // X labels sit two title-heights below the baseline.
                y += textBounds.height() * 2;
            }
            for(int i = 0; xLabelCount > i; i++)
            {
                // A position of 0.5 puts the label at the horizontal centre of the scaled width.
                float x = originX + scaleWidth * attributes.xLabels.positions[i];
                canvas.drawText(String.valueOf(attributes.xLabels.labels[i]), x, y, textPaint);
            }
            if(attributes.xLabels.title != null)
            {
                y += textBounds.height() * 2;
                canvas.drawText(attributes.xLabels.title, centerX, y, textPaint);
            }
            int yLabelCount = attributes.yLabels.labels.length;
            if(attributes.yLabels.title != null)
            {
                // The y title is drawn centred, at the height of the last y label position, so at
                // least one y label is needed whenever a title is set.
                float y2 = baselineY - unitHeight * attributes.yLabels.positions[yLabelCount - 1];
                canvas.drawText(attributes.yLabels.title, centerX, y2, textPaint);
            }
            for(int i = 0; yLabelCount > i; i++)
            {
                // Y labels are left-aligned at 0.6 of the first x label's offset; alignment goes
                // back to CENTER after the loop so the x labels on the next draw stay centred.
                textPaint.setTextAlign(Paint.Align.LEFT);
                float x = originX + scaleWidth * attributes.xLabels.positions[0] * 0.6f;
                float y2 = baselineY - unitHeight * attributes.yLabels.positions[i];
                canvas.drawText(String.valueOf(attributes.yLabels.labels[i]), x, y2, textPaint);
            }
            textPaint.setTextAlign(Paint.Align.CENTER);
        }
    }

    public final void setAttribute(Attributes value)
    {
        this.attributes = value;
        if(attributes.gradient != null)
        {
            maskPaint = new Paint();
            maskPaint.setAntiAlias(true);
            maskPaint.setColor(getResources().getColor(R.color.color_base_5));
        }
        if(attributes.xLabels != null)
        {
            textPaint = new Paint();
            textPaint.setAntiAlias(true);
            textPaint.setColor(attributes.xLabels.textColor);
            textPaint.setTextSize(attributes.xLabels.textSize);
            textPaint.setTypeface(FontManager.getInstance().getTypeface(getContext(), 6));
            textPaint.setTextAlign(Paint.Align.CENTER);
            String xLabel = attributes.xLabels.title;
            if(xLabel != null)
            {
                textBounds = new Rect();
                // Text bounds are measured only when an x title is present.
                textPaint.getTextBounds(attributes.xLabels.title, 0, xLabel.length(), textBounds);
            }
        }
        dirty = true;
    }

    /**
     * Fills the band from baselineY - unit down to baselineY with the gradient, then draws four
     * guide lines: at the baseline, at the band top, and at 1/5 and 3/5 of unit above the
     * baseline. It then draws a circle whose diameter is the view width onto a second bitmap and,
     * under SRC_IN, draws the band bitmap over it, so only the part inside the circle stays. The
     * first bitmap is recycled and the masked one is returned.
     */
    private Bitmap renderBackground(float unit, int width, int height)
    {
        float y = baselineY - unit;
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        BitmapOptions opt = attributes.gradient;
        if(opt != null)
        {
            LinearGradient gradient = new LinearGradient(0, y, 0, y + unit,
                                                         opt.colors, opt.positions,
                                                         Shader.TileMode.CLAMP);
            maskPaint.setShader(gradient);
        }
        canvas.drawRect(0, y, width, y + unit, maskPaint);

        Resources res = getResources();
        Paint linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(res.getColor(R.color.color_white_10p_opacity));
        linePaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.dashboard_meter_graph_region_line_size));
        float delta = 0f;
        canvas.drawLine(0, baselineY - delta, width, baselineY - delta, linePaint);
        delta = unit;
        canvas.drawLine(0, baselineY - delta, width, baselineY - delta, linePaint);
        delta = unit / 5f;
        canvas.drawLine(0, baselineY - delta, width, baselineY - delta, linePaint);
        // Triples delta, from unit / 5 to 3 * unit / 5.
        delta += delta * 2;
        canvas.drawLine(0, baselineY - delta, width, baselineY - delta, linePaint);

        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.dashboard_meter_axis_center_line));

        Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(mask);
        canvas.drawCircle(width / 2f, height / 2f, width / 2f, maskPaint);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(result, 0, 0, maskPaint);
        result.recycle();
        return mask;
    }

    public static final class AttributesBuilder
    {
        private Labels          xLabels;
        private Labels          yLabels;
        private Scale           scale;
        private float           heightRatio;
        private BitmapOptions   gradient;

        public AttributesBuilder setXLabels(Labels data)
        {
            this.xLabels = data;
            return this;
        }

        public AttributesBuilder setYLabels(Labels data)
        {
            this.yLabels = data;
            return this;
        }

        public AttributesBuilder setGradient(BitmapOptions value)
        {
            this.gradient = value;
            return this;
        }

        public AttributesBuilder setHeightRatio(float ratio)
        {
            this.heightRatio = ratio;
            return this;
        }

        /**
         * A null scale gives a new Scale with factor 1. heightRatio is always copied, so without
         * setHeightRatio it is 0, not the 0.4 default of Attributes.
         */
        public Attributes build()
        {
            Attributes att = new Attributes();
            att.heightRatio = heightRatio;
            att.xLabels = xLabels;
            att.yLabels = yLabels;
            if(scale == null)
            {
                att.scale = new Scale();
            }
            else
            {
                att.scale = scale;
            }
            att.gradient = gradient;
            return att;
        }
    }

    public static final class Scale
    {
        public float factor = 1f;
    }

    /**
     * labels and positions are parallel arrays; onDraw reads positions by label index, so
     * positions must be at least as long as labels.
     */
    public static final class Labels
    {
        public String[] labels;
        public float[]  positions;
        public int      textColor;
        public float    textSize;
        public String   title;
    }

    public static final class Attributes
    {
        private Labels          xLabels;
        private Labels          yLabels;
        private Scale           scale;
        private float           heightRatio = 0.4f;
        private BitmapOptions   gradient;
    }
}
