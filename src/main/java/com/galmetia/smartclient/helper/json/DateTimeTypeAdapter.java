/*
 * Gson adapter converting Joda DateTime values both ways through two formatters shared by all
 * instances. Reading rejects non-primitive elements, maps an empty string to null and rewraps Joda
 * parse failures as Gson's exception.
 */
package com.galmetia.smartclient.helper.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

/**
 * A DateTime travels in JSON as an ISO-8601 string: written in UTC with milliseconds
 * ("2020-01-31T08:00:00.000Z"), read with any offset and any number of fraction digits.
 */
public class DateTimeTypeAdapter implements JsonSerializer<DateTime>, JsonDeserializer<DateTime>
{
    /**
     * Converts the instant to UTC before printing, so a DateTime in any zone is written with the Z
     * suffix.
     */
    private static final DateTimeFormatter WRITER = ISODateTimeFormat.dateTime().withZoneUTC();
    /**
     * Keeps the offset found in the text as the result's zone instead of moving it to the default
     * zone.
     */
    private static final DateTimeFormatter READER = ISODateTimeFormat.dateTimeParser().withOffsetParsed();

    @Override
    public DateTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
    {
        if (!(json instanceof JsonPrimitive))
            throw new JsonParseException("The DateTime should be a string value");
        String text = json.getAsString();
        if (text.isEmpty())
            return null;
        try {
            return READER.parseDateTime(text);
        } catch (IllegalArgumentException e) {
            // The Joda error is kept as the cause.
            throw new JsonParseException(e);
        }
    }

    @Override
    public JsonElement serialize(DateTime src, Type typeOfSrc, JsonSerializationContext context)
    {
        return new JsonPrimitive(WRITER.print(src));
    }
}
