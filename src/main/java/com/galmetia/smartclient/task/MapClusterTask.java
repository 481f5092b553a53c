/*
 * Downloads zoom-level cluster items from the web API on their own, without the map data refresh,
 * and bulk-inserts them into the CVM content provider. runTask turns the boolean from
 * downloadClusters into a WebResult, with code 0 for success and Integer.MAX_VALUE for failure.
 * The base task's listener then routes that result to the callback.
 */
package com.galmetia.smartclient.task;

import android.content.ContentValues;

import com.galmetia.smartclient.battexp.ZoomLevelItem;
import com.galmetia.smartclient.cache.WebApiClient;
import com.galmetia.smartclient.cache.WebResult;
import com.galmetia.smartclient.di.ApplicationComponent;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.model.SmartClientContract;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.webapi.model.TokenData;
import com.galmetia.smartclient.webapi.model.vm.GetVmMapGroupOutData;

import java.util.ArrayList;
import java.util.Locale;

import app.log.AppLog;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class MapClusterTask extends WebApiTask2 {
    /**
     * Log tag for this class; the map-data tasks use their own tag field instead.
     */
    private static String TAG = "GetMapClusterTask";

    public MapClusterTask(ApplicationComponent component, Callback callback) {
        super(component, 1041, null, callback);
    }

    @Override
    protected Object runTask(TokenData token, Object argument) {
        boolean success = downloadClusters(token);
        WebResult<Boolean> result = new WebResult<>();
        result.setData(success);
        result.setErrorCode(success ? 0 : Integer.MAX_VALUE);
        return result;
    }

    /**
     * Returns false whenever any level failed. With no failed level the result is true, unless
     * every level took the insert path and bulkInsert added no rows, in which case the initial
     * false remains.
     */
    private boolean downloadClusters(TokenData token) {
        long startTime = System.currentTimeMillis();
        boolean success = false;
        boolean anyLevelFailed = false;
        DateTime lastUpdate = AppConfig.getInstance().getLastUpdate(AppConfig.LastUpdateType.CLUSTER);
        AppLog.info(String.format(Locale.US, "DownloadMapClusterTask.doInBackground(): LastUpdate=%s", lastUpdate == null ? "(null)" : lastUpdate.toString()));
        int totalRowsAffected = 0;
        WebApiClient webApi = getRepository();

        // Thirteen levels, 11 down to 5 in steps of 0.5. Each is converted with Utils.toTenths
        // before it is sent and logged.
        for (float level = 11f; level > 4.5f; level -= 0.5f) {
            int level10 = Utils.toTenths(level);
            WebResult<GetVmMapGroupOutData> resultCluster = webApi.getVmMapGroup(token, level10, lastUpdate);
            if (resultCluster.getError().getCode() == WebResult.HTTP_SUCCESS) {
                // A success without data or without download info counts as no update for that
                // level.
                if (resultCluster.getData() != null && resultCluster.getData().SignedDownloadInfo != null) {
                    // Items are obtained through Utils.getZoomLevelItemList from the response's
                    // signed download URL, not from the response body.
                    ZoomLevelItem[] clusterList = Utils.getZoomLevelItemList(resultCluster.getData().SignedDownloadInfo.getUrl());
                    AppLog.warnTagged(TAG, "level " + level10 + " get item list, size = " + ((clusterList != null) ? clusterList.length : -1));
                    if (clusterList != null && clusterList.length > 0) {
                        ArrayList<ContentValues> cvsList = new ArrayList<>();
                        for (ZoomLevelItem cluster : clusterList) {
                            ContentValues cvs = new ContentValues();
                            cvsList.add(cvs);
                            cvs.put("GROUP_ID", cluster.GroupId);
                            cvs.put("Zoom_Level", resultCluster.getData().Level);
                            cvs.put("Latitude", cluster.getLatE6());
                            cvs.put("Longitude", cluster.getLonE6());
                            cvs.put("Count", cluster.Count);
                        }
                        // bulkInsert returns the number of rows the provider inserted. Only this
                        // count, not the list size, decides whether the last-update time moves.
                        int rowsInserted = AppConfig.getInstance().getContext().getContentResolver()
                                .bulkInsert(
                                        SmartClientContract.CvmContract.CVM_URI,
                                        cvsList.toArray(new ContentValues[cvsList.size()]));
                        totalRowsAffected += rowsInserted;
                        AppLog.warnTagged(TAG, "cvs size = " + cvsList.size() +", rows affected = " + totalRowsAffected);
                    } else {
                        AppLog.debug("error code == OKAY but vm list == 0");
                        success = true;
                    }
                } else {
                    AppLog.debug("error code == OKAY but vm result == null means no update");
                    success = true;
                }
            } else {
                // success holds only the latest level's outcome, so any failed level is also
                // recorded separately.
                success = false;
                anyLevelFailed = true;
                AppLog.debug("resultCluster.error()=" + resultCluster.getError().getCode());
            }
        }
        // The stored time is taken after the loop, so it is the completion time of this run.
        DateTime now = DateTime.now(DateTimeZone.UTC);
        // Any failed level forces failure. Otherwise any inserted row forces success, and the
        // last-update time advances only when rows were inserted.
        if (anyLevelFailed) {
            success = false;
        } else if (totalRowsAffected > 0) {
            success = true;
            AppConfig.getInstance().setLastUpdate(AppConfig.LastUpdateType.CLUSTER, now);
        }
        AppLog.debugTagged(TAG, "downloadAndUpdate: done..." + (System.currentTimeMillis() - startTime));
        return success;
    }
}
