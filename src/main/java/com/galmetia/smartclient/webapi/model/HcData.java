/*
 * Plain pair of an Id and an AuthUpdateTime, both exposed for JSON.
 */
package com.galmetia.smartclient.webapi.model;

import com.google.gson.annotations.Expose;

import java.util.UUID;

import org.joda.time.DateTime;

public class HcData {
    @Expose
    public UUID Id;
    @Expose
    public DateTime AuthUpdateTime;
}
