/*
 * Holds one attribute resource id; the private constructor blocks instantiation.
 */
package com.galmetia.uilibgtc;

/**
 * Attribute resource id.
 */
public final class AttrIds {
    public static final int attrResId = 2130968579;

    private AttrIds() {
    }
}
