/*
 * Keeps the error-code behavior mapping held by ErrorsMapping current for the default scooter. It
 * first runs an incremental download and, when needed, a full reset download. runTask calls
 * downloadAndUpdate, which checks preconditions and expiry and then uses fetchErrorMapping for
 * each request and store. The boolean outcome is wrapped in a WebResult, and any delay set through
 * setDelayMillis is applied before the result is returned.
 */
package com.galmetia.smartclient.task;

import com.galmetia.smartclient.cache.WebResult;
import com.galmetia.smartclient.di.ApplicationComponent;
import com.galmetia.smartclient.ErrorsMapping;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.webapi.model.GetErrorCodeBehaviorMappingOutData;
import com.galmetia.smartclient.webapi.model.TokenData;

import java.util.UUID;

import app.log.AppLog;

import org.joda.time.DateTime;

public class GetErrorsMappingTask extends WebApiTask2 {
    public GetErrorsMappingTask(ApplicationComponent applicationComponent, Callback callback) {
        super(applicationComponent, 1036, null, callback);
    }

    /**
     * Milliseconds to sleep after the download; 0 skips the sleep. setDelayMillis returns this so
     * it can be chained right after the constructor.
     */
    public long delayMillis = 0;
    public GetErrorsMappingTask setDelayMillis(long value){
        delayMillis = value;
        return this;
    }

    /**
     * Requests mapping changes since lastTime, where null asks for everything, and hands them to
     * ErrorsMapping with the reset flag. Returns false for a null WebResult, null data or a failed
     * update, and true otherwise.
     */
    private boolean fetchErrorMapping(TokenData token, UUID id, DateTime lastTime, boolean reset) {
        AppLog.debug(" GetErrorsMapping:downloadAndUpdate1+" + lastTime + "," + reset + ", tid=" + Thread.currentThread().getId());
        WebResult<GetErrorCodeBehaviorMappingOutData> result = getRepository().getErrorCodeBehaviorMapping(token, id, lastTime);
        if(result == null){
            AppLog.error("downloadAndUpdate1- false (resSc is null)");
            return false;
        }

        GetErrorCodeBehaviorMappingOutData out = result.getData();
        if(out == null){
            AppLog.error("downloadAndUpdate1- false (resSc.result() is null)");
            return false;
        }

        boolean r = ErrorsMapping.getInstance().updateDataAndSetConfig(out, reset);
        if (!r) {
            AppLog.error("downloadAndUpdate1- false (updateDataAndSetConfig is false)");
            return false;
        }
        AppLog.debug(" GetErrorsMapping:downloadAndUpdate1- true");
        return r;
    }

    private boolean downloadAndUpdate(TokenData token) {
        try {
            AppLog.debug(" GetErrorsMapping:downloadAndUpdate+ tid=" + Thread.currentThread().getId());
            if (AppConfig.getInstance().getDefScooter() == null) {
                AppLog.error("downloadAndUpdate: skip (getDefScooter is null)");
                return false;
            }
            if (AppConfig.getInstance().getDefScooter().getId() == null) {
                AppLog.error("downloadAndUpdate: skip (getDefScooter.getId() is null)");
                return false;
            }
            UUID id = AppConfig.getInstance().getDefScooter().getId();
            // A mapping that has not expired is not downloaded and is reported as false, the same
            // result as a failed download.
            if (!ErrorsMapping.getInstance().isExpired()) {
                AppLog.error("downloadAndUpdate: skip (CachedTimeTime is after now)");
                return false;
            }

            DateTime lastTime = ErrorsMapping.getInstance().getLastUpdateTime();
            boolean r = fetchErrorMapping(token, id, lastTime, false);
            // Only a first download (null lastTime) that succeeds skips verification; every other
            // case checks the checksum. Example: lastTime is set and the incremental fetch
            // succeeds but the checksum differs, so a full fetch with reset=true follows and its
            // outcome becomes r.
            if (lastTime == null && r) {
                //do nothing;
            } else {
                //check checkSum;
                boolean checkSumVal = ErrorsMapping.getInstance().checkCheckSum();
                if (checkSumVal == false || r == false) {
                    AppLog.warn("GetErrorsMapping downloadAndUpdate: checksum is different, re-download all data again " + r + "," + checkSumVal + "," + lastTime);
                    r = fetchErrorMapping(token, id, null, true);
                }
            }
            AppLog.debug(" GetErrorsMapping:downloadAndUpdate-" + r);
            return r;
        } catch (Exception ex) {
            AppLog.error("downloadAndUpdate: " + ex + "," + Utils.getStackTrace(ex));
            return false;
        }
    }

    @Override
    protected Object runTask(TokenData token, Object param) {
        Boolean res = downloadAndUpdate(token);

        WebResult<Boolean> out = new WebResult<>();
        out.setData(res);
        // true maps to error code 0 and false to Integer.MAX_VALUE.
        out.setErrorCode(res == true ? 0 : Integer.MAX_VALUE);

        // The sleep runs after the work on the same thread, so it only delays returning the
        // result.
        if(delayMillis != 0) {
            try {
                Thread.sleep(delayMillis);
            } catch (Exception ex) {
                if (ex instanceof InterruptedException) {
                    // Restores the interrupt flag that Thread.sleep clears when it throws, so code
                    // further up the stack can still see it.
                    Thread.currentThread().interrupt();
                }
                AppLog.error("onCallableProcess: " + ex + "," + Utils.getStackTrace(ex));
            }
        }

        return out;
    }
}
