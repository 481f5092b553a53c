/*
 * Station site record with two representations: Gson maps the JSON keys named in @SerializedName
 * onto the public fields, and create and toContentValues convert a local database row into the
 * record and back. Column names match the JSON keys except that GeoPoint is split into Latitude
 * and Longitude columns. VmIds is stored as JSON text, UpdateTime as the DateTime string form and
 * AvailableTime as a blob. Both conversions take the Gson instance from App's dependency
 * component, so that component must be available first.
 */
package com.galmetia.smartclient.webapi.dtos;

import android.content.ContentValues;
import android.database.Cursor;

import com.galmetia.smartclient.App;
import com.galmetia.smartclient.helper.CursorHelper;
import com.galmetia.smartclient.webapi.model.GeoPointData;
import com.google.common.base.Strings;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;

import logging.Logger;

public class GoStationSiteData {
  public static final String TAG = "GoStationSiteData";

  @Expose @SerializedName("SiteId") public String siteId;
  @Expose @SerializedName("GeoPoint") public GeoPointData location;
  @Expose @SerializedName("ZipCode") public String zipCode;
  @Expose @SerializedName("City") public String city;
  @Expose @SerializedName("District") public String district;
  @Expose @SerializedName("Address") public String address;
  @Expose @SerializedName("RId") public String rId;
  @Expose @SerializedName("LocName") public String locName;
  @Expose @SerializedName("StationType") public int stationType;
  @Expose @SerializedName("Status") public int status;
  /**
   * Raw bytes, written and read back unchanged as a blob column.
   */
  @Expose @SerializedName("AvailableTime") public byte[] availableTime;
  @Expose @SerializedName("DirectionGuide") public String directionGuide;
  @Expose @SerializedName("UpdateTime") public DateTime updateTime;
  /**
   * Set to an empty list in the constructor; create keeps that list when the VmIds JSON fails to
   * parse.
   */
  @Expose @SerializedName("VmIds") public List<String> vmIds;

  public GoStationSiteData() {
    this.vmIds = new ArrayList<>();
  }

  /**
   * Reads the cursor's current row, so the caller must already have positioned it. Returns null
   * for a null cursor or any failure while reading, e.g. an UpdateTime string that DateTime cannot
   * parse.
   */
  public static GoStationSiteData create(Cursor cursor) {
    if (cursor == null) return null;
    // Declared outside the try so the failure log can still name the site; it stays null if
    // reading SiteId itself failed, hence nullToEmpty in the log.
    String siteId = null;
    try {
      GoStationSiteData goStationSiteData = new GoStationSiteData();
      siteId = CursorHelper.getString(cursor, "SiteId");
      goStationSiteData.siteId = siteId;
      goStationSiteData.location = new GeoPointData();
      goStationSiteData.location.setLatitude(CursorHelper.getDouble(cursor, "Latitude"));
      goStationSiteData.location.setLongitude(CursorHelper.getDouble(cursor, "Longitude"));
      goStationSiteData.zipCode = CursorHelper.getString(cursor, "ZipCode");
      goStationSiteData.city = CursorHelper.getString(cursor, "City");
      goStationSiteData.district = CursorHelper.getString(cursor, "District");
      goStationSiteData.address = CursorHelper.getString(cursor, "Address");
      goStationSiteData.rId = CursorHelper.getString(cursor, "RId");
      goStationSiteData.locName = CursorHelper.getString(cursor, "LocName");
      goStationSiteData.stationType = CursorHelper.getInt(cursor, "StationType");
      goStationSiteData.status = CursorHelper.getInt(cursor, "Status");
      goStationSiteData.availableTime = CursorHelper.getBlob(cursor, "AvailableTime");
      goStationSiteData.directionGuide = CursorHelper.getString(cursor, "DirectionGuide");
      goStationSiteData.updateTime = new DateTime(CursorHelper.getString(cursor, "UpdateTime"));
      final String vmIds = CursorHelper.getString(cursor, "VmIds");
      // A bad VmIds value is only logged, and the record is still returned with the list vmIds
      // already held.
      try {
        goStationSiteData.vmIds = App.getDIComponent().gson().fromJson(vmIds, new TypeToken<List<String>>() {
        }.getType());
      } catch (Exception e) {
        Logger.error(TAG, "GoStationSiteData from cursor failed. \n" + e.getMessage());
      }
      return goStationSiteData;
    } catch (Exception e) {
      Logger.error(TAG, "SiteID(" + Strings.nullToEmpty(siteId) + ") create data from cursor failed.\nreason" + e.getMessage());
      return null;
    }
  }

  /**
   * Writes the columns create reads back; Latitude and Longitude are left out entirely when
   * location is null.
   */
  public ContentValues toContentValues() {
    ContentValues contentValues = new ContentValues();
    contentValues.put("SiteId", siteId);
    if (location != null) {
      contentValues.put("Latitude", location.getLatitude());
      contentValues.put("Longitude", location.getLongitude());
    }
    contentValues.put("ZipCode", zipCode);
    contentValues.put("City", city);
    contentValues.put("District", district);
    contentValues.put("Address", address);
    contentValues.put("Status", status);
    contentValues.put("RId", rId);
    contentValues.put("LocName", locName);
    // DisplayName receives a copy of locName; create never reads it back.
    contentValues.put("DisplayName", locName);
    // Stored in DateTime's string form, which create turns back into a DateTime with new
    // DateTime(String).
    contentValues.put("UpdateTime", updateTime != null ? updateTime.toString() : null);
    contentValues.put("AvailableTime", availableTime);
    contentValues.put("StationType", stationType);
    contentValues.put("DirectionGuide", directionGuide);
    // JSON text here is parsed back into a list with a TypeToken in create.
    contentValues.put("VmIds", App.getDIComponent().gson().toJson(vmIds));
    return contentValues;
  }

  /**
   * Debug string in which availableTime and vmIds print element by element, and a null vmIds
   * prints as an empty string.
   */
  @Override public String toString() {
    return "GoStationSiteData{"
        + "siteId='"
        + siteId
        + '\''
        + ", location="
        + location
        + ", zipCode='"
        + zipCode
        + '\''
        + ", city='"
        + city
        + '\''
        + ", district='"
        + district
        + '\''
        + ", address='"
        + address
        + '\''
        + ", rId='"
        + rId
        + '\''
        + ", locName='"
        + locName
        + '\''
        + ", stationType="
        + stationType
        + ", status="
        + status
        + ", availableTime="
        + Arrays.toString(availableTime)
        + ", directionGuide='"
        + directionGuide
        + '\''
        + ", updateTime="
        + updateTime
        + ", vmIds="
        + (vmIds != null ? Arrays.toString(vmIds.toArray()) : "")
        + '}';
  }
}
