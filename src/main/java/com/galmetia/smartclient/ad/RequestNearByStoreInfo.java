/*
 * Ad request that always asks for the NEARBY_STORE type, and that lets a cached result be reused
 * for another such request when both TokenData user ids compare equal.
 */
package com.galmetia.smartclient.ad;

import contract.CacheAware;
import com.galmetia.smartclient.device.CacheCheck;

public class RequestNearByStoreInfo extends GetAdInData implements CacheAware, CacheCheck {

    public RequestNearByStoreInfo() {
        super(AdRequestType.NEARBY_STORE);
    }

    @Override
    public boolean cacheCouldBeUsed(CacheCheck cacheableRequest) {

        if(cacheableRequest instanceof  RequestNearByStoreInfo) {
            if(TokenData.getUserId() == (((RequestNearByStoreInfo) cacheableRequest).TokenData.getUserId()) ){
                return true;
            }
        }

        return false;
    }
}
