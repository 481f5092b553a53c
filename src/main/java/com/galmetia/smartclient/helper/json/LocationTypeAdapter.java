/*
 * Converts Location2 to and from a JSON object with "lat" and "lng" number fields for Gson, acting
 * as both serializer and deserializer. Only latitude and longitude pass through JSON, and when
 * reading, the time is always set to DateUtils.EMPTY_TIME. Each step is reported through the
 * optional logger.
 */
package com.galmetia.smartclient.helper.json;

import com.galmetia.shared.utils.DateUtils;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import app.maintenance.Location2;

/**
 * 此類別用來使 Json 正確的轉換 [Location2]
 */
public class LocationTypeAdapter implements JsonSerializer<Location2>, JsonDeserializer<Location2> {
    /**
     * These keys are static and non-final, so changing one changes both reading and writing for
     * every instance at once.
     */
    public static String latKey = "lat";
    public static String lngKey = "lng";

    public interface Logger {
        void log(String tag, String text);
    }

    /**
     * While this is null, every log call is skipped.
     */
    public Logger logger;

    @Override
    public Location2 deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        log("deserialize : " + json);
        JsonObject jsonObject = json.getAsJsonObject();
        JsonElement jLat = jsonObject.get(latKey);
        log("lat : " + jLat);
        JsonElement jLng = jsonObject.get(lngKey);
        log("lng : " + jLng);
        // A missing key becomes 0.0. For example, {"lat": 25.0} gives latitude 25.0 and longitude
        // 0.0. Input that is not a JSON object fails earlier, at getAsJsonObject.
        Location2 location = new Location2(
                jLat != null ? jLat.getAsDouble() : 0.0,
                jLng != null ? jLng.getAsDouble() : 0.0,
                DateUtils.EMPTY_TIME
        );
        logObject(location);
        return location;
    }

    @Override
    public JsonElement serialize(Location2 src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();
        logObject(src);
        jsonObject.addProperty(latKey, src.getLatitude());
        jsonObject.addProperty(lngKey, src.getLongitude());
        logObject(jsonObject);
        return jsonObject;
    }

    //region > Log
    private void log(String text) {
        if (logger != null) {
            logger.log("LocationTypeAdapter", text);
        }
    }

    private void logObject(Object obj) {
        log(obj.toString());
    }
    //endregion
}
