/*
 * Axis style settings, with defaults of duration 10 and zero mode and speed.
 */
package com.galmetia.smartclient.control.graph;

public final class ScrollOptions
{
    public int duration = 10;
    public int mode;
    public float speed;
}
