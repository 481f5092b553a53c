/*
 * Stand-in for MPAndroidChart (JitPack only, not served): the members the green-hour chart calls,
 * drawing the data it is given.
 */
package com.github.mikephil.charting.interfaces.datasets;

/**
 * A series that BarData holds.
 */
public interface IBarDataSet {
}
