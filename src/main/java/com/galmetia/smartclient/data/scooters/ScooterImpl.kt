/*
 * Works out which features a scooter offers by combining a per-model map, from feature-bit numbers
 * to firmware conditions, with the app-side feature switches in the current scooter context.
 * Nearly every support property funnels a fixed bit number through isFeatureEnabled. The firmware
 * version and scooter context are fetched again on each read, so results follow the current
 * session and are never cached. Subclasses pass their own mapping and override model data such as
 * tire-pressure figures.
 */
package com.galmetia.smartclient.data.scooters

import appfeature.AppFeatureProvider
import com.galmetia.smartclient.App
import com.galmetia.smartclient.btservice.FWVersionData
import com.galmetia.smartclient.data.enums.DashBroadColor
import com.galmetia.smartclient.data.enums.RidingPlan
import com.galmetia.smartclient.data.enums.TurnAssistLightMode
import com.galmetia.smartclient.data.scooters.dashbroadcolor.DashBroadColorWrapper
import com.galmetia.smartclient.data.scooters.feature.CheckCondition
import com.galmetia.smartclient.data.scooters.feature.isSupport
import com.galmetia.smartclient.data.scooters.feature.NoneAxBtCommandSettingSupportList
import com.galmetia.smartclient.data.scooters.res.IScooterAssetProvider
import com.galmetia.smartclient.data.scooters.res.IScooterImageProvider
import com.galmetia.smartclient.data.scooters.tpms.DefaultTpmsInfo
import com.galmetia.smartclient.data.scooters.tpms.TpmsInfo
import com.galmetia.smartclient.model.AppSession
import scooter.domain.FindScooterMode
import scootercontext.ScooterContext

/**
 * featureDefinesMapping decides which bit numbers a model can support at all. A bit with no entry
 * is never reported as enabled, whatever the firmware or app settings.
 */
open class ScooterImpl(private val featureDefinesMapping: Map<Int, CheckCondition>) : Scooter {

    val firmware : FWVersionData
        get() = AppSession.getInstance().getFirmwareVersionData()

    val scooterContext: ScooterContext
        get() = AppFeatureProvider.getInstance().getScooterContext()

    val isDebugMode: Boolean
        get() = false

    override val isSupportTractionControl: Boolean
        get() = isFeatureEnabled(31)

    override val isSupportGtu: Boolean
        get() = isFeatureEnabled(32)

    override val isSupportTNCurve: Boolean
        get() = isFeatureEnabled(20)

    override val isSupportAdvTractionControl: Boolean
        get() = isFeatureEnabled(40)

    override val isSupportMotorQuickStart: Boolean
        get() = isFeatureEnabled(34)

    override val isSupportCruiseControl: Boolean
        get() = isFeatureEnabled(33)

    override val isSupportWalkingMode: Boolean
        get() = isFeatureEnabled(39)

    override val isSupportRidingMode: Boolean
        get() = isFeatureEnabled(37)

    override val isSupportEscortMode: Boolean
        get() = isFeatureEnabled(36)

    /**
     * This property and isEnhancedAutoHandlebarLockSupported both read bit 28, so they always
     * return the same value.
     */
    override val isAutoHandlebarLockSupported: Boolean
        get() = isFeatureEnabled(28)

    override val isEnhancedAutoHandlebarLockSupported: Boolean
        get() = isFeatureEnabled(28)

    override val isDashboardNavigationSupported: Boolean
        get() = false

    override val isSupportLeftHandDrive: Boolean
        get() = isFeatureEnabled(53)

    override val isSupportSetupTurnSignalAutoOff: Boolean
        get() = isFeatureEnabled(29)

    override val isSupportACLSensitivity: Boolean
        get() = isFeatureEnabled(54)

    override val isSupportThrottleSensitivity: Boolean
        get() = isFeatureEnabled(52)

    /**
     * Shares bit 53 with isSupportLeftHandDrive, so the two are always reported together.
     */
    override val isSupportAutoHeadLight: Boolean
        get() = isFeatureEnabled(53)

    override val isSupportAutoHold: Boolean
        get() = isFeatureEnabled(58)

    override val isSupportDynamicRegen: Boolean
        get() = isFeatureEnabled(57)

    override val isSupportAVAS30: Boolean
        get() = isFeatureEnabled(56)

    override val isSupportDashBroadColor: Boolean
        get() = isFeatureEnabled(3)

    override val isTimeBasedSilentModeSupported: Boolean
        get() = isFeatureEnabled(24)

    override val isTurnAssistLightModeBreathingLightSupported: Boolean
        get() = isFeatureEnabled(2)

    override val supportedDashBroadMode: List<DashBroadColor>
        get() = emptyList()

    override val isEnhancedTpmsRangeSupported: Boolean
        get() = isFeatureEnabled(11)

    override fun getDashBroadModeSettingValue(color: DashBroadColor) =
        DashBroadColorWrapper.DASHBROADCOLOR_NOTSUPPORT

    override fun getDashBroadModeFromValue(value: Int): DashBroadColor =
        DashBroadColor.UNKNOWN

    // A feature bit needs both firmware support and being enabled for the app
    fun isFeatureEnabled(bitDefine: Int): Boolean {
        if (isDebugMode) {
            return true
        }
        // A missing map entry yields null, and null == true is false, so the app-side switch is
        // then never consulted. For example, if bit 31 is mapped to a condition the firmware
        // meets, the result is still false when the scooter context has bit 31 disabled.
        return (featureDefinesMapping[bitDefine]?.isSupport(firmware) == true) && scooterContext.isAppFeatureEnabled(bitDefine)
    }

    /**
     * Rebuilt on each read from the feature provider and this scooter, so it reflects the current
     * feature bits.
     */
    override val availableBtCommandSettingTypeList: List<Int>
        get() = NoneAxBtCommandSettingSupportList(AppFeatureProvider.getInstance(), this).getAvailableBtCommandSettingTypeList()

    /**
     * The provider's data is looked up for the current app features and then cast to the
     * Int-resource image provider that this property promises.
     */
    override val defaultScooterImagesResId: IScooterImageProvider<Int>
        get() = App.getDIComponent().getScooterDefaultImageResIdProvider()
                .getData(AppFeatureProvider.getInstance()) as IScooterImageProvider<Int>

    override val defaultScooterAssetRes: IScooterAssetProvider<String>
        get() = App.getDIComponent().getScooterDefaultAssetResProvider()
                .getData(AppFeatureProvider.getInstance()) as IScooterAssetProvider<String>

    override val findScooterMode: FindScooterMode
        get() = when {
            // Order matters: bit 23 with GTU support (bit 32) gives SEPARATE_MODE, and bit 23
            // alone gives SINGLE_MODE. Without bit 23, the GTU bit is ignored.
            isFeatureEnabled(23) && isSupportGtu ->
                FindScooterMode.SEPARATE_MODE
            isFeatureEnabled(23) ->
                FindScooterMode.SINGLE_MODE
            else ->
                FindScooterMode.NOT_SUPPORT
        }

    override val seriesName: String
        get() = scooterContext.getScooterSeriesType().toString()

    override val supportedTurnAssistLightMode: List<TurnAssistLightMode>
        get() = emptyList()

    override val isTurnAssistLightModeSupported: Boolean
        get() = isFeatureEnabled(9)

    /**
     * A new DefaultTpmsInfo is created on each read. Models such as ExScooter override this with
     * fixed figures.
     */
    override val tpmsInfo: TpmsInfo
        get() = DefaultTpmsInfo()

    override val ridingPlan: RidingPlan
        get() = when {
            // Only dynamic pricing is recognised; any other plan is reported as UNKNOWN.
            scooterContext.hasDynamicPricing() -> RidingPlan.DYNAMIC_PRICING
            else -> RidingPlan.UNKNOWN
        }

    companion object {
        /**
         * Static for Java callers. It is also true for subclasses such as ExScooter, and false for
         * null.
         */
        @JvmStatic
        fun isScooterImpl(obj: Any?): Boolean = obj is ScooterImpl
    }

}
