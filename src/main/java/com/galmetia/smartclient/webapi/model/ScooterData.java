/*
 * Gson model of a scooter that also acts as a downloadable Resource. Its download URL and version
 * come from AssetsUrl, its snapshot tag comes from the first AssetSnap entry, and the destination
 * path is built from the version and snapshot. Whenever EncryptionManager is initialized, the key
 * is stored encrypted and read back by decrypting it. Feature flags are single bits in the
 * AppFeatures byte array, tested by position with the AppFeature constants. The Bluetooth address
 * is held as six raw bytes and exchanged as colon-separated hex text.
 */
package com.galmetia.smartclient.webapi.model;

import android.os.Build;

import app.maintenance.BitUtils;
import app.download.resource.Resource;
import app.log.AppLog;
import com.galmetia.smartclient.helper.json.JsonUtils;
import com.galmetia.smartclient.infrastructure.scooterres.ScooterResourceProvider;
import com.galmetia.smartclient.model.EncryptionManager;
import com.galmetia.smartclient.customize.CustomizeMgr;
import com.google.gson.annotations.Expose;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.UUID;

import org.joda.time.DateTime;

public class ScooterData implements Comparable<ScooterData>, Resource {
    /**
     * Bit positions inside AppFeatures, kept only at source level so an int parameter can be
     * marked as one of them. The numbers are not in order, and changing one changes which bit is
     * read.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AppFeature {
        int UNDEFNE = -1;
        int TN_CURVE = 20;
        int LIGHT_PATTERN = 0;
        int KEY_FOB = 15;
        int LIGHT_MODULE = 16;
        int CO_PLITE = 22;
        int POWER_REGEN = 4;
        int LOCK_UNLOCK = 17;
        int SOUND_PATTERN = 1;
        int ONBOARD_CHARGER = 19;
        int FAST_MOTOR_STARTUP = 34;
        int HEADLIGHT_DELAY = 6;
        int LOW_SPEED_WARNING = 5;
        int SECURITY_BOOST = 18;
        int DASHBOARD_NIGHT_TIME_COLOR = 3;
        int OVER_SPEED_WARNING = 7;
        int TIRE_SIZE = 8;
        int HEADLIGHT_BUTTON = 13;
        int TURN_ASSIST_LIGHT = 9;
        int BT2564 = 14;
        int ENGAGE_HANDLE_LOCK = 28;
        int RESUME_TRUNK_STATE = 10;
        int BREATHING_LIGHT = 2;
        int TPMS = 11;
        int SILENT_MODE = 24;
        int AUTO_LOCK_DELAY = 12;
        int PROXIMITY_FUNCTION = 21;
        int FIND_SCOOTER = 23;
        int TURN_SIGNAL_AUTO_OFF = 29;
        int GO_CONNECT = 32;
        int SMART_WET_MODE = 27;
        int HAPPY_BIRTHDAY = 26;
        int ENHANCED_SAFETY = 25;
    }

    @Expose private UUID Id;
    @Expose private ScooterModel Model;
    @Expose private String Plate;
    @Expose private int State;
    @Expose public DateTime SnapTime;
    @Expose private DateTime Lmt;
    @Expose private long Lmd;
    @Expose private int PlanLv;
    @Expose public ScooterFaultData Faults;
    @Expose public ScooterFaultOutDataV2 FaultsV2;
    @Expose private String Settings;
    @Expose private byte[] AppFeatures;
    @Expose public AssetSnap[] AssetSnap;
    @Expose private byte[] FwFeature;
    @Expose public String PairId;
    @Expose public boolean HasHc;
    @Expose private String ColorCode;
    @Expose private String encryptedkey;

    /**
     * Tries the decrypted encryptedkey2 first and otherwise falls back to the plain field. When
     * only a plain key exists and the manager is ready, the key is passed through setEncryptedkey
     * so it is stored encrypted from then on. The plain copy taken beforehand is returned, because
     * that call clears the field.
     */
    public String getEncryptedKey() {
        if (EncryptionManager.getInstance().isInitialized()) {
            if (encryptedkey2 != null) {
                String key = EncryptionManager.getInstance().decrypt(encryptedkey2);
                if (key != null) {
                    return key;
                } else {
                    // A failed decrypt falls through to the plain field, which is normally null
                    // once encryption has succeeded, so callers can receive null here.
                    AppLog.error("getEncryptedKey() key2 res is null");
                }
            } else if (encryptedkey != null) {
                // migrate the plain key to the encrypted form
                String plainKey = encryptedkey;
                setEncryptedkey(plainKey);
                return plainKey;
            }
        }
        return encryptedkey;
    }

    public void setEncryptedkey(String encryptedkey) {
        // Below Android 5.0 no plain key is stored, and encryptedkey2 keeps whatever it already
        // held.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            this.encryptedkey = null;
            return;
        }

        if (EncryptionManager.getInstance().isInitialized()) {
            // encryptedkey2 is overwritten even when the result is null, so a failed encryption
            // drops the earlier ciphertext and the key is then kept as plain text below.
            String key2 = EncryptionManager.getInstance().encrypt(encryptedkey);
            encryptedkey2 = key2;
            if (key2 != null ) {
                this.encryptedkey = null;
                return;
            } else {
                AppLog.error("setEncryptedkey() key2 is null");
            }
        }
        // Reached when the manager is not initialized or encryption failed; the plain key stays
        // readable through getEncryptedKey.
        this.encryptedkey = encryptedkey;
    }

    /**
     * Ciphertext from EncryptionManager, marked for Gson like the other fields so it is converted
     * along with them.
     */
    @Expose private String encryptedkey2;

    @Expose public int OstCount;
    @Expose public int HandleLock;
    @Expose private byte[] BtMac;

    @Expose private int BatteryCount;

    @Expose private ScooterAssetsUrl AssetsUrl;

    @Expose private int SecurityKeyVersion;

    public static ScooterData fromJson(String jsonString) {
        return JsonUtils.fromJson(jsonString, ScooterData.class);
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }

    public ScooterData() {
    }

    public UUID getId() {
        return Id;
    }

    public void setId(UUID id) {
        this.Id = id;
    }

    public ScooterModel getModel() {
        return Model;
    }

    public String getPlate() {
        return Plate;
    }

    public void setPlate(String plate) {
        this.Plate = plate;
    }

    public int getState() {
        return State;
    }

    public void setState(int state) {
        this.State = state;
    }

    public int getBatteryCount() {
        return BatteryCount;
    }

    public int getSecurityKeyVersion() {
        return SecurityKeyVersion;
    }

    public void setBatteryCount(int batterycount) {
        this.BatteryCount = batterycount;
    }

    public DateTime getLmt() {
        return Lmt;
    }

    public void setLmt(DateTime lmt) {
        Lmt = lmt;
    }

    public long getLmd() {
        return Lmd;
    }

    public String getPairId() {
        return PairId;
    }

    public void setPairId(String name) {
        PairId = name;
    }

    public boolean isMaintainedBefore(){
        // Any positive Lmd counts as maintained; zero or a negative value means no record.
        if(getLmd() > 0){
            return true;
        }else {
            return false;
        }
    }

    public void setLmd(long Lmd) {
        this.Lmd = Lmd;
    }

    public ScooterFaultData getFault() {
        return Faults;
    }

    public void setFault(ScooterFaultData fault) {
        this.Faults = fault;
    }

    public String getSettings() {
        return Settings;
    }

    public void setSettings(String settings) {
        this.Settings = settings;
    }

    public void dumpAppFeatures() {
    }

    public boolean isKmBase() {
        // Only PlanLv 0 gives true; every other plan level, including those accepted by
        // hasDynamicPricing, gives false.
        return PlanLv == 0;
    }

    public boolean hasAppFeatures() {
        // Only tells whether the array is present; an empty array still counts.
        if (AppFeatures == null) {
            AppLog.debug("hasAppFeatures AppFeatures == null");
            return false;
        } else {
            return true;
        }
    }

    /**
     * type is a bit position from AppFeature; BitUtils decides how a null or short array is
     * treated.
     */
    public boolean isAppFeatureEnabled(@AppFeature int type) {
        // GO_CONNECT is always reported as disabled
        return BitUtils.Companion.testBit(AppFeatures, type)
                && (type != AppFeature.GO_CONNECT);
    }

    /**
     * Finds the byte at pos >> 3 and the bit at pos % 8, counted from the low end, so pos 11 reads
     * bit 3 of byte 1. A null array, or an index past its end, gives false.
     */
    @Deprecated
    private boolean isBitSet(byte[] bytes, int pos){
        boolean isON = false;
        if(bytes == null) {
            return false;
        }

        int index = pos >> 3;

        if((bytes.length-1) < index) {
            return false;
        }

        int bit = pos % 8;

        byte b = bytes[index];
        // The shift works on the sign-extended value, but only the lowest bit is kept, so bytes
        // with the top bit set still read correctly for bits 0 to 7.
        byte n = (byte) (b >> bit & 1);
        if(n == 0x1) {
            isON = true;
        }

        return isON;
    }

    @Override
    public int compareTo(@org.jetbrains.annotations.NotNull ScooterData obj) {
        // Orders scooters by plate using String's case-sensitive lexicographic order.
        return Plate.compareTo(obj.Plate);
    }

    public String getAssetUrl(){
        if(AssetsUrl == null){
            return null;
        }
        else return AssetsUrl.Android;
    }

    public String getAssetVersion(){
        if(AssetsUrl == null){
            return null;
        }
        else{
            // A missing or empty version is replaced by a default chosen from the customization
            // type. The first matching check wins, so their order decides the result when several
            // apply. Anything unmatched gets the same default as type B.
            if(AssetsUrl.AndroidVersion == null || AssetsUrl.AndroidVersion.isEmpty()){
                if(CustomizeMgr.getInstance().isTypeAx0()|| CustomizeMgr.getInstance().isTypeAx2()) {
                    // Each default is written back into AssetsUrl, so later calls and toJson see
                    // it and the checks are not repeated.
                    AssetsUrl.AndroidVersion = "101";
                }else if(CustomizeMgr.getInstance().isTypeB()){
                    AssetsUrl.AndroidVersion = "201";
                }else if(CustomizeMgr.getInstance().isTypeP()){
                    AssetsUrl.AndroidVersion = "301";
                }else if(CustomizeMgr.getInstance().isTypeF()){
                    AssetsUrl.AndroidVersion = "401";
                }else if(CustomizeMgr.getInstance().isTypeJ()){
                    AssetsUrl.AndroidVersion = "501";
                }else if(CustomizeMgr.getInstance().isTypePv()){
                    AssetsUrl.AndroidVersion = "601";
                }else {
                    AssetsUrl.AndroidVersion = "201";
                }
            }
            return AssetsUrl.AndroidVersion;
        }
    }

    public String getAssetSnap(){
        // Only the first snapshot is consulted; its UpdateTime text becomes the snapshot tag for
        // the resource.
        if(AssetSnap != null && AssetSnap.length > 0 && AssetSnap[0].UpdateTime != null) {
            return AssetSnap[0].UpdateTime.toString();
        }
        AppLog.debugTagged("ScooterData", "AssetSnap is empty.");
        // Empty text rather than null is handed to callers such as getDestination and getSnap.
        return "";
    }

    @Override
    @org.jetbrains.annotations.NotNull
    public File getDestination() {
        // The path depends on both version and snapshot, so a new version or snapshot time points
        // to a different file. getAssetVersion may also fill in a default version as a side
        // effect.
        String path = ScooterResourceProvider.getPatchFilePath(getAssetVersion(), getAssetSnap());
        return new File(path);
    }

    @Override
    public String getDownloadUrl() {
        return getAssetUrl();
    }

    @Override
    @org.jetbrains.annotations.NotNull
    public String getScooterId() {
        // Returns empty text instead of null to keep the NotNull contract of this override.
        if (Id == null) {
            return "";
        }
        return Id.toString();
    }

    @Override
    public String getSnap() {
        return getAssetSnap();
    }

    @Override
    public String getVersion() {
        return getAssetVersion();
    }

    public void setBtMac(String btMac) {
        // Null, empty, or anything not split into exactly six colon-separated parts leaves the
        // stored address unchanged.
        if (btMac == null || btMac.length() == 0) {
            return;
        }

        String[] tokens = btMac.split(":");
        if (tokens.length != 6) {
            return;
        }

        // The existing array is reused and overwritten in place. Each part is parsed as hex and
        // masked to one byte, so 0A:1B:2C:3D:4E:5F gives bytes 0x0A through 0x5F. A bad part jumps
        // to the catch, and bytes written before it stay changed.
        try {
            if (BtMac == null) {
                BtMac = new byte[6];
            }
            for (int i = 0; i < 6; i++) {
                BtMac[i] = (byte) (Integer.parseInt(tokens[i], 16) & 0xFF);
            }
        } catch (Exception e) {
            AppLog.warn("[ScooterData] setBtMac fail. " + e);
        }
    }

    public String getBtMac() {
        if (BtMac != null && BtMac.length == 6) {
            // Formatter prints a negative byte as its unsigned value, so the byte 0xAB shows as AB
            // rather than a sign-extended number.
            return String.format("%02X:%02X:%02X:%02X:%02X:%02X",
                    BtMac[0], BtMac[1], BtMac[2], BtMac[3], BtMac[4], BtMac[5]);
        }
        // Missing or wrongly sized storage reads as a fixed all-zero address, so callers never
        // receive null.
        return "00:00:00:00:00:00";
    }

    public void setFwFeature(byte[] data) {
        // Stores a copy, so later edits to the caller's array have no effect; a null argument
        // throws NullPointerException on clone.
        byte[] tmp = data.clone();
        FwFeature = tmp;
    }

    public byte[] getFwFeature() {
        // Returns the stored array itself, not a copy.
        return FwFeature;
    }

    public boolean hasDynamicPricing(){
        // Tests the decimal text of PlanLv: 1, 12 and 150 start with 1 and give true. 0, 2, 21 and
        // any negative value do not.
        String planLvText = String.valueOf(PlanLv);
        if(planLvText.startsWith("1")){
            AppLog.debugTagged("ScooterData", "hasDynamicPricing,true:" + PlanLv);
            return true;
        }else {
            return false;
        }
    }

    public String getColorCode(){
        return ColorCode;
    }

    public boolean hasHc() {
        return HasHc;
    }
}
