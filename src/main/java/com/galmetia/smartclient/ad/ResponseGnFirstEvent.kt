/*
 * Reads the ad response through its first ad only, giving empty strings when details are missing.
 */
package com.galmetia.smartclient.ad

import util.ObjectDescriber

class ResponseGnFirstEvent : GetAdOutData() {
    val info: MobAdData?
        get() {
            // Null when AdList is null or empty, so name, imageUrl and actionUrl all return empty
            // strings.
            return AdList?.getOrNull(0)
        }

    val name: String
        get() {
            return info?.Name ?: ""
        }

    val imageUrl: String
        get() {
            return info?.FileName ?: ""
        }

    val actionUrl: String
        get() {
            return info?.Url ?: ""
        }

    override fun toString(): String {
        return "${ObjectDescriber.describe(this)} : {Info : $info, CachedTime=$CachedTime}"
    }
}
