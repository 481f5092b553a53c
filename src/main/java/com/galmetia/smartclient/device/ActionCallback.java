/*
 * Receives the outcome of an action as either success or failure.
 */
package com.galmetia.smartclient.device;

public interface ActionCallback {
    void onSuccess();

    void onFail();
}
