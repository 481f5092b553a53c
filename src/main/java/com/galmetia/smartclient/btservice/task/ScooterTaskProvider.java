package com.galmetia.smartclient.btservice.task;

import com.galmetia.shared.exception.GalmetiaException;
import com.galmetia.smartclient.btservice.ScooterServiceBinder;
import com.galmetia.smartclient.btservice.command.ScooterInfoCommand;
import com.galmetia.smartclient.data.wrapper.ErrorDataToException;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.model.ScooterFaults;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.task.GetScooterFaultTask;
import com.galmetia.smartclient.webapi.model.ErrorData;

import app.log.AppLog;
import app.maintenance.BatteryInfo;
import app.maintenance.HealthStatus;
import app.maintenance.Resource;
import app.maintenance.TpmsReport;
import app.maintenance.ZeroTpmsReport;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/**
 * One-shot tasks for scooter
 */
public class ScooterTaskProvider  {

    /**
     * Time unit for the value 5 used in the chains below.
     */
    public static final TimeUnit TIMEOUT_UNIT = TimeUnit.SECONDS;


    /**
     * Get battery_capacity
     * @return battery_capacity info if successfully read, or throw exception on failure.
     */
    public static Single<Resource<BatteryInfo>> getBatteryCapacity() {
        return GetCapacityTask.queryCapacity().subscribeOn(Schedulers.newThread())
             .timeout(5L, TIMEOUT_UNIT);
    }

    /**
     * If the scooter is paired by BLE.
     * @return Result if whether the scooter is paired.
     */
    public static Single<Boolean> isBtPaired()  {
        return CheckBtPairedTask.queryBtPaired();
    }


    public static Single<UUID> getDefaultScooterUuid() {
        return Single.fromCallable(() -> AppConfig.getInstance().getDefScooter())
            .flatMap(d -> Single.just(d.getId()));
    }


    /**
     * Get basic information of the default scooter data
     * @return {@link com.galmetia.smartclient.btservice.command.ScooterInfoCommand}
     */
    public static Single<ScooterInfoCommand> getScooterBasicInfo() {
        return GetScooterInfoTask.getScooterInfoByType(9);
    }

    /**
     * Get error(such as Diagnostic Code) code of the default scooter.
     *
     * @param defaultUuid  default scooter's uuid queried from {@link #getDefaultScooterUuid()}
     * @return {@link ScooterFaults}
     */
    public static Single<ScooterFaults> getScooterFault(final UUID defaultUuid) {
        // Tries the BT read first, and any BT error is only logged here. A fault result's raw data
        // is cached, and a null fault clears the cache. If all else fails, the cached raw data is
        // parsed.
        return getScooterFaultFromBt()
            .doOnError((Throwable _ignore) -> {
                AppLog.debugTagged("TaskSingleProvider", "getScooterFaultFromBTBySingle doOnError");
            })
            .onErrorResumeNext(GetScooterFaultTask.createSingle(Utils.getDIComponent(AppConfig.getInstance().getContext()), defaultUuid))
            .doOnSuccess(fault -> {
                //Cache the raw fault data
                AppConfig.getInstance().setScooterFault(fault == null ? null : fault.getRawData());
            })
            .onErrorReturn(throwable -> {
                //Using cache
                return ScooterFaults.fromRawData(AppConfig.getInstance().getScooterFault(), -1);
            });

    }



    /**
     * Get device ERROR code data
     * @return {@link ScooterFaults}
     */
    public static Single<ScooterFaults>  getScooterFaultFromBt() {
        return Single.create((emitter) -> {
            if (ScooterServiceBinder.getInstance().isScooterUnlockedConnect()) {
                ScooterServiceBinder.getInstance().requestScooterErrorData(new ScooterServiceBinder.ScooterErrorCallback() {
                    @Override
                    public boolean onFail(ErrorData data) {
                        try {
                            AppLog.debugTagged("TaskSingleProvider", "getScooterFaultFromBTSingle onFail : " + data);
                            // wrap itself can throw GalmetiaException, and that exception is emitted
                            // instead.
                            emitter.onError(new ErrorDataToException().wrap(data));
                        } catch (GalmetiaException e) {
                            AppLog.debugTagged("TaskSingleProvider", "ErrorData wrap exception : " + e.getMessage());
                            emitter.onError(e);
                        }
                        return false;
                    }

                    @Override
                    public void onSuccess(ScooterFaults deviceErrorCode) {
                        emitter.onSuccess(deviceErrorCode);
                    }
                });
            } else {
                // Faults are read only in the unlocked-connect state.
                emitter.onError(new GalmetiaException.IllegalConnectStateException("Scooter not int Unlocked Connect state"));
            }
        });
    }

    /**
     * Query this type of information of scooter using BLE.
     * @return check whether scooter status is "10"
     */
    public static Single<Boolean> getType10Status() {
        // True only when the returned status equals 10.
        return GetScooterInfoTask.getScooterInfoByType(10)
                .map(info -> info.getStatus() == 10)
                .timeout(5L, TimeUnit.SECONDS);
    }


    /**
     * Getting current TMPS status  of scooter.
     * @return {@link TpmsReport}
     */
    public static Single<TpmsReport> getTpmsStatus() {
        // getDefScooter() is read on subscription; with no default scooter the error gives false.
        return Single.fromCallable(() -> AppConfig.getInstance().getDefScooter().isAppFeatureEnabled(11))
         .onErrorReturnItem(false)
         .flatMap(hasTpms -> {
            AppLog.debugTagged("TaskSingleProvider", "TPMS is" + (hasTpms ? "" : "not") + " installed");
            // This path needs an unlocked connection, so GetTPMSTask normally takes its
            // live-command branch.
            if (hasTpms) {
                return Single.just(ScooterServiceBinder.getInstance().isScooterUnlockedConnect())
                 .flatMap(ok ->
                     ok ? GetTPMSTask.getTpms().timeout(5L, TIMEOUT_UNIT)
                        : Single.error(new GalmetiaException.IllegalConnectStateException())
                 );
            }
            // Without app feature 11, a ZeroTpmsReport is returned in place of live data.
            return Single.just(new ZeroTpmsReport());
        });
    }



    /**
     * get speed limit.
     * @return integer
     */
    public static Single<Integer> getSpeedLimit() {
        // The value comes from getMileage of info type 2.
        return GetScooterInfoTask.getScooterInfoByType(2)
                .map(ScooterInfoCommand::getMileage)
                .subscribeOn(Schedulers.newThread());
    }

    public static Single<Boolean> setBtSwitch(boolean enable) {
        return ScooterServiceBinder.getInstance()
                .securityBoostEnableObservable(enable)
                .timeout(5L, TIMEOUT_UNIT);
    }

    /**
     * get health status. "Abnormal" when the TPMS report shows a fault,
     * otherwise the diagnostic status of the default scooter's faults.
     * @return health status, "Abnormal" means scooter need to check with professional.
     */
    public static Single<HealthStatus> getBatteryHealth() {
        // A TPMS fault gives ABNORMAL without reading the scooter faults at all.
        return getTpmsStatus()
                .flatMap(tpms -> tpms.hasAnyFault()
                        ? Single.just(HealthStatus.ABNORMAL)
                        : getDefaultScooterUuid()
                                .flatMap(ScooterTaskProvider::getScooterFault)
                                .map(ScooterFaults::getDiagnosticStatus));
    }

}
