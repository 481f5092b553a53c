/*
 * Survey notification whose Data holds a title, a message, a survey hash and custom variables; it
 * is parsed and serialized through JsonUtils. createFakeNotification builds an instance locally
 * from fixed values without reading any JSON.
 */
package com.galmetia.smartclient.noti;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.webapi.model.ScooterData;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;

import java.util.UUID;

public class GcmSurveyNotification extends NotificationBase {

    public static GcmSurveyNotification createFakeNotification() {

        // The random id is kept only when no default scooter is configured; otherwise the
        // scooter's id replaces it, even if that id is null.
        UUID guid = UUID.randomUUID();

        ScooterData smartScooter = AppConfig.getInstance().getDefScooter();
        if (smartScooter != null) {
            guid = smartScooter.getId();
        }

        GcmSurveyNotification notification = new GcmSurveyNotification();
        // Sets the inherited fields directly; the type number and all survey values below are
        // fixed literals.
        notification.NotificationType = 8;
        notification.ScooterId = guid;
        notification.Data = new GcmSurveyNotificationData();
        notification.Data.Title = "This is survey title";
        notification.Data.Message = "This is survey message";
        notification.Data.SurveyHash = "JTV7CYK";
        JsonObject customVariables = new JsonObject();
        customVariables.addProperty("customVariable1", "customVariable1");
        customVariables.addProperty("customVariable2", "customVariable2");
        notification.Data.CustomVariables = customVariables;

        return notification;
    }

    public static GcmSurveyNotification fromJson(String json) {
        return JsonUtils.fromJson(json, GcmSurveyNotification.class);
    }


    @Expose
    public GcmSurveyNotificationData Data;


    @Override
    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
