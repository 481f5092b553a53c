/*
 * Works as a started, unbound Android service that refreshes ParkingCard's parking location. On
 * each fresh start it posts the refresh to the main thread, where the stored location is cleared
 * before a new one is requested. Starts the system makes after a restart, seen as a null intent or
 * a redelivered one, are only logged.
 */
package com.galmetia.smartclient.btservice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.galmetia.smartclient.card.impl.ParkingCard;

import logging.Logger;

public class ParkingService extends Service {

    public static Intent createStartIntent(Context context) {
        return new Intent(context, ParkingService.class);
    }

    private static void refreshParkingLocation() {
        ParkingCard.cleanParkingLocation();
        ParkingCard.tryToGetParkingLocation();
    }

    private void requestParkingLocationUpdate() {
        Logger.log("", "updateParkingLocation");
        // The refresh is queued rather than run inline, so it happens after onStartCommand has
        // returned. The clear call always runs before the fetch call.
        new Handler(Looper.getMainLooper()).post(ParkingService::refreshParkingLocation);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean isRestarted = (intent == null || (flags & START_FLAG_REDELIVERY) != 0);

        Logger.log("", "onStartCommand, isRestarted<" + isRestarted + ">");

        if (!isRestarted) {
            requestParkingLocationUpdate();
        }

        return super.onStartCommand(intent, flags, startId);
    }

}
