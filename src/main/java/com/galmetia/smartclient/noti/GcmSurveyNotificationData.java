/*
 * Holds a survey's title, message and hash, all empty by default, plus custom variables, with JSON
 * conversion through JsonUtils.
 */
package com.galmetia.smartclient.noti;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;

public class GcmSurveyNotificationData {

    @Expose
    public String Title = "";

    @Expose
    public String Message = "";

    @Expose
    public String SurveyHash = "";

    /**
     * Stays null unless it is set or present in the parsed JSON, unlike the string fields, which
     * start empty.
     */
    @Expose
    public JsonObject CustomVariables;



    public static GcmSurveyNotificationData fromJson(String json) {
        return JsonUtils.fromJson(json, GcmSurveyNotificationData.class);
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
