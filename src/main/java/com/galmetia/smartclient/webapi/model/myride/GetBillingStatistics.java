/*
 * Ride statistics from the server, kept as a CachedResult, holding a CO2 total and one MonthlyData
 * per billing cycle. getMonthlyData sorts the stored array in place and returns it, so later
 * readers see the sorted order. isCO2SavedLvlUp compares this server copy with the copy stored in
 * AppConfig, using Co2Saved to turn each total into a level.
 */
package com.galmetia.smartclient.webapi.model.myride;

import androidx.annotation.NonNull;

import com.galmetia.smartclient.device.JsonProvider;
import com.galmetia.smartclient.helper.json.JsonUtils;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.pairwizard.Co2Saved;
import com.galmetia.smartclient.webapi.model.CachedResult;
import com.google.gson.annotations.Expose;

import java.util.Arrays;

public class GetBillingStatistics extends CachedResult implements JsonProvider {

    @Expose
    public float TotalCarbonDioxide = 0;
    @Expose
    private MonthlyData[] MonthlyStatistics = new MonthlyData[0];

    public static GetBillingStatistics fromJson(String json) {
        return JsonUtils.fromJson(json, GetBillingStatistics.class);
    }

    @NonNull
    public MonthlyData[] getMonthlyData() {
        // Guards a null field so the @NonNull promise holds; the empty array is returned but not
        // stored.
        if (null == MonthlyStatistics) {
            return new MonthlyData[0];
        }

        // newest cycle first
        Arrays.sort(MonthlyStatistics, (o1, o2) -> (int) (o2.CycleStartTime - o1.CycleStartTime));
        return MonthlyStatistics;
    }

    /**
     * With no local copy in AppConfig the first result counts as a level-up. Otherwise the server
     * total must be strictly greater than the local one, and either the Co2Saved level differs or
     * levelIndex is higher; an equal or smaller total returns false even when levels differ.
     */
    public boolean isCO2SavedLvlUp() {

        GetBillingStatistics localData = AppConfig.getInstance().getJsonObject(GetBillingStatistics.class);
        if (null == localData) {
            return true;
        }

        Co2Saved server = new Co2Saved(TotalCarbonDioxide);
        Co2Saved local = new Co2Saved(localData.TotalCarbonDioxide);

        if ((TotalCarbonDioxide > localData.TotalCarbonDioxide)
                && ((server.getLevel() != local.getLevel()) || (server.levelIndex > local.levelIndex))) {
            return true;
        } else
            return false;

    }

    @Override
    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
