/*
 * Named boolean constants that mark a feature as supported or not supported.
 */
package com.galmetia.smartclient.data;

public class Feature {
    public static final boolean SUPPORTED  = true;
    public static final boolean NOT_SUPPORTED  = false;
}
