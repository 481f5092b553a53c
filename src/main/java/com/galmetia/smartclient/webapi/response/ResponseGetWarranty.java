/*
 * Cached warranty reply giving the warranty end date and whether it can be extended, alongside the
 * result code and message.
 */
package com.galmetia.smartclient.webapi.response;

import com.galmetia.smartclient.webapi.model.CachedResult;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

public class ResponseGetWarranty extends CachedResult {

    @Expose
    @SerializedName("Code")
    public int code;

    @Expose
    @SerializedName("Message")
    public String errorMessage;

    @Expose
    @SerializedName("WarrantyEndDate")
    public DateTime warrantyEndDate;

    /**
     * False when the key is absent.
     */
    @Expose
    @SerializedName("Extendable")
    public boolean extendable;
}
