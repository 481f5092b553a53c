/*
 * Wraps an optional byte array so it can be passed through Android parcels. The parcel holds a
 * length prefix and then the bytes, but the bytes are written only when that length is positive.
 * The reading constructor mirrors this, so a null or empty payload comes back as null.
 */
package com.galmetia.smartclient.btservice;

import android.os.Parcel;
import android.os.Parcelable;

public class ChargerPayload implements Parcelable {
    byte[] payload = null;

    public byte[] getPayload() {
        return payload;
    }

    public static final Parcelable.Creator<ChargerPayload> CREATOR
            = new Parcelable.Creator<ChargerPayload>() {
        @Override
        public ChargerPayload createFromParcel(Parcel in) {
            return new ChargerPayload(in);
        }

        @Override
        public ChargerPayload[] newArray(int size) {
            return new ChargerPayload[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int size = payload == null ? 0 : payload.length;
        dest.writeInt(size);
        if (size > 0) {
            dest.writeByteArray(payload);
        }
    }

    public ChargerPayload(byte[] payload) {
        this.payload = payload;
    }

    /**
     * Reads the prefix that writeToParcel wrote. readByteArray fills the array sized from that
     * prefix, so both sides must agree on the length.
     */
    private ChargerPayload(Parcel in) {
        int size = in.readInt();
        if (size > 0) {
            payload = new byte[size];
            in.readByteArray(payload);
        }
    }

}
