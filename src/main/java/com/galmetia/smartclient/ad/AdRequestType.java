package com.galmetia.smartclient.ad;

/**
 * The kinds of ad a GetAdInData asks the server for; typeId is what goes into its TypeList.
 */
public enum AdRequestType {
    BANNER(0),
    NEARBY_STORE(1),
    EVENT_GN_FIRST(2);

    public final int typeId;

    AdRequestType(int typeId) {
        this.typeId = typeId;
    }
}
