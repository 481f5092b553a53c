/*
 * Supplies the default behavior for every scooter model, and subclasses override only what
 * differs. Each capability check combines what FirmwareFactory's current firmware reports with a
 * CustomizeMgr feature flag. Dashboard colors flow from config mode ids: the ids are sorted,
 * turned into colors by a model-specific wrapper, and kept only when a support list contains them.
 * Tire-pressure info is chosen between two overridable factory methods depending on enhanced range
 * support. Nothing is cached, so every call reads the current firmware, feature flags and config
 * afresh.
 */
package com.galmetia.smartclient.data.scooters;

import com.galmetia.smartclient.App;
import com.galmetia.smartclient.customize.CustomizeMgr;
import com.galmetia.smartclient.data.enums.DashBroadColor;
import com.galmetia.smartclient.data.enums.RidingPlan;
import com.galmetia.smartclient.data.enums.TurnAssistLightMode;
import com.galmetia.smartclient.data.firmwares.FirmwareFactory;
import com.galmetia.smartclient.data.scooters.dashbroadcolor.DashBroadColorWrapper;
import com.galmetia.smartclient.data.scooters.res.IScooterImageProvider;
import com.galmetia.smartclient.data.scooters.tpms.DefaultTpmsInfo;
import com.galmetia.smartclient.data.scooters.tpms.EnhancementTpmsInfo;
import com.galmetia.smartclient.data.scooters.tpms.TpmsInfo;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.webapi.model.ScooterData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import scooter.domain.FindScooterMode;
import app.log.AppLog;

public class BaseScooter implements Scooter {
    public static String TAG = "BaseScooter";

    @Override
    public RidingPlan getRidingPlan() {
        // Returns DYNAMIC_PRICING only when a default scooter exists and has dynamic pricing; a
        // missing default scooter gives UNKNOWN.
        ScooterData def = AppConfig.getInstance().getDefScooter();
        return (def != null && def.hasDynamicPricing()) ? RidingPlan.DYNAMIC_PRICING : RidingPlan.UNKNOWN;
    }

    @Override
    public boolean isTurnAssistLightModeSupported() {
        return (FirmwareFactory.getFirmware().isTurnAssistLightModeSupported() && CustomizeMgr.getInstance().isFeatureEnabled(9)) || isDebugMode();
    }

    @Override
    public FindScooterMode findScooterSupportMode() {
        boolean featured = CustomizeMgr.getInstance().isFeatureEnabled(23);
        FindScooterMode modeSupport = FirmwareFactory.getFirmware().findScooterSupportMode();
        // isSupportGtu is evaluated once here for the log and again for the branch, so the feature
        // flag is read twice.
        AppLog.debugTagged(TAG, "[findScooterSupportMode] isGtu[" + isSupportGtu() + "]" + ", FeatureEnabled[" + featured + "]" + ", firmware mode[" + modeSupport + "]");
        // GTU support takes priority and yields SEPARATE_MODE even when feature 23 is off.
        // Otherwise feature 23 decides between the firmware's reported mode and NOT_SUPPORT.
        if(isSupportGtu()){
            return FindScooterMode.SEPARATE_MODE;
        }else{
            return featured ? modeSupport : FindScooterMode.NOT_SUPPORT;
        }

    }

    @Override
    public List<TurnAssistLightMode> getSupportedTurnAssistLightMode() {
        List<TurnAssistLightMode> list = FirmwareFactory.getFirmware().getTurnAssistLightModes();

        // Removes BreathingMode in place from the list the firmware returns; List.remove drops
        // only its first occurrence and does nothing when it is absent.
        if (!isTurnAssistLightModeBreathingLightSupported())
            list.remove(TurnAssistLightMode.BreathingMode);

        return list;
    }

    @Override
    public boolean isTurnAssistLightModeBreathingLightSupported() {
        return (FirmwareFactory.getFirmware().isTurnAssistLightModeBreathingLightSupported() && CustomizeMgr.getInstance().isFeatureEnabled(2)) || isDebugMode();
    }

    @Override
    public boolean isTimeBasedSilentModeSupported() {
        return (FirmwareFactory.getFirmware().isTimeBasedSilentModeSupported() && CustomizeMgr.getInstance().isFeatureEnabled(24)) || isDebugMode();
    }

    @Override
    public boolean isEnhancedAutoHandlebarLockSupported() {
        // Shares feature 28 with isAutoHandlebarLockSupported; the two differ only in which
        // firmware capability they test.
        return (FirmwareFactory.getFirmware().isEnhancedHandleLock() && CustomizeMgr.getInstance().isFeatureEnabled(28)) || isDebugMode();
    }

    @Override
    public boolean isAutoHandlebarLockSupported() {
        return (FirmwareFactory.getFirmware().isSpecificHandleLockSupported() && CustomizeMgr.getInstance().isFeatureEnabled(28)) || isDebugMode();
    }

    @Override
    public boolean isSupportGtu() {
        // GTU depends on feature 32 alone, with no firmware capability check.
        return CustomizeMgr.getInstance().isFeatureEnabled(32) || isDebugMode();
    }

    @Override
    public boolean isSupportMotorQuickStart() {
        boolean featured = CustomizeMgr.getInstance().isFeatureEnabled(34);
        boolean firmware = FirmwareFactory.getFirmware().isSupportMotoQuickStart();
        AppLog.debugTagged(TAG, "isSupportMotorQuickStart( appFeatured : " + featured + ", firmwareSupport : " + firmware + ", debug : " + isDebugMode() + ")");
        return (featured && firmware) || isDebugMode();
    }

    @Override
    public boolean isFindMyScooterSupported() {
        return (FirmwareFactory.getFirmware().isFindMyScooterSupported() && CustomizeMgr.getInstance().isFeatureEnabled(23)) || isDebugMode();
    }

    @Override
    public boolean isDashboardNavigationSupported() {
        // Unlike its neighbours, this check has no debug term, so it needs both the firmware
        // capability and feature 22.
        return FirmwareFactory.getFirmware().isDashboardNavigationSupported() && CustomizeMgr.getInstance().isFeatureEnabled(22);
    }

    @Override
    public boolean isSupportSetupTurnSignalAutoOff() {
        return (FirmwareFactory.getFirmware().isSupportSetupTurnSignalAutoOff() && CustomizeMgr.getInstance().isFeatureEnabled(29)) || isDebugMode();
    }

    @Override
    public boolean isEnhancedTpmsRangeSupported() {
        return (FirmwareFactory.getFirmware().isEnhancedTpmsSupported() && CustomizeMgr.getInstance().isFeatureEnabled(11)) || isDebugMode();
    }

    @Override
    public boolean isSupportDashBroadColor() {
        return (FirmwareFactory.getFirmware().isSupportDashBroadColor() && CustomizeMgr.getInstance().isFeatureEnabled(3)) || isDebugMode();
    }

    @Override
    public List<DashBroadColor> getSupportedDashBroadMode() {
        // Models without color support get an empty immutable list; color-capable models override
        // this with one of the overloads below.
        return Collections.emptyList();
    }

    protected List<Integer> getDashBroadColorSupportModeFromUUID() {
        // Candidate mode ids come from the app config's software customize features. AX models
        // remove and add entries in this list, so it must stay mutable for them.
        return Utils.getBackupList(7, AppConfig.getInstance().getSoftwareCustomizeFeatures());
    }

    protected List<DashBroadColor> getSupportedDashBroadMode(DashBroadColorWrapper wrapper) {
        // Shortest overload: config mode ids filtered against the current firmware's color support
        // list.
        return getSupportedDashBroadMode(wrapper, getDashBroadColorSupportModeFromUUID());
    }

    protected List<DashBroadColor> getSupportedDashBroadMode(DashBroadColorWrapper wrapper, List<Integer> dLCModeList) {
        return getSupportedDashBroadMode(wrapper, FirmwareFactory.getFirmware().getDashBroadColorSupportList(), dLCModeList);
    }

    protected List<DashBroadColor> getSupportedDashBroadMode(DashBroadColorWrapper wrapper, List<DashBroadColor> firmwareDashBoardColorSupportList, List<Integer> dLCModeList) {
        AppLog.debugTagged(TAG, "wrapper : " + wrapper.getClass().getSimpleName() + ", firmwareSupports size<" + firmwareDashBoardColorSupportList.size() + ">, DLC size<" + dLCModeList.size() + ">");
        final List<DashBroadColor> results = new ArrayList<>();
        // Sorts the caller's list in place, so results come out in ascending mode id order and the
        // list passed in is reordered as well.
        Collections.sort(dLCModeList);

        for (Integer lightColorMode : dLCModeList) {
            final DashBroadColor dashBroadColor = wrapper.toDashBroadColor(lightColorMode);
            // Example: ids [5,2] sort to [2,5]. If the color for 2 is in the support list and the
            // color for 5 is not, the result holds only the color for 2. Repeated ids, or ids
            // mapping to the same color, add that color more than once.
            if (firmwareDashBoardColorSupportList.contains(dashBroadColor)) {
                AppLog.debugTagged(TAG, "DashBroadColor <" + dashBroadColor.name() + "> add to list");
                results.add(dashBroadColor);
            }
        }

        AppLog.debugTagged("TunerDashboardColor", "check result " + results.size());
        return results;
    }

    @Override
    public TpmsInfo getTpmsInfo() {
        // A new TpmsInfo is built on each call; models change the result by overriding
        // getEnhancementTpmsInfo or getDefaultTpmsInfo, not this method.
        if (isEnhancedTpmsRangeSupported()) {
            return getEnhancementTpmsInfo();
        }
        return getDefaultTpmsInfo();
    }

    @Override
    public DashBroadColor getDashBroadModeFromValue(int value) {
        return DashBroadColor.UNKNOWN;
    }

    @Override
    public int getDashBroadModeSettingValue(DashBroadColor dashBroadColor) {
        // Models without a color wrapper report the not-supported setting value for every color.
        return DashBroadColorWrapper.DASHBROADCOLOR_NOTSUPPORT;
    }

    @Override
    public String getSeriesName() {
        // Every concrete model must override this; reaching the base version throws at runtime.
        throw new RuntimeException("Series name must be defined!!");
    }

    @Override
    public IScooterImageProvider<Integer> getDefaultScooterImagesResId() {
        // The provider comes from the app's DI component and picks a per-model result through
        // BaseScooterPramDataProvider.getData. The cast checks only the IScooterImageProvider
        // type, not its Integer argument.
        BaseScooterPramDataProvider resProvider = App.getDIComponent().getScooterDefaultImageResIdProvider();
        return (IScooterImageProvider<Integer>) resProvider.getData(CustomizeMgr.getInstance());
    }

    /**
     * Models with their own tire-pressure ranges override these two factories; the defaults apply
     * otherwise.
     */
    protected TpmsInfo getDefaultTpmsInfo() {
        return new DefaultTpmsInfo();
    }
    protected TpmsInfo getEnhancementTpmsInfo() {
        return new EnhancementTpmsInfo();
    }

    /**
     * Returns false, so every check that ORs it in reduces to its firmware-and-feature condition.
     */
    private boolean isDebugMode(){
        return false;
    }
}
