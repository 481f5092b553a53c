/*
 * A Gson serializer that turns an Android Location into a JSON object holding longitude, latitude
 * and a timestamp in whole seconds. Altitude and the accuracies are added only when the Location
 * reports having them. Vertical accuracy is added only on API 26 and later, where that query
 * exists. A null Location yields an empty object.
 */
package com.galmetia.shared.utils.json

import android.location.Location
import android.os.Build
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit

class GpsDataSerializer : JsonSerializer<Location> {

    companion object {}

    override fun serialize(
        location: Location?,
        type: Type?,
        context: JsonSerializationContext?
    ): JsonElement

    {

        val json = JsonObject()
        if (location != null) {
            // With a null context, add receives null, which Gson stores as a JSON null under that
            // key.
            json.add("longitude", context?.serialize(location.getLongitude(), Double::class.java))
            json.add("latitude", context?.serialize(location.getLatitude(), Double::class.java))

            if (location.hasAltitude()) {
                json.add("altitude", context?.serialize(location.getAltitude(), Double::class.java))
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (location.hasVerticalAccuracy()) {
                    json.add("accuracy_vertical", context?.serialize(location.verticalAccuracyMeters, Double::class.java))
                }
            }
            if (location.hasAccuracy()) {
                json.add("accuracy_horizontal", context?.serialize(location.getAccuracy(), Double::class.java))
            }

            // Location.time is epoch milliseconds, and toSeconds truncates, so 1500 ms becomes 1.
            json.add(
                "timestamp",
                context?.serialize(TimeUnit.MILLISECONDS.toSeconds(location.time), Long::class.java)
            )

        }
        return json
    }
}
