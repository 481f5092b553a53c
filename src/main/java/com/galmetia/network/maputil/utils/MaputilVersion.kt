package com.galmetia.network.maputil.utils

/**
 * Reports the library version name as a fixed string through a static call.
 */
class MaputilVersion {

    companion object {

        /**
         * Version Name
         */
        @JvmStatic
        fun getLibraryVersion(): String {
            return "1.2.3"
        }
    }


}
