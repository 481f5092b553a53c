/*
 * Models a basic code, message and serviceCode reply and supplies a custom Gson deserializer for
 * it. The deserializer logs the raw JSON and returns an all-default instance for null or JSON-null
 * input. Otherwise it builds each field from the object without failing on nested values.
 */
package com.galmetia.smartclient.webapi.response

import com.galmetia.smartclient.data.dto.webview.JsonAble
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.lang.reflect.Type

import logging.Logger

data class SimpleResponse(
    @Expose
    @SerializedName("Code")
    val code: Int = 0,
    @Expose
    @SerializedName("Message")
    val message: String = "",
    @Expose
    @SerializedName("ServiceCode")
    val serviceCode: String = ""
) : JsonAble() {
    class SimpleResponseDeserializer : JsonDeserializer<SimpleResponse> {
        /**
         * Gson uses this only when it is registered for SimpleResponse on the builder. typeOfT and
         * context are ignored.
         */
        override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): SimpleResponse {
            Logger.log("SimpleResponseDeserializer","$json ")
            // Read each field only when it is a primitive, else fall back to the default
            return if (json == null || json.isJsonNull) {
                SimpleResponse()
            } else {
                // For {"Code":"7","Message":{}} this gives code 7 and an empty message, since
                // asInt converts the string primitive while the object falls back to the default.
                // A non-numeric Code primitive makes asInt throw, and so does a non-object root at
                // asJsonObject.
                SimpleResponse(
                    code = json.asJsonObject["Code"]?.let { if (it.isJsonPrimitive) it else null }?.asInt ?: 0,
                    message = json.asJsonObject["Message"]?.let { if (it.isJsonPrimitive) it else null }?.asString ?: "",
                    serviceCode = json.asJsonObject["ServiceCode"]?.let { if (it.isJsonPrimitive) it else null }?.asString ?: ""
                )
            }
        }
    }
}
