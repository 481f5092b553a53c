/*
 * Decides whether a cached result may serve another cache check.
 */
package com.galmetia.smartclient.device;

public interface CacheCheck {
    boolean cacheCouldBeUsed(CacheCheck argument);
}
