/*
 * Extends an item configuration with an optional meta block of four nested item configurations,
 * each bound to an explicit JSON key.
 */
package com.galmetia.smartclient.global.service.configuration

import com.galmetia.smartclient.data.dto.webview.JsonAble
import com.galmetia.smartclient.global.service.ItemConfiguration
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GnFirst: ItemConfiguration() {

    @Expose
    @JvmField
    var meta: Meta? = null

    class Meta : JsonAble() {
        @Expose
        @SerializedName("eventCard")
        var eventCard: ItemConfiguration? = null

        /**
         * The JSON key quickHelpHub fills the field named support.
         */
        @Expose
        @SerializedName("quickHelpHub")
        @JvmField
        var support: ItemConfiguration? = null

        /**
         * The JSON key keeps the spelling "ridingEffciencyCard", so changing it to match the
         * property name would stop this value being read.
         */
        @Expose
        @SerializedName("ridingEffciencyCard")
        var ridingEfficiencyCard: ItemConfiguration? = null

        @Expose
        @SerializedName("swappingRecommendation")
        var swappingRecommendation: ItemConfiguration? = null
    }
}
