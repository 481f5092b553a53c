/*
 * Holds a fixed table that maps each EX BCU feature bit index to the condition that decides
 * whether the app supports it. A caller looks up a bit's index and passes the condition it finds
 * to isSupport, together with the scooter's firmware data. Every entry here is either NotSupport
 * or PASS, so the answer for these bits never depends on firmware versions; only a FwCondition
 * entry would bring the version check into play.
 */
package com.galmetia.smartclient.data.scooters.feature

/**
 * Only bits 5, 7, 33, 34, 39, 50, 57 and 58 map to PASS. Indices 30 and 41 to 47 have no entry,
 * and neither does any index above 58, so a lookup such as CONFIG_EX_BCU[30] returns null rather
 * than a condition. Because isSupport is declared on a non-null CheckCondition, a caller has to
 * handle that null case itself.
 */
object ScooterFeatureBitDefine {
    /**
     * Support condition of each EX BCU feature bit index.
     */
    val CONFIG_EX_BCU : Map<Int,CheckCondition> = mapOf(
        0 to AppFeatureBitCheckCondition.NotSupport,
        1 to AppFeatureBitCheckCondition.NotSupport,
        2 to AppFeatureBitCheckCondition.NotSupport,
        3 to AppFeatureBitCheckCondition.NotSupport,
        4 to AppFeatureBitCheckCondition.NotSupport,
        5 to AppFeatureBitCheckCondition.PASS,
        6 to AppFeatureBitCheckCondition.NotSupport,
        7 to AppFeatureBitCheckCondition.PASS,
        8 to AppFeatureBitCheckCondition.NotSupport,
        9 to AppFeatureBitCheckCondition.NotSupport,
        10 to AppFeatureBitCheckCondition.NotSupport,
        11 to AppFeatureBitCheckCondition.NotSupport,
        12 to AppFeatureBitCheckCondition.NotSupport,
        13 to AppFeatureBitCheckCondition.NotSupport,
        14 to AppFeatureBitCheckCondition.NotSupport,
        15 to AppFeatureBitCheckCondition.NotSupport,
        16 to AppFeatureBitCheckCondition.NotSupport,
        17 to AppFeatureBitCheckCondition.NotSupport,
        18 to AppFeatureBitCheckCondition.NotSupport,
        19 to AppFeatureBitCheckCondition.NotSupport,
        20 to AppFeatureBitCheckCondition.NotSupport,
        21 to AppFeatureBitCheckCondition.NotSupport,
        22 to AppFeatureBitCheckCondition.NotSupport,
        23 to AppFeatureBitCheckCondition.NotSupport,
        24 to AppFeatureBitCheckCondition.NotSupport,
        25 to AppFeatureBitCheckCondition.NotSupport,
        26 to AppFeatureBitCheckCondition.NotSupport,
        27 to AppFeatureBitCheckCondition.NotSupport,
        28 to AppFeatureBitCheckCondition.NotSupport,
        29 to AppFeatureBitCheckCondition.NotSupport,
        31 to AppFeatureBitCheckCondition.NotSupport,
        32 to AppFeatureBitCheckCondition.NotSupport,
        33 to AppFeatureBitCheckCondition.PASS,
        34 to AppFeatureBitCheckCondition.PASS,
        35 to AppFeatureBitCheckCondition.NotSupport,
        36 to AppFeatureBitCheckCondition.NotSupport,
        37 to AppFeatureBitCheckCondition.NotSupport,
        38 to AppFeatureBitCheckCondition.NotSupport,
        39 to AppFeatureBitCheckCondition.PASS,
        40 to AppFeatureBitCheckCondition.NotSupport,
        48 to AppFeatureBitCheckCondition.NotSupport,
        49 to AppFeatureBitCheckCondition.NotSupport,
        50 to AppFeatureBitCheckCondition.PASS,
        51 to AppFeatureBitCheckCondition.NotSupport,
        52 to AppFeatureBitCheckCondition.NotSupport,
        53 to AppFeatureBitCheckCondition.NotSupport,
        54 to AppFeatureBitCheckCondition.NotSupport,
        55 to AppFeatureBitCheckCondition.NotSupport,
        56 to AppFeatureBitCheckCondition.NotSupport,
        57 to AppFeatureBitCheckCondition.PASS,
        58 to AppFeatureBitCheckCondition.PASS,
    )

}
