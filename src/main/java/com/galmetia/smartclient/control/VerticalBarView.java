package com.galmetia.smartclient.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws one vertical bar whose height is a ratio (0..1) of the view height, growing from the
 * bottom, or from the top when inverted. Draws nothing until a config is set. Any type but -1
 * fills the bar with a vertical gradient of the given colours (a bar has no sweep or radius to
 * follow); -1 uses the config colour.
 */
public class VerticalBarView extends View {
    private BarConfig config = null;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int gradientType = -1;
    private int[] colors = null;
    private float[] positions = null;
    private String shaderKey;
    private float barHeightRatio = 0.0f;
    private boolean needsRebuild = false;

    public VerticalBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The gradient runs over the view height; the shader is built on the next draw, when the
     * measured size is known.
     */
    public final void configure(BarConfig config, int type, int[] colors, float[] positions) {
        this.config = config;
        this.gradientType = type;
        this.colors = colors;
        this.positions = positions;
        this.barPaint.setColor(config.color);
        this.barPaint.setStyle(Paint.Style.FILL);
        this.needsRebuild = true;
        invalidate();
    }

    /**
     * Names the gradient, as CircularArcView's shared key does; bars of one key share colours.
     */
    public void setShaderKey(String shaderKey) {
        this.shaderKey = shaderKey;
    }

    /**
     * Bound by name ("barHeightRatio") by AnimVerticalBarView's ObjectAnimator. Clamped to 0..1.
     */
    public void setBarHeightRatio(float ratio) {
        if (ratio < 0.0f) {
            ratio = 0.0f;
        } else if (ratio > 1.0f) {
            ratio = 1.0f;
        }
        this.barHeightRatio = ratio;
    }

    public float getBarHeightRatio() {
        return barHeightRatio;
    }

    protected final boolean hasLeadOutline() {
        return config != null && config.leadOutline;
    }

    protected final long getLeadMaxTimeout() {
        return config == null ? 0 : config.leadMaxTimeout;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (config == null) {
            return;
        }
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (needsRebuild && height > 0) {
            if (gradientType != -1 && colors != null) {
                Shader shader = config.inverted
                        ? new LinearGradient(0, 0, 0, height, colors, positions, Shader.TileMode.CLAMP)
                        : new LinearGradient(0, height, 0, 0, colors, positions, Shader.TileMode.CLAMP);
                barPaint.setShader(shader);
            }
            needsRebuild = false;
        }
        float barWidth = width * config.barWidthRatio;
        float left = (width - barWidth) / 2.0f;
        // A bar never draws shorter than minHeight, so a zero value still shows a stroke.
        float barHeight = Math.max(config.minHeight, height * barHeightRatio);
        if (config.inverted) {
            canvas.drawRect(left, 0, left + barWidth, barHeight, barPaint);
        } else {
            canvas.drawRect(left, height - barHeight, left + barWidth, height, barPaint);
        }
    }

    public final static class Builder {
        private float barWidthRatio = 1.0f;
        private int color;
        private boolean inverted;
        private float minHeight;

        public Builder setBarWidthRatio(float barWidthRatio) {
            // Clamped to 0..1, the fraction of the view width the bar covers.
            this.barWidthRatio = Math.max(0.0f, Math.min(1.0f, barWidthRatio));
            return this;
        }

        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        public Builder setInverted(boolean inverted) {
            this.inverted = inverted;
            return this;
        }

        public Builder setMinHeight(float minHeight) {
            this.minHeight = minHeight;
            return this;
        }

        public BarConfig build() {
            BarConfig config = new BarConfig();
            config.barWidthRatio = barWidthRatio;
            config.color = color;
            config.inverted = inverted;
            config.minHeight = minHeight;
            return config;
        }
    }

    public final static class BarConfig {
        private float barWidthRatio;
        private int color;
        private boolean inverted;
        private float minHeight;
        private boolean leadOutline;
        private long leadMaxTimeout;
    }
}
