/*
 * Carries one timestamped status reading of a scooter, filled by Gson from a JSON object, such as
 * an element of the Data list in ScooterInfoResponse.
 */
package com.galmetia.shared.data.remote.responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime

data class ScooterInfo(
    @SerializedName("Capacity") @Expose
    val batteryCapacity: Int,
    @SerializedName("CellularSignalQuality") @Expose
    val cellularSignalQuality: Int,
    @SerializedName("GtuScooterState") @Expose
    val scooterState: Int,
    @SerializedName("RemainingMileage") @Expose
    val estimatedRidingMileage : Double,
    @SerializedName("SnapTime") @Expose
    val snapTime: DateTime,
    @SerializedName("GtuTrunkState") @Expose
    val trunkStatus: Int,
    @SerializedName("FrontTpms") @Expose
    val frontTpms: Int,
    @SerializedName("RearTpms") @Expose
    val rearTpms: Int
)
