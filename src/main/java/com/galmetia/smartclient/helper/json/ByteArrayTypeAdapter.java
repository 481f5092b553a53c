/*
 * Gson adapter that writes a byte array as one Base64 string through Utils and reads it back. JSON
 * arrays and objects are rejected with JsonParseException.
 */
package com.galmetia.smartclient.helper.json;

import com.galmetia.smartclient.util.Utils;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class ByteArrayTypeAdapter implements JsonSerializer<byte[]>, JsonDeserializer<byte[]>
{
    @Override
    public byte[] deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
    {
        // Any JsonPrimitive passes, so a number or boolean is decoded from its string form.
        if (json instanceof JsonPrimitive)
            return Utils.decodeBase64(json.getAsString());
        else
            throw new JsonParseException("The byte[] should be a string value");
    }

    @Override
    public JsonElement serialize(byte[] src, Type typeOfSrc, JsonSerializationContext context)
    {
        // The whole array becomes a single string primitive, not a JSON array of numbers.
        return new JsonPrimitive(Utils.encodeBase64(src));
    }
}
