/*
 * Reads the nearby-store ad from a response using only the first entry of AdList, and returns that
 * entry's image and link URLs. Each URL is an empty string when AdList is null or empty.
 */
package com.galmetia.smartclient.ad;

public class ResponseNearByStoreInfo extends GetAdOutData {

    public MobAdData getInfo() {
        return (AdList == null || AdList.length == 0) ? null : AdList[0];
    }

    public String getImageUrl() {
        String url = "";
        if (getInfo() != null) {
            url = getInfo().FileName;
        }
        return url;
    }

    public String getActionUrl() {
        String url = "";
        if (getInfo() != null) {
            url = getInfo().Url;
        }
        return url;
    }

    @Override
    public String toString() {
        return "ResponseNearByStoreInfo : {Info : " + getInfo() +", CachedTime=" + CachedTime + "}";
    }
}
