/*
 * Keeps a scooter's configuration as keyed integer and integer-array settings, each with a
 * committed value and time and a pending value and time. The private constructor registers the
 * settings with model-dependent defaults in a SparseArray keyed by the hash code of each setting's
 * string key; create, fromXml and fromJson all start from it, and the two parsers then overwrite
 * the settings they recognize. Edits go to the pending side through setPendingValue(s) and move to
 * the committed side with applyPendingChanges. mergeFrom takes another object's setting only when
 * its pending time is later, and toJson and toXml write out only settings that have a value time.
 */
package com.galmetia.smartclient.model;

import android.util.SparseArray;

import app.log.AppLog;

import com.galmetia.smartclient.customize.CustomizeMgr;
import com.galmetia.smartclient.data.scooters.ScooterFactory;
import com.galmetia.smartclient.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.ISODateTimeFormat;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ScooterSettings {

    /**
     * Common contract for one keyed setting: one JSON array entry or one XML element for output,
     * merging by pending time, and committing the pending value.
     */
    public interface Setting {
        /**
         * Adds one object with key, val and time in whole seconds to the array; both
         * implementations add nothing while no value time is set.
         */
        void appendJson(JSONArray jsonArray);
        /**
         * Returns one setting element, or null when it cannot be built, which toXml treats as a
         * setting to leave out.
         */
        String toXmlString();
        /**
         * Callers pass the setting stored under the same key in another object; both
         * implementations cast it to their own type.
         */
        void mergeFrom(Setting other);
        /**
         * Move pending value to value, if there is a change .
         * @return true if there is any change.
         */
        boolean applyPending();
    }

    /**
     * Integer setting with a committed value and a pending value, each stamped with a time; dirty
     * is set by every setter and gates hasPendingChange and applyPending.
     */
    public static final class IntSetting implements Setting {
        public interface IntListener {
            void onChanged(int value);
        }
        private final String key;
        private final int defaultValue;
        private int value;
        private DateTime valueTime;
        private int pendingValue;
        private DateTime pendingTime;
        private IntListener changeListener;
        /**
         * Stays false until a setter runs, so a freshly built setting reports no pending change
         * even though value (0) and pendingValue (the default) may differ.
         */
        private boolean dirty = false;

        public IntSetting(String key, int defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
            this.pendingValue = defaultValue;
            // The pending time starts at a fixed early UTC instant, so a setting from another
            // object with a later timestamp wins in mergeFrom; value stays 0 and valueTime null
            // until a setter runs.
            this.pendingTime = new DateTime(2010, 1, 1, 0, 0, 0, DateTimeZone.UTC);
        }

        @Override
        public void appendJson(JSONArray jsonArray) {
            try {
                // A setting without a value time is omitted, so toJson lists only settings that
                // were loaded, set or committed since construction.
                if (valueTime == null) {
                    return;
                }
                // Seconds are truncated: a value time of 1,500 ms is written as 1 and read back by
                // fromJson as 1,000 ms.
                long timeSec = valueTime.getMillis() / 1000;
                JSONObject joSetting = new JSONObject();
                joSetting.put("key", key);
                // The value goes out as a string, matching fromJson, which reads val with
                // getString and parses it in setFromString.
                joSetting.put("val", Integer.toString(value));
                joSetting.put("time", timeSec);
                jsonArray.put(joSetting);
            } catch (Exception e) {
                AppLog.error("toJsonArray:" + key + "," + value);
                AppLog.error("toJsonArray:" + e + "," + Utils.getStackTrace(e));
            }
        }

        @Override
        public boolean applyPending() {
            // Commits only after a setter has run and the two values differ; the committed time
            // becomes the pending time, and the result tells the caller whether anything moved.
            if (dirty && value != pendingValue) {
                value = pendingValue;
                valueTime = pendingTime;
                return true;
            }
            return false;
        }

        @Override
        public String toXmlString() {
            try {
                // A null valueTime throws here and the catch returns null, so toXml leaves the
                // setting out.
                String zutcTime = valueTime.toString(ISODateTimeFormat.dateTime().withZoneUTC());
                // Drops the trailing Z of the UTC form and pads the milliseconds to seven fraction
                // digits, e.g. ...T08:15:30.123Z becomes ...T08:15:30.1230000Z.
                zutcTime = zutcTime.substring(0, zutcTime.length()-1) + "0000Z";
                return String.format("<setting key=\"%s\" val=\"%s\" time=\"%s\" />",
                        key, String.valueOf(value), zutcTime);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public void mergeFrom(Setting oother) {
            // The cast relies on the caller passing the setting stored under the same key, as
            // ScooterSettings.mergeFrom does.
            IntSetting other = (IntSetting) oother;
            // Other replaces all four fields only when its pending time is strictly later; equal
            // times keep this setting. A null other changes nothing while this setting has a
            // pending time, and dirty keeps its own state either way.
            if (this.pendingTime == null || (other != null && other.pendingTime != null && other.pendingTime.isAfter(this.pendingTime))) {
                this.value = other.value;
                this.pendingValue = other.pendingValue;
                this.valueTime = other.valueTime;
                this.pendingTime = other.pendingTime;
            }
        }

        public DateTime getValueTime() {
            return valueTime;
        }

        public int getPendingValue() {
            return pendingValue;
        }

        /**
         * Sets committed and pending sides to the same value and time, so hasPendingChange is
         * false right after.
         */
        public void setValue(int v, DateTime time) {
            dirty = true;
            value = v;
            pendingValue = v;
            valueTime = time;
            pendingTime = time;
        }
        public boolean hasPendingChange() {
            return dirty && (value != pendingValue);
        }
        /**
         * Null or non-numeric text falls back to the default: "abc" gives defaultValue and "12"
         * gives 12; both sides then take the result and the given time.
         */
        public void setFromString(String v, DateTime time) {
            dirty = true;
            try {
                value = Integer.parseInt(v);
            } catch (Exception e) {
                value = defaultValue;
            }
            pendingValue = value;
            this.valueTime = time;
            this.pendingTime = time;
        }
        /**
         * Changes only the pending side and stamps it with the current UTC time, which lets this
         * edit win a later mergeFrom against older data; applyPending then commits it.
         */
        public void setPendingValue(int v) {
            dirty = true;
            pendingValue = v;
            pendingTime = DateTime.now(DateTimeZone.UTC);
            if (changeListener != null) {
                changeListener.onChanged(pendingValue);
            }
        }
    }

    /**
     * Integer-array counterpart of IntSetting; several methods copy with System.arraycopy into the
     * existing arrays, so source lengths must fit the target or the copy throws.
     */
    public static final class IntArraySetting implements Setting {

        public interface IntArrayListener {
            void onChanged(int[] values);
        }
        private final String key;
        private final int[] defaultValue;
        private int[] value;
        private DateTime valueTime;
        private int[] pendingValue;
        private DateTime pendingTime;
        private IntArraySetting.IntArrayListener changeListener;
        private boolean dirty = false;

        public IntArraySetting(String key, int[] defaultValue) {
            this.key = key;
            // Each array is its own clone, so later writes to the caller's array or to one side
            // leave the others as they are.
            this.defaultValue = defaultValue.clone();
            this.value = defaultValue.clone();
            this.pendingValue = defaultValue.clone();
            this.pendingTime = new DateTime(2010, 1, 1, 0, 0, 0, DateTimeZone.UTC);
        }

        /**
         * Joins the values with commas, e.g. {0, 100, 100} becomes "0,100,100"; a null or empty
         * array is formatted from the defaults instead.
         */
        private String formatValues(int[] values) {
            if (values == null || values.length <= 0) values = defaultValue;
            StringBuilder sb = new StringBuilder(String.valueOf(values[0]));

            for (int i=1 ;i<values.length; i++) {
                sb.append("," + String.valueOf(values[i]));
            }
            return sb.toString();
        }

        @Override
        public void appendJson(JSONArray jsonArray) {
            try {
                // As in IntSetting, no value time means nothing is written.
                if (valueTime == null) {
                    return;
                }
                long timeSec = valueTime.getMillis() / 1000;
                JSONObject joSetting = new JSONObject();
                joSetting.put("key", key);
                joSetting.put("val", formatValues(value));
                joSetting.put("time", timeSec);
                jsonArray.put(joSetting);
            } catch (Exception e) {
                AppLog.error("IntArray:toJsonArray(ex):" + key + "," + valueTime + "," + value + "," + pendingValue + "," + formatValues(value));
                AppLog.error("IntArray:toJsonArray(ex):" + e + "," + Utils.getStackTrace(e));
            }

        }

        @Override
        public boolean applyPending() {
            // hasPendingChange reads pendingValue over value's length and the copy writes
            // pendingValue into value, so the two arrays effectively need the same length here.
            if (dirty && hasPendingChange()) {
                // Copies into the existing value array rather than sharing pendingValue, so the
                // committed side keeps its own storage.
                System.arraycopy(pendingValue, 0, value, 0, pendingValue.length);
                valueTime = pendingTime;
                return true;
            }
            return false;
        }

        @Override
        public String toXmlString() {
            try {
                // Same time format as IntSetting.toXmlString; a null valueTime again yields null.
                String zutcTime = valueTime.toString(ISODateTimeFormat.dateTime().withZoneUTC());
                zutcTime = zutcTime.substring(0, zutcTime.length()-1) + "0000Z";
                return String.format("<setting key=\"%s\" val=\"%s\" time=\"%s\" />",
                        key, formatValues(value), zutcTime);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public void mergeFrom(Setting oother) {
            IntArraySetting other = (IntArraySetting) oother;
            // Unlike IntSetting, a null other or a null other pending time is checked first and
            // simply ignored. A later pending time copies both arrays element by element; if
            // other's arrays are shorter, the remaining elements here keep their old values.
            if (other != null && other.pendingTime != null
                    && (this.pendingTime == null || other.pendingTime.isAfter(this.pendingTime))) {
                System.arraycopy(other.value, 0, this.value, 0, other.value.length);
                System.arraycopy(other.pendingValue, 0, this.pendingValue, 0, other.pendingValue.length);
                this.valueTime = other.valueTime;
                this.pendingTime = other.pendingTime;
            }
        }

        public DateTime getValueTime() {
            return valueTime;
        }

        /**
         * Returns the live pending array, so writes through it change this setting directly.
         */
        public int[] getPendingValues() {
            return pendingValue;
        }

        /**
         * Replaces both arrays with copies of the input, so unlike setFromString their length
         * follows the input: a 3-element input gives 3-element arrays.
         */
        public void setValues(int[] values, DateTime time) {
            dirty = true;
            pendingValue = Arrays.copyOf(values, values.length);
            value = Arrays.copyOf(values, values.length);
            pendingTime = time;
            valueTime = time;
        }
        /**
         * Compares index by index over value.length without checking dirty; applyPending adds that
         * check.
         */
        public boolean hasPendingChange() {
            for (int i = 0; i < value.length; i++) {
                if (value[i] != pendingValue[i]) {
                    return true;
                }
            }
            return false;
        }

        public void setFromString(String v, DateTime time) {
            dirty = true;
            // Null text keeps the current array and overwrites its start with the defaults.
            if (v == null) {
                System.arraycopy(defaultValue, 0, this.value, 0, defaultValue.length);
            } else {
                String [] val = v.split(",");

                // A lone comma splits into zero parts and takes the defaults; an empty string
                // gives one empty part, which fails to parse and takes the defaults through the
                // catch.
                if(val.length <= 0) {
                    System.arraycopy(defaultValue, 0, this.value, 0, defaultValue.length);
                } else {
                    try {
                        int [] tmp = new int[val.length];
                        for(int j = 0; j < val.length; j++) {
                            tmp[j] = Integer.parseInt(val[j]);
                        }
                        // Parsed values overwrite the front of the existing array: with value
                        // {0,0,0}, "5" gives {5,0,0}; more parts than the array holds make
                        // arraycopy throw, which lands in the catch.
                        System.arraycopy(tmp, 0, this.value, 0, tmp.length);
                    }
                    catch (Exception e)
                    {
                        // Any parse or copy failure resets value to a fresh copy of the defaults.
                        value = defaultValue.clone();
                        System.arraycopy(defaultValue, 0, this.value, 0, defaultValue.length);
                    }
                }
            }
            // Mirrors value into pendingValue in place, so both sides agree and share the given
            // time.
            System.arraycopy(value, 0, pendingValue, 0, value.length);
            this.valueTime = time;
            this.pendingTime = time;
        }

        /**
         * Stores the caller's array itself, so later writes to it change the pending values; the
         * stamp is the current UTC time and the listener, if any, gets the same array.
         */
        public void setPendingValues(int[] values) {
            dirty = true;
            this.pendingValue = values;
            pendingTime = DateTime.now(DateTimeZone.UTC);
            if (changeListener != null) {
                changeListener.onChanged(pendingValue);
            }
        }
    }

    /**
     * Held outside settingsByKey, so toJson, toXml, mergeFrom and applyPendingChanges never see
     * it; only setPendingIntArray assigns it.
     */
    private IntArraySetting pendingIntArray;
    /**
     * Also outside settingsByKey; only setPendingValue assigns it.
     */
    private IntSetting pendingValue;
    /**
     * Map keys are String.hashCode of the setting key, e.g. "0" is 48 and "10" is 31*49+48 = 1567;
     * SparseArray keeps keys sorted, so iteration and output order follow these numbers, not the
     * numeric key.
     */
    private static final int KEY_0_HASH = "0".hashCode();
    private static final int KEY_2_HASH = "2".hashCode();
    private static final int KEY_6_HASH = "6".hashCode();
    private static final int KEY_9_HASH = "9".hashCode();
    private static final int KEY_7_HASH = "7".hashCode();
    private static final int KEY_12_HASH = "12".hashCode();
    private static final int KEY_10_HASH = "10".hashCode();
    private static final int KEY_8_HASH = "8".hashCode();
    private static final int KEY_17_HASH = "17".hashCode();
    private static final int KEY_18_HASH = "18".hashCode();
    private static final int KEY_16_HASH = "16".hashCode();
    private static final int KEY_21_HASH = "21".hashCode();
    private static final int KEY_20_HASH = "20".hashCode();
    private static final int KEY_5_HASH = "5".hashCode();
    private static final int KEY_24_HASH = "24".hashCode();
    private static final int KEY_25_HASH = "25".hashCode();
    private static final int KEY_26_HASH = "26".hashCode();
    private static final int KEY_27_HASH = "27".hashCode();
    private static final int KEY_28_HASH = "28".hashCode();
    public static final int KEY_134_HASH = "134".hashCode();
    public static final int KEY_135_HASH = "135".hashCode();
    public static final int KEY_39_HASH = "39".hashCode();
    /**
     * Six-element defaults for setting 6; the constructor picks this array or DEFAULT_RAW_VALUES
     * depending on isTypeB.
     */
    public static final int [] DEFAULT_VALUES = {0,100, 100 ,0, 100, 100};
    public static final int [] DEFAULT_RAW_VALUES = {0, 4095, 4095, 0, 4095, 4095};

    private UUID uuid = null;
    private UUID secondUuid = null;
    /**
     * One Setting per registered key; each getter casts the entry for its key to the type the
     * constructor stored there.
     */
    private SparseArray<Setting> settingsByKey = new SparseArray<>();

    /**
     * Each instance, including those built by fromXml and fromJson, reads CustomizeMgr and
     * ScooterFactory here, so its defaults follow their current state. Setting 26 is registered
     * only with proximity enhancement, so getSetting26 can return null.
     */
    private ScooterSettings() {
        IntSetting setting_10;
        if (CustomizeMgr.getInstance().isTypeB() == true ||
                CustomizeMgr.getInstance().isTypePv() == true ||
                CustomizeMgr.getInstance().isTypeP() == true ||
                CustomizeMgr.getInstance().isTypeF() == true ||
                CustomizeMgr.getInstance().isTypeJ() == true) {
            setting_10 = new IntSetting("10", 0x14);
        } else {
            setting_10 = new IntSetting("10", 0x00);
        }
        settingsByKey.put(KEY_10_HASH, setting_10);

        IntSetting setting_0 = new IntSetting("0", 10);
        settingsByKey.put(KEY_0_HASH, setting_0);

        IntSetting setting_9 = new IntSetting("9", 2);
        settingsByKey.put(KEY_9_HASH, setting_9);

        IntSetting setting_2 = new IntSetting("2", 0);
        settingsByKey.put(KEY_2_HASH, setting_2);

        IntArraySetting settings_6;
        if (CustomizeMgr.getInstance().isTypeB() == true) {
            settings_6 = new IntArraySetting("6", DEFAULT_VALUES);
        } else {
            settings_6 = new IntArraySetting("6", DEFAULT_RAW_VALUES);
        }
        settingsByKey.put(KEY_6_HASH, settings_6);

        IntSetting setting_7;
        if (CustomizeMgr.getInstance().isTypeB() == true) {
            setting_7 = new IntSetting("7", 0x14);
        } else {
            setting_7 = new IntSetting("7", 0x00);
        }
        settingsByKey.put(KEY_7_HASH, setting_7);

        IntSetting setting_12 = new IntSetting("12", 0);
        settingsByKey.put(KEY_12_HASH, setting_12);

        IntSetting setting_8 = new IntSetting("8", 3);
        settingsByKey.put(KEY_8_HASH, setting_8);

        IntSetting setting_17 = new IntSetting("17", 30);
        settingsByKey.put(KEY_17_HASH, setting_17);

        IntSetting setting_18 = new IntSetting("18", 30);
        settingsByKey.put(KEY_18_HASH, setting_18);

        IntSetting setting_16 = new IntSetting("16", 0);
        settingsByKey.put(KEY_16_HASH, setting_16);
        int [] x={0,0};
        // Default TPMS values are the suggestion values times ten, truncated toward zero: 2.57
        // gives 25.7 and then 25.
        x[0]=(int)(ScooterFactory.getScooter().getTpmsInfo().getFrontWarningSuggestionValue()* 10.0f);
        x[1]=(int)(ScooterFactory.getScooter().getTpmsInfo().getRearWarningSuggestionValue()* 10.0f);
        IntArraySetting setting_21 = new IntArraySetting("21", x);
        settingsByKey.put(KEY_21_HASH, setting_21);

        IntSetting setting_20 = new IntSetting("20", 1);
        settingsByKey.put(KEY_20_HASH, setting_20);

        IntArraySetting  setting_5 = new IntArraySetting("5", new int []{0, 0, 0});
        settingsByKey.put(KEY_5_HASH, setting_5);

        IntSetting setting_24 = new IntSetting("24", 5);
        settingsByKey.put(KEY_24_HASH, setting_24);

        // Setting 25 defaults to 1 when proximity enhancement is supported and 0 otherwise.
        int iRiderOnFfrontRet = (CustomizeMgr.getInstance().isProximityEnhanceSupported() == true ? 1 : 0);
        IntSetting setting_25 = new IntSetting("25", iRiderOnFfrontRet);
        settingsByKey.put(KEY_25_HASH, setting_25);

        if (CustomizeMgr.getInstance().isProximityEnhanceSupported()) {
            IntSetting setting_26 = new IntSetting("26", 6);
            settingsByKey.put(KEY_26_HASH, setting_26);
        }

        IntArraySetting setting_27 = new IntArraySetting("27", new int []{0, 0, 0, 0, 0});
        settingsByKey.put(KEY_27_HASH, setting_27);

        // These model checks register no setting; their results are unused.
        if (CustomizeMgr.getInstance().isTypeP() == false &&
                CustomizeMgr.getInstance().isTypePv() == true) {
        }

        if (CustomizeMgr.getInstance().isSafetyAlertSupported()) {
        }

        IntSetting setting_28 = new IntSetting("28", 0);
        settingsByKey.put(KEY_28_HASH, setting_28);
        IntSetting setting_135 = new IntSetting("135", 0);
        settingsByKey.put(KEY_135_HASH, setting_135);
        IntSetting setting_39 = new IntSetting("39", 0);
        settingsByKey.put(KEY_39_HASH, setting_39);
    }

    /**
     * Defaults only; nothing has a value time yet, so toJson gives "[]" and toXml only the empty
     * root element.
     */
    public static ScooterSettings create() {
        return new ScooterSettings();
    }

    /**
     * Starts from defaults and overwrites each setting element whose key it recognizes; other keys
     * are skipped.
     */
    public static ScooterSettings fromXml(String xml) {
        ScooterSettings settings = new ScooterSettings();
        try {
            // One try covers the loop, so any exception ends parsing: settings handled before the
            // failure keep their values, later ones keep defaults, and the partly filled object is
            // still returned.
            InputStream is = new ByteArrayInputStream(xml.getBytes("UTF-8"));
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            try {
                // Asks the parser to reject any document carrying a DOCTYPE declaration.
                documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // Parser does not support this feature; keep its defaults.
            }
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            Document doc = documentBuilder.parse(is);
            Element element = doc.getDocumentElement();
            // getElementsByTagName matches setting elements at any depth below the root in
            // document order, so for a repeated key the last element's value stays.
            NodeList Settings = element.getElementsByTagName("setting");

            for (int iSettings = 0; iSettings<Settings.getLength(); iSettings++) {
                Element setting = (Element) Settings.item(iSettings);
                // Keys are compared by hash, the same way settingsByKey is indexed.
                int keyHash = setting.getAttribute("key").hashCode();
                if (keyHash == KEY_0_HASH) {
                    // A missing or malformed time attribute makes DateTime.parse throw, which
                    // stops the whole parse.
                    settings.getSetting0().setFromString(setting.getAttribute("val"), DateTime.parse(setting.getAttribute("time")));
                } else if (keyHash == KEY_2_HASH) {
                    settings.getSetting2().setFromString(setting.getAttribute("val"), DateTime.parse(setting.getAttribute("time")));
                } else if (keyHash == KEY_6_HASH) {
                    settings.getSetting6().setFromString(setting.getAttribute("val"), DateTime.parse(setting.getAttribute("time")));
                } else if (keyHash == KEY_9_HASH) {
                    settings.getSetting9().setFromString(setting.getAttribute("val"), DateTime.parse(setting.getAttribute("time")));
                } else if (keyHash == KEY_7_HASH) {
                    settings.getSetting7().setFromString(setting.getAttribute("val"), DateTime.parse(setting.getAttribute("time")));
                } else if (keyHash == KEY_12_HASH) {
                    settings.getSetting12().setFromString(setting.getAttribute("val"), DateTime.parse(setting.getAttribute("time")));
                } else if (keyHash == KEY_10_HASH) {
                    settings.getSetting10().setFromString(setting.getAttribute("val"), DateTime.parse(setting.getAttribute("time")));
                } else if (keyHash == KEY_8_HASH) {
                    settings.getSetting8().setFromString(setting.getAttribute("val"), DateTime.parse(setting.getAttribute("time")));
                } else if (keyHash == KEY_17_HASH) {
                    settings.getSetting17().setFromString(setting.getAttribute("val"), DateTime.parse(setting.getAttribute("time")));
                } else if (keyHash == KEY_18_HASH) {
                    settings.getSetting18().setFromString(setting.getAttribute("val"), DateTime.parse(setting.getAttribute("time")));
                } else if (keyHash == KEY_16_HASH) {
                    settings.getSetting16().setFromString(setting.getAttribute("val"), DateTime.parse(setting.getAttribute("time")));
                } else if (keyHash == KEY_21_HASH) {
                    String val = setting.getAttribute("val");
                    String [] tmpstr= val.split(",");
                    // The first field must parse as an int or the exception ends the parse; its
                    // value is only logged.
                    int length = Integer.parseInt(tmpstr[0]);
                    int array_length= tmpstr.length;

                    // Needs at least two comma-separated fields, e.g. "22,25"; a single field is
                    // logged and skipped, keeping the default.
                    if(array_length <= 1) {
                        AppLog.error("HASH_TPMS:err:"+val+","+length+","+array_length);
                    } else {
                        settings.getSetting21().setFromString(val, DateTime.parse(setting.getAttribute("time")));
                    }
                } else if (keyHash == KEY_20_HASH) {
                    settings.getSetting20().setFromString(setting.getAttribute("val"), DateTime.parse(setting.getAttribute("time")));
                } else if (keyHash == KEY_5_HASH) {
                    String val = setting.getAttribute("val");
                    String [] tire= val.split(",");

                    // Needs at least three fields and uses only the first three, so a fourth is
                    // dropped; a non-numeric field throws and ends the parse.
                    if(tire == null || tire.length < 3) {
                        AppLog.error("HASH_KEY_TIRE_SIZE:err: tire[] is null or less than 3 "+val+","+tire);
                    } else {
                        int [] tire_size = new int[3];
                        for(int i = 0; i < 3; i++) {
                            tire_size[i] = Integer.parseInt(tire[i]);
                        }
                        // setValues replaces both arrays with copies, unlike setFromString, which
                        // writes into the existing ones.
                        settings.getSetting5().setValues(tire_size, DateTime.parse(setting.getAttribute("time")));
                    }
                } else if (keyHash == KEY_24_HASH) {
                    String val = setting.getAttribute("val");
                    DateTime timee = DateTime.parse(setting.getAttribute("time"));
                    settings.getSetting24().setFromString(val, timee);
                } else if (keyHash == KEY_25_HASH) {
                    String val = setting.getAttribute("val");
                    DateTime timee = DateTime.parse(setting.getAttribute("time"));
                    settings.getSetting25().setFromString(val, timee);
                } else if (keyHash == KEY_26_HASH) {
                    String val = setting.getAttribute("val");
                    DateTime timee = DateTime.parse(setting.getAttribute("time"));
                    // Setting 26 is absent on models without proximity enhancement, so its element
                    // is skipped there.
                    IntSetting item = settings.getSetting26();
                    if (item != null) {
                        item.setFromString(val, timee);
                    }
                } else if (keyHash == KEY_28_HASH) {
                    settings.getSetting28().setFromString(setting.getAttribute("val"), DateTime.parse(setting.getAttribute("time")));
                } else if (keyHash == KEY_27_HASH) {
                    String val = setting.getAttribute("val");
                    String [] sle= val.split(",");

                    // Same pattern as setting 5 with five fields.
                    if(sle == null || sle.length < 5) {
                        AppLog.error("HASH_KEY_TIME_BASE_SILENT_MODE:err: tire[] is null or less than 5:"+val+","+sle);
                    } else {
                        int [] iSilentMode = new int[5];
                        for(int i = 0; i < 5; i++) {
                            iSilentMode[i] = Integer.parseInt(sle[i]);
                        }
                        settings.getSetting27().setValues(iSilentMode, DateTime.parse(setting.getAttribute("time")));
                    }
                } else if (keyHash == KEY_135_HASH) {
                    String val = setting.getAttribute("val");
                    DateTime timee = DateTime.parse(setting.getAttribute("time"));
                    settings.getSetting135().setFromString(val, timee);
                } else if (keyHash == KEY_39_HASH) {
                    settings.getSetting39().setFromString(setting.getAttribute("val"), DateTime.parse(setting.getAttribute("time")));
                }
            }
        } catch (Exception e) {
            AppLog.error("[ScooterSettings] parse xml fail. " + e + "," + Utils.getStackTrace(e));
        }
        return settings;
    }

    /**
     * JSON counterpart of fromXml over an array of objects with key, val and time in seconds, as
     * toJson writes them.
     */
    public static ScooterSettings fromJson(String json) {
        ScooterSettings settings = new ScooterSettings();
        try
        {
            // A non-array input lands in the outer catch and the defaults are returned; after that
            // each entry has its own try, so one bad entry is logged and the rest still load.
            JSONArray jaSettings = new JSONArray(json);
            for (int iSettings = 0; iSettings < jaSettings.length(); iSettings ++) {
                try {
                    JSONObject joSetting = jaSettings.getJSONObject(iSettings);
                    String key = joSetting.getString("key");
                    String val = joSetting.getString("val");
                    // Turns toJson's seconds back into milliseconds; the DateTime built below uses
                    // the default time zone.
                    long timeMs = joSetting.getLong("time") *1000 ;

                    if ("0".equals(key)) {
                        settings.getSetting0().setFromString(val, new DateTime(timeMs));
                    } else if ("2".equals(key)) {
                        settings.getSetting2().setFromString(val, new DateTime(timeMs));
                    } else if ("6".equals(key)) {
                        settings.getSetting6().setFromString(val, new DateTime(timeMs));
                    } else if ("9".equals(key)) {
                        settings.getSetting9().setFromString(val, new DateTime(timeMs));
                    } else if ("7".equals(key)) {
                        settings.getSetting7().setFromString(val, new DateTime(timeMs));
                    } else if ("12".equals(key)) {
                        settings.getSetting12().setFromString(val, new DateTime(timeMs));
                    } else if ("10".equals(key)) {
                        settings.getSetting10().setFromString(val, new DateTime(timeMs));
                    } else if ("8".equals(key)) {
                        settings.getSetting8().setFromString(val, new DateTime(timeMs));
                    } else if ("17".equals(key)) {
                        settings.getSetting17().setFromString(val, new DateTime(timeMs));
                    } else if ("18".equals(key)) {
                        settings.getSetting18().setFromString(val, new DateTime(timeMs));
                    } else if ("16".equals(key)) {
                        settings.getSetting16().setFromString(val, new DateTime(timeMs));
                    } else if ("21".equals(key)) {
                        String [] tmpstr= val.split(",");
                        // A non-numeric first field throws into the per-entry catch, skipping only
                        // this entry.
                        int length = Integer.parseInt(tmpstr[0]);
                        int array_length= tmpstr.length;

                        if(array_length <= 1) {
                            AppLog.error("HASH_TPMS:err:"+val+","+length+","+array_length);
                        } else {
                            settings.getSetting21().setFromString(val, new DateTime(timeMs));
                        }
                    } else if ("20".equals(key)) {
                        settings.getSetting20().setFromString(val, new DateTime(timeMs));
                    } else if ("5".equals(key)) {
                        // As in fromXml: at least three fields, first three used, and a bad number
                        // skips only this entry.
                        String [] tire= val.split(",");

                        if(tire == null || tire.length < 3) {
                            AppLog.error("HASH_KEY_TIRE_SIZE:err: tire[] is null or less than 3 "+val+","+tire);
                        } else {
                            int [] tire_size = new int[3];
                            for(int i = 0; i < 3; i++) {
                                tire_size[i] = Integer.parseInt(tire[i]);
                            }
                            settings.getSetting5().setValues(tire_size, new DateTime(timeMs));
                        }
                    } else if ("24".equals(key)) {
                        DateTime timee = new DateTime(timeMs);
                        settings.getSetting24().setFromString(val, timee);
                    } else if ("25".equals(key)) {
                        DateTime timee = new DateTime(timeMs);
                        settings.getSetting25().setFromString(val, timee);
                    } else if ("26".equals(key)) {
                        DateTime timee = new DateTime(timeMs);
                        IntSetting item = settings.getSetting26();
                        if (item != null) {
                            item.setFromString(val, timee);
                        } else {
                            AppLog.warn("ScooterSettings:fromJson: skip sync ProximityRssiThredshold (item is null)");
                        }
                    } else if ("28".equals(key)) {
                        settings.getSetting28().setFromString(val, new DateTime(timeMs));
                    } else if ("135".equals(key)) {
                        settings.getSetting135().setFromString(val, new DateTime(timeMs));
                    } else if ("39".equals(key)) {
                        settings.getSetting39().setFromString(val, new DateTime(timeMs));
                    } else if ("27".equals(key)) {
                        String [] sle= val.split(",");

                        // Same as setting 5 with five fields.
                        if(sle == null || sle.length < 5) {
                            AppLog.error("HASH_KEY_TIME_BASE_SILENT_MODE:err: tire[] is null or less than 5:"+val+","+sle);
                        } else {
                            int [] iSilentMode = new int[5];
                            for(int i = 0; i < 5; i++) {
                                iSilentMode[i] = Integer.parseInt(sle[i]);
                            }
                            settings.getSetting27().setValues(iSilentMode, new DateTime(timeMs));
                        }
                    }
                } catch (Exception e) {
                    AppLog.error(" syncScooterSettings::" +e+","+ Utils.getStackTrace(e));
                }
            }
        }
        catch (Exception e)
        {
            AppLog.error(" ScooterSettings:fromJson:" +e+","+ Utils.getStackTrace(e));
        }
        return settings;
    }

    /**
     * Walks this object's keys only, so a key present only in other is not added; mergeSetting
     * does that. Each setting takes other's data only when other's pending time is later. Returns
     * this for chaining.
     */
    public ScooterSettings mergeFrom(ScooterSettings other) {
        for (int i = 0; i < settingsByKey.size(); i++) {
            int key = settingsByKey.keyAt(i);
            // get returns null for a key other lacks; IntArraySetting ignores that, and IntSetting
            // does while it has a pending time.
            settingsByKey.get(key).mergeFrom(other.settingsByKey.get(key));
        }
        return this;
    }
    /**
     * Builds a fresh three-element setting under key "130" on each call, replacing the previous
     * one; setValues fills both sides, so it starts with no pending change.
     */
    public void setPendingIntArray(int value1, int value2, int value3, DateTime time) {
        pendingIntArray = new IntArraySetting("130", new int [] {0 ,0 ,0});
        int [] v = new int[]{value1 ,value2 ,value3};
        pendingIntArray.setValues(v, time);
    }
    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }
    public void setSecondUuid(UUID secondUuid) {
        this.secondUuid = secondUuid;
    }

    /**
     * Single-value counterpart under key "134" with default -1, again replaced on each call.
     */
    public void setPendingValue(int val, DateTime time) {
        pendingValue = new IntSetting("134", -1);
        pendingValue.setValue(val, time);
    }

    /**
     * Entries come out in ascending hash order; settings without a value time are skipped, so a
     * fresh object gives "[]".
     */
    public String toJson() {
        JSONArray jaSettings = new JSONArray();
        for (int i = 0; i < settingsByKey.size(); i++) {
            settingsByKey.valueAt(i).appendJson(jaSettings);
        }
        return jaSettings.toString();
    }

    /**
     * Wraps the setting elements in one root element; a null from toXmlString is left out.
     */
    public String toXml() {
        StringBuilder sb = new StringBuilder();
        sb.append("<scooter.settings>");
        for (int i = 0; i < settingsByKey.size(); i++) {
            String xmlStr = settingsByKey.valueAt(i).toXmlString();
            if (xmlStr != null) {
                sb.append(xmlStr);
            }
        }
        sb.append("</scooter.settings>");
        return sb.toString();
    }

    /**
     * Stores the given object itself when the key is absent; otherwise merges it into the existing
     * entry, whose cast requires the same Setting type.
     */
    public void mergeSetting(int key, Setting setting) {
        Setting setting2 = settingsByKey.get(key);
        if (setting2 == null) {
            settingsByKey.append(key, setting);
        } else {
            setting2.mergeFrom(setting);
        }
    }

    /**
     * Commits each setting's pending value; the per-setting results are discarded, so this call
     * does not report whether anything changed.
     */
    public void applyPendingChanges() {
        for (int i=0; i<settingsByKey.size(); i++) {
            Setting setting = settingsByKey.get(settingsByKey.keyAt(i));
            setting.applyPending();
        }
    }

    public IntSetting getSetting9() {
        return (IntSetting)settingsByKey.get(KEY_9_HASH);
    }
    public IntSetting getSetting17() {
        return (IntSetting)settingsByKey.get(KEY_17_HASH);
    }
    public IntSetting getSetting18() {
        return (IntSetting)settingsByKey.get(KEY_18_HASH);
    }
    public IntSetting getSetting20() {
        return (IntSetting)settingsByKey.get(KEY_20_HASH);
    }
    public IntArraySetting getPendingIntArray() {
        return pendingIntArray;
    }
    public IntSetting getSetting8() {
        return (IntSetting)settingsByKey.get(KEY_8_HASH);
    }
    public IntSetting getSetting7() {
        return (IntSetting)settingsByKey.get(KEY_7_HASH);
    }
    public IntSetting getSetting28() {
        return (IntSetting)settingsByKey.get(KEY_28_HASH);
    }
    public IntSetting getSetting135() {
        return (IntSetting)settingsByKey.get(KEY_135_HASH);
    }
    public IntSetting getSetting16() {
        return (IntSetting)settingsByKey.get(KEY_16_HASH);
    }
    public IntSetting getSetting0() {
        return (IntSetting)settingsByKey.get(KEY_0_HASH);
    }
    public UUID getUuid() {
        return uuid;
    }
    public IntSetting getSetting10() {
        return (IntSetting)settingsByKey.get(KEY_10_HASH);
    }
    public IntSetting getSetting39() {
        return (IntSetting) settingsByKey.get(KEY_39_HASH);
    }
    public IntSetting getSetting2(){
        return (IntSetting)settingsByKey.get(KEY_2_HASH);
    }
    public IntArraySetting getSetting6() {
        return (IntArraySetting)settingsByKey.get(KEY_6_HASH);
    }
    public IntArraySetting getSetting21() {
        return (IntArraySetting)settingsByKey.get(KEY_21_HASH);
    }
    public IntArraySetting getSetting5() {
        return (IntArraySetting)settingsByKey.get(KEY_5_HASH);
    }
    public IntSetting getSetting24() {
        return (IntSetting)settingsByKey.get(KEY_24_HASH);
    }
    public IntSetting getSetting25() {
        return (IntSetting)settingsByKey.get(KEY_25_HASH);
    }
    /**
     * Returns null when the constructor did not register setting 26.
     */
    public IntSetting getSetting26() {
        return (IntSetting)settingsByKey.get(KEY_26_HASH);
    }
    public IntArraySetting getSetting27() {
        return (IntArraySetting)settingsByKey.get(KEY_27_HASH);
    }
    public IntSetting getSetting12() {
        return (IntSetting)settingsByKey.get(KEY_12_HASH);
    }
    public UUID getSecondUuid() { return secondUuid;}
    public IntSetting getPendingValue() { return pendingValue; }
}
