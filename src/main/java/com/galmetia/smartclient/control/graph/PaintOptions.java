/*
 * Point style settings: width 0, both flags false, stroke width 1, white start and end colors, and
 * a black color.
 */
package com.galmetia.smartclient.control.graph;

import android.graphics.Color;

public final class PaintOptions
{
    public int width;
    public boolean enabled;
    public boolean filled;
    public int strokeWidth = 1;
    public int startColor = Color.WHITE;
    public int endColor = Color.WHITE;
    public int color = Color.BLACK;
}
