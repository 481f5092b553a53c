/*
 * FW release note reply carrying the release note text and the EULA text, moved to and from JSON
 * through JsonUtils.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

public class GetFWReleaseNoteOutData {

    @Expose
    public String ReleaseNote;
    @Expose
    public String EULA;

    public static GetFWReleaseNoteOutData fromJson(String json) {
        return JsonUtils.fromJson(json, GetFWReleaseNoteOutData.class);
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
