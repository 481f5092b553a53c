/*
 * Ad record that extends the File entity with display, scoring and schedule fields. It travels as
 * JSON from the web API, as a Parcel between Android components, and as a row in the ad table. Its
 * ordering puts higher Score first.
 */
package com.galmetia.smartclient.ad;

import android.os.Parcel;
import android.os.Parcelable;

import com.galmetia.smartclient.data.entities.File;
import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import java.util.UUID;

import org.joda.time.DateTime;

public class MobAdData extends File implements Parcelable, Comparable<MobAdData> {
    @Expose
    public String Name;
    @Expose
    public DateTime ExpiryTime;
    @Expose
    public int Type;
    @Expose
    public double Score;
    @Expose
    public String Url;
    @Expose
    public DateTime StartTime;
    @Expose
    public DateTime EndTime;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Fields are written in a fixed order that the Parcel constructor must read back in the
        // same order. Id, StartTime and EndTime must be non-null here.
        parcel.writeString(Id.toString());
        parcel.writeString(Name);
        parcel.writeString(FileName);
        // A missing ExpiryTime is written as 0, so it comes back as the epoch instant rather than
        // null.
        parcel.writeLong(ExpiryTime == null ? 0 : ExpiryTime.getMillis());
        parcel.writeString(Hash);
        parcel.writeInt(Type);
        parcel.writeDouble(Score);
        parcel.writeString(Url);
        parcel.writeLong(StartTime.getMillis());
        parcel.writeLong(EndTime.getMillis());
    }

    public static final Parcelable.Creator<MobAdData> CREATOR = new Parcelable.Creator<MobAdData>() {
        public MobAdData createFromParcel(Parcel p) {
            return new MobAdData(p);
        }

        public MobAdData[] newArray(int size) {
            return new MobAdData[size];
        }
    };

    public static MobAdData fromJson(String s) { return JsonUtils.fromJson(s, MobAdData.class); }


    public MobAdData(){
    }

    @Override
    public int compareTo(MobAdData o) {
        // Compares the doubles exactly: equal scores give 0 and a higher score sorts earlier.
        // Example: 5.0 against 3.0 gives -1, so the 5.0 ad comes first.
        if(Score==o.Score) {
            return 0;
        } else if(Score>o.Score) {
            return -1;
        }
        return 1;
    }

    /**
     * Field-by-field copy that shares the Id and DateTime references; these types are immutable.
     */
    public MobAdData(MobAdData copy) {
        this.Id = copy.Id;
        this.Name = copy.Name;
        this.FileName = copy.FileName;
        this.ExpiryTime = copy.ExpiryTime;
        this.Hash = copy.Hash;
        this.Type = copy.Type;
        this.Score = copy.Score;
        this.Url = copy.Url;
        this.StartTime = copy.StartTime;
        this.EndTime = copy.EndTime;
    }

    private MobAdData(Parcel parcel) {
        Id = UUID.fromString(parcel.readString());
        Name = parcel.readString();
        FileName = parcel.readString();
        // Rebuilt in the default zone, whatever zone the written DateTime had.
        ExpiryTime = new DateTime(parcel.readLong());
        Hash = parcel.readString();
        Type = parcel.readInt();
        Score = parcel.readDouble();
        Url = parcel.readString();
        StartTime = new DateTime(parcel.readLong());
        EndTime = new DateTime(parcel.readLong());
    }
}
