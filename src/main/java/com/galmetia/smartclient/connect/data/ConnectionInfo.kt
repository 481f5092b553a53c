/*
 * Pairs a path with a random string, both marked @Expose for Gson.
 */
package com.galmetia.smartclient.connect.data

import com.google.gson.annotations.Expose

data class ConnectionInfo(
    @Expose
    val path: String,
    @Expose
    val random: String
)
