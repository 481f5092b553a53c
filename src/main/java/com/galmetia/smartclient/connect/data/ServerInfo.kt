/*
 * Parses server connection details from strings in two ways. A Base64 payload is decoded to UTF-8
 * JSON holding a data/hmac pair. A data string is decoded through ByteStringCodec into
 * ConnectionInfo JSON. Both parsers are String extensions in the companion, marked static for Java
 * callers.
 */
package com.galmetia.smartclient.connect.data

import com.galmetia.smartclient.connect.security.ByteStringCodec
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.nio.charset.StandardCharsets
import logging.Logger
import json.GsonProvider
import encoding.Base64Utils

/**
 * if add new member on connection server info.
 * please fill out to the [ConnectionInfo] must member
 * with correct data type.
 */

data class ServerInfo(
    @SerializedName("data")
    @Expose
    val dataHex: String,
    @SerializedName("hmac")
    @Expose
    val hmac: String
) {
    companion object {
        @JvmStatic
        fun String.getFromBase64(): ServerInfo?{
            val value: ByteArray? = Base64Utils.decode(this)
            value?.let {
                val str = String(it, StandardCharsets.UTF_8)
                Logger.log("ServerInfo", " string getFromBase64 : $str")
                // Gson failures are caught and logged, so a caller gets null for bad JSON just as
                // for undecodable Base64.
                return  try {
                    GsonProvider.gson.fromJson( str,  ServerInfo::class.java)
                } catch (e: Exception) {
                    Logger.log("ServerInfo", e.message.toString())
                    null
                }
            }
            return null
        }

        @JvmStatic
        fun String.parserConnectionInfo(): ConnectionInfo{

            // Unlike getFromBase64, nothing is caught here, so decode or Gson errors reach the
            // caller.
            val str = ByteStringCodec.decode(this).decodeToString()
            println(str)
            return GsonProvider.gson.fromJson(str, ConnectionInfo::class.java)

        }
    }
}
