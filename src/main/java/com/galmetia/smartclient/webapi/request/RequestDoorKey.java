/*
 * Produces a cache-aware door key request for the session's default scooter. create wraps a new
 * instance in an AuthChain task and, in a map step, fills in the scooter id taken from AppSession.
 * The request is serialized through JsonHelper.
 */
package com.galmetia.smartclient.webapi.request;

import json.JsonHelper;

import com.galmetia.shared.exception.GalmetiaException;
import com.galmetia.smartclient.auth.AuthChain;
import com.galmetia.smartclient.model.AppSession;
import com.galmetia.smartclient.webapi.model.AuthBase;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import contract.CacheAware;

import java.util.UUID;

import logging.Logger;

import task.AuthTask;

public class RequestDoorKey extends AuthBase implements CacheAware {

    private final static String TAG = "";

    @Expose
    @SerializedName("ScooterId")
    public UUID scooterId;

    @Override
    public String toString() {
        return super.toString();
    }

    @Override
    public String toJson() {
        return JsonHelper.toJson(this);
    }

    public static AuthTask<RequestDoorKey> create() {

        return AuthChain.of(new RequestDoorKey())
            .map(req -> {
                UUID scooterId = AppSession.getInstance().getDefaultScooterId();
                Logger.debug(TAG, "create req \nscooter id "+ scooterId);

                // When there is no default scooter, the map step throws
                // GalmetiaException.WithOutDefaultScooter, so a request is never produced without an
                // id.
                if(scooterId == null)
                    throw new GalmetiaException.WithOutDefaultScooter();

                req.scooterId = scooterId;
                return req;
            });
    }

}
