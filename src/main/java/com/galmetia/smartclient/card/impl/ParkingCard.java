/*
 * Shows how far the user is from the point where they last rode, and how long ago that was;
 * tapping the card starts navigation to that point. tryToGetParkingLocation asks LocationHelper
 * for one location fix and falls back to a last-known location; the result goes into AppConfig
 * with an "estimated" flag. fetchDataIT runs under a static lock, decides whether the card belongs
 * in the list, and copies distance, flag and timestamp into the card through updateParkingInfo.
 * getView then inflates the layout and refreshView fills the two buttons from those fields.
 * Because isNeedToShow returns false, fetchDataIT takes only the removal branch.
 */
package com.galmetia.smartclient.card.impl;

import android.content.Context;
import android.content.res.Resources;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.card.BaseCard;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.LocationHelper;
import com.galmetia.smartclient.util.TrackHelper;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.analytics.AnalyticsCategory;
import com.galmetia.smartclient.analytics.AnalyticsLogger;
import com.google.gson.annotations.Expose;

import app.log.AppLog;

import java.util.ArrayList;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

@Deprecated
public class ParkingCard extends BaseCard {

    private static final String TAG = ParkingCard.class.getSimpleName();
    /**
     * A single lock shared by all instances, so concurrent fetchDataIT calls add, update and
     * remove the card one at a time.
     */
    private static Object mLock = new Object();

    @Expose
    private float mDistance;
    /**
     * This value is copied from AppConfig in updateParkingInfo. When true, refreshView shows the
     * lost-GPS text instead of a distance and hides the timestamp.
     */
    private boolean mEstimated;
    private FlatButton mBtnDistance;

    private FlatButton mBtnTimestamp;

    public ParkingCard(final int cardPriority, final PageController pageController) {
        super(cardPriority, 3, pageController);
        setState(1);
    }

    /**
     * Clears the saved parking point and resets the estimated flag, so hasEnoughLocationInfo and
     * updateParkingInfo see no parking location.
     */
    public static void cleanParkingLocation() {
        AppLog.debugTagged("ParkingCard", "cleanParkingLocation");
        AppConfig.getInstance().setLastRidingLocation(null);
        AppConfig.getInstance().setEstimatedRidingLocation(false);
    }

    public static void fetchDataIT(final ArrayList<BaseCard> cards, final PageController controller) {
        ParkingCard card = null;
        synchronized (mLock) {
            if (isNeedToShow()) {
                // A missing card is added first, and then the card is looked up again. In both
                // cases the card in the list gets fresh parking info.
                if (!hasCard(cards, ParkingCard.class)) {
                    card = new ParkingCard(250, controller);
                    cards.add(card);
                }
                card = (ParkingCard) getCard(cards, ParkingCard.class);
                card.updateParkingInfo();
            } else {
                removeCard(cards, ParkingCard.class);
            }
        }
    }

    /**
     * True only when both the parking point and the last known location exist, which are the two
     * inputs the distance needs.
     */
    private static boolean hasEnoughLocationInfo() {
        boolean result = false;
        Location parkingLocation = AppConfig.getInstance().getLastRidingLocation();
        Location lastKnownLocation = AppConfig.getInstance().getLastKnownLocation();
        if (parkingLocation != null && lastKnownLocation != null) {
            result = true;
        }
        return result;
    }

    private static boolean isDismissed() {
        boolean result = false;
        Location parkingPoint = AppConfig.getInstance().getLastRidingLocation();
        Location dismissLocation = AppConfig.getInstance().getDismissedRidingLocation();
        if (parkingPoint != null && dismissLocation != null) {
            // A dismissal matches by fix time only. A newer parking fix has a different time, so
            // it counts as not dismissed even if the dismissed location is still stored.
            if (dismissLocation.getTime() == parkingPoint.getTime()) {
                // dismissed
                result = true;
            }
        }
        return result;
    }

    private static boolean isNeedToShow() {
        return false;
    }

    /**
     * Worked examples: 5 m gives "< 10 " plus the meter string; 42.7 m gives "42" plus the meter
     * string; 480 m gives "0.5" plus the km string. Every result is followed by the "away" string
     * and a trailing space. Estimated points skip all of this.
     */
    private String formatDistance(final float distance, final boolean isEstimated) {
        final Context context = AppConfig.getInstance().getContext();
        final Resources resource = context.getResources();

        if (isEstimated) {
            return resource.getString(R.string.parking_lost_gps);
        }

        String result = "";
        if (distance < 10.0f) {
            result = "< 10 " + resource.getString(R.string.parking_m);
        } else if (distance < 100.0f) {
            // The cast truncates, so 99.9 m is shown as 99.
            result = String
                    .format(Locale.getDefault(), "%d %s", (int) distance, resource.getString(R.string.parking_m));
        } else {
            // Anything from 100 m upward is shown in kilometres to one decimal, using the default
            // locale's decimal separator.
            result = String.format(Locale.getDefault(), "%.1f %s", distance / 1000.0f, resource.getString(R.string.parking_km));
        }

        return String.format(Locale.getDefault(), "%s %s ", result, resource.getString(R.string.parking_away));
    }

    /** Build context view. */
    private void refreshView() {
        AppLog.debugTagged(TAG, "refreshView");
        // -1 is the sentinel for "no distance"; any other value, including the initial 0, is
        // formatted.
        if (this.mDistance == -1.0f) {
            this.mBtnDistance.setVisibility(View.GONE);
        } else {
            String text = formatDistance(this.mDistance, mEstimated);
            this.mBtnDistance.setText(text);
        }

        this.mBtnTimestamp.setVisibility(this.mEstimated ? View.GONE : View.VISIBLE);
        if (mEstimated == false) {
            // The timestamp is stored in UTC by updateParkingInfo and is converted to the device
            // zone here before it is formatted.
            DateTime time = this.getTimestamp().withZone(DateTimeZone.getDefault());
            AppLog.debugTagged(TAG, "time : " + time);
            if (time != null) {
                // The " / " separator is prepended only when the distance button is showing, so
                // that the timestamp reads as a continuation of the distance text.
                final String connector = this.mDistance != -1.0f ? " / " : "";
                AppLog.debugTagged(TAG, "timeStr : " + connector);
                final String timestamp = Utils.formatTimeAgo(time);
                this.mBtnTimestamp.setText(connector + timestamp);
            }
        }
    }

    /**
     * Overwrites the stored parking point and flag in AppConfig; the card reads them on its next
     * update.
     */
    private static void saveParkingLocation(Location parkingPoint, boolean isEstimated) {
        AppLog.debugTagged(TAG, "saveParkingLocation \nParking Location : " + parkingPoint + "\n, isEstimated : " + isEstimated);
        AppConfig.getInstance().setLastRidingLocation(parkingPoint);
        AppConfig.getInstance().setEstimatedRidingLocation(isEstimated);
    }

    /**
     * Both branches save the point as estimated. When LocationHelper yields null, the location
     * AppConfig already holds is saved instead.
     */
    private static void trySaveParkingCardByLastKnownLocation() {
        AppLog.debugTagged(TAG, "Parking Location start get Last KnownLocation");
        LocationHelper.getInstance().getLastKnownLocation(
                location -> {
                    AppLog.debugTagged(TAG, "get Last Known Location result " + location);
                    if (location != null) {
                        saveParkingLocation(location, true);
                    } else {
                        saveParkingLocation(AppConfig.getInstance().getLastKnownLocation(), true);
                    }
                }
        );
    }

    /**
     * The listener is installed before updateLocationOnce, so the single update has a receiver.
     * Each callback removes the listener, so a later update does not overwrite the saved point.
     */
    public static void tryToGetParkingLocation() {
        AppLog.debugTagged(TAG, "start get parking location.");

        LocationHelper.getInstance().setListener(new LocationHelper.LocationListener() {

            @Override
            public void onCancelled() {
                LocationHelper.getInstance().setListener(null);
                AppLog.debugTagged(TAG, "Parking Location listener receive cancel, last riding location will use LastKnownLocation.");
                trySaveParkingCardByLastKnownLocation();

            }

            @Override
            public void onLocationChanged(Location parkingPoint) {
                AppLog.debugTagged(TAG, "Parking Location get " + parkingPoint);
                LocationHelper.getInstance().setListener(null);
                if (parkingPoint != null) {
                    AppLog.debugTagged(TAG, "Parking Location Latitude : " + parkingPoint.getLatitude() + ", Longitude : " + parkingPoint.getLongitude());
                    AppLog.debugTagged(TAG, "Parking Location hasAccuracy : " + parkingPoint.hasAccuracy() + ", accuracy : " + parkingPoint.getAccuracy() + " meter.");
                    // A fix is marked estimated when it has no accuracy or when its accuracy
                    // radius is 500 m or more. For example, a 35 m fix is saved as exact, while a
                    // 600 m fix is saved as estimated.
                    saveParkingLocation(parkingPoint, (!parkingPoint.hasAccuracy() || parkingPoint.getAccuracy() >= 500.0f));
                } else {
                    trySaveParkingCardByLastKnownLocation();
                }
                LocationHelper.getInstance().setListener(null);
            }

            @Override
            public void onTimeout() {
                LocationHelper.getInstance().setListener(null);
                AppLog.debugTagged(TAG, "Parking Location listener timeout, last riding location will use LastKnownLocation.");
                trySaveParkingCardByLastKnownLocation();
            }
        });
        LocationHelper.getInstance().updateLocationOnce();
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final Context context = AppConfig.getInstance().getContext();
        View view;
        AppLog.debugTagged(TAG, "getView");
        // convertView is ignored: every call inflates a new layout and rebinds both button fields
        // to it, and refreshView must run after that rebinding.
        view = LayoutInflater.from(context).inflate(R.layout.card_parking, parent, false);

        mBtnDistance = view.findViewById(R.id.parking_distance);
        mBtnTimestamp = view.findViewById(R.id.parking_timestamp);
        View cardLayout = view.findViewById(R.id.card_layout);
        cardLayout.setOnClickListener(v -> {
            TrackHelper.logTrackScreen("home_page", "last_parking_location_smartcard");
            AnalyticsLogger.logAppLandingProceed(AnalyticsCategory.LAST_PARKING_LOCATION);
            // The parking point is read at click time, so it reflects any save made after the view
            // was built.
            Location location = AppConfig.getInstance().getLastRidingLocation();
            if (location != null) {
                Utils.navigateToLocation(context, location.getLatitude(), location.getLongitude(), R.string.map_direction_client_error_toast);
            }
        });
        refreshView();
        return view;
    }

    @Override
    public void onBindData(final View view) {
        AppLog.debugTagged(TAG, "onBindData");
    }

    @Override
    public void onDismiss() {
        // The current parking point is stored as dismissed, and isDismissed matches it later by
        // its fix time.
        Location dismissLocation = AppConfig.getInstance().getLastRidingLocation();
        AppConfig.getInstance().setDismissedRidingLocation(dismissLocation);
        AppLog.debugTagged(TAG, "onDismiss() " + dismissLocation);
    }

    /**
     * If either location is missing, the page controller is asked to open the page for this class
     * and the distance and timestamp keep their old values. Otherwise the distance is computed in
     * meters, and the timestamp comes from the parking fix time in epoch milliseconds, read as
     * UTC.
     */
    public void updateParkingInfo() {
        Location lastKnownLocation = AppConfig.getInstance().getLastKnownLocation();
        Location lastRidingLocation = AppConfig.getInstance().getLastRidingLocation();
        mEstimated = AppConfig.getInstance().isEstimatedRidingLocation();
        if (lastRidingLocation == null || lastKnownLocation == null) {
            getPageController().openPage(this.getClass());
        } else {
            mDistance = lastKnownLocation.distanceTo(lastRidingLocation);
            setTimestamp(new DateTime(lastRidingLocation.getTime(), DateTimeZone.UTC));
        }
    }
}
