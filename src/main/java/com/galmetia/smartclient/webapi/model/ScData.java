/*
 * Gson model of a service location with contact details, position, state and type codes, converted
 * to and from JSON by JsonUtils. Beside the exposed fields it keeps a local location type and a
 * lazily built sort key. That key ranks locations by their place in a fixed city list and then by
 * zip code. getType never returns null, so callers can loop over it directly.
 */
package com.galmetia.smartclient.webapi.model;

import android.text.TextUtils;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.galmetia.smartclient.util.Utils;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;

public class ScData implements Comparable<ScData> {
    public static final int STATE_DISCARD = -1;
    public static final int STATE_DISABLE = 0;
    public static final int STATE_ENABLE = 1;

    /**
     * Codes that may appear in the Type array, which can hold several of them for one location.
     */
    public static final int TYPE_SC = 1;
    public static final int TYPE_RS = 2;
    public static final int TYPE_SC_13 = 13;
    public static final int TYPE_AR = 16;

    @Expose
    private String Id;

    @Expose
    private String Name;

    @Expose
    private String ZipCode;

    @Expose
    private String City;

    @Expose
    private String District;

    @Expose
    private String Address;

    @Expose
    private String Phone;

    @Expose
    private GeoPointData GeoPoint;

    @Expose
    private byte[] AvailableTime;

    @Expose
    private int State;

    @Expose
    private int[] Type;

    @Expose
    private DateTime UpdateTime;

    @Expose
    private String DeptId;

    private int mType = TYPE_SERVICE_CENTER;

    /**
     * Order matters: an entry's position becomes the two-digit rank in getSortKey, so inserting an
     * entry shifts the rank of every city after it.
     */
    private static final List<String> TAIWAN_CITIES = new ArrayList<>();

    static {
        TAIWAN_CITIES.add("基隆市");
        TAIWAN_CITIES.add("台北市");
        TAIWAN_CITIES.add("新北市");
        TAIWAN_CITIES.add("桃園市");
        TAIWAN_CITIES.add("新竹市");
        TAIWAN_CITIES.add("新竹縣");
        TAIWAN_CITIES.add("苗栗縣");
        TAIWAN_CITIES.add("台中市");
        TAIWAN_CITIES.add("彰化縣");
        TAIWAN_CITIES.add("南投縣");
        TAIWAN_CITIES.add("雲林縣");
        TAIWAN_CITIES.add("嘉義市");
        TAIWAN_CITIES.add("嘉義縣");
        TAIWAN_CITIES.add("台南市");
        TAIWAN_CITIES.add("高雄市");
        TAIWAN_CITIES.add("屏東縣");
        TAIWAN_CITIES.add("台東縣");
        TAIWAN_CITIES.add("花蓮縣");
        TAIWAN_CITIES.add("宜蘭縣");
        TAIWAN_CITIES.add("澎湖縣");
        TAIWAN_CITIES.add("金門縣");
        TAIWAN_CITIES.add("連江縣");
    }

    /**
     * Cached result of getSortKey. It is built once and never cleared, even if the city or zip
     * code changes afterwards.
     */
    private String mSortKey;

    public static ScData fromJson(String jsonString) {
        return JsonUtils.fromJson(jsonString, ScData.class);
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getDeptId() {
        return DeptId;
    }

    public void setDeptId(String deptId) {
        DeptId = deptId;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getZipCode() {
        return ZipCode;
    }

    public void setZipCode(String zipCode) {
        ZipCode = zipCode;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        City = city;
    }

    public String getDistrict() {
        return District;
    }

    public void setDistrict(String district) {
        District = district;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public GeoPointData getGeoPointData() {
        return GeoPoint;
    }

    public void setGeoPointData(GeoPointData geoPoint) {
        GeoPoint = geoPoint;
    }

    public byte[] getAvailableTime() {
        return AvailableTime;
    }

    public void setAvailableTime(byte[] availableTime) {
        AvailableTime = availableTime;
    }

    public int getState() {
        return State;
    }

    public void setState(int state) {
        State = state;
    }

    public int[] getType() {
        if (Type == null) {
            return new int[0]; // 避免因為沒有 Type 資料，造成 crash
        }
        return Type;
    }

    public void setType(int[] type) {
        Type = type;
    }

    public DateTime getUpdateTime() {
        return UpdateTime;
    }

    public void setUpdateTime(DateTime updateTime) {
        UpdateTime = updateTime;
    }

    /**
     * Returns only Address; city, district and zip code are not joined in.
     */
    public String getFullAddress() {
        return Address;
    }

    /**
     * Sort key: two-digit city order (99 for unknown cities) followed by the zip code.
     */
    private String getSortKey() {
        // A null or empty cache triggers a build; after that the cached key is returned unchanged.
        if (TextUtils.isEmpty(mSortKey)) {
            String loc = Utils.getLocalizedValue(getCity());
            if (TextUtils.isEmpty(loc)) {
                loc = "";
            }
            // The lookup needs an exact match of the localized name; a null result was turned into
            // empty text above, which matches no entry.
            int keyIndex = TAIWAN_CITIES.indexOf(loc);
            if (keyIndex < 0) {
                // Unknown cities get 99, so their keys sort after every listed city, whose indexes
                // run from 0 to 21.
                keyIndex = 99;
            }
            // Example: a city at index 1 with zip code 100 gives 01100, and an unlisted city with
            // zip 300 gives 99300. Locale.US keeps the digits ASCII, and a null zip code is
            // formatted as the text null.
            mSortKey = String.format(Locale.US, "%02d%s", keyIndex, getZipCode());
        }

        return mSortKey;
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }

    public int getLocationType() {
        return mType;
    }

    public void setLocationType(int type) {
        mType = type;
    }

    public static int getTypeIcon() {
        return 0;
    }

    public static String getTypeName() {
        return "Voltride service center";
    }

    /**
     * Values for mType, separate from the codes carried in the Type array.
     */
    public static final int TYPE_SERVICE_CENTER = 0;
    public static final int TYPE_SERVICE_CENTER_AND_VM = 1;
    public static final int TYPE_SERVICE_VM = 2;

    @Override
    public int compareTo(@androidx.annotation.NonNull ScData another) {
        return 0;
    }
}
