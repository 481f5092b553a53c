/*
 * Builds one shared Gson at object initialization with adapters for Joda DateTime and ByteArray,
 * and getGson returns that same instance on every call.
 */
package com.galmetia.shared.utils.json

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.joda.time.DateTime

object GsonProvider {

    private val gson: Gson

    init {
        val builder = GsonBuilder()
        builder.registerTypeAdapter(DateTime::class.java, DateTimeTypeAdapter()).create()
        builder.registerTypeAdapter(ByteArray::class.java, ByteArrayTypeAdapter()).create()
        gson = builder.create()
    }

    fun getGson(): Gson = gson
}
