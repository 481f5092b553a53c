/*
 * Sealed set of domain errors, each subclass passing a fixed or overridable message to Exception,
 * so callers can match every subtype exhaustively with when.
 */
package com.galmetia.shared.exception

sealed class GalmetiaException(override val message: String) : Exception(message) {

    // Domain Exception
    class WithOutDefaultScooter: GalmetiaException(message = "Default scooter not found!")
    class LossPairedScooter: GalmetiaException(message = "Paired id isNullOrEmpty!")
    class HomeChargeDataLoss: GalmetiaException(message = "Get battery on HomeCharge status failed!")
    class UnknownScooterState: GalmetiaException("Unknown status...")
    /**
     * From here on, the message is a constructor argument with a default, so a caller may supply
     * its own detail text.
     */
    class InvalidData(message: String = "Input data is null or something wrong...") :
        GalmetiaException(message)

    class IllegalConnectStateException(message: String = "Wrong scooter connected state...") :
        GalmetiaException(message)

    class LossBTCommand(message: String = "Unknown") : GalmetiaException(message)

    class BTCommandFailed(message: String = "Command not send...") :
        GalmetiaException(message)
}
