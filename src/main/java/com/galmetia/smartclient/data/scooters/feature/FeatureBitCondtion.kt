/*
 * Checks a condition against the firmware versions the scooter reports: NotSupport always fails
 * and PASS always passes.
 */
package com.galmetia.smartclient.data.scooters.feature

import com.galmetia.smartclient.btservice.FWVersionData

fun CheckCondition.isSupport(data: FWVersionData?): Boolean {
    return when (this) {
        is AppFeatureBitCheckCondition.FwCondition -> {
            // Null data or a null version code counts as unsupported. The ecuNordicVersion minimum
            // is compared against bcuVersionCode, and both checks must hold.
            val checkMainVersion = data?.ecuMainVersionCode?.isMoreThen(ecuMainVersion) ?: false

            checkMainVersion && (data?.bcuVersionCode?.isMoreThen(ecuNordicVersion) ?: false)
        }
        is AppFeatureBitCheckCondition.NotSupport -> false
        is AppFeatureBitCheckCondition.PASS -> true
    }
}
