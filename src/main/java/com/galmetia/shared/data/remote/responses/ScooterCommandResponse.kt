/*
 * Gson model of a command reply, a Success flag and the Data list of ScooterCommandDetail entries.
 */
package com.galmetia.shared.data.remote.responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ScooterCommandResponse constructor(
    @SerializedName("Success")
    @Expose
    val isSuccess: Boolean,

    @SerializedName("Data")
    @Expose
    val ScooterCommandDetails: List<ScooterCommandDetail>
)
