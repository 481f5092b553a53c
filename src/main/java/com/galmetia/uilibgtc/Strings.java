package com.galmetia.uilibgtc;

/**
 * Resource ids under the names this module's code uses for them.
 */
public final class Strings {
    public static final int diagnosticsTitle = com.galmetia.uilibgtc.R.string.i_diagnostic_title;
    public static final int diagnosticsSubtitle = com.galmetia.uilibgtc.R.string.i_diagnostic_subtitle;

    private Strings() {
    }
}
