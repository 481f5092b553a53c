/*
 * Lists the ways a feature bit's support can be decided: never, always, or by firmware version.
 * FwCondition defaults both of its minimum versions to 0.0.0.
 */
package com.galmetia.smartclient.data.scooters.feature

import com.galmetia.smartclient.data.firmwares.VersionCode

sealed class AppFeatureBitCheckCondition: CheckCondition {
    data object NotSupport:AppFeatureBitCheckCondition()
    data object PASS:AppFeatureBitCheckCondition()
    data class FwCondition(
        val ecuMainVersion: VersionCode = VersionCode.getFromString("0.0.0"),
        val ecuNordicVersion: VersionCode = VersionCode.getFromString("0.0.0")
    ):AppFeatureBitCheckCondition()
}
