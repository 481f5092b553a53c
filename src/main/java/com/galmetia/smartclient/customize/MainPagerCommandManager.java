/*
 * Keeps TaskStateListeners in a SparseArray keyed by the hashCode of a string tag, and queries,
 * starts or stops one listener by tag or, with a null tag, all of them. Tags with equal hash codes
 * share one slot, so a later registration replaces the earlier listener.
 */
package com.galmetia.smartclient.customize;

import android.util.SparseArray;

import com.galmetia.smartclient.device.TaskStateListener;

import app.log.AppLog;

public class MainPagerCommandManager {
    private SparseArray<TaskStateListener> listeners = new SparseArray<TaskStateListener>();

    /**
     * Returns false for a null tag or an unregistered tag; otherwise returns the listener's own
     * readiness.
     */
    public boolean isLoaded(String tag) {
        if (tag != null) {
            TaskStateListener listener = listeners.get(tag.hashCode());
            if (listener != null) {
                return listener.isReady();
            }
        }
        return false;
    }

    /**
     * A non-null tag starts only its listener and returns false with a warning when none is
     * stored. A null tag starts every stored listener and returns true, even when the array is
     * empty.
     */
    public boolean loadContent(String tag) {
        if (tag != null) {
            final TaskStateListener listener = listeners.get(tag.hashCode());
            if (listener != null) {
                listener.start();
                return true;
            } else {
                AppLog.warn("MainPagerCommandManagerloadContent() tag=" + tag + ", listener is null " + listeners.size());
                return false;
            }
        }
        int size = listeners.size();
        for (int i = 0; size > i; i++) {
            TaskStateListener listener = listeners.valueAt(i);
            if (listener != null) {
                listener.start();
            } else {
                AppLog.warn("MainPagerCommandManagerloadContent() listener is null " + i + ", " + listeners.size());
            }
        }
        return true;
    }

    /**
     * tag must be non-null, since its hashCode is taken directly.
     */
    public void registerListener(String tag, TaskStateListener listener) {
        listeners.put(tag.hashCode(), listener);
    }


    /**
     * Mirrors loadContent but stops listeners; an unknown tag is ignored silently and null stops
     * all.
     */
    public void reloadContent(String tag) {
        if (tag != null) {
            final TaskStateListener listener = listeners.get(tag.hashCode());
            if (listener != null) {
                listener.stop();
            }
        } else {
            final int size = listeners.size();
            for (int i = 0; size > i; i++) {
                TaskStateListener listener = listeners.valueAt(i);
                if (listener != null) {
                    listener.stop();
                }
            }
        }

    }

    /**
     * Removing an unknown tag's hash does nothing; a null tag throws from hashCode.
     */
    public void unregisterListener(String tag) {
        listeners.remove(tag.hashCode());
    }
}
