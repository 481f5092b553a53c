/*
 * A mutable holder for a bitmap, an index, and position and color arrays, used as the clip style.
 */
package com.galmetia.smartclient.control.graph;

import android.graphics.Bitmap;

public final class BitmapOptions
{
    public int index = 0;
    public Bitmap bitmap;
    public float[] positions;
    public int[] colors;
}
