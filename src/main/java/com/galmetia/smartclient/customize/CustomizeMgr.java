/*
 * Keeps one shared customization state for the selected scooter. refresh stores the scooter data,
 * falling back to the app's default scooter when given null. It also derives a series code from 0
 * to 7 from the model-name prefix and recomputes four setup-group visibility flags. getInstance
 * runs refresh when it first creates the instance. Feature queries combine the scooter's own flags
 * with firmware version data, app configuration and the scooter or firmware factories. The scene
 * layout is built lazily by the first getSceneLayout after each refresh, from the scooter's
 * customization JSON when that yields a layout, otherwise from SetupItemGroups. The resource
 * getters choose drawables, colours and file names by series code, or by whether the model and
 * colour code form an RG variant.
 */
package com.galmetia.smartclient.customize;

import android.content.res.Resources;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.core.content.ContextCompat;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.btservice.FWVersionData;
import com.galmetia.smartclient.vehicle.setup.SetupItemGroups;
import com.galmetia.smartclient.data.firmwares.FirmwareFactory;
import com.galmetia.smartclient.data.scooters.ScooterFactory;
import com.galmetia.smartclient.helper.json.JsonUtils;
import com.galmetia.smartclient.infrastructure.scooterres.ScooterResourceProvider;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.webapi.model.ScooterData;
import com.galmetia.smartclient.webapi.model.ScooterModel;
import com.galmetia.uilibgtc.landing.Refreshable;
import com.google.gson.annotations.Expose;

import app.log.AppLog;

import java.util.HashMap;
import java.util.Map;

public class CustomizeMgr implements Refreshable<ScooterData> {
    /**
     * Lazily created singleton. The constructor is private and only getInstance calls it.
     */
    private static CustomizeMgr sInstance;
    /**
     * Built in loadScenes from scooterData and sceneItems, and rebuilt with each new layout. It
     * stays null until the first getSceneLayout.
     */
    private SetupItemGroups sceneSet;
    // Maps a feature id to the app feature id checked on the scooter data (-1 means never enabled)
    private static Map<Integer, Integer> featureMap;
    /**
     * Group flags rewritten by each updateFeatureGroups. getGroupCount and adjustIndexForGroups
     * read them in the fixed order light, security, speed, ride.
     */
    private boolean showLightGroup;
    private boolean showSecurityGroup;
    private boolean showSpeedGroup;
    private boolean showRideGroup;
    /**
     * Null when neither the refresh argument nor the default scooter exists. In that case
     * hasAppFeature and isFeatureEnabled return false, and the model name and colour code read as
     * "".
     */
    private ScooterData scooterData;
    /**
     * Set in init: 0 or 2 for names starting with "a", 1 for "b", 5 for "by", 3 for "p", 7 for
     * "pv", 4 for "f", 6 for "j", and 0 otherwise. Most getters switch on it.
     */
    private int seriesType = 0;
    /**
     * Keyed by scene item id and filled by buildSceneItems.
     */
    private SparseArray<SceneItem> sceneItems;
    /**
     * Cached layout. init sets it to null so the next getSceneLayout rebuilds it for the new
     * scooter.
     */
    private SceneLayout sceneLayout;
    /**
     * Resources and package name are captured once at construction for the getIdentifier lookup in
     * getIconResId.
     */
    private Resources res;
    private String pkgName;

    static {
        // Most ids map to themselves. 101 is routed to flag 14, so isFeatureEnabled(101) reads the
        // same scooter flag as isFeatureEnabled(14).
        featureMap = new HashMap<>();
        featureMap.put(0, 0);
        featureMap.put(1, 1);
        featureMap.put(2, 2);
        featureMap.put(3, 3);
        featureMap.put(4, 4);
        featureMap.put(5, 5);
        featureMap.put(6, 6);
        featureMap.put(7, 7);
        featureMap.put(8, 8);
        featureMap.put(21, 21);
        featureMap.put(20, 20);
        featureMap.put(9, 9);
        featureMap.put(10, 10);
        featureMap.put(11, 11);
        featureMap.put(12, 12);
        featureMap.put(13, 13);
        featureMap.put(14, 14);
        featureMap.put(15, 15);
        featureMap.put(16, 16);
        featureMap.put(17, 17);
        featureMap.put(18, 18);
        featureMap.put(19, 19);
        featureMap.put(101, 14);
        featureMap.put(23, 23);
        featureMap.put(24, 24);
        featureMap.put(25, 25);
        featureMap.put(26, 26);
        featureMap.put(27, 27);
        featureMap.put(28, 28);
        featureMap.put(29, 29);
        featureMap.put(32, 32);
        featureMap.put(34, 34);
        featureMap.put(22, -1);
    }

    /**
     * Reads the app context through AppConfig, so AppConfig must already hold a context when
     * getInstance is first called.
     */
    private CustomizeMgr() {
        sceneItems = new SparseArray<>();
        res = AppConfig.getInstance().getContext().getResources();
        pkgName = AppConfig.getInstance().getContext().getPackageName();
    }

    private void init(ScooterData data) {
        // A null argument means use the app's default scooter.
        if (data == null) {
            scooterData = AppConfig.getInstance().getDefScooter();
        } else {
            scooterData = data;
        }

        // This early return also skips clearing sceneLayout, so seriesType and the cached layout
        // from the previous scooter remain in effect.
        if (scooterData == null) {
            AppLog.errorTagged("CustomizeMgr", "init() skip (mScooterData is null)" + Thread.currentThread().getId());
            return;
        }

        // For "a" models the instance series depends on feature 14: 0 when it is set, 2 when not.
        // The static getSeriesType instead decides by the second letter. The call reads the
        // scooterData assigned just above, so the assignment must come first. Each test lowercases
        // the name, so "BYL" and "byl" both end at 5.
        if (getModelName().toLowerCase().startsWith("a")) {
            if (hasAppFeature(14)) {
                seriesType = 0;
            } else {
                seriesType = 2;
            }
        } else if (getModelName().toLowerCase().startsWith("b")) {
            seriesType = 1;
            // The shorter prefix sets the base value and the longer one then overrides it, so
            // "by..." ends at 5 and any other "b..." at 1.
            if (getModelName().toLowerCase().startsWith("by")) {
                seriesType = 5;
            }
        } else if (getModelName().toLowerCase().startsWith("p")) {
            seriesType = 3;
            if (getModelName().toLowerCase().startsWith("pv")) {
                seriesType = 7;
            }
        } else if (getModelName().toLowerCase().startsWith("f")) {
            seriesType = 4;
        } else if (getModelName().toLowerCase().startsWith("j")) {
            seriesType = 6;
        } else {
            seriesType = 0;
        }

        // Clearing the cache makes the next getSceneLayout rebuild the item positions and scenes
        // for this scooter.
        sceneLayout = null;

        return;
    }

    /**
     * Ratios are fractions of the drawing area, e.g. clrDashboard at 0.30 in a 1000 px wide view
     * gives x = 300. The twoAalpha positions depend on seriesType, so this must run after init.
     * Re-running replaces entries with the same id.
     */
    private void buildSceneItems() {
        // Series 0 and 2 share one set of positions for items 3, 5 and 8, and every other series
        // uses the second set. For example, item 5 sits at (0.54, 0.64) for series 2 and at (0.60,
        // 0.68) for series 1.
        boolean twoAalpha = (seriesType == 0) || (seriesType == 2);

        sceneItems.put(1, new SceneItem(1, 0.30f, 0.38f, "clrDashboard"));
        sceneItems.put(2, new SceneItem(2, 0.57f, 0.63f, "sndGalmetia"));
        sceneItems.put(18, new SceneItem(18, 0.56f, 0.24f, "enhance_safety"));
        sceneItems.put(3, new SceneItem(3, 0.22f, (twoAalpha ? 0.42f : 0.37f), "lgtHeadDelay"));
        sceneItems.put(4, new SceneItem(4, 0.18f, 0.42f, "lgtPattern"));
        sceneItems.put(5, new SceneItem(5, (twoAalpha ? 0.54f : 0.60f), (twoAalpha ? 0.64f : 0.68f), "lgtBreathing"));
        sceneItems.put(6, new SceneItem(6, 0.285f, 0.58f, "lgtAssist"));
        sceneItems.put(7, new SceneItem(7, 0.68f, 0.60f, "pwRegen"));
        sceneItems.put(8, new SceneItem(8, (twoAalpha ? 0.28f : 0.25f), (twoAalpha ? 0.25f : 0.23f), "spdOverWarning"));
        sceneItems.put(9, new SceneItem(9, 0.12f, 0.36f, "spdLowWarning"));
        sceneItems.put(14, new SceneItem(14, 0.10f, 0.61f, "tiresize"));
        sceneItems.put(10, new SceneItem(10, 0.15f, 0.59f, "tpmsFront"));
        sceneItems.put(11, new SceneItem(11, 0.66f, 0.57f, "tpmsRear"));
        sceneItems.put(12, new SceneItem(12, 0.37f, 0.23f, "autoLock"));
        sceneItems.put(13, new SceneItem(13, 0.65f, 0.33f, "autoUnlockByTrunk"));
        sceneItems.put(15, new SceneItem(15, 0.5f, 0.45f, "tnCurve"));
        sceneItems.put(16, new SceneItem(16, 0.5f, 0.35f, "proximity"));
        sceneItems.put(17, new SceneItem(17, 0.58f, 0.23f, "silentMode"));
        sceneItems.put(19, new SceneItem(19, 0.10f, 0.46f, "turnSignalAutoOff"));
    }

    /**
     * The first instance is initialised from the default scooter because refresh gets null. Later
     * calls return the same object without refreshing it.
     */
    public static CustomizeMgr getInstance() {
        if (sInstance == null) {
            sInstance = new CustomizeMgr();
            sInstance.refresh(null);
        }

        return sInstance;
    }

    /**
     * Reached only through getSceneLayout, after buildSceneItems. SetupItemGroups.create receives
     * the sceneItems that buildSceneItems fills.
     */
    private void loadScenes() {
        if (scooterData == null) {
            AppLog.warn("loadSetupCustomizableScenes() skip (mScooterData is null)");
            return;
        }

        // A null JSON, a null parse result or an empty layouts array all fall through to the
        // default layout built below.
        String json = ScooterResourceProvider.readCustomizationSceneList(scooterData);
        SceneConfig config = null;

        if (json != null) {
            config = SceneConfig.fromJson(json);
        }

        if (config != null && config.layouts != null && config.layouts.length > 0) {
            // Only the first layout in the JSON is used.
            sceneLayout = config.layouts[0];
        }

        // Rebuilt on every load, even when the JSON supplied the layout, so getSceneSet reflects
        // the scooter of the last load.
        this.sceneSet = SetupItemGroups.create(scooterData, sceneItems);

        // The default layout has one SceneGroup per SetupItemGroups group, in the same order. For
        // example, three groups give a three-element array.
        if (sceneLayout == null) {
            int groups = sceneSet.getGroupCount();
            SceneGroup[] groupSet = new SceneGroup[groups];

            for (int i = 0; groups > i; i++) {
                SceneItem[] g = sceneSet.getGroup(i);

                groupSet[i] = new SceneGroup(g);
            }

            sceneLayout = new SceneLayout("default", groupSet);
        }
    }

    /**
     * Each flag is true when any of its listed checks passes. The light group uses
     * isFeatureEnabled(29), which reads the scooter's flag 29 through featureMap, not
     * hasAppFeature(29), which asks ScooterFactory. With no scooter loaded every check is false,
     * so all four groups are hidden.
     */
    private void updateFeatureGroups() {
        if (hasAppFeature(1) || hasAppFeature(3) || hasAppFeature(25) || isFeatureEnabled(29)) {
            showLightGroup = true;
        } else {
            showLightGroup = false;
        }

        if (hasAppFeature(6) || hasAppFeature(11) || hasAppFeature(12)) {
            showSecurityGroup = true;
        } else {
            showSecurityGroup = false;
        }

        if (hasAppFeature(0) || hasAppFeature(4) || hasAppFeature(8) || hasAppFeature(9) || hasAppFeature(10)) {
            showSpeedGroup = true;
        } else {
            showSpeedGroup = false;
        }

        if (hasAppFeature(2) || hasAppFeature(5) || hasAppFeature(7) || hasAppFeature(13)) {
            showRideGroup = true;
        } else {
            showRideGroup = false;
        }
    }

    /**
     * Static, so it works from the model name alone, independent of the instance's seriesType.
     * Series 0 and 2 share the ax drawable, and series 1 and 5 share the bx drawable.
     */
    public static int getGarageModeIcon(String modelName) {
        int seriesType = getSeriesType(modelName);

        if (seriesType == 0 || seriesType == 2) {
            return R.drawable.garage_mode_ax;
        }

        if (seriesType == 1) {
            return R.drawable.garage_mode_bx;
        }

        if (seriesType == 5) {
            return R.drawable.garage_mode_bx;
        }

        if (seriesType == 3) {
            return R.drawable.garage_mode_px;
        } else if (seriesType == 7) {
            return R.drawable.garage_mode_pvx;
        }

        if (seriesType == 4) {
            return R.drawable.garage_mode_fx;
        }

        if (seriesType == 6) {
            return R.drawable.garage_mode_jx;
        }

        AppLog.debugTagged("CustomizeMgr", " getSelectScooterResourceId()" + Thread.currentThread().getId());
        return R.drawable.garage_mode_bx;
    }

    /**
     * Classifies by lowercase prefix, and modelName must be non-null. An "a" name whose second
     * letter is b, a, c, f or l gives 0, and other "a" names give 2: "ABK" gives 0 and "AUM" gives
     * 2. A name matching no prefix, including "", is logged and treated as 1.
     */
    public static int getSeriesType(String modelName) {
        if (modelName.toLowerCase().startsWith("a")) {
            if (modelName.toLowerCase().startsWith("ab")) {
                return 0;
            }

            if (modelName.toLowerCase().startsWith("aa")) {
                return 0;
            }

            if (modelName.toLowerCase().startsWith("ac")) {
                return 0;
            }

            if (modelName.toLowerCase().startsWith("af")) {
                return 0;
            }

            if (modelName.toLowerCase().startsWith("al")) {
                return 0;
            }

            return 2;
        } else if (modelName.toLowerCase().startsWith("b")) {
            if (modelName.toLowerCase().startsWith("by")) {
                return 5;
            } else {
                return 1;
            }
        } else if (modelName.toLowerCase().startsWith("p")) {
            if (modelName.toLowerCase().startsWith("pv")) {
                return 7;
            } else {
                return 3;
            }
        } else if (modelName.toLowerCase().startsWith("f")) {
            return 4;
        } else if (modelName.toLowerCase().startsWith("j")) {
            return 6;
        }

        AppLog.error("CustomizeMgr getSeriesTypeFromModelName(no match):" + modelName);
        return 1;
    }

    public int getSetupSelectedMaskRes() {
        return isRgVariant() ? R.drawable.setup_selected_mask_rg : R.drawable.setup_selected_mask;
    }

    /**
     * Answers by case. Most ids return the scooter's own flag, while some also need firmware
     * version support, a factory answer or app configuration. Any id without a case returns false.
     * Every id returns false when no scooter is loaded, including ids whose case never reads
     * scooterData.
     */
    public boolean hasAppFeature(int appFeature) {
        if (scooterData == null) {
            return false;
        }

        switch (appFeature) {
            case 3:
                boolean support = scooterData.isAppFeatureEnabled(3);
                return support;
            case 5:
                return scooterData.isAppFeatureEnabled(5);
            case 13:
                return scooterData.isAppFeatureEnabled(13);
            case 0:
                return scooterData.isAppFeatureEnabled(0);
            case 4:
                return scooterData.isAppFeatureEnabled(4);
            case 8:
                return scooterData.isAppFeatureEnabled(8);
            case 2:
                return scooterData.isAppFeatureEnabled(2);
            case 1:
                boolean appf = scooterData.isAppFeatureEnabled(1);
                // Both values are read for the log line. The result is true only when the scooter
                // flag and the firmware answer are both true.
                boolean fw = FirmwareFactory.getFirmware().isSupportSoundPattern();
                AppLog.debug("CustomizeMgr hasAppFeature:SOUND_PATTERN" + ", appFture=" + appf + ", fw=" + fw);
                return (appf) ? fw : false;
            case 10:
            case 12:
                if (scooterData.isAppFeatureEnabled(appFeature)) {
                    // On series 0 these ids also need a known firmware version at or above MR3.
                    // Other series need only the flag.
                    if (isTypeAx0()) {
                        FWVersionData version = AppConfig.getInstance().getScooterFwVersion();

                        if (version == null || !version.isEqualOrLargerThanMR3()) {
                            return false;
                        }
                    }

                    return true;
                }

                return false;
            case 9:
                return scooterData.isAppFeatureEnabled(9);
            case 7:
                return scooterData.isAppFeatureEnabled(7);
            case 11:
                FWVersionData fwversion = AppConfig.getInstance().getScooterFwVersion();
                // By Java precedence the condition is (flag && fwversion != null). The result is
                // the firmware's TPMS answer only when the flag is set and a version is known, and
                // false otherwise.
                return scooterData.isAppFeatureEnabled(11) && fwversion != null ? fwversion.isSupportTPMS() : false;
            case 6:
                return scooterData.isAppFeatureEnabled(6);
            case 100:
                // Models in either fixed list never get this feature. Otherwise series 0 needs
                // firmware of at least MR4, and series F, Pv, P and J are excluded. That leaves
                // series 0 with such firmware, plus series 2, 1 and 5, as true.
                if (!isModelInListOne() && !isModelInListTwo()) {
                    if (isTypeAx0()) {
                        FWVersionData version = AppConfig.getInstance().getScooterFwVersion();
                        if (version == null || !version.isEqualOrLargerThanMR4()) {
                            return false;
                        }
                    }

                    if (!isTypeF() && !isTypePv() && !isTypeP() && !isTypeJ()) {
                        return true;
                    }

                    return false;
                }
                return false;
            case 101:
                // Negates feature 14 through getInstance, which is this same object because only
                // getInstance constructs the class.
                return !getInstance().hasAppFeature(14);
            case 14:
                return scooterData.isAppFeatureEnabled(14);
            case 15:
                return scooterData.isAppFeatureEnabled(15);
            case 16:
                return scooterData.isAppFeatureEnabled(16);
            case 17:
                return scooterData.isAppFeatureEnabled(17);
            case 32:
                // Ignores the scooter's flag 32. The result is true only when app configuration
                // forces the feature.
                if (true == AppConfig.getInstance().isForceAppFeatureGtu()) {
                    AppLog.debugTagged("CustomizeMgr", "hasAppFeature:Go_connect:true(force)");
                    return true;
                }
                return false;
            case 102:
                return scooterData.hasDynamicPricing();
            case 34:
                return scooterData.isAppFeatureEnabled(34);
            case 18:
                if (scooterData.isAppFeatureEnabled(18)) {
                    // Same rule as ids 10 and 12, but series 0 needs firmware at or above MR4.
                    if (isTypeAx0()) {
                        FWVersionData version = AppConfig.getInstance().getScooterFwVersion();

                        if (version == null || !version.isEqualOrLargerThanMR4()) {
                            return false;
                        }
                    }

                    return true;
                }

                return false;
            case 19:
                return scooterData.isAppFeatureEnabled(19);
            case 29:
                // The answer comes from ScooterFactory's current scooter, not from the flags in
                // scooterData.
                return ScooterFactory.getScooter().isSupportSetupTurnSignalAutoOff();
            case 25:
                // Parsed as isFeatureFlagOn() || (flag && isSafetyAlertSupported()), so the
                // configuration flag alone enables this feature.
                return isFeatureFlagOn() || scooterData.isAppFeatureEnabled(25) && isSafetyAlertSupported();
            case 21:
                if (!scooterData.isAppFeatureEnabled(21)) {
                    return false;
                }

                // Proceeds only when the peripheral check result is exactly 1. Any other value is
                // logged and gives false.
                int val = AppConfig.getInstance().getPeripheralCheckRes();

                if (val != 1) {
                    AppLog.warn("[PROXIMITY_FUNCTION] false, (getPeripheralCheckRes is no 1) val=" + val);
                    return false;
                }

                // Switch cases share one scope, so this assigns the variable declared under case
                // 11. It is set here before being read.
                fwversion = AppConfig.getInstance().getScooterFwVersion();

                if (fwversion == null) {
                    AppLog.warn("[PROXIMITY_FUNCTION] false, (fw is null)");
                    return false;
                }

                boolean b = fwversion.isSupportProximity();
                AppLog.debug("FW.isSupportProximity:" + b);
                return b;
            case 27:
                return scooterData.isAppFeatureEnabled(27);
            case 28:
                return scooterData.isAppFeatureEnabled(28);
            case 26:
                return scooterData.isAppFeatureEnabled(26);
            case 20:
                if (!scooterData.isAppFeatureEnabled(20)) {
                    return false;
                }

                fwversion = AppConfig.getInstance().getScooterFwVersion();

                if (fwversion == null) {
                    AppLog.warn("[EFFICIENCY][TNCurve]" + " false, " + "(fw is null)");
                    return false;
                }

                // Reuses the boolean declared in case 21, assigned here before use. The result is
                // the firmware's TNCurve answer once the flag is set and a version is known.
                b = fwversion.isSupportTNCurve();
                AppLog.debug("FW.isSupportTNCurve:" + b);
                return b;
        }

        return false;
    }

    public boolean isAnyAxSeries() {
        return isTypeAx0() || isTypeAx2();
    }

    public boolean isFeatureEnabled(int feature) {
        // Maps the id through featureMap and reads that scooter flag, without the firmware and
        // factory checks hasAppFeature adds. Ids missing from the map, or mapped to -1, give
        // false. For example, 101 returns flag 14 itself, whereas hasAppFeature(101) returns its
        // negation.
        Integer appFeatureId = featureMap.get(feature);

        if (scooterData == null || appFeatureId == null || appFeatureId == -1) {
            AppLog.debugTagged("CustomizeMgr", "isAppFeature:false(null)" + scooterData + "," + appFeatureId);
            return false;
        }

        // The forced configuration applies only after the map and scooter checks pass, so it still
        // needs a loaded scooter.
        if (feature == 32 && true == AppConfig.getInstance().isForceAppFeatureGtu()) {
            return true;
        }

        return scooterData.isAppFeatureEnabled(appFeatureId);
    }

    public boolean isTypeAx0() {
        return seriesType == 0;
    }

    public boolean isTypeAx2() {
        return seriesType == 2;
    }

    public boolean isTypeBy() {
        return seriesType == 5;
    }

    public boolean isTypeB() {
        return seriesType == 1 || seriesType == 5;
    }

    public boolean isTypeF() {
        return seriesType == 4;
    }

    public boolean isTypeJ() {
        return seriesType == 6;
    }

    /**
     * Matches the whole model name case-insensitively against fixed codes. A longer name such as
     * "BCLX" does not match, and an empty name matches none.
     */
    public boolean isModelInListOne() {
        String[] list = new String[] {
                "BCL",
                "BRL",
                "BYL",
                "BEL",
                "BHL",
                "BJL",
                "BJC",
                "ABK",
                "ACK"
        };

        String model = getModelName();

        for (int i = 0; i < list.length; i++) {
            if (model.equalsIgnoreCase(list[i])) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same whole-name, case-insensitive match as isModelInListOne, against a second list of codes.
     */
    public boolean isModelInListTwo() {
        String[] list = new String[] {
                "BEN",
                "BHB",
                "BHN",
                "BJB",
                "BRQ",
                "BYB",
                "BCN",
                "BRB",
                "BRN",
                "ACM",
                "AUM"
        };

        String model = getModelName();

        for (int i = 0; i < list.length; i++) {
            if (model.equalsIgnoreCase(list[i])) {
                return true;
            }
        }

        return false;
    }

    public boolean isTypePv() {
        return seriesType == 7;
    }

    public boolean isRgVariant() {
        // The comparisons here are case-sensitive on both model and colour code. For example, BRL
        // with "RG" is true, BRN with "PN" is true, FBN with "PK" is true, and BRL with "PK" is
        // false.
        boolean isBxRg = getModelName().equals("BR2") || getModelName().equals("BRL") || getModelName().equals("BRE") || getModelName().equals("BRJ") || getModelName().equals("BRM");
        boolean isSpecialBRNColorCode = getModelName().equals("BRN") && getColorCode().equals("PN");
        boolean b = isBxRg && getColorCode().equals("RG");

        if (b) {
            return true;
        }

        if (isSpecialBRNColorCode) {
            return true;
        }

        // The variable is reused for the P and F model lists, where the colour code must be "PK".
        isBxRg = getModelName().equals("PR2") || getModelName().equals("FCD")
                || getModelName().equals("FB2") || getModelName().equals("FCM") || getModelName().equals("PRM")
                || getModelName().equals("FBM");

        b = isBxRg && getColorCode().equals("PK");

        if (b) {
            return true;
        }

        isBxRg = getModelName().equals("FBN") || getModelName().equals("FCL");

        b = isBxRg && getColorCode().equals("PK");

        if (b) {
            return true;
        }

        return false;
    }

    /**
     * Depends only on firmware version data, not on the scooter's flags or series.
     */
    public boolean isProximityEnhanceSupported() {
        FWVersionData fwversion = AppConfig.getInstance().getScooterFwVersion();

        if (fwversion == null) {
            AppLog.warn("[ProximityEnhance] false, (fw is null)");
            return false;
        }

        return fwversion.isSupportProximityEnhance();
    }

    public boolean isTypeP() {
        return seriesType == 3;
    }

    public boolean isLightGroupShown() {
        return showLightGroup;
    }

    public boolean isSecurityGroupShown() {
        return showSecurityGroup;
    }

    public boolean isSpeedGroupShown() {
        return showSpeedGroup;
    }

    public boolean isRideGroupShown() {
        return showRideGroup;
    }

    public boolean isSafetyAlertSupported() {
        // Every series code init can set is accepted here except 4. The result then rests on the
        // firmware's safety-alert answer, with a missing version giving false.
        if (isTypePv() || isTypeP() || isTypeB() || isTypeAx0() || isTypeAx2() || isTypeJ()) {
            FWVersionData fwversion = AppConfig.getInstance().getScooterFwVersion();
            return fwversion != null && fwversion.isSupportEnhanceSafetyAlert();
        } else {
            return false;
        }
    }

    /**
     * Converts a position among all four groups (light 0, security 1, speed 2, ride 3) into a
     * position among the shown ones. It subtracts each hidden group at or before idx. For example,
     * idx 2 with light and speed hidden and security shown gives 2 - 1 - 1 = 0. With the light
     * group hidden, idx 0 gives -1.
     */
    public int adjustIndexForGroups(int idx) {
        int result = idx;

        if (!showLightGroup) {
            result -= 1;
        }

        if (idx > 0 && !showSecurityGroup) {
            result -= 1;
        }

        if (idx > 1 && !showSpeedGroup) {
            --result;
        }

        if (idx > 2 && !showRideGroup) {
            --result;
        }

        return result;
    }

    @Override
    public void refresh(ScooterData data) {
        // init must run first, because the group flags read scooterData and seriesType, which it
        // sets.
        init(data);
        updateFeatureGroups();
    }

    public int getAvatarBorderColor() {
        return getColor(isRgVariant() ? R.color.avatar_border_color_rg : R.color.avatar_border_color);
    }

    public int getAvatarCircleMaskColor() {
        return getColor(isRgVariant() ? R.color.avatar_circle_mask_rg : R.color.avatar_circle_mask);
    }

    /**
     * Resolves a colour resource to an ARGB int using the app context. The colour getters return
     * resolved colours, while the ...Res getters return resource ids.
     */
    public int getColor(int id) {
        return ContextCompat.getColor(AppConfig.getInstance().getContext(), id);
    }

    /**
     * Never returns null: a missing scooter or an empty code both give "".
     */
    public String getColorCode() {
        if (scooterData == null) {
            return "";
        }

        String colorCode = scooterData.getColorCode();

        if (colorCode == null || TextUtils.isEmpty(colorCode)) {
            return "";
        }

        return colorCode;
    }

    public int getMyRideGradientRes() {
        return isRgVariant() ? R.drawable.dashboard_myride_gradient_rg : R.drawable.dashboard_myride_gradient;
    }

    public SetupItemGroups getSceneSet() {
        return sceneSet;
    }

    /**
     * Appends the series suffix and resolves the result as a drawable name. getIdentifier returns
     * 0 when no such drawable exists, which falls back to launcher_icon. Series 1 and 5 both use
     * "_bx". A code outside 0 to 7 leaves the name without a suffix.
     */
    public int getIconResId(String scooterModelName) {
        switch (seriesType) {
            case 0:
            case 2:
                scooterModelName += "_ax";
                break;
            case 1:
            case 5:
                scooterModelName += "_bx";
                break;
            case 3:
                scooterModelName += "_px";
                break;
            case 7:
                scooterModelName += "_pvx";
                break;
            case 4:
                scooterModelName += "_fx";
                break;
            case 6:
                scooterModelName += "_jx";
                break;
        }

        int resId = res.getIdentifier(scooterModelName, "drawable", pkgName);
        return resId != 0 ? resId : R.drawable.launcher_icon;
    }

    public int getDrawerBgGradientRes() {
        return isRgVariant() ? R.drawable.drawer_bg_gradient_rg : R.drawable.drawer_bg_gradient;
    }

    /**
     * Uses the same suffixes as getIconResId, chosen through the isType checks, with no resource
     * lookup. For example, "BYL" with series 5 becomes "BYL_bx".
     */
    public String getSuffixedName(String modelName) {
        if (isTypeAx0() || isTypeAx2()) {
            return modelName + "_ax";
        }

        if (isTypeB()) {
            return modelName + "_bx";
        }

        if (isTypePv()) {
            return modelName + "_pvx";
        }

        if (isTypeP()) {
            return modelName + "_px";
        }

        if (isTypeF()) {
            return modelName + "_fx";
        }

        if (isTypeJ()) {
            return modelName + "_jx";
        }

        return modelName;
    }

    /**
     * Only series 0 and 2 get the ax mapping file, and all other set codes share the bx file.
     */
    public String getErrMappingFile() {
        switch (seriesType) {
            case 0:
            case 2:
                return "ErrMappingDef_ax.json";
            case 1:
            case 5:
                return "ErrMappingDef_bx.json";
            case 3:
                return "ErrMappingDef_bx.json";
            case 7:
                return "ErrMappingDef_bx.json";
            case 4:
                return "ErrMappingDef_bx.json";
            case 6:
                return "ErrMappingDef_bx.json";
            default:
                return "unknow.json";
        }
    }

    public int getFooterBgNegativeColorRes() {
        return isRgVariant() ? R.color.footer_background_negative_rg : R.color.footer_background_negative;
    }

    /**
     * Reads the app-wide configuration switch that alone enables feature 25 in hasAppFeature.
     */
    public boolean isFeatureFlagOn() {
        return AppConfig.getInstance().isShowEnhanceSafety();
    }

    public int getSetupKnobDialRes() {
        return isRgVariant() ? R.drawable.setup_knob_dial_rg : R.drawable.setup_knob_dial;
    }

    public int getSetupKnobBasePressRes() {
        return isRgVariant() ? R.drawable.setup_knob_base_press_rg : R.drawable.setup_knob_base_press;
    }

    public int getLineIndicatorColor() {
        return getColor(isRgVariant() ? R.color.line_indicator_color_rg : R.color.line_indicator_color);
    }

    /**
     * Never null. It returns "" when there is no scooter, no model or an empty name; then every
     * list and RG check is false and init picks series 0.
     */
    @androidx.annotation.NonNull
    public String getModelName() {
        if (scooterData == null) {
            return "";
        }

        ScooterModel model = scooterData.getModel();
        String modelName = model != null && !TextUtils.isEmpty(model.Name) ? model.Name : "";

        return modelName;
    }

    public int getSeriesTypeValue() {
        return seriesType;
    }

    public int getSetupBubblePressedRes() {
        return isRgVariant() ? R.drawable.setup_bubble_pressed_rg : R.drawable.setup_bubble_pressed;
    }

    /**
     * Ranges from 0 to 4, matching the number of shown groups that adjustIndexForGroups maps into.
     */
    public int getGroupCount() {
        int count = 0;

        if (showLightGroup) {
            ++count;
        }

        if (showSecurityGroup) {
            ++count;
        }

        if (showSpeedGroup) {
            ++count;
        }

        if (showRideGroup) {
            ++count;
        }

        return count;
    }

    /**
     * The first call after each refresh builds the item positions and then the scenes. Positions
     * must come first because loadScenes hands sceneItems to SetupItemGroups.create. With no
     * scooter loaded and nothing cached, this returns null.
     */
    public SceneLayout getSceneLayout() {
        if (sceneLayout == null) {
            buildSceneItems();
            loadScenes();
        }

        return sceneLayout;
    }

    /**
     * The safety-alert string resources are the same for every series and colour variant.
     */
    public int getSafetyAlertsBubbleRes() {
        return R.string.safety_alerts_bubble;
    }

    public int getSafetyAlertsDescriptionRes() {
        return R.string.safety_alerts_description;
    }

    public int getSafetyAlertsTitleRes() {
        return R.string.safety_alerts_title;
    }

    /**
     * The series-suffixed drawable of that name, e.g. "setup_v5_base_bx", as getIconResId looks it
     * up.
     */
    public int getDrawableId(String name) {
        return getIconResId(name);
    }

    /**
     * Returns the resource id of the same colour pair that getLineIndicatorColor resolves.
     */
    public int getHighlightColorRes() {
        return isRgVariant() ? R.color.line_indicator_color_rg : R.color.line_indicator_color;
    }

    /**
     * Same result as isAnyAxSeries: true for series 0 or 2.
     */
    public boolean isAhms() {
        return isAnyAxSeries();
    }

    /**
     * The B series writes dashboard colour levels (DashboardColorTuner), so the mask shows them.
     */
    public boolean isLevelDisplayEnabled() {
        return isTypeB();
    }

    /**
     * True only for series 3. Series 7 answers through usesPngBaseVariant instead.
     */
    public boolean usesPngBase() {
        return isTypeP();
    }

    public boolean usesPngBaseVariant() {
        return isTypePv();
    }


    /**
     * Holder for the scooter's customization scene-list JSON, parsed through JsonUtils. loadScenes
     * treats a null result or a missing array as no layout.
     */
    public static class SceneConfig {
        @Expose
        public SceneLayout[] layouts;

        public static SceneConfig fromJson(String scenes) {
            return JsonUtils.fromJson(scenes, SceneConfig.class);
        }
    }

    public static class SceneLayout {
        @Expose
        private SceneGroup[] groups;

        private SceneLayout(String name, SceneGroup[] grp) {
            this.groups = grp;
        }

        /**
         * Returns null for any idx at or beyond the count, including when groups is null. idx must
         * be non-negative.
         */
        public SceneGroup getGroup(int idx) {
            if (getGroupCount() <= idx) {
                return null;
            }

            return groups[idx];
        }

        /**
         * A null array and an empty array both count as 0.
         */
        public int getGroupCount() {
            if (groups == null || groups.length == 0) {
                return 0;
            }

            return groups.length;
        }
    }

    public static class SceneGroup {
        @Expose
        private SceneItem[] items;

        private SceneGroup(SceneItem[] i) {
            this.items = i;
        }

        /**
         * Returns null for any idx at or beyond the item count, including when items is null. idx
         * must be non-negative.
         */
        public SceneItem getItem(int idx) {
            if (getItemCount() <= idx) {
                return null;
            }

            return items[idx];
        }

        public int getItemCount() {
            if (items == null || items.length == 0) {
                return 0;
            }

            return items.length;
        }
    }

    /**
     * Position of one setup item as fractions of the drawing area, identified by id.
     */
    public static class SceneItem {
        @Expose
        private int id;
        @Expose
        private float xRatio;

        public int getId() {
            return id;
        }

        @Expose
        private float yRatio;

        private SceneItem(int id, float xR, float yR, String name) {
            this.id = id;
            this.xRatio = xR;
            this.yRatio = yR;
        }

        /**
         * For example, an xRatio of 0.12 in a 500 px wide area gives 60.
         */
        public float scaleX(float maxW) {
            return maxW * xRatio;
        }

        /**
         * For example, a yRatio of 0.38 in an 800 px high area gives 304.
         */
        public float scaleY(float maxH) {
            return maxH * yRatio;
        }
    }
}
