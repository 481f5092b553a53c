/*
 * Stand-in for MPAndroidChart (JitPack only, not served): the members the green-hour chart calls,
 * drawing the data it is given.
 */
package com.github.mikephil.charting.components;

/**
 * The chart's legend (shown only while enabled; the green-hour chart turns it off).
 */
public class Legend extends ComponentBase {
}
