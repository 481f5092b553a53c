/*
 * Gson model of one command outcome, holding the Result and the current scooter, trunk and battery
 * states, each read as a Byte.
 */
package com.galmetia.shared.data.remote.responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ScooterCommandDetail constructor(
    @SerializedName("Result")
    @Expose
    val result: Byte,

    @SerializedName("CurrentScooterState")
    @Expose
    val scooterState: Byte,

    @SerializedName("CurrentTrunkState")
    @Expose
    val trunkState: Byte,

    @SerializedName("CurrentBatteryState")
    @Expose
    val batteryState: Byte

)
