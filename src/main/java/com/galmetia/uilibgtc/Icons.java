package com.galmetia.uilibgtc;

/**
 * Resource ids under the names this module's code uses for them.
 */
public final class Icons {
    public static final int diagnosticsIcon = com.galmetia.uilibgtc.R.drawable.ic_item_diagnostics;

    private Icons() {
    }
}
