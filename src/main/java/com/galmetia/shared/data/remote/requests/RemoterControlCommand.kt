/*
 * Wraps a numeric scooter command code so that it serializes as an object under the key CmdCode.
 */
package com.galmetia.shared.data.remote.requests

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import scooter.domain.ScooterCommand

data class RemoterControlCommand(
    @Expose @SerializedName("CmdCode") val code:Int
) {
    companion object {
        /**
         * Keeps only the code of the given ScooterCommand.
         */
        fun create(commandCode: ScooterCommand): RemoterControlCommand {
            return RemoterControlCommand(commandCode.code)
        }
    }
}
