/*
 * Gson model of a server error with a numeric Code, Message text and ServiceCode, whose Code
 * ApiResponse maps to a ResultCode.
 */
package com.galmetia.shared.data.remote.responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Error constructor(
    @SerializedName("Code")
    @Expose
    val type: Int,
    @SerializedName("Message")
    @Expose
    val reason: String,
    @SerializedName("ServiceCode")
    @Expose
    val serviceCode: String
)
