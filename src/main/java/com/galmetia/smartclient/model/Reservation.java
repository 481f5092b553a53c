/*
 * Holds one reservation record plus two flags, notified and expired, and mirrors them in the
 * private "Notifications" SharedPreferences as a JSON string and two booleans. Instances come from
 * fromJson, which also URL-decodes the text fields, or from fromPref, which restores the saved
 * state. Getters and most setters act only on the in-memory ReservationInfo. setIsNotified and
 * setIsExpired write everything back at once; other changes need writeToPref. A registered
 * DataChangedListener receives a freshly read copy whenever the stored reservation key changes.
 */
package com.galmetia.smartclient.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.galmetia.smartclient.noti.NotificationBase;
import com.galmetia.smartclient.webapi.model.GeoPointData;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;

import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Seconds;

@Deprecated
public class Reservation extends NotificationBase
{
    public static interface DataChangedListener
    {
        public void onDataChanged(ReservationInfo data);
    }

    /**
     * Payload serialized as one unit into the reservation preference. receivedTime defaults to the
     * creation time in epoch milliseconds, and position to an empty GeoPointData that setPosition
     * fills in place.
     */
    public static class ReservationInfo
    {
        @Expose
        private String address;

        @Expose
        private String city;

        @Expose
        private String zipCode;

        @Expose
        private String district;

        @Expose
        private String displayName;

        @Expose
        private GeoPointData position = new GeoPointData();

        @Expose
        private UUID vmId;

        @Expose
        private long receivedTime = System.currentTimeMillis();

        @Expose
        private DateTime expiry;
    }

    /**
     * Null until fromJson, fromPref or updateData sets it. The accessors for reservation fields
     * read it without a null check, so call hasData first.
     */
    @Expose
    private ReservationInfo Data;

    private SharedPreferences mNotifications;

    private DataChangedListener mDataChangedListener;

    /**
     * Kept in a field because SharedPreferences holds its listeners weakly; a listener with no
     * other reference could be collected and stop firing.
     */
    private OnSharedPreferenceChangeListener mSharedPreferenceChangeListener = new OnSharedPreferenceChangeListener() {

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
        {
            if (PREF_RESERVATION.equals(key) && mDataChangedListener != null)
            {
                // Reads a new Reservation from storage instead of using this instance's Data, so
                // the callback sees whatever any instance last wrote.
                mDataChangedListener.onDataChanged(Reservation.fromPref().Data);
            }
        }
    };

    private static final String PREFS_NOTIFICATIONS = "Notifications";
    private static final String PREF_RESERVATION = "Notifications_Reservation";
    private static final String PREF_ISNOTIFIED = "Notifications_isNotified";
    private static final String PREF_ISEXPIRED = "Notifications_isExpired";

    private boolean mIsNotified;
    private boolean mExpired;

    /**
     * Requires AppConfig to hold a context already.
     */
    public Reservation()
    {
        mIsNotified = false;
        mExpired = false;

        Context appContext = AppConfig.getInstance().getContext();
        mNotifications = appContext.getSharedPreferences(PREFS_NOTIFICATIONS, Context.MODE_PRIVATE);
    }

    public static Reservation fromJson(String json)
    {
        // Decoding runs in the order city, district, address using the platform default charset;
        // "Main+Street" or "Main%20Street" becomes "Main Street". The first failure, such as a
        // null field or a malformed % escape, is swallowed and leaves the remaining fields
        // undecoded.
        Reservation reservation = JsonUtils.fromJson(json, Reservation.class);

        try
        {
            /* URL-decode the location text fields */
            String csn = Charset.defaultCharset().name();
            reservation.setCity(URLDecoder.decode(reservation.getCity(), csn));
            reservation.setDistrict(URLDecoder.decode(reservation.getDistrict(), csn));
            reservation.setAddress(URLDecoder.decode(reservation.getAddress(), csn));
        } catch (Exception ex)
        {
        }

        return reservation;
    }

    public static Reservation fromPref()
    {
        Reservation reservation = new Reservation();

        SharedPreferences prefs = reservation.mNotifications;
        // A missing key yields the empty string, which is passed to JsonUtils unchanged. Both
        // flags default to false.
        String json = prefs.getString(PREF_RESERVATION, "");
        reservation.Data = JsonUtils.fromJson(json, ReservationInfo.class);
        reservation.mIsNotified = prefs.getBoolean(PREF_ISNOTIFIED, false);
        reservation.mExpired = prefs.getBoolean(PREF_ISEXPIRED, false);

        return reservation;
    }

    /**
     * Removes every key in the Notifications preferences, not just the three written here. apply
     * writes to disk asynchronously, but in-memory reads see the change at once. This object's own
     * fields are not reset.
     */
    public void clearPref()
    {
        final SharedPreferences.Editor prefs = mNotifications.edit();
        prefs.clear();
        prefs.apply();
    }

    public String getAddress()
    {
        return Data.address;
    }

    public String getCity()
    {
        return Data.city;
    }

    public String getDisplayName()
    {
        return Data.displayName;
    }

    public String getDistrict()
    {
        return Data.district;
    }

    public DateTime getExpiry()
    {
        return Data.expiry;
    }

    public String getFullAddress()
    {
        return Data.address;
    }

    public LatLng getPosition()
    {
        return new LatLng(Data.position.getLatitude(), Data.position.getLongitude());
    }

    public long getReceivedTime()
    {
        return Data.receivedTime;
    }

    /**
     * Whole seconds from now in UTC until expiry, negative once it has passed. An expiry 90
     * seconds ahead gives 90, and one 30 seconds past gives -30. The result is 0 when there is no
     * data or no expiry.
     */
    public int getRemainingSeconds()
    {
        int remainingSeconds = 0;

        if (Data != null && Data.expiry != null)
        {
            final Seconds fromUtcNow = Seconds.secondsBetween(DateTime.now(DateTimeZone.UTC), Data.expiry);
            if (fromUtcNow != null)
            {
                remainingSeconds = fromUtcNow.getSeconds();
            }
        }

        return remainingSeconds;
    }

    public UUID getVMId()
    {
        return Data.vmId;
    }

    public String getZipCode()
    {
        return Data.zipCode;
    }

    public boolean hasData()
    {
        return Data != null;
    }

    /**
     * Computed from the clock on each call, unlike isExpired, which returns the stored flag. Joda
     * treats a null expiry as now, so the result is then false.
     */
    public boolean hasExpired()
    {
        return DateTime.now(DateTimeZone.UTC).isAfter(Data.expiry);
    }

    public boolean isExpired()
    {
        return mExpired;
    }

    public boolean isNotified()
    {
        return mIsNotified;
    }

    /**
     * Only one listener is kept, and a later call replaces it. Registering the same preference
     * listener again has no extra effect.
     */
    public void registerDataChangedListener(DataChangedListener listener)
    {
        mDataChangedListener = listener;
        mNotifications.registerOnSharedPreferenceChangeListener(mSharedPreferenceChangeListener);
    }

    public void setAddress(String address)
    {
        Data.address = address;
    }

    public void setCity(String city)
    {
        Data.city = city;
    }

    public void setDisplayName(String displayName)
    {
        Data.displayName = displayName;
    }

    public void setDistrict(String district)
    {
        Data.district = district;
    }

    public void setExpiry(DateTime expiry)
    {
        Data.expiry = expiry;
    }

    /**
     * Persists the whole state, including any unsaved changes to Data.
     */
    public void setIsExpired(boolean isExpired)
    {
        mExpired = isExpired;

        writeToPref();
    }

    public void setIsNotified(boolean isNotified)
    {
        mIsNotified = isNotified;

        writeToPref();
    }

    public void setPosition(LatLng position)
    {
        Data.position.setLatitude(position.latitude);
        Data.position.setLongitude(position.longitude);
    }

    public void setReceivedTime(long receivedTime)
    {
        Data.receivedTime = receivedTime;
    }

    public void setVMId(UUID vmId)
    {
        Data.vmId = vmId;
    }

    public void setZipCode(String zipCode)
    {
        Data.zipCode = zipCode;
    }

    public void unregisterDataChangedListener()
    {
        mDataChangedListener = null;
        mNotifications.unregisterOnSharedPreferenceChangeListener(mSharedPreferenceChangeListener);
    }

    /**
     * Replaces the payload in memory only; call writeToPref to store it and to trigger listeners.
     */
    public void updateData(ReservationInfo data)
    {
        Data = data;
    }

    public void writeToPref()
    {
        SharedPreferences.Editor prefs = mNotifications.edit();

        String json = JsonUtils.toJson(Data);

        prefs.putString(PREF_RESERVATION, json);
        prefs.putBoolean(PREF_ISNOTIFIED, mIsNotified);
        prefs.putBoolean(PREF_ISEXPIRED, mExpired);

        prefs.apply();
    }
}
