/*
 * Supplies the default tutorial video asset names for each scooter model, as one
 * DefaultScooterAssetRes per model holding three step file names. Each name is assembled once,
 * when the provider is built, from a shared prefix, a model suffix such as _ax and the .mp4
 * extension. Each provide override returns one of these prebuilt sets. AxVave reuses the ax set,
 * and an undefined model falls back to the bx set.
 */
package com.galmetia.smartclient.data.scooters.res.impl

import com.galmetia.smartclient.data.scooters.BaseScooterPramDataProvider
import com.galmetia.smartclient.data.scooters.res.DefaultScooterAssetResProvider
import appfeature.AppFeatureProvider
import logging.Logger

class DefaultScooterAssetResProviderImpl: BaseScooterPramDataProvider<DefaultScooterAssetResProvider>() {
    companion object {
        private const val RES_TUTORIAL_SECURITY_STEP3 ="tutorial_security_step3"
        /**
         * The gcmobile and proximity prefixes leave a literal %s placeholder in the finished name,
         * while the security prefix already names step 3 directly and has no placeholder.
         */
        private const val RES_TUTORIAL_PROXIMITY = "tutorial_proximity_step%s"
        private const val RES_TUTORIAL_GCMOBILE_STEP = "tutorial_gcmobile_step%s"
        private const val VIDEO_FORMAT = ".mp4"
    }
    /**
     * Log tag, used only by provideUndefine.
     */
    private val TAG = "DefaultScooterAssetResProviderImpl"
    /**
     * Each name is prefix + model suffix + ".mp4", passed in order gcMobile, proximity, security.
     * Here gcMobile becomes "tutorial_gcmobile_step%s_ax.mp4", proximity becomes
     * "tutorial_proximity_step%s_ax.mp4" and security becomes "tutorial_security_step3_ax.mp4".
     */
    private val axRes = DefaultScooterAssetRes("$RES_TUTORIAL_GCMOBILE_STEP" + "_ax" + VIDEO_FORMAT,
        "$RES_TUTORIAL_PROXIMITY" + "_ax" + VIDEO_FORMAT ,
        RES_TUTORIAL_SECURITY_STEP3+"_ax" + VIDEO_FORMAT)
    private val bxRes = DefaultScooterAssetRes("$RES_TUTORIAL_GCMOBILE_STEP" + "_bx" + VIDEO_FORMAT,
        "$RES_TUTORIAL_PROXIMITY" + "_bx" + VIDEO_FORMAT,
        RES_TUTORIAL_SECURITY_STEP3+"_bx" + VIDEO_FORMAT)
    /**
     * The "$CONST" string templates here and below produce exactly the same text as the bare
     * constant used for security in axRes and bxRes, so both spellings give identical names.
     */
    private val fxRes = DefaultScooterAssetRes("$RES_TUTORIAL_GCMOBILE_STEP" + "_fx" + VIDEO_FORMAT,
        "$RES_TUTORIAL_PROXIMITY" + "_fx" + VIDEO_FORMAT,
        "$RES_TUTORIAL_SECURITY_STEP3" + "_fx" + VIDEO_FORMAT)
    private val pxRes = DefaultScooterAssetRes("$RES_TUTORIAL_GCMOBILE_STEP" + "_px" + VIDEO_FORMAT,
        "$RES_TUTORIAL_PROXIMITY" + "_px" + VIDEO_FORMAT,
        "$RES_TUTORIAL_SECURITY_STEP3" + "_px" + VIDEO_FORMAT)
    private val pvxRes = DefaultScooterAssetRes("$RES_TUTORIAL_GCMOBILE_STEP" + "_pvx" + VIDEO_FORMAT,
        "$RES_TUTORIAL_PROXIMITY" + "_pvx" + VIDEO_FORMAT,
        "$RES_TUTORIAL_SECURITY_STEP3" + "_pvx" + VIDEO_FORMAT)
    private val jxRes = DefaultScooterAssetRes("$RES_TUTORIAL_GCMOBILE_STEP" + "_jx" + VIDEO_FORMAT,
        "$RES_TUTORIAL_PROXIMITY" + "_jx" + VIDEO_FORMAT,
        "$RES_TUTORIAL_SECURITY_STEP3" + "_jx" + VIDEO_FORMAT)
    private val rxRes = DefaultScooterAssetRes("$RES_TUTORIAL_GCMOBILE_STEP" + "_rx" + VIDEO_FORMAT,
        "$RES_TUTORIAL_PROXIMITY" + "_rx" + VIDEO_FORMAT,
        "$RES_TUTORIAL_SECURITY_STEP3" + "_rx" + VIDEO_FORMAT)
    private val mxRes = DefaultScooterAssetRes("$RES_TUTORIAL_GCMOBILE_STEP" + "_mx" + VIDEO_FORMAT,
        "$RES_TUTORIAL_PROXIMITY" + "_mx" + VIDEO_FORMAT,
        "$RES_TUTORIAL_SECURITY_STEP3" + "_mx" + VIDEO_FORMAT)
    private val xxRes = DefaultScooterAssetRes("$RES_TUTORIAL_GCMOBILE_STEP" + "_xx" + VIDEO_FORMAT,
        "$RES_TUTORIAL_PROXIMITY" + "_xx" + VIDEO_FORMAT,
        "$RES_TUTORIAL_SECURITY_STEP3" + "_xx" + VIDEO_FORMAT)
    private val dxRes = DefaultScooterAssetRes("$RES_TUTORIAL_GCMOBILE_STEP" + "_dx" + VIDEO_FORMAT,
        "$RES_TUTORIAL_PROXIMITY" + "_dx" + VIDEO_FORMAT,
        "$RES_TUTORIAL_SECURITY_STEP3" + "_dx" + VIDEO_FORMAT)

    private val exRes = DefaultScooterAssetRes("$RES_TUTORIAL_GCMOBILE_STEP" + "_ex" + VIDEO_FORMAT,
        "$RES_TUTORIAL_PROXIMITY" + "_ex" + VIDEO_FORMAT,
        "$RES_TUTORIAL_SECURITY_STEP3" + "_ex"+ VIDEO_FORMAT)

    /**
     * Every set is built once per provider instance, so repeated provide calls for a model hand
     * back the same object.
     */
    private val puxRes = DefaultScooterAssetRes("$RES_TUTORIAL_GCMOBILE_STEP"+"_pux"+VIDEO_FORMAT,
        "$RES_TUTORIAL_PROXIMITY"+"_pux"+VIDEO_FORMAT,
        RES_TUTORIAL_SECURITY_STEP3+"_pux"+VIDEO_FORMAT)

    private  val uxRes =  DefaultScooterAssetRes("$RES_TUTORIAL_GCMOBILE_STEP"+"_ux"+VIDEO_FORMAT,
        "$RES_TUTORIAL_PROXIMITY"+"_ux"+VIDEO_FORMAT, RES_TUTORIAL_SECURITY_STEP3+"_ux"+VIDEO_FORMAT)
    /**
     * Each override ignores appFeatureProvider and returns its prebuilt field, so the result never
     * depends on which app features are enabled.
     */
    override fun provideAx(appFeatureProvider: AppFeatureProvider): DefaultScooterAssetResProvider =axRes
    /**
     * AxVave has no resource set of its own and reuses axRes, so it gets the same _ax video names
     * as Ax.
     */
    override fun provideAxVave(appFeatureProvider: AppFeatureProvider): DefaultScooterAssetResProvider = axRes
    override fun provideBx(appFeatureProvider: AppFeatureProvider): DefaultScooterAssetResProvider =bxRes
    override fun provideDx(appFeatureProvider: AppFeatureProvider): DefaultScooterAssetResProvider =dxRes
    override fun provideEx(appFeatureProvider: AppFeatureProvider): DefaultScooterAssetResProvider =exRes
    override fun provideFx(appFeatureProvider: AppFeatureProvider): DefaultScooterAssetResProvider =fxRes
    override fun provideJx(appFeatureProvider: AppFeatureProvider): DefaultScooterAssetResProvider =jxRes
    override fun provideMx(appFeatureProvider: AppFeatureProvider): DefaultScooterAssetResProvider =mxRes
    override fun providePUx(appFeatureProvider: AppFeatureProvider): DefaultScooterAssetResProvider =puxRes
    override fun providePVx(appFeatureProvider: AppFeatureProvider): DefaultScooterAssetResProvider =pvxRes
    override fun providePx(appFeatureProvider: AppFeatureProvider): DefaultScooterAssetResProvider =pxRes
    override fun provideRx(appFeatureProvider: AppFeatureProvider): DefaultScooterAssetResProvider =rxRes
    /**
     * An unknown model gets the bx set through provideBx, and a log line records the fallback. Any
     * change to bxRes therefore also changes what undefined models show.
     */
    override fun provideUndefine(appFeatureProvider: AppFeatureProvider): DefaultScooterAssetResProvider {
        val undefineProvider = provideBx(appFeatureProvider)
        Logger.log(TAG,"provideUndefine use bx resource instance")
        return undefineProvider
    }
    override fun provideUx(appFeatureProvider: AppFeatureProvider): DefaultScooterAssetResProvider =uxRes
    override fun provideXx(appFeatureProvider: AppFeatureProvider): DefaultScooterAssetResProvider =xxRes
}
