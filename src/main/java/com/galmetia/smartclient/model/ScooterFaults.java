/*
 * Holds a list of scooter fault entries, each a key/value pair of ints with a timestamp and the
 * behavior mapping that ErrorsMapping returns for that pair. The list can be built from three
 * input shapes: string-array records, a JSON raw-data array, or an XML document. Each builder
 * drops a repeated key/value pair by checking a hash of its hex form against the keys list, then
 * filters entries by their mapping's DiagnosticsCategory. getRawData and toXml write the list back
 * out in the shapes that fromRawData and fromXml read. Static helpers decide whether several error
 * images are needed and turn a fault set into a HealthStatus.
 */
package com.galmetia.smartclient.model;

import app.maintenance.HealthStatus;
import app.log.AppLog;
import com.galmetia.smartclient.ErrorsMapping;
import com.galmetia.smartclient.helper.json.JsonUtils;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.webapi.model.ErrorCodeBehaviorMapping;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.base.AbstractDateTime;
import org.joda.time.base.AbstractInstant;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ScooterFaults {

    /**
     * Kept in step with keys: each item kept by a builder has its pair hash added to keys at the
     * same time.
     */
    private ArrayList<ScooterFaultItem> items = new ArrayList<>();
    /**
     * Holds the String hashCode of the four-hex-digit form of each kept key/value pair; the
     * builders use it only to spot repeats.
     */
    private ArrayList<Integer> keys = new ArrayList<>();
    /**
     * fromRecordsChecked sets this from its argument, fromRawData from the first record, and
     * fromXml from the latest item time; it stays null when none of these supply a value.
     */
    private DateTime lastUpdate = null;

    public static class ScooterFaultItem {
        @Expose
        public int key;
        @Expose
        public int value;
        @Expose
        public DateTime time;
        @Expose
        public ErrorCodeBehaviorMapping mapping;

        /**
         * Reads mapping directly, so it needs a non-null mapping.
         */
        public Integer getDiagnosticsCategory() {
            return mapping.DiagnosticsCategory;
        }

        public String toJson() {
            return JsonUtils.toJson(this);
        }
    }


    /**
     * Same as fromRecordsChecked with the mapping filter turned on.
     */
    public static ScooterFaults fromRecords(ArrayList<String[]> list, DateTime faultTime) {
        return fromRecordsChecked(list, faultTime, true);
    }

    /**
     * Each record is [key, value, time]. A parse error in any field is not caught and leaves the
     * method, and a null list gives null rather than an empty object. When checkErrorMapping is
     * set, a pair with no mapping is dropped. A mapping with an empty ErrorCode is kept whatever
     * its category, and any other mapping is kept only with a nonzero DiagnosticsCategory.
     */
    public static ScooterFaults fromRecordsChecked(ArrayList<String[]> list, DateTime faultTime, boolean checkErrorMapping) {
        if (list == null)
            return null;
        ScooterFaults faults = new ScooterFaults();
        for (String[] record : list) {
            // Only the low 8 bits are kept, so "300" becomes 300 & 0xff = 44.
            int key = Integer.parseInt(record[0]) & 0xff;
            int value = Integer.parseInt(record[1]) & 0xff;
            // For example, key 5 and value 18 format as "0512", and that string's hashCode is what
            // gets stored.
            int hash = String.format("%02X%02X", key, value).hashCode();
            if (faults.keys.contains(hash)){
                AppLog.warn("[ScooterFault] key/value repeat. " + key + ", " + value);
                continue;
            }

            ScooterFaultItem item = new ScooterFaultItem();
            item.key = key;
            item.value = value;
            // Unlike fromRawData, an empty time string is parsed as-is here rather than turned
            // into null.
            item.time = DateTime.parse(record[2]);
            item.mapping = ErrorsMapping.getInstance().getErrorItemByCode(item.key, item.value);
            if (checkErrorMapping) {
                if (item.mapping != null) {
                    if (item.mapping.ErrorCode.isEmpty()) {
                        faults.keys.add(hash);
                        faults.items.add(item);
                    }else{
                        if (item.mapping.DiagnosticsCategory != 0){
                            faults.keys.add(hash);
                            faults.items.add(item);
                        }
                    }
                }
            }else {
                faults.keys.add(hash);
                faults.items.add(item);
            }
        }
        faults.lastUpdate = faultTime;
        return faults;
    }
    /**
     * Reads a JSON array whose first element holds only the last-update string and whose later
     * elements are [key, value, time]. Any exception is logged and the partly filled object is
     * returned, so items parsed before the failure stay. This method never returns null. A
     * diagnosticGroup of -1 keeps every nonzero category; any other value needs an exact match.
     */
    public static ScooterFaults fromRawData(String data, int diagnosticGroup) {
        ScooterFaults faults = new ScooterFaults();
        Type type = new TypeToken<ArrayList<String[]>>() {
        }.getType();

        ArrayList<String[]> list;
        try {
            list = (ArrayList<String[]>) JsonUtils.fromJsonType(data, type);
            if (list == null) {
                AppLog.error("fromRawData: skip, (list is null)");
                return faults;
            }
            // An empty array, like a null one, yields an object with no items and a null
            // lastUpdate.
            if (list.size() <= 0) {
                AppLog.error("fromRawData: skip, (list size is 0)");
                return faults;
            }

            ArrayList<ScooterFaultItem> scooterFaultItems = faults.items;
            String[] record = list.get(0);
            // An empty first field leaves lastUpdate null; getRawData writes exactly that when its
            // lastUpdate is null.
            if (!record[0].isEmpty())
                faults.setLastUpdate(DateTime.parse(record[0]));
            for (int i = 1; i < list.size(); i++) {
                record = list.get(i);
                int key = Integer.parseInt(record[0]) & 0xff;
                int value = Integer.parseInt(record[1]) & 0xff;
                int hash = String.format("%02X%02X", key, value).hashCode();
                if (faults.keys.contains(hash)){
                    AppLog.warn("[ScooterFault] fromRawData:skip  (key/value repeat) " + key + ", " + value);
                    continue;
                }

                ScooterFaultItem item = new ScooterFaultItem();
                item.key = key;
                item.value = value;
                // An empty time field gives a null time, which toXml later replaces with
                // lastUpdate.
                item.time = record[2].isEmpty() ? null : DateTime.parse(record[2]);
                item.mapping = ErrorsMapping.getInstance().getErrorItemByCode(item.key, item.value);

                // Pairs with no mapping or with category 0 are always dropped here, whatever the
                // group.
                if (item.mapping != null && item.mapping.DiagnosticsCategory != 0) {
                    // -1 accepts every diagnostic group
                    if (diagnosticGroup == -1 || item.mapping.DiagnosticsCategory == diagnosticGroup) {
                        faults.keys.add(hash);
                        scooterFaultItems.add(item);
                    } else {
                        AppLog.warn("[ScooterFault] fromRawData:skip  (mDiagnosticGroup is not same group)" +
                        " group=" + diagnosticGroup + ", categ=" + item.mapping.DiagnosticsCategory + "," + item.key + "," + item.value);
                    }
                }else {
                    AppLog.warn("[ScooterFault] fromRawData:skip  (mDiagnosticGroup is unknown)" + key +", " + value + "," + item.mapping);
                }
            }
        }catch(Exception ex){
            AppLog.warn("fail to restore ScooterFault. " + ex + "," + Utils.getStackTrace(ex));
        }
        return faults;
    }
    /**
     * A null input gives an empty object, while any failure to build or parse the document gives
     * null. Each "error" element must carry integer key and val attributes and may carry a time
     * attribute.
     */
    public static ScooterFaults fromXml(String xml) {
        if (xml == null)
            return new ScooterFaults();

        DocumentBuilder builder;
        try {
            ScooterFaults faults = new ScooterFaults();
            builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // external entities are never resolved
            builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            ByteArrayInputStream inputStream = new ByteArrayInputStream(xml.getBytes("UTF-8"));
            inputStream = new ByteArrayInputStream(xml.getBytes("UTF-8"));
            org.w3c.dom.Document doc = builder.parse(inputStream);

            // getElementsByTagName matches "error" elements at any depth under the root, not just
            // its direct children.
            NodeList nodeList = doc.getDocumentElement().getElementsByTagName("error");

            DateTime tis = null;
            for (int i = 0; i < nodeList.getLength(); i++) {
                Element node = (Element) nodeList.item(i);
                String strType = node.getAttribute("key");
                // -1 serves as the failure marker, so a literal key="-1" is skipped the same way
                // as text that does not parse.
                int type = -1;
                try {
                    type = Integer.parseInt(strType);
                } catch (Exception ex) {
                    AppLog.warn("[ScooterFault][fromXML] parse int fail." + ex + "," + Utils.getStackTrace(ex));
                    type = -1;
                }
                if (type == -1) {
                    AppLog.debug("[ScooterFault][fromXML] Unknown scter fault type(type is -1):" + strType);
                    continue;
                }

                String strErr = node.getAttribute("val");
                int errorCode = -1;
                try {
                    errorCode = Integer.parseInt(strErr);
                } catch (Exception ex) {
                    AppLog.warn("[ScooterFault] parse int fail2." + ex + "," + Utils.getStackTrace(ex));
                    errorCode = -1;
                }
                if (errorCode == -1) {
                    AppLog.debug("[ScooterFault][fromXML]skip (value == -1)" + strType + "," + type);
                    continue;
                }

                // Pairs that ErrorsMapping does not report as error codes are dropped, except key
                // 21, which still goes on to the mapping lookup below.
                if (!ErrorsMapping.getInstance().isErrorCodeInt(type, errorCode)) {
                    // key 21 (MCU_F3) is kept even when it is not an error code
                    if (21 != type) {
                        AppLog.debug("[ScooterFault][fromXML]skip (isErrorCode()=false)" + strType + "," + type + "," + errorCode);
                        continue;
                    } else
                        AppLog.debug("[ScooterFault][fromXML](isErrorCode()=false, but it is MCU_F3, so still add)" + strType + "," + type + "," + errorCode);
                }
                // Unlike the other builders, key and value are not masked to 8 bits here, so 300
                // formats as "12C" and yields a different hash.
                int hash = String.format("%02X%02X", type, errorCode).hashCode();
                if (faults.keys.contains(hash)){
                    AppLog.warn("[ScooterFault] key/value repeat. " + strType + "," + type + ", " + errorCode);
                    continue;
                }
                ScooterFaultItem item = new ScooterFaultItem();
                item.key = type;
                item.value = errorCode;

                try {
                    item.time = DateTime.parse(node.getAttribute("time"));
                } catch (Exception e) {
                    AppLog.warn("[ScooterFault] DateTime.parse. " + e + ", " + Utils.getStackTrace(e));
                    item.time = null;
                }
                item.mapping = ErrorsMapping.getInstance().getErrorItemByCode(item.key, item.value);
                if (item.mapping != null) {
                    // Category 0 drops the item unless its key is 21. The same key 21 exception
                    // applies as in the error-code check above.
                    if (item.mapping.DiagnosticsCategory == 0 && 21 != item.key){
                        AppLog.warn("[ScooterFault] item.DiagnosticsCategory is " + item.mapping.DiagnosticsCategory + ", cod=" + item.key + "," + item.value);
                    }else{
                        faults.keys.add(hash);
                        faults.items.add(item);
                        // tis ends as the latest non-null time among kept items. A null tis is
                        // replaced by the next item's time, and a null item time never replaces a
                        // set one.
                        if (tis == null)
                            tis = item.time;
                        else if (item.time != null && item.time.compareTo(tis) > 0)
                            tis = item.time;
                    }
                }else{
                    AppLog.warn("[ScooterFault] item.mErrMapping is null, cod=" + item.key + "," + item.value);
                }
            }
            faults.lastUpdate = tis;
            inputStream.close();
            return faults;
        } catch (Exception ex) {
            AppLog.debug("make sctfault obj fail. " + ex + "," + Utils.getStackTrace(ex));
            return null;
        }
    }

    /**
     * 是否顯示多張pic
     */
    public static boolean isNeedMultipleErrorImages(ArrayList<ScooterFaultItem> items) {

        // Returns true when key-80 items carry two or more distinct values, or when items name
        // more than one distinct SingleErrorImageBase. Only items whose mapping and
        // SingleErrorImageBase are both non-null count toward either test. For example, key-80
        // items with values 3 and 7 under the same image base give true, while one item alone
        // gives false.
        HashSet<String> paths = new HashSet<>();

        HashSet<Integer> mcuErrCodes = new HashSet<>();

        for (int i = 0; i < items.size(); i++) {
            ScooterFaultItem item = items.get(i);
            if (item.mapping != null) {

                if (item.mapping.SingleErrorImageBase != null) {
                    if (!paths.contains(item.mapping.SingleErrorImageBase)) {
                        paths.add(item.mapping.SingleErrorImageBase);
                    }

                    // error codes of key 80
                    int key = item.key;
                    int errCode = item.value;
                    if (key == 80) {
                        if (!mcuErrCodes.contains(errCode)) {
                            mcuErrCodes.add(errCode);
                        }
                    }
                }
            }
        }


        // two or more error codes of key 80
        if (mcuErrCodes.size() >= 2) {
            AppLog.debug("isNeedMultipleErrorImages" + mcuErrCodes.toString());
            return true;
        }

        if (paths.size() > 1) {
            return true;
        }

        return false;
    }

    //Health use
    public static HealthStatus getDiagnosticStatus(ScooterFaults faults) {

        // Any item whose mapping category is one of 1 to 7 makes the result ABNORMAL at once. A
        // null faults object, an empty list, or only categories outside that set (such as 0) give
        // GOOD.
        List<Integer> categories = Arrays.asList(1, 2, 3, 4, 5, 7, 6);

        AppLog.debugTagged("DiagnosticStatus","ScooterFault : " + faults);
        if (faults != null) {
            ArrayList<ScooterFaultItem> items = faults.getItems();
            if (items.size() > 0) {
                for (ScooterFaultItem item : items) {
                    if (item.mapping == null)
                        continue;
                    AppLog.debugTagged("DiagnosticStatus", "DiagnosticsCategory : " + item.getDiagnosticsCategory());
                    AppLog.debugTagged("DiagnosticStatus", "contains : " + categories.contains(item.getDiagnosticsCategory()));
                    if (categories.contains(item.mapping.DiagnosticsCategory)) {
                        return HealthStatus.ABNORMAL;
                    }
                }

            }
        }
        return HealthStatus.GOOD;

    }

    /**
     * Returns false only when the pair has no mapping. Otherwise the item is appended with the
     * current time, and key and value are used unmasked. The keys list is not consulted first, so
     * a pair already present is added again.
     */
    public boolean addError(int category, int value) {

        ErrorCodeBehaviorMapping mapping = ErrorsMapping.getInstance().getErrorItemByCode(category, value);
        if (mapping == null) {
            AppLog.error("[addError] skip (errMapping is null)" + category + "," + value);
            return false;
        }
        int hash = String.format("%02X%02X", category, value).hashCode();


        ScooterFaultItem item = new ScooterFaultItem();
        item.key = category;
        item.value = value;
        item.mapping = mapping;
        item.time = DateTime.now();
        items.add(item);
        keys.add(hash);
        return true;
    }

    /**
     * Returns the live list, so a caller that changes it changes this object, while keys is left
     * as it was.
     */
    public ArrayList<ScooterFaultItem> getItems() {
        return items;
    }

    /**
     * Gives a new array, so changing its slots leaves the list alone, though the items themselves
     * are shared.
     */
    public ScooterFaultItem[] getItemArray() {
        return items.toArray(new ScooterFaultItem[items.size()]);
    }

    /**
     * Writes the shape fromRawData reads: a first record holding lastUpdate (or "" when null),
     * then [key, value, time or ""] for each item. Reading the result back filters again by
     * mapping and group, so items without a mapping or with category 0 are lost on the round trip.
     */
    public String getRawData() {
        ArrayList<String[]> recs = new ArrayList<>();

        if (lastUpdate == null){
            AppLog.error("ScooterFault getRawData: mLastUpdateTimestamp is null");
            recs.add(new String[]{""});

        }else {
            recs.add(new String[]{lastUpdate.toString()});
        }

        for (ScooterFaultItem item : items) {
            recs.add(new String[]{String.valueOf(item.key), String.valueOf(item.value), item.time == null ? "" : item.time.toString()});
        }
        return JsonUtils.toJson(recs);
    }

    public DateTime getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(DateTime lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    /**
     * Writes the element and attribute names that fromXml reads, and returns "" when there are no
     * items. An item with no time takes lastUpdate; if both are null, time="" is written, and
     * fromXml then logs a parse error and stores a null time.
     */
    public String toXml() {
        if (items == null || items.size() == 0)
            return "";
        StringBuilder sb = new StringBuilder();
        sb.append("<scooter.errors>\n");
        for (ScooterFaultItem item : items) {
            DateTime dt = item.time == null ? lastUpdate : item.time;
            // Times are shifted to UTC before printing, so the same instant is written whatever
            // the zone of the stored DateTime.
            sb.append(String.format("    <error time=\"%s\" key=\"%d\" val=\"%d\"/>\n",
                    dt == null ? "" : dt.withZone(DateTimeZone.UTC).toString(),
                    item.key,
                    item.value));
        }
        sb.append("</scooter.errors>\n");
        return sb.toString();
    }
}
