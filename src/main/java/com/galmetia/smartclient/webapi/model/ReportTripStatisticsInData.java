/*
 * Authenticated request body, extending AuthBase, that wraps one TripStatisticsData record in the
 * exposed TripData field and is sent as JSON.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

public class ReportTripStatisticsInData extends AuthBase {

    @Expose
    public TripStatisticsData TripData;

    public ReportTripStatisticsInData() {
    }

    public TripStatisticsData getTripData() {
        return TripData;
    }

    public void setTripData(TripStatisticsData tripData) {
        TripData = tripData;
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }

}
