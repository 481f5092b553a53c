/*
 * Holds one fixed resource id, set once in a static initializer.
 */
package com.galmetia.smartclient;

public final class IntResources {

    public static final int RESOURCE_ID;

    static {
        RESOURCE_ID = 2131230979;
    }

    private IntResources() {}
}
