/*
 * Lets Gson write a byte[] as one JSON string and read it back, with ByteArrayCodec performing the
 * conversion in both directions. An array leaves serialize as a string primitive, and deserialize
 * accepts only primitives.
 */
package com.galmetia.shared.utils.json;

import util.encoding.text.codec.ByteArrayCodec;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Takes a byte[] and serializes it into a string value and back.
 */
public class ByteArrayTypeAdapter implements JsonSerializer<byte[]>, JsonDeserializer<byte[]> {

    @Override
    public byte[] deserialize(
            JsonElement json,
            Type typeOfT,
            JsonDeserializationContext context
    ) {
        // Objects, arrays and JSON null are rejected. A number or boolean primitive passes, and
        // getAsString gives its text form to the decoder.
        if (!(json instanceof JsonPrimitive)) {
            throw new JsonParseException("The byte[] should be a string value");
        }
        return ByteArrayCodec.decode(json.getAsString());
    }

    @Override
    public JsonElement serialize(
            byte[] b,
            Type t,
            JsonSerializationContext c
    ) {
        // The encoded text is wrapped as a string primitive, which is the form deserialize reads
        // back.
        return new JsonPrimitive(ByteArrayCodec.encode(b));
    }
}
