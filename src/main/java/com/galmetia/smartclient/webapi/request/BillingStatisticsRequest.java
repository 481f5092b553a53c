/*
 * Builds a scooter-specific request that also serializes a LastStartDate field, which stays at
 * DEFAULT_LAST_START because nothing here changes it.
 */
package com.galmetia.smartclient.webapi.request;

import com.galmetia.smartclient.webapi.model.TokenData;
import com.google.gson.annotations.Expose;

import java.util.UUID;

public class BillingStatisticsRequest extends ScooterSpecifiedRequest{
    public static final long DEFAULT_LAST_START = 1598889600L;

    @Expose
    private long LastStartDate = DEFAULT_LAST_START;

    public BillingStatisticsRequest(TokenData tokenData, UUID scooterId) {
        super(tokenData, scooterId);
    }
}
