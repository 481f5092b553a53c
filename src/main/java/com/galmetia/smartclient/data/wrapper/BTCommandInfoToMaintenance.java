/*
 * Turns a scooter info reading into a MaintenanceInfo, or uses the stored mileage when no reading
 * is given. wrap chooses the mileage and saves any fresh reading to AppConfig. parserResult adds
 * the default scooter's last maintenance distance and time and the two interval factories from the
 * DI component. calculateMaintenanceInfo logs these inputs and passes them to
 * MaintenanceInfo.create.
 */
package com.galmetia.smartclient.data.wrapper;

import com.galmetia.shared.exception.GalmetiaException;
import com.galmetia.smartclient.App;
import com.galmetia.smartclient.btservice.command.ScooterInfoCommand;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.webapi.model.ScooterData;

import lombok.SneakyThrows;
import scooter.convert.BaseRecordConverter;
import app.log.AppLog;
import app.maintenance.MaintainIntervalFactory;
import app.maintenance.MaintenanceInfo;

import org.joda.time.DateTime;

public class BTCommandInfoToMaintenance extends BaseRecordConverter<ScooterInfoCommand> {
    private static final String TAG = "BTCommandInfoToMaintenance";


    /**
     * Logs every input and then packs them unchanged into a CreateData, so all interval arithmetic
     * happens inside MaintenanceInfo.create.
     */
    public static MaintenanceInfo calculateMaintenanceInfo(long totalMileage, long lastMaintainDistance, DateTime lastMaintainTime, boolean isFirstInterval, MaintainIntervalFactory mileageFactory, MaintainIntervalFactory dayFactory) {
        AppLog.debugTagged(TAG, "calculateMaintenanceInfo[ Total Mileage : " + totalMileage + ", Last Maintain Distance : " + lastMaintainDistance + ", Last Maintain Time : " + lastMaintainTime + "]");
        AppLog.debugTagged(TAG, "Is " + (isFirstInterval ? "" : "not") + " first interval");
        AppLog.debugTagged(TAG, "MileageMaintainIntervalFactory : " + mileageFactory);
        AppLog.debugTagged(TAG, "DayMaintainIntervalFactory : " + dayFactory);

        return MaintenanceInfo.create(
                new MaintenanceInfo.CreateData(
                        totalMileage,
                        lastMaintainDistance,
                        lastMaintainTime,
                        isFirstInterval,
                        mileageFactory,
                        dayFactory
                )
        );
    }

    /**
     * Requires a default scooter in AppConfig and throws WithOutDefaultScooter if there is none.
     * The first-interval flag is the negation of isMaintainedBefore, so a scooter that was never
     * maintained is treated as being in its first interval.
     */
    public static MaintenanceInfo parserResult(long totalMileage) throws GalmetiaException.WithOutDefaultScooter {
        ScooterData scooterData = AppConfig.getInstance().getDefScooter();
        if (scooterData == null) {
            throw new GalmetiaException.WithOutDefaultScooter();
        }
        return scooterData == null ?
                MaintenanceInfo.NoData.INSTANCE
                : calculateMaintenanceInfo(totalMileage,
                scooterData.getLmd(),
                scooterData.getLmt(),
                !scooterData.isMaintainedBefore(),
                App.getDIComponent().provideMileageMaintainInterval(),
                App.getDIComponent().provideDayMaintainInterval()
        );
    }

    @SneakyThrows
    @Override
    public MaintenanceInfo wrap(ScooterInfoCommand ibtd) {
        // The stored mileage is the value used when ibtd is null.
        long totalMileage = AppConfig.getInstance().getMaintenanceMileage();
        AppLog.debugTagged(TAG, "TotalMileage : " + totalMileage);
        // Rejects only the case with neither a reading nor a non-negative stored value; a null
        // ibtd with a stored mileage of 0 or more goes ahead.
        if (ibtd == null && totalMileage < 0) {
            throw new GalmetiaException.InvalidData();
        }
        if (ibtd != null) {
            // Divides the raw reading by 10 and writes the result back, so later calls without a
            // reading reuse it; for example, a reading of 12340 gives 1234.
            totalMileage = ibtd.getMileage() / 10;//0.1 km
            AppConfig.getInstance().setMaintenanceMileage((int) totalMileage);
        }
        AppLog.debugTagged(TAG, "TotalMileage : " + totalMileage);
        return parserResult(totalMileage);

    }
}
