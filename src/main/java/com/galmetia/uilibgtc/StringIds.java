/*
 * Holds one string resource id; the private constructor blocks instantiation.
 */
package com.galmetia.uilibgtc;

/**
 * String resource id.
 */
public final class StringIds {
    public static final int stringResId = 2131886513;

    private StringIds() {
    }
}
