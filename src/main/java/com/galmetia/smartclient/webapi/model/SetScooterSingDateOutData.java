/*
 * Response type that adds no fields to AuthBase; fromJson parses it from JSON.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;

public class SetScooterSingDateOutData extends AuthBase {

    public static SetScooterSingDateOutData fromJson(String json) {
        return JsonUtils.fromJson(json, SetScooterSingDateOutData.class);
    }

}
