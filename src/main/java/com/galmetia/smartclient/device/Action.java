/*
 * Defines a single no-argument operation that returns nothing.
 */
package com.galmetia.smartclient.device;

public interface Action {
    void run();
}
