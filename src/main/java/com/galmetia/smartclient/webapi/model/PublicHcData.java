package com.galmetia.smartclient.webapi.model;

import com.google.gson.annotations.Expose;

import java.util.UUID;

/**
 * Location record with public fields and getters. Phone is the exception: it is private and is
 * reached only through getPhone and setPhone.
 */
public class PublicHcData {
    /**
     * Values of State. A payload without State leaves it at 0, which matches none of these.
     */
    public static final int STATE_Available = 1;
    public static final int STATE_Occupied = 2;
    public static final int STATE_Offline = 3;

    @Expose
    public UUID Id;

    /**
     * Property, type string 站點名稱
     */
    @Expose
    public String LocName;

    /**
     * Property, type string 站點地址
     */
    @Expose
    public String Address;

    /**
     * Property, type string 城市
     */
    @Expose
    public String City;

    /**
     * Property, type string 行政區域
     */
    @Expose
    public String District;

    /**
     * Property, type byte[] 可預約的時段
     */
    @Expose
    public byte[] AvailableTime;

    /**
     * Property, type string 聯絡電話
     */
    @Expose
    private String Phone;

    /**
     * Property, type GeoPointData 地理位置資料
     */
    @Expose
    public GeoPointData GeoPoint;

    /**
     * 1: Available
     * 2: Occupied
     * 3: Offline
     */
    @Expose
    public int State;

    /**
     * Property, type string City name
     */
    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        City = city;
    }

    /**
     * Property, type string Local name of District
     */
    public String getDistrict() {
        return District;
    }

    public void setDistrict(String district) {
        District = district;
    }

    /**
     * Property, type byte[] Available timeslots of the location
     */
    public byte[] getAvailableTime() {
        return AvailableTime;
    }

    /**
     * Stores the caller's array without copying, and the getter returns that same array.
     */
    public void setAvailableTime(byte[] availableTime) {
        AvailableTime = availableTime;
    }

    /**
     * Property, type string Phone number of the location
     */
    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    /**
     * Property, type GeoPointData Geo-point of the location
     */
    public GeoPointData getGeoPointData() {
        // The getter and setter use the name GeoPointData, while the field stays GeoPoint.
        return GeoPoint;
    }

    public void setGeoPointData(GeoPointData geoPointData) {
        GeoPoint = geoPointData;
    }

    /**
     * Property, type string Location's address
     */
    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    /**
     * Property, type string Location's name.
     */
    public String getLocName() {
        return LocName;
    }

    public void setLocName(String locName) {
        LocName = locName;
    }

    /**
     * Property, type UUID, ID of the location
     */
    public UUID getId() {
        return Id;
    }

    public void setId(UUID id) {
        Id = id;
    }

    public int getState() {
        return State;
    }

    /**
     * Any int is accepted, not only 1 to 3.
     */
    public void setState(int state) {
        State = state;
    }
}
