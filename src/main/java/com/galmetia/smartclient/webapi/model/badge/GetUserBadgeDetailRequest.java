/*
 * Request for the measured values of the badges named in BadgeIdList on one scooter, plus the
 * AuthBase fields. Here UpdateTime is a Joda DateTime, unlike the numeric UpdateTime used by the
 * other badge requests.
 */
package com.galmetia.smartclient.webapi.model.badge;

import json.JsonHelper;

import com.galmetia.smartclient.webapi.model.AuthBase;
import com.google.gson.annotations.Expose;

import contract.CacheAware;

import java.util.UUID;

import org.joda.time.DateTime;

public class GetUserBadgeDetailRequest extends AuthBase implements CacheAware {

    @Expose
    public UUID ScooterId;

    @Expose
    public String[] BadgeIdList;

    @Expose
    public DateTime UpdateTime;

    @Expose
    public String Language;

    @Override
    public String toJson() {
        return JsonHelper.toJson(this);
    }

}
