/*
 * TextView that, when gradientColors is set and needsGradient is true, puts a vertical linear
 * gradient on its text paint before the normal draw. The gradient runs from the first colour at
 * the bottom to the last at the top, and the colours are spaced evenly because no positions are
 * given. The flag is cleared on every draw, so the shader is built once and stays on the paint.
 */
package com.galmetia.smartclient.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

import org.jetbrains.annotations.NotNull;

public class GradientTextView extends TextView
{
    private int[]   gradientColors;
    private boolean needsGradient;

    public GradientTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onDraw(@NotNull Canvas canvas)
    {
        if(gradientColors != null && needsGradient)
        {
            getMeasuredWidth();
            int h = getMeasuredHeight();
            LinearGradient lg = new LinearGradient(0, h, 0, 0,
                                                   gradientColors, null,
                                                   Shader.TileMode.CLAMP);
            getPaint().setShader(lg);
        }
        needsGradient = false;
        super.onDraw(canvas);
    }
}
