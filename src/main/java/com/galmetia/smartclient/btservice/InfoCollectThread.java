/*
 * A background thread that about once a minute registers for a fresh location fix, asks the
 * scooter over Bluetooth for battery data, and waits up to ten seconds. It then builds a
 * ScooterTrackData record (position, batteries, UTC time) and appends it to a PathDataManager,
 * calling onNoMoreUpload every ten records and once more on exit. Bluetooth replies come in
 * through dispatchMessage, which feeds matching responses to the pending ScooterInfoCommand. The
 * engine on/off/lock report updates FotaManager, broadcasts the engine state, refreshes the
 * parking card and writes status through the content provider. wakeUp shortens the current sleep
 * and stopCollecting ends the loop; both notify sleepLock.
 */
package com.galmetia.smartclient.btservice;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;

import androidx.core.content.ContextCompat;

import com.galmetia.smartclient.btservice.command.ScooterInfoCommand;
import com.galmetia.smartclient.btservice.command.BTCommandFactory;
import com.galmetia.smartclient.card.impl.ParkingCard;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.model.SmartClientContract;
import com.galmetia.smartclient.webapi.model.ScooterTrackData;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;

import app.log.AppLog;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * 收集騎乘資料的執行緒.
 * 記錄定位和電池資料的背景執行緒。
 */
public class InfoCollectThread extends Thread {

    /**
     * Monitor for the timed ten-second pause in run; this class never notifies it, so that pause
     * ends on its timeout.
     */
    private final Object collectLock = new Object();
    /**
     * Monitor for the sleep between cycles; wakeUp and stopCollecting notify it so that sleep ends
     * early.
     */
    private final Object sleepLock = new Object();
    private Context context;
    private Messenger replyMessenger;
    private FusedLocationProviderClient locationClient;
    private PathDataManager trackRecorder;
    /**
     * Records appended since the last onNoMoreUpload call; reset to zero when it reaches the batch
     * size of 10.
     */
    private int collectCount;
    /**
     * Battery request of the latest cycle that sent one; dispatchMessage routes replies with its
     * command id into it and run reads getBatteries from it after the wait.
     */
    private ScooterInfoCommand dataSender;
    /**
     * Set by wakeUp so the loop skips the sleep after the current cycle; cleared at the end of
     * every cycle.
     */
    private boolean wakeRequested = false;
    /**
     * Checked only at the top of each loop pass, so the thread exits after finishing the cycle in
     * progress.
     */
    private boolean stopRequested = false;
    /**
     * The first pass only requests location; the battery command is first sent on the second pass.
     */
    private boolean firstRun = true;
    /**
     * Each delivered fix is stored in AppConfig as the last known location, then updates are
     * removed, so each registration in run yields at most one stored fix.
     */
    private final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationAvailability(LocationAvailability locationAvailability) {
            super.onLocationAvailability(locationAvailability);

            if (locationAvailability != null) {
                boolean isLocationAvailable = locationAvailability.isLocationAvailable()   ;
                AppLog.debugTagged("BTColl", "onLocationAvailability " + isLocationAvailable);
            }
            else {
                AppLog.debugTagged("BTColl", "onLocationAvailability locationAvailability is null");
            }
        }

        @Override
        public void onLocationResult(LocationResult locationResult) {
            super.onLocationResult(locationResult);

            if (locationResult != null && locationResult.getLastLocation() != null) {
                Location location = locationResult.getLastLocation();
                AppLog.debugTagged( "BTColl", "onLocationResult locationResult " + location.getLatitude() + " " + location.getLongitude());

                // run reads this value after its wait, and WetModeThread also falls back to it for
                // its weather lookup.
                AppConfig.getInstance().setLastKnownLocation(location);

                // Unsubscribing after the first fix stops further updates until run registers
                // again on the next cycle.
                locationClient.removeLocationUpdates(locationCallback);
            }
            else {
                AppLog.debugTagged("BTColl", "onLocationResult locationResult is null");
            }
        }
    };

    public InfoCollectThread(Context context, Messenger replyMessenger) {
        super();

        this.setName("BTCollectInfoThread");
        this.context = context;
        this.replyMessenger = replyMessenger;
        // The client is built from the application context held by AppConfig, not from the context
        // passed in.
        this.locationClient = LocationServices.getFusedLocationProviderClient(AppConfig.getInstance().getContext());
        this.trackRecorder = new PathDataManager(context);

        this.trackRecorder.setListener(new PathDataManager.UploadListener() {
        });
    }

    /**
     * 引擎熄火時更新停車定位牌卡.
     */
    private void updateParkingCard() {
        AppLog.debugTagged("BTColl", "updateParkingCard");

        android.os.Handler handler;
        // Both ParkingCard calls run on the main thread in this order, so the old parking spot is
        // cleared before a new one is requested.
        handler = new android.os.Handler(Looper.getMainLooper());
        handler.post(() -> {
            ParkingCard.cleanParkingLocation();
            ParkingCard.tryToGetParkingLocation();
        });
    }

    /**
     * Message id 169 carries the engine state in data[0]: 0 off, 1 on, 2 lock, anything else
     * unknown. Every other id goes to dataSender, and only if the ids match.
     */
    public void dispatchMessage(int msgId, int status, byte[] data) {
        if (msgId == 169) {
            // off 觸發停車定位牌卡更新
            boolean onOffFlag = false;
            byte engOnOffStatus = 0;
            // Null or empty data leaves the status at 0, so such a message is handled as engine
            // off.
            if (data != null && data.length != 0) {  //check engine on/off/lock
                engOnOffStatus = data[0];
            }
            ContentResolver resolver = context.getContentResolver();

            if (engOnOffStatus == 0) {  //engine off
                // The previous state is read before it is overwritten so that an on-to-off
                // transition can be detected.
                int preStatus = FotaManager.getInstance().getEngineStatus();
                AppLog.warn("[BTColl] Engine off pre=" + preStatus + "(off0,on1,lock2), ShowScooterFotaCard=" + AppConfig.getInstance().getFotaUpdateShowCard());

                FotaManager.getInstance().setEngineStatus(0);
                // Broadcast codes differ from stored status: off stores 0 and broadcasts 1, on
                // 1→2, lock 2→0, unknown -1→-1.
                ScooterBleThread.sendEngineStateBroadcast(context, 1);  //engine status broadcast

                // Only an on-to-off transition stamps the FOTA card time; an off that follows lock
                // or another off does not.
                if (preStatus == 1) {
                    AppConfig.getInstance().setFotaUpdateShowCard(System.currentTimeMillis());
                }

                updateParkingCard();

                // Waking the collect loop makes it take a record right after engine off instead of
                // waiting out the rest of its sleep.
                wakeUp();
                requestMountStaticData();

            } else if (engOnOffStatus == 1) {   //engine on
                AppLog.warn("[BTColl] Engine on");
                FotaManager.getInstance().setEngineStatus(1);
                ScooterBleThread.sendEngineStateBroadcast(context, 2);  //engine status broadcast

                if(ScooterBTService.engineAutoStart) {
                    ScooterServiceBinder.getInstance().setPhoneMountMode(true);
                }

                //reset parking location, 停車位置在車輛啟動後即將失效.
                ParkingCard.cleanParkingLocation();
                //record engine on time
                AppConfig.getInstance().setEngineOnTime(System.currentTimeMillis());

                // onOffFlag is true only for engine on; it is written to the provider for every
                // state below, so off, lock and unknown all store false.
                onOffFlag = true;

                Bundle bundle = new Bundle();
                // A null parcelable under "data" clears the stored last riding location when the
                // engine starts.
                bundle.putParcelable("data", null);
                resolver.call(SmartClientContract.CONTENT_URI, "method_set_last_riding_location", null, bundle);

            } else if (engOnOffStatus == 2){
                AppLog.warn("[BTColl] Engine Lock");
                FotaManager.getInstance().setEngineStatus(2);
                ScooterBleThread.sendEngineStateBroadcast(context, 0);  //engine status broadcast
            }
            else{
                AppLog.warn("[BTColl] Engine unknown");
                FotaManager.getInstance().setEngineStatus(-1);
                ScooterBleThread.sendEngineStateBroadcast(context, -1);  //engine status broadcast
            }

            Bundle bundle = new Bundle();
            bundle.putBoolean("data", onOffFlag);
            resolver.call(SmartClientContract.CONTENT_URI, "method_set_engine_status", null, bundle);

        } else {

            // Replies are accepted only while a request exists and its command id equals msgId;
            // anything else is dropped.
            if (dataSender != null && dataSender.getCommandId() == msgId) {
                Message msg = new Message();
                msg.what = msgId;
                msg.arg1 = status;

                Bundle bundle = msg.getData();
                if (bundle == null) return;
                // The raw reply bytes are wrapped as a parcelable under key "data" in the message
                // bundle before processResponse is called.
                ChargerPayload payload = new ChargerPayload(data);
                bundle.putParcelable("data", payload);

                dataSender.processResponse(msg);
            }
        }
    }

    /**
     * send a BT request command for static mount data
     */
    protected void requestMountStaticData() {
        AppLog.debug("[BTColl] getMountStaticData()");
        // Factory id 162 with status 13 here; run uses the same id with status 25 for its periodic
        // battery request.
        ScooterInfoCommand command = (ScooterInfoCommand) BTCommandFactory.create(162, null);
        if (command != null) {
            command.setStatus(13);
            ScooterServiceBinder.getInstance().sendBtCommand(command);
        }
    }

    /**
     * Has no effect before the thread is started or after it ends. The flag is set before
     * notifying, so a wake that arrives mid-cycle still skips the next sleep.
     */
    public void wakeUp() {
        if (!isAlive()) {
            return;
        }
        wakeRequested = true;
        synchronized (sleepLock) {
            sleepLock.notifyAll();
        }
    }

    /**
     * The loop sees the flag at its next check, which may come after the current ten-second pause
     * finishes.
     */
    public void stopCollecting() {
        stopRequested = true;
        synchronized (sleepLock) {
            sleepLock.notifyAll();
        }
        locationClient.removeLocationUpdates(locationCallback);
    }

    @Override
    public void run() {
        final int onceForBatch = 10;

        AppLog.debug("[BTColl] Collect thread started.");

        // AppConfig is initialised on this thread before the loop reads location and context from
        // it.
        AppConfig.getInstance().init(context);

        collectCount = 0;

        // The API client is connected with a two-second pause before the loop and disconnected
        // after it ends.
        GoogleApiClient apiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API).build();
        try {
            long startTime, elapsedTime;
            apiClient.connect();
            Thread.sleep(2000);

            boolean hasBatteryInfo;
            Bundle bundle;

            while (!stopRequested) {
                startTime = SystemClock.elapsedRealtime();

                try {
                    // The request asks for high accuracy with a 10 s interval and 5 s fastest
                    // interval; callbacks run on the main looper.
                    LocationRequest request = new LocationRequest();
                    request.setInterval(10 * 1000);
                    request.setFastestInterval(5 * 1000);
                    request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    new LocationSettingsRequest.Builder().addLocationRequest(request);
                    // Without fine location permission no updates are registered; the permission
                    // name goes to Utils.sendToMainActivity instead.
                    if (ContextCompat.checkSelfPermission(AppConfig.getInstance().getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        locationClient.requestLocationUpdates(request, locationCallback, Looper.getMainLooper());
                    }
                    else {
                        Utils.sendToMainActivity(Manifest.permission.ACCESS_FINE_LOCATION);
                    }

                    // Battery collection defaults to on; the provider can switch it off only when
                    // its reply has "result" set to true.
                    hasBatteryInfo = true;
                    bundle = context.getContentResolver().call(SmartClientContract.CONTENT_URI, "method_get_can_fetch_data", null, null);
                    if (bundle != null && bundle.getBoolean("result")) {
                        hasBatteryInfo = bundle.getBoolean("data");
                    }

                    if (!firstRun && hasBatteryInfo) {
                        dataSender = (ScooterInfoCommand) BTCommandFactory.create(162, null);
                        dataSender.setStatus(25);

                        Message msg = new Message();
                        dataSender.execute(msg, replyMessenger);
                    }

                    firstRun = false;

                    AppLog.warn("[BTColl] send request.");

                    synchronized (collectLock) {
                        // 等待 10秒為了收集定位資料
                        collectLock.wait(10000);
                    }
                    // Removes updates again in case no fix arrived during the wait, so
                    // registration does not leak into the sleep.
                    locationClient.removeLocationUpdates(locationCallback);

                    //get location
                    Location location = AppConfig.getInstance().getLastKnownLocation();
                    AppLog.warn("[BTColl] last know location: " + location);

                    ScooterTrackData data = new ScooterTrackData();
                    // Without a stored location, longitude and latitude keep ScooterTrackData's
                    // defaults.
                    if (location != null) {
                        data.Longitude = location.getLongitude();
                        data.Latitude = location.getLatitude();
                    }
                    if (dataSender != null && hasBatteryInfo) {
                        data.Battery = dataSender.getBatteries();
                    }
                    data.SnapTime = DateTime.now(DateTimeZone.UTC);

                    AppLog.warn("[BTColl] =====");
                    AppLog.warn("[BTColl] Longi: " + data.Longitude);
                    AppLog.warn("[BTColl] Lati: " + data.Latitude);
                    if (data.Battery != null && data.Battery.length > 0) {
                        AppLog.warn("[BTColl] Bat 1 ID: " + data.Battery[0].BatteryId);
                        AppLog.warn("[BTColl] Bat 1 Cap: " + data.Battery[0].Capacity);
                        AppLog.warn("[BTColl] Bat 1 Temp: " + data.Battery[0].Temperature);
                        if (data.Battery.length > 1) {
                            AppLog.warn("[BTColl] Bat 2 ID: " + data.Battery[1].BatteryId);
                            AppLog.warn("[BTColl] Bat 2 Cap: " + data.Battery[1].Capacity);
                            AppLog.warn("[BTColl] Bat 2 Temp: " + data.Battery[1].Temperature);
                        }
                    }
                    AppLog.warn("[BTColl] Time: " + data.SnapTime);

                    // A cycle is stored only when battery data exists, so location-only cycles are
                    // logged and dropped. On the first pass dataSender is null, so nothing is
                    // recorded.
                    if (data.Battery != null && hasBatteryInfo) {
                        AppLog.warn("[BTColl] Record and upload");
                        trackRecorder.appendRecord(data);
                        collectCount++;

                        // For example, the tenth stored record triggers onNoMoreUpload and the
                        // counter restarts at 0.
                        if (collectCount >= onceForBatch) {
                            trackRecorder.onNoMoreUpload();
                            collectCount = 0;  //reset the counter
                        }
                    }

                } catch (SecurityException e) {
                    AppLog.error("[BTColl] exception in run. " + e + "," + Utils.getStackTrace(e));
                    Utils.sendToMainActivity(Manifest.permission.ACCESS_FINE_LOCATION);
                } catch (Exception e) {
                    AppLog.warn("[BTColl] exception in run. " + e + "," + Utils.getStackTrace(e));
                    e.printStackTrace();
                }

                // Sleep 60 秒
                elapsedTime = SystemClock.elapsedRealtime();
                // This sleeps whatever remains of 60 s: a 12 s cycle waits 48 s. A pending wake or
                // a cycle of 60 s or more skips the sleep.
                if (!wakeRequested && elapsedTime - startTime < 60000) {
                    synchronized (sleepLock) {
                        sleepLock.wait(60000 - (elapsedTime - startTime));
                    }
                }
                wakeRequested = false;
            }

        } catch (Exception e) {
            AppLog.warn("[BTColl] Exception in BTCollectInfoThread. " + e);
            StackTraceElement[] trace = e.getStackTrace();

            for (StackTraceElement item : trace) {
                AppLog.warn("[BTColl]      " + item);
            }
        }
        apiClient.disconnect();
        // Called once more on exit so records below the batch size of ten are also handed on.
        trackRecorder.onNoMoreUpload();

        AppLog.debug("[BTColl] Collect thread stoped.");

    }
}
