package com.galmetia.uilibgtc;

/**
 * Binding variable ids. The ids are app-wide: a binding that hands its variable on to a binding of
 * another module (the message list's stub) relies on the same number, and the app's own bindings
 * use viewModel = 10.
 */
public final class BR {
    public static final int _all = 0;
    public static final int detailModel = 1;
    public static final int formatter = 2;
    public static final int itemModel = 3;
    public static final int label = 4;
    public static final int listener = 5;
    public static final int message = 6;
    public static final int presenter = 7;
    public static final int stateModel = 8;
    public static final int viewModel = 10;

    private BR() {
    }
}
