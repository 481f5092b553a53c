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
import app.shared.domain.model.maintenance.Resource;
import app.maintenance.TpmsReport;
import app.maintenance.ZeroTpmsReport;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import m.a.m_2;
import m.a.y.a;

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
    public static m_2<Resource<BatteryInfo>> getBatteryCapacity() {
        return GetCapacityTask.queryCapacity().z(a.c())
             .A(5L, TIMEOUT_UNIT);
    }

    /**
     * If the scooter is paired by BLE.
     * @return Result if whether the scooter is paired.
     */
    public static m_2<Boolean> isBtPaired()  {
        return CheckBtPairedTask.queryBtPaired();
    }


    public static m_2<UUID> getDefaultScooterUuid() {
        return m_2.o(AppConfig.getInstance().getDefScooter())
            .n(d -> m_2.o(d.getId()));
    }


    /**
     * Get basic information of the default scooter data
     * @return {@link com.galmetia.smartclient.btservice.command.ScooterInfoCommand}
     */
    public static m_2<ScooterInfoCommand> getScooterBasicInfo() {
        return GetScooterInfoTask.getScooterInfoByType(9);
    }

    /**
     * Get error(such as Diagnostic Code) code of the default scooter.
     *
     * @param defaultUuid  default scooter's uuid queried from {@link #getDefaultScooterUuid()}
     * @return {@link ScooterFaults}
     */
    public static m_2<ScooterFaults> getScooterFault(final UUID defaultUuid) {
        // Tries the BT read first, and any BT error is only logged here. A fault result's raw data
        // is cached, and a null fault clears the cache. If all else fails, the cached raw data is
        // parsed.
        return getScooterFaultFromBt()
            .i((Throwable _ignore) -> {
                AppLog.debugTagged("TaskSingleProvider", "getScooterFaultFromBTBySingle doOnError");
            })
            .r(GetScooterFaultTask.createSingle(Utils.getDIComponent(AppConfig.getInstance().getContext()), defaultUuid))
            .k(fault -> {
                //Cache the raw fault data
                AppConfig.getInstance().setScooterFault(fault == null ? null : fault.getRawData());
            })
            .t(throwable -> {
                //Using cache
                return ScooterFaults.fromRawData(AppConfig.getInstance().getScooterFault(), -1);
            });

    }



    /**
     * Get device ERROR code data
     * @return {@link ScooterFaults}
     */
    public static m_2<ScooterFaults>  getScooterFaultFromBt() {
        return m_2.c((emitter) -> {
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
    public static m_2<Boolean> getType10Status() {
        // True only when the returned status equals 10.
        return GetScooterInfoTask.getScooterInfoByType(10)
                .p(info -> info.getStatus() == 10)
                .A(5L, TimeUnit.SECONDS);
    }


    /**
     * Getting current TMPS status  of scooter.
     * @return {@link TpmsReport}
     */
    public static m_2<TpmsReport> getTpmsStatus() {
        // getDefScooter() is called when this method runs, not later in the chain.
        return m_2.o(AppConfig.getInstance().getDefScooter().isAppFeatureEnabled(11))
         .u(false)
         .n(hasTpms -> {
            AppLog.debugTagged("TaskSingleProvider", "TPMS is" + (hasTpms ? "" : "not") + " installed");
            // This path needs an unlocked connection, so GetTPMSTask normally takes its
            // live-command branch.
            if (hasTpms) {
                return m_2.o(ScooterServiceBinder.getInstance().isScooterUnlockedConnect())
                 .n(ok ->
                     ok ? GetTPMSTask.getTpms().A(5L, TIMEOUT_UNIT)
                        : m_2.l(new GalmetiaException.IllegalConnectStateException())
                 );
            }
            // Without app feature 11, a ZeroTpmsReport is returned in place of live data.
            return m_2.o(new ZeroTpmsReport());
        });
    }



    /**
     * get speed limit.
     * @return integer
     */
    public static m_2<Integer> getSpeedLimit() {
        // The value comes from getMileage of info type 2.
        return GetScooterInfoTask.getScooterInfoByType(2)
                .p(ScooterInfoCommand::getMileage)
                .z(a.c());
    }

    public static m_2<Boolean> setBtSwitch(boolean enable) {
        return ScooterServiceBinder.getInstance()
                .securityBoostEnableObservable(enable)
                .A(5L, TIMEOUT_UNIT);
    }

    /**
     * get health status. "Abnormal" when the TPMS report shows a fault,
     * otherwise the diagnostic status of the default scooter's faults.
     * @return health status, "Abnormal" means scooter need to check with professional.
     */
    public static m_2<HealthStatus> getBatteryHealth() {
        // A TPMS fault gives ABNORMAL without reading the scooter faults at all.
        return getTpmsStatus()
                .n(tpms -> tpms.hasAnyFault()
                        ? m_2.o(HealthStatus.ABNORMAL)
                        : getDefaultScooterUuid()
                                .n(ScooterTaskProvider::getScooterFault)
                                .p(ScooterFaults::getDiagnosticStatus));
    }

}
