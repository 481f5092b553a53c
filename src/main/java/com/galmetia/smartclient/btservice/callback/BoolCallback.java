/*
 * Callback that receives a single success or failure result.
 */
package com.galmetia.smartclient.btservice.callback;

public interface BoolCallback {
    void onResult(boolean success);
}
