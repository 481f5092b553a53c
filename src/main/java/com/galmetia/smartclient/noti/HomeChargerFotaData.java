/*
 * Stores whether the firmware-update card should show, and the battery state that goes with it, as
 * JSON in AppConfig.
 */
package com.galmetia.smartclient.noti;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.galmetia.smartclient.model.AppConfig;
import com.google.gson.annotations.Expose;

public class HomeChargerFotaData {

    @Expose
    public boolean isShowFotaCard;
    @Expose
    public int BatteryState;

    /**
     * A read-modify-write of the stored data. With nothing stored it starts from false and 0, then
     * overwrites both fields and saves.
     */
    public static void enableHomeChargerFotaRequest(boolean excuteable, int batState){
        HomeChargerFotaData data = HomeChargerFotaData.fromJson(AppConfig.getInstance().getHcFotaData());
        data.isShowFotaCard = excuteable;
        data.BatteryState = batState;
        AppConfig.getInstance().setHcFotaData(data.toJson());
    }

    public static HomeChargerFotaData fromJson(String json){

        if (json == null || json.length() == 0)
            return new HomeChargerFotaData();

        return JsonUtils.fromJson(json, HomeChargerFotaData.class);
    }
    public String toJson(){
        return JsonUtils.toJson(this);
    }
}
