/*
 * Builds a Single, run on a new thread, that reports battery state from one of three sources
 * chosen by connection state. An unlocked connection reads capacity over BT. A locked connection
 * with app feature 19, no charging in progress and a detected onboard charger sends an info
 * request of type 14 and then emits the cached value. No connection reads home charger data for
 * the default scooter. Every other state fails with UnknownScooterState. toBatteryState turns a
 * capacity into a BatteryInfo, and buildCurrentCapacity supplies the cached fallback.
 */
package com.galmetia.smartclient.btservice.task;

import com.galmetia.shared.exception.GalmetiaException;
import com.galmetia.smartclient.btservice.ObcChargingInfo;
import com.galmetia.smartclient.btservice.ObcManager;
import com.galmetia.smartclient.btservice.ScooterServiceBinder;
import com.galmetia.smartclient.card.impl.BatteryCard;
import com.galmetia.smartclient.customize.CustomizeMgr;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.presentation.events.settings.handlers.OnBoardChargerDetectHandler;
import com.galmetia.smartclient.webapi.model.BatteryData;
import com.galmetia.smartclient.webapi.model.ScooterData;
import com.galmetia.smartclient.webapi.model.ScooterTrackBatteryData;

import app.log.AppLog;
import app.maintenance.BatteryCharge;
import app.maintenance.BatteryInfo;
import app.maintenance.Resource;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import org.joda.time.DateTime;

/**
 * Obtain battery capacity information from scooter directly by BLE
 * or from GalmeTia server.
 */

public class GetCapacityTask extends BaseTask<Resource<BatteryInfo>>  {


    /**
     * With no cached timestamp the result is NoBatteryData stamped with the current time;
     * otherwise the cached capacity keeps its cached timestamp.
     */
    private static Resource<BatteryInfo> buildCurrentCapacity() {
        final DateTime timestamp = AppConfig.getInstance().getBatteryCapacityTimestamp();
        if (timestamp == null) {
            return new Resource<>(new BatteryInfo.NoBatteryData(true), DateTime.now());
        } else {
            final int capacity = getCachedCapacity();
            return new Resource<>(toBatteryState(capacity), timestamp);
        }
    }


    static Single<Resource<BatteryInfo>> queryCapacity() {
        return Single.<Resource<BatteryInfo>>create(emitter -> {
            final ScooterServiceBinder binder = ScooterServiceBinder.getInstance();
            if (binder.isScooterUnlockedConnect()) {
                final ScooterTrackBatteryData[] data = BatteryCard.queryBtBatteryCapacity();
                // A null BT result falls back to the cached capacity rather than failing.
                if (data == null) {
                    emitter.onSuccess(buildCurrentCapacity());
                } else {
                    emitter.onSuccess(new Resource<>(toBatteryState(minCapacityOf(data)), DateTime.now()));
                }
            } else if (binder.isScooterLockedConnect()
                    && CustomizeMgr.getInstance().hasAppFeature(19)
                    && !ObcManager.getInstance().isCharging()
                    && OnBoardChargerDetectHandler.isChargerDetected(AppConfig.getInstance().getOnboardChargerDetect())
                    ) {
                AppLog.debugTagged("GetCapacityTask", "getBattery with ONBOARD_CHARGER");

                // The reply itself is not read: the callback emits whatever capacity and timestamp
                // are cached when it runs.
                boolean ok = binder.requestScooterInfoByType(cmd -> {
                    emitter.onSuccess(buildCurrentCapacity());
                }, 14);

                // A request that could not be sent fails the Single at once.
                if (!ok)
                    emitter.onError(new Exception("Command not send"));
            } else if (binder.isNotConnected() ){
                AppLog.debugTagged("GetCapacityTask", "getBattery with Home CHARGER ");
                ScooterData scooterData = AppConfig.getInstance().getDefScooter();
                if (scooterData == null) {
                    emitter.onError(new GalmetiaException.WithOutDefaultScooter());
                } else {
                    BatteryData batteryData = BatteryCard.getBatteryStatusOnHc(scooterData,true);
                    // Data without an update time is treated as missing. tryOnError is used, so an
                    // error after disposal is dropped instead of being sent to the global error
                    // handler.
                    if (batteryData != null && batteryData.UpdateTime != null) {
                        emitter.onSuccess(new Resource<>(
                                new BatteryCharge.Charging((int) batteryData.Capacity, 0d),
                                batteryData.UpdateTime));

                    } else {
                        emitter.tryOnError(new GalmetiaException.HomeChargeDataLoss());
                    }
                }
            } else {
                emitter.onError(new GalmetiaException.UnknownScooterState());
            }
        }).subscribeOn(Schedulers.newThread());
    }


    private static BatteryInfo toBatteryState(int capacity) {
        AppLog.debugTagged("GetCapacityTask", "getBatteryState capacity < " + capacity + ">");
        final BatteryInfo batteryState;

        // When the OBC policy is ready, the capacity argument is ignored and the level comes from
        // the charger info: chargingStatus 2 gives FullCharged, any other status gives Charging,
        // and no info gives NoBatteryData.
        if (ObcManager.getInstance().isPolicyReady()) {

            final ObcChargingInfo info = ObcManager.getInstance().getChargerInfo();

            if (info != null) {
                final int obc_cap = info.b1Level;
                AppLog.debugTagged("GetCapacityTask", " getBatteryState:obc_cap=" + obc_cap);

                AppLog.debugTagged("GetCapacityTask", "mChargingStatus is " + info.chargingStatus + ", " + (info.chargingStatus == 2 ? "Full" : "Not full"));
                // charging status 2 means fully charged
                if (info.chargingStatus == 2) {
                    batteryState = new BatteryCharge.FullCharged(obc_cap, 0d);
                } else {
                    batteryState = new BatteryCharge.Charging(obc_cap, 0d);
                }
            } else {
                batteryState = new BatteryInfo.NoBatteryData(true);
                AppLog.debugTagged("GetCapacityTask", " getBatteryState:obc_no_cap");
            }
        } else {
            // -1 marks an unknown capacity, the value minCapacityOf returns for null data.
            if (capacity == -1) {
                batteryState = new BatteryInfo.NoBatteryData(true);
                AppLog.debugTagged("GetCapacityTask", " getBatteryState:bat_no_cap");
            } else {
                batteryState = new BatteryInfo.BatteryLevel(capacity, 0d);
                AppLog.debugTagged("GetCapacityTask", " getBatteryState:bat_cap=" + capacity);
            }
        }

        AppLog.debugTagged("GetCapacityTask", "getBatteryState battery result < " + batteryState + ">");
        return batteryState;
    }

    private static int getCachedCapacity() {
        AppLog.debug("data is null, use cacheBattery instead");
        return AppConfig.getInstance().getBatteryCapacity();
    }



    /**
     * Only the first two entries are looked at: a single entry returns its capacity, otherwise the
     * lower of the first two is returned, so 80 and 65 give 65.
     */
    private static int minCapacityOf(final ScooterTrackBatteryData[] data) {
        if (data != null) {
            return data.length == 1 ? data[0].Capacity : Math.min(data[0].Capacity, data[1].Capacity);
        }
        return -1;
    }


}
