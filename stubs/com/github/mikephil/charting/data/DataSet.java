/*
 * Stand-in for MPAndroidChart (JitPack only, not served): the members the green-hour chart calls,
 * drawing the data it is given.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries of one series, copied when the set is made.
 */
public abstract class DataSet<T extends Entry> {
    private final List<T> mEntries;
    private final String mLabel;
    private boolean mDrawValues = true;

    protected DataSet(List<T> entries, String label) {
        mEntries = new ArrayList<>(entries);
        mLabel = label;
    }

    public List<T> getEntries() {
        return mEntries;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return mDrawValues;
    }
}
