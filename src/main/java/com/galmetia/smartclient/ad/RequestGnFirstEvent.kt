/*
 * Requests the EVENT_GN_FIRST ad and decides whether an earlier cached request can serve it.
 */
package com.galmetia.smartclient.ad

import contract.CacheAware
import com.galmetia.smartclient.device.CacheCheck

class RequestGnFirstEvent : GetAdInData(AdRequestType.EVENT_GN_FIRST), CacheAware, CacheCheck {
    override fun cacheCouldBeUsed(cachedRequest: CacheCheck): Boolean {
        // A cached request of another type never matches; the same type matches only when its
        // userId is equal.
        return if (cachedRequest is RequestGnFirstEvent) {
            TokenData.userId == cachedRequest.TokenData.userId
        } else {
            false
        }
    }
}
