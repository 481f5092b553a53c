/*
 * Callback that receives an event's status code, value object and long parameter.
 */
package com.galmetia.smartclient.btservice.callback;

public interface ObjectCallback {
    void onEvent(int status, Object value, long param);
}
