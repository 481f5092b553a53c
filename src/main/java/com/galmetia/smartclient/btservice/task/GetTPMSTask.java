/*
 * Builds a Single for front and rear tyre pressure status that picks its source by connection
 * state. A disconnected scooter fails at once. A connected but locked scooter decodes the front
 * and rear bytes saved in AppConfig. An unlocked scooter gets command 162, and its reply is turned
 * into a TpmsReport inside the command callback. The t1 and t2 times are only logged.
 */
package com.galmetia.smartclient.btservice.task;

import com.galmetia.shared.exception.GalmetiaException;
import com.galmetia.smartclient.btservice.ScooterServiceBinder;
import com.galmetia.smartclient.btservice.command.BTCommandFactory;
import com.galmetia.smartclient.btservice.command.BaseCommand;
import com.galmetia.smartclient.btservice.command.ScooterInfoCommand;
import com.galmetia.smartclient.data.wrapper.BTCommandInfoToScooterTPMSStatus;
import com.galmetia.smartclient.data.wrapper.ByteToTPMSStatus;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.Utils;

import app.log.AppLog;
import app.maintenance.TpmsReport;
import app.maintenance.TpmsStatus;

import io.reactivex.Single;

/**
 * Task for obtaining TPMS status.
 */
public class GetTPMSTask extends BaseTask<TpmsReport>  {

    static Single<TpmsReport> getTpms() {
        return Single.create((emitter) -> {
            final long t1 = System.currentTimeMillis();
            AppLog.debug("[GetTPMSTask] getTPMS.getTPMS()+, tid=" + Thread.currentThread().getId()
                    + ", b=" + ScooterServiceBinder.getInstance().isScooterUnlockedConnect()
                    + ", t1=" + t1);

            if (ScooterServiceBinder.getInstance().isNotConnected()) {
                emitter.onError(new GalmetiaException.IllegalConnectStateException("Scooter is Disconnected"));
                return;
            }

            // Connected but not unlocked: the last saved TPMS bytes are decoded instead of asking
            // the scooter.
            if (!ScooterServiceBinder.getInstance().isScooterUnlockedConnect()) {
                AppLog.debug("[GetTPMSTask] Scooter is not unlock use saved data");
                byte[] frontData = AppConfig.getInstance().getScooterFrontTpms();
                byte[] rearData = AppConfig.getInstance().getScooterRearTpms();
                // If either saved array is invalid, the Single fails with InvalidData before any
                // decoding.
                if (isInvalidData(frontData) || isInvalidData(rearData)) {
                    emitter.onError(new GalmetiaException.InvalidData("Loading TPMS saved data fail..."));
                    return;
                }

                try {
                    final TpmsStatus front = createTpmsStatus(frontData);
                    final TpmsStatus rear = createTpmsStatus(rearData);
                    emitter.onSuccess(new TpmsReport(front, rear));
                } catch (GalmetiaException.InvalidData e) {
                    emitter.onError(e);
                    return;
                }
            } else {
                // For 162 the factory creates a ScooterInfoCommand, so the cast holds. The
                // callback receives the finished command and fails the Single if the wrapper
                // returns null or throws.
                BaseCommand b = (ScooterInfoCommand) BTCommandFactory.create(162, cmd -> {
                    try {
                        ScooterInfoCommand info = (ScooterInfoCommand) cmd;
                        final long t2 = System.currentTimeMillis();
                        AppLog.debug("[GetTPMSTask] getTPMS(bt).onServiceCommand:"
                                + Thread.currentThread().getId()
                                + ", t2=" + t2);
                        TpmsReport r = new BTCommandInfoToScooterTPMSStatus().wrap(info);
                        if (r == null) {
                            emitter.onError(new GalmetiaException.InvalidData());
                        } else {
                            emitter.onSuccess(r);
                        }
                    } catch (Exception ex) {
                        AppLog.error("[GetTPMSTask] getTPMS.onServiceCommand:" + ex + "," + Utils.getStackTrace(ex));
                        emitter.onError(ex);
                    }
                });
                // Status 6 is set before the command is handed to the binder; if the factory
                // returned null, the Single fails with LossBTCommand.
                if (b != null) {
                    b.setStatus(6);
                    ScooterServiceBinder.getInstance().sendBtCommand(b);
                } else {
                    emitter.onError(new GalmetiaException.LossBTCommand());
                }
            }
        });
    }

    private static TpmsStatus createTpmsStatus(final byte[] data) throws GalmetiaException.InvalidData {
        final TpmsStatus ferontStatus = new ByteToTPMSStatus().wrap(data);
        AppLog.debug("[GetTPMSTask] createTPMSStatus status <" + ferontStatus.getStatus() + ", " + ferontStatus.getValue() + ">");
        return ferontStatus;
    }

    /**
     * Null, or shorter than 3 bytes, counts as invalid; a 2-byte array is rejected.
     */
    private static boolean isInvalidData(final byte[] data) {
        return data == null || data.length < 3;
    }


}
