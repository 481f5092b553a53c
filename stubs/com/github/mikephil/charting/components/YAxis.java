/*
 * Stand-in for MPAndroidChart (JitPack only, not served): the members the green-hour chart calls,
 * drawing the data it is given.
 */
package com.github.mikephil.charting.components;

/**
 * A vertical axis.
 */
public class YAxis extends AxisBase {
}
