/*
 * FW release note request naming a scooter, version and language, serialized by toJson and rebuilt
 * by fromJson through JsonUtils.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import java.util.UUID;

public class GetFWReleaseNoteInData extends AuthBase {

    @Expose
    public UUID ScooterId;

    @Expose
    public String Version;

    @Expose
    public String Language;

    /**
     * A boxed Boolean, so it can stay null as a third state next to true and false.
     */
    @Expose
    public Boolean IsPending;

    public static GetFWReleaseNoteInData fromJson(String json) {
        return JsonUtils.fromJson(json, GetFWReleaseNoteInData.class);
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
