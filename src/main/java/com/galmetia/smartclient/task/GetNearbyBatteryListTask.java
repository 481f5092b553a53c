/*
 * Finds battery stations near a given location through the repository and returns them as map
 * locations. The caller passes a location and a UUID in NearbyBatteryListParams; runTask sends the
 * latitude and longitude to getNearbyVms and turns each returned VmData into a GoStation. Both
 * results and failures are returned as a WebResult, with the error copied from the repository
 * reply.
 */
package com.galmetia.smartclient.task;

import android.location.Location;

import app.log.AppLog;
import com.galmetia.smartclient.cache.WebResult;
import com.galmetia.smartclient.di.ApplicationComponent;
import com.galmetia.smartclient.model.r.GoStation;
import com.galmetia.smartclient.model.r.MapLocation;
import com.galmetia.smartclient.webapi.model.GeoPointData;
import com.galmetia.smartclient.webapi.model.TokenData;
import com.galmetia.smartclient.webapi.model.vm.VmData;

import java.util.ArrayList;
import java.util.UUID;

public class GetNearbyBatteryListTask extends WebApiTask2 {

    /**
     * Input holder for the task; of only fills the two fields, so a null location is possible and
     * is handled in runTask.
     */
    public static class NearbyBatteryListParams {
        public UUID uuid;
        public Location location;

        public static NearbyBatteryListParams of(UUID uuid, Location location) {
            NearbyBatteryListParams params = new NearbyBatteryListParams();
            params.location = location;
            params.uuid = uuid;
            return params;
        }
    }

    public GetNearbyBatteryListTask(ApplicationComponent applicationComponent, NearbyBatteryListParams param, Callback callback) {
        super(applicationComponent, 1006, param, callback);
    }

    @Override
    protected Object runTask(TokenData tokenData, Object inputData) {
        NearbyBatteryListParams param = (NearbyBatteryListParams)inputData;

        Location l = param.location;
        // With no location the repository is not called at all; the caller gets a result with no
        // data and error code Integer.MAX_VALUE.
        if ( null == l ) {
            AppLog.info("GetNearbyBatteryListTask.doInBackground(): cannot fix my location");
            WebResult<MapLocation[]> result = new WebResult<>();
            result.setErrorCode(Integer.MAX_VALUE);
            return result;
        }

        WebResult<VmData[]> r = getRepository().getNearbyVms ( tokenData, new GeoPointData(l.getLatitude(), l.getLongitude()), param.uuid );

        // On success every VmData becomes a GoStation in an ArrayList, so two stations in the
        // reply give a list of two MapLocation entries.
        if ( r.getError().getCode() == WebResult.HTTP_SUCCESS) {
            ArrayList<MapLocation> locations = new ArrayList<>();
            for (VmData vd : r.getData()) {
                MapLocation mapLocation = new GoStation(vd);
                AppLog.warn("[GetNear] "+mapLocation.getName()+", "+mapLocation.getAddress());
                locations.add(mapLocation);
            }

            WebResult<ArrayList<MapLocation>> result = new WebResult<>();
            // The repository's error object is copied so the caller sees the same success code it
            // returned.
            result.setError(r.getError());
            result.setData(locations);

            return result;
        }
        else
        {
            // On failure only the error is carried over and no data is set.
            WebResult<MapLocation[]> result = new WebResult<>();
            result.setError(r.getError());

            return result;
        }
    }
}
