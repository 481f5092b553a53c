/*
 * Parses a firmware version report made of a count byte and 4-byte [type, major, minor, build]
 * entries into one 3-byte field per component type. From those fields it builds a report string,
 * tests two reports for equality and answers yes/no feature checks. setFWVersionData fills the
 * fields. setFotaFWVersionData drops a leading status byte and passes the rest to it, and fromJson
 * is the other way to populate an instance. The feature checks branch on the model type reported
 * by CustomizeMgr's singleton and compare ecu_main_ver, or for proximity a radio module version,
 * against per-type thresholds, so results depend on both the parsed bytes and that global setting.
 * Stored bytes are signed and are masked with 0xFF before any threshold comparison.
 */
package com.galmetia.smartclient.btservice;

import app.log.AppLog;
import com.galmetia.smartclient.customize.CustomizeMgr;
import com.galmetia.smartclient.data.firmwares.Firmware;
import com.galmetia.smartclient.data.firmwares.FirmwareFactory;
import com.galmetia.smartclient.data.firmwares.VersionCode;
import com.galmetia.smartclient.helper.json.JsonUtils;
import com.galmetia.smartclient.util.Utils;
import com.google.gson.annotations.Expose;

/**
 * Each version field stays null until a parsed report contains its type code. A parse never clears
 * fields, so parsing a second report into the same instance keeps the values of types the new
 * report omits.
 */
public class FWVersionData {
    /**
     * Entry count taken from the report's count byte. As a signed byte, a count above 127 is
     * stored negative, and then the parse loop reads no entries.
     */
    @Expose
    public int nCount; // num
    /**
     * Set only by setFotaFWVersionData from its first byte; setFWVersionData leaves it unchanged.
     */
    @Expose
    public int status;
    /**
     * Each version field below holds [major, minor, build] as signed bytes, and setFWVersionData
     * always builds it with exactly three. fromJson can restore arrays of other lengths, which is
     * why the checks test for length 3 before reading.
     */
    @Expose
    public byte[] ecu_main_ver;
    @Expose
    public byte[] ecu_btle_ver;
    @Expose
    public byte[] ecu_bt_ver;
    @Expose
    public byte[] mcu_main_ver;
    @Expose
    public byte[] ecu_nordic_ver;
    @Expose
    public byte[] mcu_param_ver;
    @Expose
    public byte[] lcd_main_ver;
    @Expose
    public byte[] lcd_pattern_ver;
    @Expose
    public byte[] on_board_charger1_main;
    @Expose
    public byte[] on_board_charger2_main;
    @Expose
    public byte[] touch_pad_main;
    @Expose
    public byte[] holiday_pattern;
    @Expose
    public byte[] nfc_rdr;
    @Expose
    public byte[] default_sound_pattern_ver;


    /**
     * Parsing is delegated to JsonUtils; the checks below treat a null or wrong-length array from
     * it as not supported.
     */
    public static FWVersionData fromJson(String json) {
        return JsonUtils.fromJson(json, FWVersionData.class);
    }

    /**
     * Leaves every field null or zero, so checks that read a version field treat it as missing
     * until a setter or fromJson fills it.
     */
    public FWVersionData() {

    }

    /**
     * A report that is too short is only logged, which leaves a blank instance.
     */
    public FWVersionData(byte[] verData) {
        setFWVersionData(verData);
    }

    public static final int Battery_Idle = 0;
    public static final int Battery_Pending = 1;

    /**
     * Walks verData as a count byte followed by that many 4-byte entries and stores each entry's
     * last three bytes in the field chosen by its first byte. Example: [2, 0,1,9,30, 3,1,2,3, ...]
     * sets nCount to 2, ecu_main_ver to {1,9,30} and mcu_main_ver to {1,2,3}.
     */
    public void setFWVersionData(byte[] verData) {
        // versionNumber(1byte) + [type, Major, Minor, Build] (4bytes) *N
        int index;
        byte typeName;
        byte major;
        byte minor;
        byte build;
        byte nCounter;

        // Reports shorter than 17 bytes (count plus four entries) are rejected whole. Longer ones
        // may hold more bytes than entries, since only nCount entries are read.
        if (verData.length >= 17) {
            nCount = verData[0];
            nCounter = 1;
            for (int i = 0; i < nCount; ++i) {
                // Entry i starts at 1 + 4*i, at offsets 1, 5, 9 and so on; with 17 bytes the
                // fourth entry (i=3) ends exactly at index 16, the last byte.
                index = nCounter + i * 4;
                // Stops at the first entry that would run past the array. Entries stored by
                // earlier iterations are kept, so the instance can end up partly filled.
                if ((index + 3) >= verData.length) {
                    AppLog.error("setFWVersionData index error:" + i + "," + Utils.bytesToHex(verData));
                    return;
                }
                typeName = verData[index];
                major = verData[index + 1];
                minor = verData[index + 2];
                build = verData[index + 3];

                // A fresh array per entry, so no two fields share storage.
                byte[] ver = new byte[3];
                ver[0] = major;
                ver[1] = minor;
                ver[2] = build;

                // Unknown type codes fall to default and are ignored. A repeated code overwrites
                // the earlier entry, so the last occurrence wins.
                switch (typeName) {
                    case 0:
                        ecu_main_ver = ver;
                        break;
                    case 1:
                        ecu_btle_ver = ver;
                        break;
                    case 2:
                        ecu_bt_ver = ver;
                        break;
                    case 3:
                        mcu_main_ver = ver;
                        break;
                    case 4:
                        ecu_nordic_ver = ver;
                        break;
                    case 5:
                        mcu_param_ver = ver;
                        break;
                    case 6:
                        lcd_main_ver = ver;
                        break;
                    case 7:
                        lcd_pattern_ver = ver;
                        break;
                    case 8:
                        on_board_charger1_main = ver;
                        break;
                    case 9:
                        on_board_charger2_main = ver;
                        break;
                    case 10:
                        touch_pad_main = ver;
                        break;
                    case 11:
                        holiday_pattern = ver;
                        break;
                    case 12:
                        nfc_rdr = ver;
                        break;
                    case 13:
                        default_sound_pattern_ver = ver;
                        break;
                    default:
                        break;
                }
            }
        } else {
            AppLog.error("setFWVersionData:len is wrong:" + verData.length + "," + Utils.bytesToHex(verData));
        }
    }

    /**
     * Handles a report that begins with a status byte. After the length check it records status
     * and count, then drops byte 0 so the remaining bytes match the layout setFWVersionData
     * expects.
     */
    public void setFotaFWVersionData(byte[] verData) {
        // [status](1byte) + [versionNumber](1Byte) + [type, Major, Minor, Build] (4bytes) *N
        if (verData.length >= 22) {
            status = verData[0];
            // setFWVersionData reads this same byte again as data[0], so nCount ends with this
            // value either way.
            nCount = verData[1];

            // Copy of bytes 1 to the end; for example, a 22-byte input yields 21 bytes whose first
            // byte is the count.
            byte[] data = new byte[verData.length - 1];
            System.arraycopy(verData, 1, data, 0, verData.length - 1);

            setFWVersionData(data);
        } else {
            AppLog.error("setFotaFWVersionData:len is wrong:" + verData.length);
        }
    }

    /**
     * Formats an array of any length as unsigned decimals joined by dots, e.g. {1, 9, (byte)0x88}
     * gives "1.9.136". A null component reads "0.0.0" and an empty array gives an empty string.
     */
    private String getFWVersion(byte[] ver) {
        if (ver == null) {
            return "0.0.0";
        }
        String fwVer = "";
        for (int i = 0; i < ver.length; i++) {
            if (i > 0) {
                fwVer += ".";
            }
            // Masking turns a stored negative byte back into 128..255 before it is appended.
            fwVer += ver[i] & 0xFF;
        }
        return fwVer;
    }

    /**
     * Second stage of isSupportProximity, judged on the radio module version for the active type.
     * Ax0 uses ecu_bt_ver, Ax2, B, P and Pv use ecu_nordic_ver, and F and J pass without any
     * check. Any other type, or a missing or non-3-byte field, gives false.
     */
    private boolean isBTSupportProximity() {
        if (CustomizeMgr.getInstance().isTypeAx0()) {
            if (ecu_bt_ver == null) {
                AppLog.error("isBTSupportProximity(ax):false ecu_bt_ver is null");
                return false;
            }
            if (ecu_bt_ver.length != 3) {
                AppLog.error("isBTSupportProximity(ax):false:len:" + ecu_bt_ver.length);
                return false;
            }
            int major = ecu_bt_ver[0] & 0xff;
            int minor = ecu_bt_ver[1] & 0xff;
            int build = ecu_bt_ver[2] & 0xff;
            // Ax0 threshold is 1.3.27: 1.3.26 fails, 1.3.27 and 1.4.0 pass, and any 2.x passes.
            if (major >= 2) {
                return true;
            } else if (major >= 1 && minor >= 4) {
                return true;
            } else if (major >= 1 && minor >= 3 && build >= 27) {
                return true;
            }
            AppLog.debug("isBTSupportProximity(ax):false");
            return false;
        } else if (CustomizeMgr.getInstance().isTypeAx2()) {
            if (ecu_nordic_ver == null) {
                AppLog.error("isBTSupportProximity(vave):false ecu_nordic_ver is null");
                return false;
            }
            if (ecu_nordic_ver.length != 3) {
                AppLog.error("isBTSupportProximity(vave):len:" + ecu_nordic_ver.length);
                return false;
            }
            int major = ecu_nordic_ver[0] & 0xff;
            int minor = ecu_nordic_ver[1] & 0xff;
            int build = ecu_nordic_ver[2] & 0xff;
            // Threshold is 2.0.56: 2.0.55 fails, 2.0.56 and 2.1.0 pass, and any 3.x passes.
            if (major >= 3) {
                return true;
            } else if (major >= 2 && minor >= 1) {
                return true;
            } else if (major >= 2 && minor >= 0 && build >= 56) {
                return true;
            }
            AppLog.debug("isBTSupportProximity(vave):false");
            return false;
        } else if (CustomizeMgr.getInstance().isTypeB()) {
            if (ecu_nordic_ver == null) {
                AppLog.error("isBTSupportProximity(bx):false ecu_nordic_ver is null");
                return false;
            }
            if (ecu_nordic_ver.length != 3) {
                AppLog.error("isBTSupportProximity(bx):len:" + ecu_nordic_ver.length);
                return false;
            }
            int major = ecu_nordic_ver[0] & 0xff;
            int minor = ecu_nordic_ver[1] & 0xff;
            int build = ecu_nordic_ver[2] & 0xff;
            // B uses the same 2.0.56 threshold on ecu_nordic_ver as Ax2 above.
            if (major >= 3) {
                return true;
            } else if (major >= 2 && minor >= 1) {
                return true;
            } else if (major >= 2 && minor >= 0 && build >= 56) {
                return true;
            }
            AppLog.debug("isBTSupportProximity(bx):false");
            return false;
        } else if (CustomizeMgr.getInstance().isTypeF()) {
            AppLog.debug("isBTSupportProximity(fx):true");
            return true;
        } else if (CustomizeMgr.getInstance().isTypeP() || CustomizeMgr.getInstance().isTypePv()) {
            if (ecu_nordic_ver == null) {
                AppLog.error("isBTSupportProximity(px):false ecu_nordic_ver is null");
                return false;
            }
            if (ecu_nordic_ver.length != 3) {
                AppLog.error("isBTSupportProximity(px):len:" + ecu_nordic_ver.length);
                return false;
            }
            int major = ecu_nordic_ver[0] & 0xff;
            int minor = ecu_nordic_ver[1] & 0xff;
            int build = ecu_nordic_ver[2] & 0xff;
            // Threshold is 2.3.0: any 2.3.x or higher passes, and 2.2.x fails.
            if (major >= 3) {
                return true;
            } else if (major >= 2 && minor >= 4) {
                return true;
            } else if (major >= 2 && minor >= 3 && build >= 0) {
                return true;
            }
            AppLog.debug("isBTSupportProximity(px):false");
            return false;
        } else if (CustomizeMgr.getInstance().isTypeJ()) {
            AppLog.debug("isBTSupportProximity(jx):true");
            return true;
        }
        AppLog.debug("isBTSupportProximity(no model check, so skip):false");
        return false;
    }

    /**
     * True only when all 14 slots from getFWverForCompare match in both instances; status and
     * nCount are not compared. A null argument, a mismatch or any exception gives false.
     */
    public boolean isEqual(FWVersionData compare) {
        if (compare == null) {
            return false;
        }
        try {
            byte[][] ver = getFWverForCompare();
            byte[][] ver2 = compare.getFWverForCompare();
            if (ver == null || ver2 == null) {
                AppLog.warn("fwver is null " + ver + "," + ver2);
                return false;
            }

            return isFWVersionEqual(ver, ver2);

        } catch (Exception e) {
            AppLog.error("FWVersionData:e:" + e + "," + Utils.getStackTrace(e));
        }
        return false;
    }

    /**
     * Depends only on CustomizeMgr's type, not on any parsed version; isAxFirmware below works the
     * same way.
     */
    public boolean isBxFirmware() {
        if (CustomizeMgr.getInstance().isTypeB() || CustomizeMgr.getInstance().isTypeBy()) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isAxFirmware() {
        if (CustomizeMgr.getInstance().isTypeAx0() || CustomizeMgr.getInstance().isTypeAx2()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Lists the version fields in a fixed order so isFWVersionEqual can compare two instances slot
     * by slot. The order only has to match between the two calls, and a new version field must be
     * added here to take part in isEqual.
     */
    protected byte[][] getFWverForCompare() {
        byte[][] ver = {
                ecu_main_ver,
                ecu_btle_ver,
                ecu_bt_ver,
                mcu_main_ver,
                ecu_nordic_ver,
                mcu_param_ver,
                lcd_main_ver,
                lcd_pattern_ver,
                on_board_charger1_main,
                on_board_charger2_main,
                touch_pad_main,
                nfc_rdr,
                holiday_pattern,
                default_sound_pattern_ver
        };
        return ver;
    }

    /**
     * Walks both arrays in step. A slot that is null on both sides counts as equal, while null on
     * one side or a length other than 3 on either side fails. Otherwise the three bytes are
     * compared raw, since signed equality matches unsigned equality. Example: {1,9,30} against
     * {1,9,31} fails on the third byte.
     */
    private boolean isFWVersionEqual(byte[][] ver, byte[][] ver2) {

        try {
            if (ver.length == ver2.length) {
                byte[] v1;
                byte[] v2;
                int len = ver.length;
                for (int i = 0; i < len; i++) {
                    v1 = ver[i];
                    v2 = ver2[i];
                    if (v1 == null && v2 == null) {
                        continue;
                    } else if (v1 != null && v2 == null) {
                        AppLog.warn("ver2 is null index=" + i);
                        return false;
                    } else if (v1 == null && v2 != null) {
                        AppLog.warn("ver1 is null index=" + i);
                        return false;
                    }
                    if (v1.length == 3 && v2.length == 3) {
                        if (v1[0] != v2[0] || v1[1] != v2[1] || v1[2] != v2[2]) {
                            AppLog.warn("vers are different index=" + i + "," + Utils.bytesToHex(v1) + ", " + Utils.bytesToHex(v2));
                            return false;
                        }
                    } else {
                        AppLog.warn("ver's len is not 3 index=" + i + ", len=" + v1.length + ", len2" + v2.length);
                        return false;
                    }
                }
            } else {
                AppLog.warn("vers' len are different len=" + ver.length + ", len2" + ver2.length);
                return false;
            }


        } catch (Exception e) {
            AppLog.error("isFWVersionEqual:" + e + "," + Utils.getStackTrace(e));
            return false;
        }
        return true;

    }

    /**
     * Returns ecu_main_ver as unsigned ints, so byte 0x88 becomes 136. It returns null when the
     * field is missing or not three long, and callers must handle that null.
     */
    public int[] getEcuMainVersionIntArray() {
        if (ecu_main_ver == null) {
            AppLog.error("compareFWVersion:null");
            return null;
        }
        if (ecu_main_ver.length != 3) {
            AppLog.error("compareFWVersion:len:" + ecu_main_ver.length);
            return null;
        }
        int[] ver = new int[3];
        for (int i = 0; i < 3; i++) {
            ver[i] = (ecu_main_ver[i] & 0xff);
        }
        return ver;
    }

    /**
     * Null whenever getEcuMainVersionIntArray is null; otherwise the conversion is left to
     * VersionCode.
     */
    public VersionCode getEcuMainVersionCode() {
        int[] ver = getEcuMainVersionIntArray();
        if (ver != null) {
            return VersionCode.getFormIntArray(ver);
        } else {
            return null;
        }
    }

    /**
     * Dump Version for Debug
     */
    public void DumpVerion(String msg_debug) {
        // Logs each field on its own line with msg_debug as prefix. It reads indices 0 to 2 of
        // every non-null field, so each must hold at least three bytes, as setFWVersionData
        // provides.
        if (ecu_main_ver != null) {
            AppLog.debug(msg_debug + (ecu_main_ver[0] & 0xff) + "," + (ecu_main_ver[1] & 0xff) + "," + (ecu_main_ver[2] & 0xff) + " (ecu_main_ver)");
        } else {
            AppLog.debug(msg_debug + "ecu_main_ver == null");
        }
        if (ecu_btle_ver != null) {
            AppLog.debug(msg_debug + ecu_btle_ver[0] + "," + ecu_btle_ver[1] + "," + ecu_btle_ver[2] + " (ecu_btle_ver)");
        } else {
            AppLog.debug(msg_debug + "ecu_btle_ver == null");
        }
        if (ecu_bt_ver != null) {
            AppLog.debug(msg_debug + ecu_bt_ver[0] + "," + ecu_bt_ver[1] + "," + ecu_bt_ver[2] + " (ecu_bt_ver)");
        } else {
            AppLog.debug(msg_debug + "ecu_bt_ver == null");
        }
        if (mcu_main_ver != null) {
            AppLog.debug(msg_debug + mcu_main_ver[0] + "," + mcu_main_ver[1] + "," + mcu_main_ver[2] + " (mcu_main_ver)");
        } else {
            AppLog.debug(msg_debug + "mcu_main_ver == null");
        }
        if (ecu_nordic_ver != null) {
            AppLog.debug(msg_debug + ecu_nordic_ver[0] + "," + ecu_nordic_ver[1] + "," + ecu_nordic_ver[2] + " (ecu_nordic_ver)");
        } else {
            AppLog.debug(msg_debug + "ecu_nordic_ver == null");
        }
        if (mcu_param_ver != null) {
            AppLog.debug(msg_debug + mcu_param_ver[0] + "," + mcu_param_ver[1] + "," + mcu_param_ver[2] + " (mcu_param_ver)");
        } else {
            AppLog.debug(msg_debug + "mcu_param_ver == null");
        }
        if (lcd_main_ver != null) {
            AppLog.debug(msg_debug + lcd_main_ver[0] + "," + lcd_main_ver[1] + "," + lcd_main_ver[2] + " (lcd_main_ver)");
        } else {
            AppLog.debug(msg_debug + "lcd_main_ver == null");
        }
        if (lcd_pattern_ver != null) {
            AppLog.debug(msg_debug + lcd_pattern_ver[0] + "," + lcd_pattern_ver[1] + "," + lcd_pattern_ver[2] + " (lcd_pattern_ver)");
        } else {
            AppLog.debug(msg_debug + "lcd_pattern_ver == null");
        }
        if (on_board_charger1_main != null) {
            AppLog.debug(msg_debug + on_board_charger1_main[0] + "," + on_board_charger1_main[1] + "," + on_board_charger1_main[2] + " (on_board_charger1_main)");
        } else {
            AppLog.debug(msg_debug + "on_board_charger1_main == null");
        }
        if (on_board_charger2_main != null) {
            AppLog.debug(msg_debug + on_board_charger2_main[0] + "," + on_board_charger2_main[1] + "," + on_board_charger2_main[2] + " (on_board_charger2_main)");
        } else {
            AppLog.debug(msg_debug + "on_board_charger2_main == null");
        }
        if (touch_pad_main != null) {
            AppLog.debug(msg_debug + touch_pad_main[0] + "," + touch_pad_main[1] + "," + touch_pad_main[2] + " (touch_pad_main)");
        } else {
            AppLog.debug(msg_debug + "touch_pad_main == null");
        }
        if (holiday_pattern != null) {
            AppLog.debug(msg_debug + holiday_pattern[0] + "," + holiday_pattern[1] + "," + holiday_pattern[2] + " (holiday_pattern)");
        } else {
            AppLog.debug(msg_debug + "holiday_pattern == null");
        }
        if (nfc_rdr != null) {
            AppLog.debug(msg_debug + nfc_rdr[0] + "," + nfc_rdr[1] + "," + nfc_rdr[2] + " (nfc_rdr)");
        } else {
            AppLog.debug(msg_debug + "nfc_rdr == null");
        }
        if (default_sound_pattern_ver != null) {
            AppLog.debug(msg_debug + default_sound_pattern_ver[0] + "," + default_sound_pattern_ver[1] + "," + default_sound_pattern_ver[2] + " (default_sound_pattern_ver)");
        } else {
            AppLog.debug(msg_debug + "default_sound_pattern_ver == null");
        }
    }

    /**
     * The threshold depends on whether the type is Ax0/Ax2 or any other type; a missing or
     * non-3-byte ecu_main_ver gives false.
     */
    public boolean isSupportTNCurve() {
        int major;
        int minor;
        int build;
        if (ecu_main_ver == null) {
            AppLog.error("isSupportTNCurve: false (ecu is null)");
            return false;
        }
        if (ecu_main_ver.length != 3) {
            AppLog.error("isSupportTNCurve:false (ecu len=" + ecu_main_ver.length);
            return false;
        }
        major = ecu_main_ver[0] & 0xff;
        minor = ecu_main_ver[1] & 0xff;
        build = ecu_main_ver[2] & 0xff;
        if ((!CustomizeMgr.getInstance().isTypeAx0()) && (!CustomizeMgr.getInstance().isTypeAx2())) {
            // Non-Ax threshold is 1.1.72: 1.1.71 fails, 1.1.72 and 1.2.0 pass, and 1.0.x fails at
            // any build.
            if (major >= 2) {
                return true;
            } else if (major == 1) {
                if (minor >= 2)
                    return true;
                else if (minor == 1 && build >= 0x48)//build>=72
                    return true;
            }
        } else {
            // Ax threshold is 1.7.106: 1.7.105 fails, 1.7.106 and 1.8.0 pass.
            if (major >= 2) {
                return true;
            } else if (major == 1) {
                if (minor >= 8)
                    return true;
                else if (minor == 7 && build >= 0x6A)//build=106
                    return true;
            }
        }
        return false;
    }

    /**
     * Only major and minor decide the result; build appears only in the log line.
     */
    public boolean isSupportTrunkOpenAutoUnlock() {
        int major, minor, build;
        if (ecu_main_ver == null) {
            AppLog.error("isSupportTrunkOpenAutoUnlock:null");
            return false;
        }
        if (ecu_main_ver.length != 3) {
            AppLog.error("isSupportTrunkOpenAutoUnlock:len:" + ecu_main_ver.length);
            return false;
        }
        major = ecu_main_ver[0] & 0xff;
        minor = ecu_main_ver[1] & 0xff;
        build = ecu_main_ver[2] & 0xff;

        AppLog.debug("isSupportTrunkOpenAutoUnlock:ecu_main_ver:" + major + "." + minor + "." + build);

        // Ax0/Ax2 need 1.8 or later and every other type needs 1.3 or later; e.g. 1.5.x passes for
        // a non-Ax type but fails for Ax.
        if (CustomizeMgr.getInstance().isTypeAx0() || CustomizeMgr.getInstance().isTypeAx2()) {
            if (major >= 2) {
                return true;
            } else if (major == 1) {
                if (minor >= 8)
                    return true;
            }
        } else {
            if (major >= 2) {
                return true;
            } else if (major == 1) {
                if (minor >= 3)
                    return true;
            }
        }

        return false;
    }

    /**
     * For Ax0, B, Ax2, P, Pv and F the answer comes from ecu_main_ver. For other types it comes
     * from FirmwareFactory's current Firmware, and a missing Firmware means false.
     */
    public boolean isSupportTPMS() {
        if (CustomizeMgr.getInstance().isTypeAx0() || CustomizeMgr.getInstance().isTypeB() || CustomizeMgr.getInstance().isTypeAx2() || CustomizeMgr.getInstance().isTypeP() || CustomizeMgr.getInstance().isTypePv() || CustomizeMgr.getInstance().isTypeF()) {
            if (ecu_main_ver == null) {
                AppLog.debug("isSupportTPMS:false (ecu is null)");
                return false;
            }
            if (ecu_main_ver.length != 3) {
                AppLog.debug("isSupportTPMS:false " + ecu_main_ver.length);
                return false;
            }
            // isEqualOrLargerThanMR3 applies a version limit only for Ax0 and returns true for the
            // other types here. For B, Ax2, P, Pv and F, a present 3-byte ecu_main_ver is
            // therefore enough.
            return isEqualOrLargerThanMR3();
        } else {
            Firmware fw = FirmwareFactory.getFirmware();
            return fw != null ? fw.isEnhancedTpmsSupported() : false;
        }
    }

    /**
     * Only B at 1.8 or later, or Ax0/Ax2 at 1.9 or later, qualify; every other type gets false
     * from both helpers.
     */
    public boolean isSupportTPMSLargeRange() {
        return isMoreThanMR5B() || isMoreThanMR6A();
    }

    /**
     * Only Ax0 is version-checked; every other type returns true without reading ecu_main_ver.
     */
    public boolean isSupportKeyChange() {
        int major, minor, build;
        if (CustomizeMgr.getInstance().isTypeAx0()) {
            if (ecu_main_ver == null) {
                AppLog.error("isSupportKeyChange:null");
                return false;
            }
            if (ecu_main_ver.length != 3) {
                AppLog.error("isSupportKeyChange:len:" + ecu_main_ver.length);
                return false;
            }
            major = ecu_main_ver[0] & 0xff;
            minor = ecu_main_ver[1] & 0xff;
            build = ecu_main_ver[2] & 0xff;

            AppLog.debug("isSupportKeyChange:ecu_main_ver:" + major + "." + minor + "." + build);

            // Ax0 passes at any 2.x, from 1.4.0, from 1.3.6 within 1.3, or at 1.2.50 or later
            // build within 1.2. For example, 1.3.6 and 1.2.50 pass while 1.2.49 fails.
            if (major >= 2 || (major >= 1 && minor >= 4)) {
                return true;
            } else if (major >= 1 && minor >= 3) {
                return build >= 6;
            } else if (major >= 1 && minor >= 2 && build >= 50) {
                return true;
            } else {
                return false;
            }
        } else {
            AppLog.debug("isSupportKeyChange: true(not AX series)");
            return true;
        }
    }

    /**
     * Ax0 needs any 2.x or 1.3 and above, with build not read; other types pass without any
     * version.
     */
    public boolean isEqualOrLargerThanMR3() {
        int major; // MR version
        int minor;
        if (CustomizeMgr.getInstance().isTypeAx0()) {
            if (ecu_main_ver == null) {
                AppLog.error("isEqualOrLargerThanMR3:null");
                return false;
            }
            if (ecu_main_ver.length != 3) {
                AppLog.error("isEqualOrLargerThanMR3:len:" + ecu_main_ver.length);
                return false;
            }
            major = ecu_main_ver[0] & 0xff;
            minor = ecu_main_ver[1] & 0xff;

            AppLog.debug("isEqualOrLargerThanMR3:ecu_main_ver:" + major + "." + minor);

            if (major >= 2 || (major >= 1 && minor >= 3)) {
                return true;
            } else {
                return false;
            }
        } else {
            AppLog.debug("isEqualOrLargerThanMR3: true(not AX series)");
            return true;
        }
    }

    /**
     * Ax0 passes when major is at least 1 and minor at least 4; every other type returns true.
     */
    public boolean isEqualOrLargerThanMR3_1() {
        int major; // MR version
        int minor;
        if (CustomizeMgr.getInstance().isTypeAx0()) {
            if (ecu_main_ver == null) {
                AppLog.error("isEqualOrLargerThanMR3.1:null");
                return false;
            }
            if (ecu_main_ver.length != 3) {
                AppLog.error("isEqualOrLargerThanMR3.1:len:" + ecu_main_ver.length);
                return false;
            }
            major = ecu_main_ver[0] & 0xff;
            minor = ecu_main_ver[1] & 0xff;

            AppLog.debug("isEqualOrLargerThanMR3.1:ecu_main_ver:" + major + "." + minor);

            if (major >= 1 && minor >= 4) {
                return true;
            } else {
                return false;
            }
        } else {
            AppLog.debug("isEqualOrLargerThanMR3_1: true(not AX series)");
            return true;
        }
    }

    /**
     * Ax0 passes from 1.7 upward or at any 2.x; other types return true.
     */
    public boolean isEqualOrLargerThanMR4() {
        int major; // MR version
        int minor;
        if (CustomizeMgr.getInstance().isTypeAx0()) {
            if (ecu_main_ver == null) {
                AppLog.error("isEqualOrLargerThanMR4:null");
                return false;
            }
            if (ecu_main_ver.length != 3) {
                AppLog.error("isEqualOrLargerThanMR4:len:" + ecu_main_ver.length);
                return false;
            }
            major = ecu_main_ver[0] & 0xff;
            minor = ecu_main_ver[1] & 0xff;

            AppLog.debug("isEqualOrLargerThanMR4:ecu_main_ver:" + major + "." + minor);

            if (major >= 2) {
                return true;
            } else if (major >= 1 && minor >= 7) {
                return true;
            } else {
                return false;
            }
        } else {
            AppLog.debug("isEqualOrLargerThanMR4: true(not AX series)");
            return true;
        }
    }


    /**
     * Unlike the MR checks, non-Ax0 types return false here. The Ax0 threshold is 1.7.100: 1.7.99
     * fails, 1.7.100 and 1.8.0 pass.
     */
    public boolean isSupportPhoneMac() {
        int major, minor, build;
        if (CustomizeMgr.getInstance().isTypeAx0()) {
            if (ecu_main_ver == null) {
                AppLog.error("isSupportPhoneMac: false (ecu_main_ver is null)");
                return false;
            }
            if (ecu_main_ver.length != 3) {
                AppLog.error("isSupportPhoneMac: false (len:" + ecu_main_ver.length);
                return false;
            }
            major = ecu_main_ver[0] & 0xff;
            minor = ecu_main_ver[1] & 0xff;
            build = ecu_main_ver[2] & 0xff;

            AppLog.debug("isSupportPhoneMac:ecu_main_ver:" + major + "." + minor + "." + build);

            if (major >= 2) {
                return true;
            } else if (major >= 1 && minor >= 8) {
                return true;
            } else if (major >= 1 && minor >= 7 && build >= 100) {
                return true;
            } else {
                return false;
            }
        } else {
            AppLog.debug("isSupportPhoneMac: false(not AX series)");
            return false;
        }
    }

    /**
     * Decided by type alone except for B. Ax0 and Ax2 return true, Pv, P, J and F return false,
     * and unlisted types fall through to the final false.
     */
    public boolean isSupportMtu128() {
        int major, minor, build;
        if (CustomizeMgr.getInstance().isTypeAx0()) {
            AppLog.debug("isSupportMtu128: false(AX series)");
            return true;
        } else if (CustomizeMgr.getInstance().isTypeAx2()) {
            AppLog.debug("isSupportMtu128: false(AxVave series)");
            return true;
        } else if (CustomizeMgr.getInstance().isTypePv()) {
            AppLog.debug("isSupportMtu128: false(pvx series)");
            return false;
        } else if (CustomizeMgr.getInstance().isTypeP()) {
            AppLog.debug("isSupportMtu128: false(px series)");
            return false;
        } else if (CustomizeMgr.getInstance().isTypeJ()) {
            AppLog.debug("isSupportMtu128: false(jx series)");
            return false;
        } else if (CustomizeMgr.getInstance().isTypeF()) {
            AppLog.debug("isSupportMtu128: false(fx series)");
            return false;
        } else if (CustomizeMgr.getInstance().isTypeB()) {
            if (ecu_main_ver == null) {
                AppLog.error("isSupportMtu128: false (ecu is null)");
                return false;
            }
            if (ecu_main_ver.length != 3) {
                AppLog.error("isSupportMtu128:false (ecu len=" + ecu_main_ver.length);
                return false;
            }
            major = ecu_main_ver[0] & 0xff;
            minor = ecu_main_ver[1] & 0xff;
            build = ecu_main_ver[2] & 0xff;

            AppLog.debug("isSupportMtu128:ecu_main_ver:" + major + "." + minor + "." + build);

            // B threshold is 1.1.16: 1.1.15 fails, 1.1.16 and 1.2.0 pass, and a B version below it
            // also reaches the final false.
            if (major >= 2) {
                return true;
            } else if (major == 1) {
                if (minor >= 2)
                    return true;
                else if (minor == 1 && build >= 0x10)//build=16
                    return true;
            }
        }
        AppLog.debug("isSupportMtu128: false(none ax, vave, bx series)");
        return false;
    }

    /**
     * Minimum ecu_main_ver by type, compared on major and minor only: P/Pv need 1.7, Ax0/Ax2 1.9
     * and B 1.8. J passes without a version, and any other type fails.
     */
    public boolean isSupportEnhanceSafetyAlert() {
        boolean support = false;

        if (CustomizeMgr.getInstance().isTypeJ()) {
            support = true;
        } else if (CustomizeMgr.getInstance().isTypeP() || CustomizeMgr.getInstance().isTypePv()) {
            support = isMoreThenFwVersion(new int[]{1, 7});
        } else if (CustomizeMgr.getInstance().isTypeAx0() || CustomizeMgr.getInstance().isTypeAx2()) {
            support = isMoreThenFwVersion(new int[]{1, 9});
        } else if (CustomizeMgr.getInstance().isTypeB()) {
            support = isMoreThenFwVersion(new int[]{1, 8});
        } else {
            support = false;
        }

        return support;
    }

    /**
     * Two-stage check: ecu_main_ver must reach the type's threshold, and only then does
     * isBTSupportProximity decide from the radio module version. F returns true at once, and J
     * defers to isMoreThanMR0J.
     */
    public boolean isSupportProximity() {
        int major; // MR version
        int minor;
        int build;
        if (CustomizeMgr.getInstance().isTypeAx0() || CustomizeMgr.getInstance().isTypeAx2()) {
            if (
                    (ecu_main_ver == null) ||
                            (ecu_main_ver.length != 3)
                    ) {
                if (ecu_main_ver == null) {
                    AppLog.error("isSupportProximity:false ecu_main_ver is null");
                } else {
                    AppLog.error("isSupportProximity:len:" + ecu_main_ver.length);
                }
                return false;
            }
            major = ecu_main_ver[0] & 0xff;
            minor = ecu_main_ver[1] & 0xff;
            build = ecu_main_ver[2] & 0xff;
            // Ax0/Ax2 threshold is 1.8.30: 1.8.29 fails, while 1.8.30 and 1.9.0 go on to the
            // module check.
            if (major >= 2) {
                return isBTSupportProximity();
            } else if (major >= 1 && minor >= 9) {
                return isBTSupportProximity();
            } else if (major >= 1 && minor >= 8 && build >= 30) {
                return isBTSupportProximity();
            }
            AppLog.debug("isSupportProximity(ax,vave):false");
            return false;
        } else if (CustomizeMgr.getInstance().isTypeB()) {
            if (ecu_main_ver == null) {
                AppLog.error("isSupportProximity:false ecu_main_ver is null");
                return false;
            }
            if (ecu_main_ver.length != 3) {
                AppLog.error("isSupportProximity:len:" + ecu_main_ver.length);
                return false;
            }
            major = ecu_main_ver[0] & 0xff;
            minor = ecu_main_ver[1] & 0xff;
            build = ecu_main_ver[2] & 0xff;
            // B accepts any 1.4.x or later main version before the module check.
            if (major >= 2) {
                return isBTSupportProximity();
            } else if (major >= 1 && minor >= 5) {
                return isBTSupportProximity();
            } else if (major >= 1 && minor >= 4 && build >= 0) {
                return isBTSupportProximity();
            }
            AppLog.debug("isSupportProximity(ax,vave):false");
            return false;
        } else if (CustomizeMgr.getInstance().isTypeF()) {
            AppLog.debug("isSupportProximity(fx):true");
            return true;
        } else if (CustomizeMgr.getInstance().isTypeP() || CustomizeMgr.getInstance().isTypePv()) {

            if (
                    (ecu_main_ver == null) ||
                            (ecu_main_ver.length != 3)
                    ) {
                if (ecu_main_ver == null) {
                    AppLog.error("isSupportProximity:false ecu_main_ver is null");
                } else {
                    AppLog.error("isSupportProximity:len:" + ecu_main_ver.length);
                }
                return false;
            }
            major = ecu_main_ver[0] & 0xff;
            minor = ecu_main_ver[1] & 0xff;
            build = ecu_main_ver[2] & 0xff;
            // P/Pv threshold is 1.5.8: 1.5.7 fails, while 1.5.8 and 1.6.0 go on to the module
            // check.
            if (major >= 2) {
                return isBTSupportProximity();
            } else if (major >= 1 && minor >= 6) {
                return isBTSupportProximity();
            } else if (major >= 1 && minor >= 5 && build >= 8) {
                return isBTSupportProximity();
            }
            AppLog.debug("isSupportProximity(px):false");
            return false;
        } else if (CustomizeMgr.getInstance().isTypeF()) {
            boolean result = isMoreThanMR1F();
            AppLog.debug("isSupportProximity(fx):" + result);
            return result;
        } else if (CustomizeMgr.getInstance().isTypeJ()) {
            // J needs ecu_main_ver 1.9.136 or later, and no module check follows.
            boolean result = isMoreThanMR0J();
            AppLog.debug("isSupportProximity(jx):" + result);
            return result;
        }
        AppLog.debug("isSupportProximity(no model check, skip):false");
        return false;
    }

    /**
     * Ignores the parsed versions and asks FirmwareFactory's current Firmware; no Firmware means
     * false.
     */
    public boolean isSupportProximityEnhance() {
        Firmware fw = FirmwareFactory.getFirmware();
        return fw != null ? fw.isEnhancedProximitySupported() : false;
    }

    /**
     * Each isMoreThan method below returns false unless the active type passes its gate, then
     * compares ecu_main_ver with a fixed base through isMoreThenFwVersion. A two-part base such as
     * {1, 7} ignores the build byte.
     */
    public boolean isMoreThanMR1P() {
        boolean result = false;
        if (CustomizeMgr.getInstance().isTypeP() || CustomizeMgr.getInstance().isTypePv()) {
            result = isMoreThenFwVersion(new int[]{1, 7});
        }
        return result;
    }

    /**
     * P/Pv bases in increasing order: MR1 {1,7}, MR1_2 {1,7,74}, MR2 {1,9,104}, MR2_5 {1,10,0},
     * MR3 {1,12,0}. For MR2, 1.9.103 fails while 1.9.104 and 1.10.0 pass.
     */
    public boolean isMoreThanMR2P() {
        boolean result = false;
        if (CustomizeMgr.getInstance().isTypeP() || CustomizeMgr.getInstance().isTypePv()) {
            result = isMoreThenFwVersion(new int[]{1, 9, 104});
        }
        return result;
    }

    public boolean isMoreThanMR3P() {
        boolean result = false;
        if (CustomizeMgr.getInstance().isTypeP() || CustomizeMgr.getInstance().isTypePv()) {
            result = isMoreThenFwVersion(new int[]{1, 12, 0});
        }
        return result;
    }

    public boolean isMoreThanMR2_5P() {
        boolean result = false;
        if (CustomizeMgr.getInstance().isTypeP() || CustomizeMgr.getInstance().isTypePv()) {
            result = isMoreThenFwVersion(new int[]{1, 10, 0});
        }
        return result;
    }

    public boolean isMoreThanMR1_2P() {
        boolean result = false;
        if (CustomizeMgr.getInstance().isTypeP() || CustomizeMgr.getInstance().isTypePv()) {
            result = isMoreThenFwVersion(new int[]{1, 7, 74});
        }
        return result;
    }

    /**
     * Gated on Ax0 or Ax2, while isMoreThanMR6_1A below is gated on Ax0 only.
     */
    public boolean isMoreThanMR6A() {
        boolean result = false;
        if (CustomizeMgr.getInstance().isTypeAx0() || CustomizeMgr.getInstance().isTypeAx2()) {
            result = isMoreThenFwVersion(new int[]{1, 9});
        }
        return result;
    }

    public boolean isMoreThanMR6_1A() {
        boolean result = false;
        if (CustomizeMgr.getInstance().isTypeAx0()) {
            result = isMoreThenFwVersion(new int[]{1, 9, 30});
        }
        return result;
    }

    /**
     * B bases in increasing order: MR5 {1,8}, MR5_2 {1,8,52}, MR6 {1,9,104}, MR6_5 {1,10,0}.
     */
    public boolean isMoreThanMR5B() {
        boolean result = false;
        if (CustomizeMgr.getInstance().isTypeB()) {
            result = isMoreThenFwVersion(new int[]{1, 8});
        }
        return result;
    }

    public boolean isMoreThanMR6B() {
        boolean result = false;
        if (CustomizeMgr.getInstance().isTypeB()) {
            result = isMoreThenFwVersion(new int[]{1, 9, 104});
        }
        return result;
    }

    public boolean isMoreThanMR6_5B() {
        boolean result = false;
        if (CustomizeMgr.getInstance().isTypeB()) {
            result = isMoreThenFwVersion(new int[]{1, 10, 0});
        }
        return result;
    }

    public boolean isMoreThanMR5_2B() {
        boolean result = false;
        if (CustomizeMgr.getInstance().isTypeB()) {
            result = isMoreThenFwVersion(new int[]{1, 8, 52});
        }
        return result;
    }

    /**
     * F bases in increasing order: MR1 {1,1,20}, MR2 {1,2,0}, MR2_5 {1,3,0}.
     */
    public boolean isMoreThanMR1F() {
        boolean result = false;
        if (CustomizeMgr.getInstance().isTypeF()) {
            result = isMoreThenFwVersion(new int[]{1, 1, 20});
        }
        return result;
    }

    public boolean isMoreThanMR2F() {
        boolean result = false;
        if (CustomizeMgr.getInstance().isTypeF()) {
            result = isMoreThenFwVersion(new int[]{1, 2, 0});
        }
        return result;
    }

    public boolean isMoreThanMR2_5F() {
        boolean result = false;
        if (CustomizeMgr.getInstance().isTypeF()) {
            result = isMoreThenFwVersion(new int[]{1, 3, 0});
        }
        return result;
    }

    /**
     * J bases in increasing order: MR0 {1,9,136}, MR0_5 {1,10,0}, MR1_1 {1,12,0}.
     */
    public boolean isMoreThanMR0J() {
        boolean result = false;
        if (CustomizeMgr.getInstance().isTypeJ()) {
            result = isMoreThenFwVersion(new int[]{1, 9, 136});
        }
        return result;
    }

    public boolean isMoreThanMR0_5J() {
        boolean result = false;
        if (CustomizeMgr.getInstance().isTypeJ()) {
            result = isMoreThenFwVersion(new int[]{1, 10, 0});
        }
        return result;
    }

    public boolean isMoreThanMR1_1J() {
        boolean result = false;
        if (CustomizeMgr.getInstance().isTypeJ()) {
            result = isMoreThenFwVersion(new int[]{1, 12, 0});
        }
        return result;
    }

    /**
     * Compares the first versionBase.length components of ecu_main_ver with versionBase in order,
     * returning true when the version is equal or greater. A missing or wrong-length ecu_main_ver,
     * or a base of zero or more than three parts, gives false.
     */
    private boolean isMoreThenFwVersion(@androidx.annotation.NonNull final int[] versionBase) {
        int major;
        int minor;
        int build; //Revision
        if (ecu_main_ver == null) {
            AppLog.error("compareFWVersion:null");
            return false;
        }
        if (ecu_main_ver.length != 3) {
            AppLog.error("compareFWVersion:len:" + ecu_main_ver.length);
            return false;
        }
        if (versionBase.length == 0 || versionBase.length > ecu_main_ver.length) {
            AppLog.error("versionBase:len:" + ecu_main_ver.length);
            return false;
        }
        // Only as many components as the base has are converted, so a shorter base never reads the
        // later bytes.
        int[] ver = new int[versionBase.length];
        for (int i = 0; i < versionBase.length; i++) {
            ver[i] = (ecu_main_ver[i] & 0xff);
        }
        switch (versionBase.length) {
            case 1: {
                major = ver[0];
                return major >= versionBase[0] ? true : false;
            }
            case 2: {
                major = ver[0];
                minor = ver[1];
                // A higher major passes regardless of minor, so 2.0 passes base {1, 9}.
                if (major > versionBase[0]) return true;
                if (major == versionBase[0] &&
                        minor >= versionBase[1]) {
                    return true;
                } else {
                    return false;
                }
            }
            case 3: {
                major = ver[0];
                minor = ver[1];
                build = ver[2];
                // Example with ecu 1.9.136: base {1, 9, 104} passes on build 136 >= 104, base {1,
                // 10, 0} fails on minor 9 < 10, and base {1, 8, 200} passes on minor 9 > 8.
                if (major > versionBase[0]) return true;
                if (major == versionBase[0] &&
                        (minor > versionBase[1] ||
                                (minor == versionBase[1] && build >= versionBase[2])
                        )
                        ) {
                    return true;
                } else {
                    return false;
                }
            }

            default:
                return false;

        }

    }

    /**
     * Builds a semicolon-separated NAME=version list whose entries depend on the active type. ECU,
     * MCU, ECU_NORDIC, DEF_SOUND_PATTERN and HOL_PATTERN always appear, and the two BT entries
     * appear only for Ax0/Ax2. The MCU_PARAM, LCD, LCD_PATTERN, charger, touchpad and NFC entries
     * appear only for B, Pv, P, F or J.
     */
    public String getFWVersion() {
        boolean isTypeB = false;
        boolean isTypeF = false;
        boolean isTypeP = false;
        boolean isTypeJ = false;
        boolean isTypePv = false;

        boolean hasBT = CustomizeMgr.getInstance().isTypeAx0() || CustomizeMgr.getInstance().isTypeAx2();
        isTypeB = CustomizeMgr.getInstance().isTypeB();
        isTypeF = CustomizeMgr.getInstance().isTypeF();
        isTypeP = CustomizeMgr.getInstance().isTypeP();
        isTypeJ = CustomizeMgr.getInstance().isTypeJ();
        isTypePv = CustomizeMgr.getInstance().isTypePv();

        boolean hasModel = isTypeB || isTypePv || isTypeP || isTypeF || isTypeJ;

        // For Ax0 with only ecu_main_ver {1,9,30} set, the result is
        // ECU=1.9.30;MCU=0.0.0;BT2540=0.0.0;BT2564=0.0.0;ECU_NORDIC=0.0.0;DEF_SOUND_PATTERN=0.0.0;HOL_PATTERN=0.0.0.
        String fwVer = "";
        try {
            fwVer += "ECU=";
            fwVer += getFWVersion(ecu_main_ver);
            // fwVer already holds "ECU=..." here, so this and every later length test is true and
            // each entry is separated by ';'.
            if (fwVer.length() > 0) {
                fwVer += ";";
            }
            fwVer += "MCU=";
            fwVer += getFWVersion(mcu_main_ver);

            if (hasModel) {
                if (fwVer.length() > 0) {
                    fwVer += ";";
                }
                fwVer += "MCU_PARAM=";
                fwVer += getFWVersion(mcu_param_ver);
            }

            if (hasBT) {
                if (fwVer.length() > 0) {
                    fwVer += ";";
                }
                fwVer += "BT2540=";
                fwVer += getFWVersion(ecu_btle_ver);
            }

            if (hasBT) {
                if (fwVer.length() > 0) {
                    fwVer += ";";
                }
                fwVer += "BT2564=";
                fwVer += getFWVersion(ecu_bt_ver);
            }

            if (fwVer.length() > 0) {
                fwVer += ";";
            }
            fwVer += "ECU_NORDIC=";
            fwVer += getFWVersion(ecu_nordic_ver);

            if (fwVer.length() > 0) {
                fwVer += ";";
            }
            fwVer += "DEF_SOUND_PATTERN=";
            fwVer += getFWVersion(default_sound_pattern_ver);

            if (hasModel) {
                if (fwVer.length() > 0) {
                    fwVer += ";";
                }
                fwVer += "LCD=";
                fwVer += getFWVersion(lcd_main_ver);
            }

            if (hasModel) {
                if (fwVer.length() > 0) {
                    fwVer += ";";
                }
                fwVer += "LCD_PATTERN=";
                fwVer += getFWVersion(lcd_pattern_ver);
            }

            if (hasModel) {
                if (fwVer.length() > 0) {
                    fwVer += ";";
                }
                fwVer += "ON_BOARD_CHARGE1=";
                fwVer += getFWVersion(on_board_charger1_main);
            }

            if (hasModel) {
                if (fwVer.length() > 0) {
                    fwVer += ";";
                }
                fwVer += "ON_BOARD_CHARGE2=";
                fwVer += getFWVersion(on_board_charger2_main);
            }

            if (hasModel) {
                if (fwVer.length() > 0) {
                    fwVer += ";";
                }
                fwVer += "TOUCHPAD=";
                fwVer += getFWVersion(touch_pad_main);
            }

            if (hasModel) {
                if (fwVer.length() > 0) {
                    fwVer += ";";
                }
                fwVer += "NFC_RDR=";
                fwVer += getFWVersion(nfc_rdr);
            }

            if (fwVer.length() > 0) {
                fwVer += ";";
            }
            fwVer += "HOL_PATTERN=";
            fwVer += getFWVersion(holiday_pattern);
        } catch (Exception e) {
            // On an exception the caller gets the prefix built so far rather than an error.
            AppLog.error("getFWVersion:" + e + "," + Utils.getStackTrace(e));
        }

        return fwVer;
    }

    /**
     * Serializes the object through JsonUtils, producing text that fromJson reads back.
     */
    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
