/*
 * Holds a repeat count, a bitmap, position and color arrays, and a smoothing flag, used as the
 * fill style.
 */
package com.galmetia.smartclient.control.graph;

import android.graphics.Bitmap;

public final class ImageOptions
{
    public int repeat = 1;
    public Bitmap bitmap;
    public float[] positions;
    public int[] colors;
    public boolean smooth = true;
}
