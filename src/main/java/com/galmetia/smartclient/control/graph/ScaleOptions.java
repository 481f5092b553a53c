/*
 * Shader style settings, with defaults of size 22, ratio 0.92 and offset 0.
 */
package com.galmetia.smartclient.control.graph;

public final class ScaleOptions
{
    public int size = 22;
    public float ratio = 0.92f;
    public float offset;
}
