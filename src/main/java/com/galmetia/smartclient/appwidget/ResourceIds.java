/*
 * Holds two int constants set once at class load; the private constructor blocks instantiation.
 */
package com.galmetia.smartclient.appwidget;

public final class ResourceIds {
    public static final int layoutResIdFirst;
    public static final int layoutResIdSecond;

    static {
        layoutResIdFirst = 2131558486;
        layoutResIdSecond = 2131558568;
    }

    private ResourceIds() {
    }
}
