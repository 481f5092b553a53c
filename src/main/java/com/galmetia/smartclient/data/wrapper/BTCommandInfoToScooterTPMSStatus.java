/*
 * Builds a TpmsReport from a scooter info command. For each wheel it pairs the status field with
 * the pressure value and passes the pair to TpmsStatus.create, front first and then rear.
 */
package com.galmetia.smartclient.data.wrapper;

import com.galmetia.shared.exception.GalmetiaException;
import com.galmetia.smartclient.btservice.command.ScooterInfoCommand;

import lombok.SneakyThrows;
import scooter.convert.BaseModelConverter;
import app.log.AppLog;
import app.maintenance.TpmsReport;
import app.maintenance.TpmsStatus;

public class BTCommandInfoToScooterTPMSStatus extends BaseModelConverter<ScooterInfoCommand> {
    private static final String TAG = "BTCommandInfoToScooterTPMSStatus";

    @SneakyThrows
    @Override
    public TpmsReport wrap(ScooterInfoCommand BTCommandGetInfo) {
        AppLog.debugTagged(TAG, "BTCommandGetInfo : " + BTCommandGetInfo);

        // Throws InvalidData for a null command before any field is read, because the debug log
        // below dereferences the command's fields.
        if (BTCommandGetInfo == null) {
            throw new GalmetiaException.InvalidData("BTCommandGetInfo is null...");
        }

        {
            AppLog.debugTagged(
                    TAG,
                    " f_status:" + BTCommandGetInfo.frontTpmsStatus
                            + ", r_status:" + BTCommandGetInfo.rearTpmsStatus
                            + ", f_tpms:" + BTCommandGetInfo.frontTpmsValue
                            + ", r_tpms:" + BTCommandGetInfo.rearTpmsValue
            );
        }

        // Argument order matters: the first TpmsStatus is the front wheel and the second is the
        // rear.
        return new TpmsReport(
                TpmsStatus.create(BTCommandGetInfo.frontTpmsStatus, BTCommandGetInfo.frontTpmsValue),
                TpmsStatus.create(BTCommandGetInfo.rearTpmsStatus, BTCommandGetInfo.rearTpmsValue)
        );
    }
}
