/*
 * Describes one plate entry, linking a Plate string to a scooter id, pair id, BtMac bytes, model
 * and marketing names, garage image and feature bytes. It sorts by Plate and formats BtMac as a
 * colon-separated hex string.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.galmetia.smartclient.task.ScooterSettingsFormatter;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.UUID;

public class PlateData implements Comparable<PlateData> {
    public PlateData() {
    }

    @Expose
    public String Plate;
    @Expose
    public UUID ScooterId;
    @Expose
    public String PairId;
    @Expose
    public byte[] BtMac;
    @Expose
    public String ModelName;
    @Expose
    public String MarketingName;
    @Expose
    public String GarageImage;
    @Expose
    @SerializedName("AppFeatures")
    public byte[] appFeatures;

    public static PlateData fromJson(String json) {
        return JsonUtils.fromJson(json, PlateData.class);
    }

    public String getBtMac() {
        // Anything other than exactly six bytes, null included, yields the fixed fallback string.
        if (BtMac == null || BtMac.length != 6) return "00:00:00:00:00:00";
        // Each byte prints as two uppercase hex digits using its unsigned value, so {10, -1, ...}
        // becomes "0A:FF:...".
        return String.format("%02X:%02X:%02X:%02X:%02X:%02X", BtMac[0], BtMac[1], BtMac[2], BtMac[3], BtMac[4], BtMac[5]);
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }

    @Override
    public String toString() {
        // BtMac is shown as signed decimal bytes via Arrays.toString, while appFeatures is
        // rendered through ScooterSettingsFormatter.describe.
        return "PlateData{" +
                "Plate='" + Plate + '\'' +
                ", ScooterId=" + ScooterId +
                ", PairId='" + PairId + '\'' +
                ", BtMac=" + Arrays.toString(BtMac) +
                ", ModelName='" + ModelName + '\'' +
                ", MarketingName='" + MarketingName + '\'' +
                ", GarageImage='" + GarageImage + '\'' +
                ", appFeatures=" + new ScooterSettingsFormatter(appFeatures).describe() +
                '}';
    }

    @Override
    public int compareTo(@org.jetbrains.annotations.NotNull PlateData other) {
        // Uses the natural, case-sensitive order of the Plate strings. A null Plate on either side
        // throws NullPointerException.
        return this.Plate.compareTo(other.Plate);
    }

    public boolean isLTEKitSupported() {
        return false;
    }
}
