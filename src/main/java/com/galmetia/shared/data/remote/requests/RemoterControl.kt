/*
 * Builds request bodies for remote scooter commands: each subclass of the sealed class pairs a
 * scooter id with one fixed ScooterCommand, wrapped through RemoterControlCommand.create. Callers
 * pick an action by choosing a subclass rather than passing a code. Gson reads the annotated base
 * fields, writing the id under ScooterId and the command object under Command.
 */
package com.galmetia.shared.data.remote.requests

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import scooter.domain.ScooterCommand

sealed class RemoterControl(
    @Expose @SerializedName("ScooterId") open val scooterId:String,
    @Expose @SerializedName("Command") val command: RemoterControlCommand
) {
    data class RequestLock(override val scooterId: String): RemoterControl(scooterId,RemoterControlCommand.create(ScooterCommand.LOCK))
    /**
     * Sends LOCK_AND_HANDLE_LOCK, a separate command from the plain LOCK that RequestLock above
     * sends.
     */
    data class RequestHandleLock(override val scooterId: String): RemoterControl(scooterId,RemoterControlCommand.create(ScooterCommand.LOCK_AND_HANDLE_LOCK))
    data class RequestUnlock(override val scooterId: String): RemoterControl(scooterId,RemoterControlCommand.create(ScooterCommand.UNLOCK))
    data class RequestOpenTrunk(override val scooterId: String): RemoterControl(scooterId,RemoterControlCommand.create(ScooterCommand.OPEN_TRUNK))
    data class RequestHorn(override val scooterId: String): RemoterControl(scooterId,RemoterControlCommand.create(ScooterCommand.HORN))
    data class RequestLightFlash(override val scooterId: String): RemoterControl(scooterId,RemoterControlCommand.create(ScooterCommand.LIGHT_FLASH))
    data class RequestLightFlashAndHorn(override val scooterId: String): RemoterControl(scooterId,RemoterControlCommand.create(ScooterCommand.LIGHT_FLASH_AND_HORN))
}
