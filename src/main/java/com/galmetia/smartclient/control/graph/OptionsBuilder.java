/*
 * Collects six option objects through chained setters and assembles them into a GraphStyle.
 * Setters can be called in any order, and a later call replaces an earlier one. build assigns the
 * option objects themselves rather than copies, so changing an option after build also changes the
 * style.
 */
package com.galmetia.smartclient.control.graph;

import com.galmetia.smartclient.control.GraphViewDataDisplay.GraphStyle;

public final class OptionsBuilder
{
    private ScrollOptions scrollOptions;
    private FadeOptions fadeOptions;
    private ImageOptions imageOptions;
    private ScaleOptions scaleOptions;
    private BitmapOptions bitmapOptions;
    private PaintOptions paintOptions;

    public OptionsBuilder setPaintOptions(PaintOptions options)
    {
        paintOptions = options;
        return this;
    }

    public OptionsBuilder setBitmapOptions(BitmapOptions options)
    {
        bitmapOptions = options;
        return this;
    }

    public OptionsBuilder setImageOptions(ImageOptions options)
    {
        imageOptions = options;
        return this;
    }

    public OptionsBuilder setFadeOptions(FadeOptions options)
    {
        fadeOptions = options;
        return this;
    }

    public OptionsBuilder setScaleOptions(ScaleOptions options)
    {
        scaleOptions = options;
        return this;
    }

    public OptionsBuilder setScrollOptions(ScrollOptions options)
    {
        scrollOptions = options;
        return this;
    }

    public GraphStyle build()
    {
        GraphStyle style = new GraphStyle();

        // Scroll, scale and fade options fall back to new default instances. This means axisStyle,
        // shaderStyle and lineStyle are never null after build.
        if (scrollOptions == null)
        {
            style.axisStyle = new ScrollOptions();
        }
        else
        {
            style.axisStyle = scrollOptions;
        }

        if (scaleOptions == null)
        {
            style.shaderStyle = new ScaleOptions();
        }
        else
        {
            style.shaderStyle = scaleOptions;
        }

        if (fadeOptions == null)
        {
            style.lineStyle = new FadeOptions();
        }
        else
        {
            style.lineStyle = fadeOptions;
        }

        // Bitmap, image and paint options pass through as given, so clipStyle, fillStyle and
        // pointStyle stay null unless their setters were called.
        style.clipStyle = bitmapOptions;
        style.fillStyle = imageOptions;
        style.pointStyle = paintOptions;
        return style;
    }
}
