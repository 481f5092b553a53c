/*
 * Gson wrapper whose Error field holds the object ApiResponse parses from failures.
 */
package com.galmetia.shared.data.remote.responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ErrorResponse constructor(
    @SerializedName("Error")
    @Expose
    val error: Error
)
