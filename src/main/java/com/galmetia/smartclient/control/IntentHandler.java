/*
 * Contract for objects that take over handling of an Android Intent passed to them.
 */
package com.galmetia.smartclient.control;

import android.content.Intent;

public interface IntentHandler {
    void handleIntent(Intent intent);
}
