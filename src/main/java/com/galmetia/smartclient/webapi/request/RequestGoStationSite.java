/*
 * Authenticated, cache-aware paged request carrying a language, a scooter id and an update time
 * alongside a page number. The fields are public and set directly by callers, and JSON comes from
 * JsonHelper.
 */
package com.galmetia.smartclient.webapi.request;

import json.JsonHelper;

import com.galmetia.smartclient.webapi.model.AuthBase;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import contract.CacheAware;

public class RequestGoStationSite extends AuthBase implements CacheAware {

    @Expose
    @SerializedName("Lang")
    public String language;

    @Expose
    @SerializedName("ScooterId")
    public String scooterId;

    @Expose
    @SerializedName("Page")
    public int page;

    @Expose
    @SerializedName("UpdateTime")
    public long updateTime;

    public RequestGoStationSite() {
        // The no-argument form starts at page 1.
        this(1);
    }

    public RequestGoStationSite(int page) {
        this.page = page;
    }

    /**
     * Returns the same value as the public page field, including any change a caller made to it
     * directly.
     */
    public int requestPage() {
        return page;
    }

    @Override
    public String toJson() {
        return JsonHelper.toJson(this);
    }

    @Override
    public String toString() {
        return "RequestGoStationSite{" +
            "language='" + language + '\'' +
            ", scooterId='" + scooterId + '\'' +
            ", page=" + page +
            ", updateTime=" + updateTime +
            '}';
    }
}
