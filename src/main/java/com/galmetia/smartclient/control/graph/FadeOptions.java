/*
 * Holds an alpha that defaults to 0.4 and an animated flag, used as the line style.
 */
package com.galmetia.smartclient.control.graph;

public final class FadeOptions
{
    public float alpha = 0.4f;
    public boolean animated = true;
}
