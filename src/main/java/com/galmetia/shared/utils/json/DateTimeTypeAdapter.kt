package com.galmetia.shared.utils.json

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import org.joda.time.DateTime
import java.lang.reflect.Type

/**
 * Joda DateTime in JSON: written as an ISO-8601 string; read from an ISO-8601 string or from epoch
 * milliseconds. An empty string reads as null.
 */
class DateTimeTypeAdapter : JsonSerializer<DateTime>, JsonDeserializer<DateTime> {

    override fun serialize(src: DateTime?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement =
        JsonPrimitive(src.toString())

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): DateTime? {
        val primitive = json as? JsonPrimitive ?: throw JsonParseException("DateTime should be a string or a number")
        if (primitive.isNumber) return DateTime(primitive.asLong)
        val text = primitive.asString
        return if (text.isEmpty()) null else DateTime(text)
    }
}
