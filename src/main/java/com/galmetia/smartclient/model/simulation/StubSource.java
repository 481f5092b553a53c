/*
 * Stores whatever listener it is given and never emits data: setListener keeps it and returns
 * true, release clears it, and the constructor ignores its voltage and current.
 */
package com.galmetia.smartclient.model.simulation;

import com.galmetia.smartclient.model.DashboardDataProvider;

/**
 * A stub sample source, do nothing
 */
public class StubSource implements DashboardDataProvider.ListenerSlot {
    public StubSource(float voltage, float current) { }

    private DashboardDataProvider.DashboardListener mListener;

    @Override
    public void release() {
        mListener = null;
    }

    @Override
    public DashboardDataProvider.DashboardListener getListener() {
        return mListener;
    }

    @Override
    public boolean setListener(DashboardDataProvider.DashboardListener listener) {
        mListener = listener;
        return true;
    }
}
