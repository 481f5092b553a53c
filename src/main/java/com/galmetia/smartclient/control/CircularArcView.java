/*
 * Draws one of two things. Without lead settings in its config, it draws a stroked arc that may be
 * filled with a sweep, radial or linear gradient. With lead settings, it draws a bar near the
 * right edge, with an optional shadow band and a circular cap, and turns it by rotating the whole
 * view. Callers build an ArcConfig with ArcBuilder and pass it to setAttribute or configure, which
 * create the paints and mark a rebuild; the next onDraw derives the stroke width from the measured
 * width and builds the shader or the lead sizes once. Subclasses move the arc through
 * setSweepAngle, which writes into the same config.
 */
package com.galmetia.smartclient.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import app.log.AppLog;

import java.util.ArrayList;
import java.util.List;

public class CircularArcView extends View {
    private Paint arcPaint = null;
    private Paint shadowPaint = null;
    private Paint capPaint = null;
    /**
     * -1 means no gradient, 0 sweep, 1 radial, 2 linear; any other value also leaves the paint
     * with its plain colour.
     */
    private int gradientType = -1;
    private Shader shader = null;
    private ArcConfig config = null;
    private int[] colors = null;
    private float[] positions = null;
    private RectF arcBounds = null;
    private float strokeWidth = 0.0f;
    private float shadowWidth = 0.0f;
    private float offset = 0.0f;
    /**
     * Set by setAttribute and cleared by the next onDraw, so strokes and shaders are derived once
     * per config instead of on every frame.
     */
    private boolean needsRebuild = false;
    private String sharedKey;

    public CircularArcView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected final boolean hasLeadCap() {
        if (this.config == null) {
            return false;
        }
        if (this.config.lead == null) {
            return false;
        }
        return this.config.lead.hasCap;
    }

    public final void setAttribute(ArcConfig config) {
        this.config = config;
        this.arcPaint = new Paint();
        this.arcPaint.setAntiAlias(true);
        this.arcPaint.setColor(config.color);
        this.shadowPaint = null;
        this.capPaint = null;
        // Without lead settings the arc is stroked; with them the paint keeps its default fill
        // style, because the lead is drawn as filled rectangles.
        if (this.config.lead == null) {
            this.arcPaint.setStyle(Paint.Style.STROKE);
        } else {
            if (this.config.lead.hasShadow) {
                this.shadowPaint = new Paint();
                this.shadowPaint.setAntiAlias(true);
                this.shadowPaint.setColor(Color.BLACK);
            }
            if (this.config.lead.hasCap) {
                this.capPaint = new Paint();
                this.capPaint.setAntiAlias(true);
                this.capPaint.setColor(config.color);
                this.capPaint.setStyle(Paint.Style.STROKE);
            }
        }
        needsRebuild = true;
    }

    /**
     * setAttribute marks the rebuild before the gradient values are stored, and the values are
     * first read in the next onDraw.
     */
    public final void configure(ArcConfig attribute, int type, int[] colors, float[] positions) {
        this.setAttribute(attribute);
        this.gradientType = type;
        this.colors = colors;
        this.positions = positions;
    }

    /**
     * Sweeps strictly between 0 and 0.001 snap to 0, and negative values pass through. This writes
     * into the ArcConfig given to setAttribute, so the caller's object changes too, and it does
     * not invalidate the view.
     */
    protected final void setSweepAngle(float sweepAngle) {
        if (this.config == null) {
            return;
        }
        if (sweepAngle < 0.001 && sweepAngle > 0.0f) {
            sweepAngle = 0.0f;
        }
        this.config.sweepAngle = sweepAngle;
    }

    protected final float getSweepAngle() {
        if (this.config == null) {
            return 0.0f;
        }
        return this.config.sweepAngle;
    }

    protected final long getLeadMaxTimeout() {
        if (this.config == null) {
            return 0;
        }
        if (this.config.lead == null) {
            return 0;
        }
        return this.config.lead.maxTimeout;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.config == null) {
            return;
        }
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (true == this.needsRebuild) {
            // Integer division halves the width first: width 201 with strokeRatio 0.1 gives 100 *
            // 0.1 = 10.
            this.strokeWidth = (((float) (width / 2)) * this.config.strokeRatio);
            if (this.config.lead != null) {
                this.updateStrokes(width, height, this.strokeWidth);
            } else {
                this.buildShader(width, height, this.strokeWidth);
            }
            if (this.shader != null) {
                this.arcPaint.setShader(this.shader);
            }
        }
        this.needsRebuild = false;
        if (this.config.lead != null) {
            // The bar spans strokeWidth horizontally, ending offset pixels before the right edge,
            // and is shadowWidth tall around the vertical centre. The shadow band has the same
            // size directly above it, and the cap circle of radius shadowWidth is centred
            // shadowWidth past the bar's right end.
            float cy = (float) (height / 2);
            float lineWidthHalf = this.shadowWidth / 2.0f;
            if (this.shadowPaint != null) {
                canvas.drawRect((((float) width) - this.strokeWidth) - this.offset, (cy - this.shadowWidth) - lineWidthHalf, ((float) width) - this.offset, (cy - lineWidthHalf), this.shadowPaint);
            }
            canvas.drawRect((((float) width) - this.strokeWidth) - this.offset, cy - lineWidthHalf, ((float) width) - this.offset, cy + lineWidthHalf, this.arcPaint);
            if (this.capPaint != null) {
                canvas.drawCircle((((float) width) - this.offset) + this.shadowWidth, cy, this.shadowWidth, this.capPaint);
            }
            // The bar is always drawn horizontally; rotating the view about its pivot to
            // startAngle + sweepAngle gives it its direction, and this is applied on every draw.
            setRotation(this.config.startAngle + this.config.sweepAngle);
            return;
        }
        if (this.gradientType == 0) {
            // Without a shared key the sweep shader is already set on the paint
            List<Shader> shaderList = this.sharedKey == null ? null : SharedShaderCache.getInstance().getShaders(this.sharedKey);
            if (shaderList != null) {
                // With a shared list, the shader matching the current sweep replaces the paint's
                // shader on every draw.
                this.arcPaint.setShader(shaderList.get(SharedShaderCache.indexFor(config.sweepAngle, config.sweepLimit, shaderList.size())));
            }
            canvas.drawArc(this.arcBounds, this.config.startAngle, this.config.sweepAngle, false, this.arcPaint);
        } else {
            canvas.drawArc(this.arcBounds, this.config.startAngle, this.config.sweepAngle, false, this.arcPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes in any mode, so the view fills whatever its parent offers.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(widthSize, heightSize);
    }

    public void setSharedKey(String sharedKey) {
        this.sharedKey = sharedKey;
    }

    private void buildShader(int w, int h, float strokeWidth) {
        float centerX;
        float centerY;
        this.arcPaint.setStrokeWidth(strokeWidth);
        // Bounds are built only once, from the first size drawn with. The inset is half the stroke
        // plus, for a positive config.offset, offset * stroke / 2: stroke 10 and offset 0.4 give 2
        // + 5 = 7.
        if (this.arcBounds == null) {
            float inset = (0.0f < this.config.offset ? (this.config.offset * strokeWidth) / 2.0f : 0.0f) + (strokeWidth / 2.0f);
            this.arcBounds = new RectF(inset, inset, ((float) w) - inset, ((float) h) - inset);
        }
        if (-1 != this.gradientType) {
            if (this.gradientType == 0) {
                // Without a shared key this view builds its own sweep shader, with colour stops at
                // 0 and 0.8, rotated 134 degrees about the centre.
                if (this.sharedKey == null) {
                    float centerX2 = (float) (w / 2);
                    float centerY2 = (float) (h / 2);
                    this.shader = new SweepGradient(centerX2, centerY2, this.colors, new float[]{0.0f, 0.8f});
                    Matrix matrix = new Matrix();
                    matrix.postRotate(134.0f, centerX2, centerY2);
                    this.shader.setLocalMatrix(matrix);
                    this.arcPaint.setShader(this.shader);
                } else if (SharedShaderCache.getInstance().getShaders(this.sharedKey) == null) {
                    // One precomputed shader per sweep step, shared between views with the same key
                    int count = this.colors.length * this.colors.length * this.colors.length * this.colors.length * this.colors.length * this.colors.length;
                    // The count is the colour count to the sixth power, 64 for two colours. The
                    // second stop of shader k (counting from 1) is k * step, so with 64 shaders
                    // the stops run from 0.0125 up to 0.8.
                    float step = (1.0f / ((float) count)) * 0.8f;
                    List<Shader> list = new ArrayList<>();
                    int i = 0;
                    while (count > i) {
                        i++;
                        centerX = (float) (w / 2);
                        centerY = (float) (h / 2);
                        Shader shader = new SweepGradient(centerX, centerY, this.colors, new float[]{0.0f, ((float) i) * step});
                        Matrix matrix2 = new Matrix();
                        matrix2.postRotate(134.0f, centerX, centerY);
                        shader.setLocalMatrix(matrix2);
                        list.add(shader);
                    }
                    // Only the first view that draws with a key builds the list. The shader field
                    // stays null on this path, so the paint gets its shader from the cache in
                    // onDraw.
                    SharedShaderCache.getInstance().putShaders(this.sharedKey, list);
                }
            } else if (1 == this.gradientType) {
                // The radial gradient is centred in the view with half the width as radius; the
                // linear one runs from top to bottom. onDraw puts either on the paint after this
                // returns.
                this.shader = new RadialGradient((float) (w / 2), (float) (h / 2), (float) (w / 2), this.colors, this.positions, Shader.TileMode.CLAMP);
            } else if (2 == this.gradientType) {
                this.shader = new LinearGradient(0.0f, 0.0f, 0.0f, (float) h, this.colors, this.positions, Shader.TileMode.CLAMP);
            }
        }
    }

    private void updateStrokes(int w, int h, float strokeWidth) {
        // Lead sizes scale with the stroke: widthRatio 0.5 and stroke 10 give a 5 px bar height
        // and a 4 px cap stroke.
        this.shadowWidth = this.config.lead.widthRatio * strokeWidth;
        if (this.capPaint != null) {
            this.capPaint.setStrokeWidth(this.shadowWidth * 0.8f);
        }
        this.offset = this.config.offset * strokeWidth;
    }

    /**
     * The no-argument constructor gives a plain arc; the other attaches lead settings.
     */
    public final static class ArcBuilder {
        private float strokeRatio;
        private int color;
        private float sweepAngle;
        private float sweepLimit;
        private float startAngle;
        private float offset;
        private LeadSettings lead;

        public ArcBuilder() {
        }

        public ArcBuilder(float lengthRatio, boolean hasShadow, boolean hasCap, long maxTimeout) {
            this.lead = new LeadSettings();
            this.lead.hasShadow = hasShadow;
            this.lead.widthRatio = lengthRatio;
            this.lead.hasCap = hasCap;
            this.lead.maxTimeout = maxTimeout;
        }

        public ArcConfig build() {
            ArcConfig config = new ArcConfig();
            config.color = this.color;
            config.startAngle = this.startAngle;
            config.sweepAngle = this.sweepAngle;
            // A zero sweep limit falls back to the sweep angle, so indexFor maps the starting
            // sweep to the last shader.
            if (0.0f == this.sweepLimit) {
                config.sweepLimit = this.sweepAngle;
            } else {
                config.sweepLimit = this.sweepLimit;
            }
            config.strokeRatio = this.strokeRatio;
            config.offset = this.offset;
            // Every config built by this builder shares the same LeadSettings instance.
            config.lead = this.lead;
            return config;
        }

        public ArcBuilder setOffset(float offset) {
            this.offset = offset;
            return this;
        }

        public ArcBuilder setSweepLimit(float sweepLimit) {
            this.sweepLimit = sweepLimit;
            return this;
        }

        public ArcBuilder setStartAngle(float startAngle) {
            this.startAngle = startAngle;
            return this;
        }

        public ArcBuilder setColor(int color) {
            this.color = color;
            return this;
        }

        public ArcBuilder setStrokeRatio(float strokeRatio) {
            // Clamped to [0, 1], so the stroke is at most half the view width.
            if (0.0f > strokeRatio) {
                strokeRatio = 0.0f;
            } else if (1.0f < strokeRatio) {
                strokeRatio = 1.0f;
            }
            this.strokeRatio = strokeRatio;
            return this;
        }

        public ArcBuilder setSweepAngle(float sweepAngle) {
            this.sweepAngle = sweepAngle;
            return this;
        }
    }

    /**
     * Holds shader lists for the whole process, keyed by the hash code of the shared key string,
     * so distinct strings with equal hash codes share one entry.
     */
    private static class SharedShaderCache {
        private static SharedShaderCache instance = new SharedShaderCache();
        private SparseArray<List<Shader>> shaderLists;

        private static int lastIndex = -1;

        private SharedShaderCache() {
            this.shaderLists = new SparseArray<>();
        }

        public static int indexFor(float sA, float limit, int shaderCount) {
            // Scales the sweep ratio to the list's index range, then clamps: sweep 90, limit 180
            // and 64 shaders give round(0.5 * 63) = 32. A zero limit makes the ratio infinite or
            // NaN; Math.round turns these into Integer.MAX_VALUE, Integer.MIN_VALUE or 0, and the
            // clamp then gives the last index or 0.
            int i = Math.round((sA / limit) * (((float) shaderCount) - 1.0f));
            if (i < 0) {
                i = 0;
            } else if (shaderCount <= i) {
                i = shaderCount - 1;
            }
            if (i != lastIndex) {
                lastIndex = i;
            }
            return i;
        }

        public static SharedShaderCache getInstance() {
            return instance;
        }

        public void putShaders(String tag, List<Shader> shaderList) {
            AppLog.debugTagged("CircularArcView", "SharedShader: " + tag + ":" + shaderList.size());
            this.shaderLists.put(tag.hashCode(), shaderList);
        }

        public List<Shader> getShaders(String tag) {
            return this.shaderLists.get(tag.hashCode());
        }
    }

    /**
     * Holds the values copied from ArcBuilder; setSweepAngle changes sweepAngle in place.
     */
    public final static class ArcConfig {
        private float strokeRatio;
        private int color;
        private float sweepAngle;
        private float sweepLimit;
        private float startAngle;
        private float offset;
        private LeadSettings lead;
    }

    /**
     * hasShadow and hasCap decide whether setAttribute creates the shadow and cap paints;
     * maxTimeout is only returned through getLeadMaxTimeout.
     */
    public final static class LeadSettings {
        private boolean hasCap;
        private boolean hasShadow;
        private long maxTimeout;
        private float widthRatio;
    }
}
