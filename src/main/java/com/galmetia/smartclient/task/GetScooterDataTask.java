package com.galmetia.smartclient.task;

import app.log.AppLog;
import com.galmetia.smartclient.cache.WebResult;
import com.galmetia.smartclient.di.ApplicationComponent;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.webapi.model.ScooterData;
import com.galmetia.smartclient.webapi.model.TokenData;

import java.util.UUID;

public class GetScooterDataTask extends WebApiTask2 {
    /**
     * The plate is held here because the repository call only gets the id. It is copied onto the
     * returned data.
     */
    private String plate;
    public GetScooterDataTask(ApplicationComponent applicationComponent, String plate, UUID scooterId, Callback callback) {
        super(applicationComponent, 1043, scooterId, callback);
        this.plate = plate;
    }

    @Override protected Object runTask(TokenData tokenData, Object inputData) {
        // Any exception is logged and turned into a null return; a failed result is returned as it
        // is, so its error code reaches the caller.
        try {
            WebResult<ScooterData> result = getRepository().getScooter(tokenData, (UUID) inputData);
            if (result.isSuccess()) {
                result.getData().setPlate(plate);
            }
            return result;
        }catch (Exception e){
            AppLog.error(" GetScooterDataTask:"+e+","+ Utils.getStackTrace(e));
            return null;
        }
    }

}
