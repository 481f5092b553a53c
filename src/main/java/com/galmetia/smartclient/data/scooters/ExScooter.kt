/*
 * Defines the scooter model that uses the CONFIG_EX_BCU feature mapping. It keeps every feature
 * check from ScooterImpl and replaces only the tire-pressure figures.
 */
package com.galmetia.smartclient.data.scooters

import com.galmetia.smartclient.data.scooters.feature.ScooterFeatureBitDefine
import com.galmetia.smartclient.data.scooters.tpms.TpmsInfo
import range.ValueRange

internal object ExScooter : ScooterImpl(ScooterFeatureBitDefine.CONFIG_EX_BCU) {
    /**
     * This object is built once and returned on every tpmsInfo read. Both wheels use the 20–40
     * setup range, and the rear suggestions (36 inflate, 26 warn) sit above the front ones (32,
     * 24).
     */
    private val exTpmsInfo = object : TpmsInfo {
        override val rearSetupRange: ValueRange<Int>
            get() = ValueRange<Int>(20,40)
        override val rearInflatingSuggestionValue: Float
            get() = 36f
        override val rearWarningSuggestionValue: Float
            get() = 26.0f
        override val frontSetupRange: ValueRange<Int>
            get() = ValueRange<Int>(20,40)
        override val frontInflatingSuggestionValue: Float
            get() = 32f
        override val frontWarningSuggestionValue: Float
            get() =  24.0f
    }

    override val tpmsInfo: TpmsInfo
        get() = exTpmsInfo

}
