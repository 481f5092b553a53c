/*
 * Describes one VM station from the VM list: identifiers, location and address text, a type byte
 * array, availability bytes, booking state and station kind. Most members are plain getters and
 * setters over Gson-exposed fields. The type array packs several facts at fixed positions: the
 * static getTypeName reads the brand from index 3 and maps it to a display label, while
 * isPartSupply and isReservable test bits in index 1. The instance helpers pass the object's own
 * Type to the static forms.
 */
package com.galmetia.smartclient.webapi.model.vm;

import com.galmetia.smartclient.webapi.model.GeoPointData;
import com.google.gson.annotations.Expose;

import java.util.UUID;

import org.joda.time.DateTime;

public class VmData {

    /**
     * Brand codes matched against the unsigned value of type byte 3 in getTypeName; all lie below
     * 0x80, so each byte constant equals its int value in the switch.
     */
    public final static byte TYPE_7_ELEVEN = 0x11;
    public final static byte TYPE_FAMILY_MART = 0x12;
    public final static byte TYPE_OK = 0x13;
    public final static byte TYPE_HI_LIFE = 0x14;
    public final static byte TYPE_CPC = 0x21;
    public final static byte TYPE_FPCC = 0x22;
    /**
     * Values for LocState, read by getState and written by setState.
     */
    public static final int STATE_UNDEFINED = 0;
    public static final int STATE_ENABLE = 1;
    public static final int STATE_DISABLE = 2;
    /**
     * Values for StationType; VmStationType carries the same 0 and 1 as an enum.
     */
    public static final int STATION_TYPE_NORMAL = 0;
    public final static int STATION_TYPE_SUPER = 1;
    public final static byte TYPE_NPCGAS = 0x23;
    @Expose
    private String RId;
    @Expose
    private UUID Id;
    @Expose
    private String LocName;
    @Expose
    private UUID LocId;
    @Expose
    private String Address;
    @Expose
    private String DisplayName;
    @Expose
    private String City;
    @Expose
    private String District;
    @Expose
    private String ZipCode;
    @Expose
    private GeoPointData GeoPoint;
    /**
     * Index 1 holds feature bits and index 3 the brand code, so getTypeName needs at least four
     * bytes and the bit checks at least two; a shorter or null array throws.
     */
    @Expose
    private byte[] Type;
    /**
     * Raw availability bytes, passed through unchanged; no method here reads them.
     */
    @Expose
    private byte[] AvailableTime;
    @Expose
    private DateTime BookExpiredTime;
    @Expose
    private DateTime UpdateTime;
    @Expose
    private int LocState;
    @Expose
    private int StationType;
    @Expose
    private boolean IsBooked;


    public VmData() {
    }

    /**
     * Masks with 0x00FF so the signed byte becomes 0 to 255 before matching. Example: byte 3 of
     * 0x21 yields the TYPE_CPC label, while an unlisted code such as 0x30 falls to the default.
     */
    public static String getTypeName(byte[] type) {
        String name;

        // the brand code is in the fourth byte of the type
        switch (0x00FF & type[3]) {
            case TYPE_CPC:
                name = "CPC";
                break;
            case TYPE_FPCC:
                name = "FPCC";
                break;
            case TYPE_NPCGAS:
                name = "NPCGAS";
                break;
            case TYPE_HI_LIFE:
                name = "HiLife";
                break;
            case TYPE_OK:
                name = "Circle K";
                break;
            case TYPE_FAMILY_MART:
                name = "Family Mart";
                break;
            case TYPE_7_ELEVEN:
                name = "7-Eleven";
                break;
            // Unknown brand codes give an empty string, never null.
            default:
                name = "";
                break;
        }

        return name;
    }

    public static int getTypeIcon(byte[] type) {
        return 0;
    }

    public String getAddress() {
        return Address;
    }

    public byte[] getAvailableTime() {
        return AvailableTime;
    }

    public DateTime getBookExpiredTime() {
        return BookExpiredTime;
    }

    public String getCity() {
        return City;
    }

    public String getDisplayName() {
        return DisplayName;
    }

    public String getDistrict() {
        return District;
    }

    public String getFullAddress() {
        return Address;
    }

    public GeoPointData getGeoPointData() {
        return GeoPoint;
    }

    public UUID getId() {
        return Id;
    }

    public UUID getLocId() {
        return LocId;
    }

    public String getLocName() {
        return LocName;
    }

    public String getRId() {
        return RId;
    }

    /**
     * Returns LocState, which takes the STATE_ constants.
     */
    public int getState() {
        return LocState;
    }

    public int getStationType() {
        return StationType;
    }

    public byte[] getType() {
        return Type;
    }

    public String getTypeName() {
        return getTypeName(Type);
    }

    public int getTypeIcon() {
        return getTypeIcon(Type);
    }

    public DateTime getUpdateTime() {
        return UpdateTime;
    }

    public String getZipCode() {
        return ZipCode;
    }

    public boolean isBooked() {
        return IsBooked;
    }

    /**
     * True when bit 0 (value 1) of type byte 1 is set; e.g. 0x03 there makes both this and
     * isReservable true.
     */
    public boolean isPartSupply() {
        return (0 != (this.Type[1] & 0x01)) ? true : false;
    }

    /**
     * Tests bit 1 (value 2) of type byte 1; 0x01 there gives false here but true for isPartSupply.
     */
    public boolean isReservable() {
        return (0 != (this.Type[1] & 0x02)) ? true : false;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public void setAvailableTime(byte[] availableTime) {
        AvailableTime = availableTime;
    }

    public void setBookExpiredTime(DateTime bookExpiredTime) {
        BookExpiredTime = bookExpiredTime;
    }

    public void setCity(String city) {
        City = city;
    }

    public void setDisplayName(String displayName) {
        DisplayName = displayName;
    }

    public void setDistrict(String district) {
        District = district;
    }

    public void setGeoPointData(GeoPointData geoPoint) {
        GeoPoint = geoPoint;
    }

    public void setId(UUID id) {
        Id = id;
    }

    public void setIsBook(boolean isBook) {
        IsBooked = isBook;
    }

    public void setLocId(UUID locId) {
        LocId = locId;
    }

    public void setLocName(String locName) {
        LocName = locName;
    }

    public void setRId(String RId) {
        this.RId = RId;
    }

    public void setState(int state) {
        LocState = state;
    }

    public void setStationType(int stationType) {
        this.StationType = stationType;
    }

    public void setType(byte[] type) {
        Type = type;
    }

    public void setUpdateTime(DateTime updateTime) {
        UpdateTime = updateTime;
    }

    public void setZipCode(String zipCode) {
        ZipCode = zipCode;
    }

    /**
     * Enum form of the STATION_TYPE_ constants; getTypeValue gives the int that StationType holds.
     */
    public enum VmStationType {
        NORMAL(0),
        SUPER(1);
        private final int value;

        VmStationType(int val) {
            value = val;
        }

        public int getTypeValue() {
            return value;
        }
    }
}
