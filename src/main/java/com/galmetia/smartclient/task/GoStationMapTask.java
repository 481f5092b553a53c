/*
 * Refreshes the map's service-center and vending-machine data through the inherited MapDataTask
 * download, then loads zoom-level cluster items into the CVM content provider. runTask first
 * downloads incrementally and compares the returned checksums with the stored ones. Any table
 * whose checksum differs is cleared and downloaded again in full, and then the clusters are
 * fetched. Only the map data outcome decides the returned WebResult. The cluster download runs for
 * its effects on the provider and on the cluster last-update time.
 */
package com.galmetia.smartclient.task;

import android.content.ContentValues;

import com.galmetia.smartclient.battexp.ZoomLevelItem;
import com.galmetia.smartclient.cache.WebApiClient;
import com.galmetia.smartclient.cache.WebResult;
import com.galmetia.smartclient.di.ApplicationComponent;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.model.AppProviderUtils;
import com.galmetia.smartclient.model.SmartClientContract;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.webapi.model.TokenData;
import com.galmetia.smartclient.webapi.model.vm.GetVmMapGroupOutData;

import java.util.ArrayList;
import java.util.Locale;

import app.log.AppLog;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class GoStationMapTask extends MapDataTask {

    public GoStationMapTask(ApplicationComponent component, Callback callback) {
        // Uses the four-argument MapDataTask constructor, so this task runs under its own id,
        // 1003. The tag assignment replaces the log tag used by the inherited code.
        super(component, 1003, null, callback);
        tag = "GetGoStationTask";
    }

    @Override
    protected Object runTask(TokenData token, Object argument) {
        Object[] results = downloadAll(token, 0);
        byte[] scChecksum = (byte[])results[1];
        byte[] vmChecksum = (byte[])results[2];
        // Bit 0x01 asks downloadAll for a full service-center list and 0x02 for a full VM list.
        // For example, a mismatched service-center checksum with a matching VM checksum gives
        // flags 1.
        int flags = 0;
        // A null checksum, returned when that list had no data, skips verification and leaves the
        // table as it is.
        if (scChecksum != null && !AppProviderUtils.verifyServiceCenterChecksum(scChecksum)) {
            // service center changes, so download
            AppProviderUtils.clearTable(0);
            flags |= 0x01;
        }
        if (vmChecksum != null && !AppProviderUtils.verifyVendingMachineChecksum(vmChecksum)) {
            // vending machine changes, so download
            AppProviderUtils.clearTable(2);
            flags |= 0x02;
        }
        if (flags > 0) {
            // The second pass replaces results, so the returned success comes from the full
            // download.
            results = downloadAll(token, flags);
        }

        downloadClusters(token);

        Boolean result = (Boolean)results[0];
        WebResult<Boolean> returnValue = new WebResult<>();
        returnValue.setData(result);
        // A failed download is reported with error code Integer.MAX_VALUE.
        returnValue.setErrorCode(result ? 0 : Integer.MAX_VALUE);
        AppLog.debugTagged(tag, "result code: " + returnValue.getError().getCode());
        return returnValue;
    }

    /**
     * Fetches cluster items for every zoom level and bulk-inserts them. It returns true when rows
     * were inserted and no level failed. Otherwise it returns the value set by the most recent
     * level that either failed (false) or had nothing to insert (true), or false if no level did
     * either. Levels that insert rows leave success unchanged.
     */
    private boolean downloadClusters(TokenData token) {
        long startTime = System.currentTimeMillis();
        boolean success = false;
        boolean anyLevelFailed = false;
        DateTime lastUpdate = AppConfig.getInstance().getLastUpdate(AppConfig.LastUpdateType.CLUSTER);
        AppLog.info(String.format(Locale.US, "DownloadMapClusterTask.doInBackground(): LastUpdate=%s", lastUpdate == null ? "(null)" : lastUpdate.toString()));
        int totalRowsAffected = 0;
        WebApiClient webApi = getRepository();

        // Walks levels 11, 10.5 and on down to 5, thirteen in all. Halves are exact in float, so
        // the loop stops cleanly at 4.5.
        for (float level = 11f; level > 4.5f; level -= 0.5f) {
            int level10 = Utils.toTenths(level);
            // Every level is queried against the same lastUpdate, read once before the loop.
            WebResult<GetVmMapGroupOutData> resultCluster = webApi.getVmMapGroup(token, level10, lastUpdate);
            if (resultCluster.getError().getCode() == WebResult.HTTP_SUCCESS) {
                if (resultCluster.getData() != null && resultCluster.getData().SignedDownloadInfo != null) {
                    ZoomLevelItem[] clusterList = Utils.getZoomLevelItemList(resultCluster.getData().SignedDownloadInfo.getUrl());
                    AppLog.warnTagged(tag, "level " + level10 + " get item list, size = " + ((clusterList != null) ? clusterList.length : -1));
                    if (clusterList != null && clusterList.length > 0) {
                        ArrayList<ContentValues> cvsList = new ArrayList<>();
                        for (ZoomLevelItem cluster : clusterList) {
                            ContentValues cvs = new ContentValues();
                            cvsList.add(cvs);
                            cvs.put("GROUP_ID", cluster.GroupId);
                            // The zoom level is taken from the response's Level field, not from
                            // the loop variable.
                            cvs.put("Zoom_Level", resultCluster.getData().Level);
                            cvs.put("Latitude", cluster.getLatE6());
                            cvs.put("Longitude", cluster.getLonE6());
                            cvs.put("Count", cluster.Count);
                        }
                        // Each non-empty level is inserted in one bulkInsert call. Its returned
                        // row count is added to the running total that the next log line prints.
                        int rowsInserted = AppConfig.getInstance().getContext().getContentResolver()
                                .bulkInsert(
                                        SmartClientContract.CvmContract.CVM_URI,
                                        cvsList.toArray(new ContentValues[cvsList.size()]));
                        totalRowsAffected += rowsInserted;
                        AppLog.warnTagged(tag, "cvs size = " + cvsList.size() +", rows affected = " + totalRowsAffected);
                    } else {
                        AppLog.debug("error code == OKAY but vm list == 0");
                        success = true;
                    }
                } else {
                    AppLog.debug("error code == OKAY but vm result == null means no update");
                    success = true;
                }
            } else {
                success = false;
                anyLevelFailed = true;
                AppLog.debug("resultCluster.error()=" + resultCluster.getError().getCode());
            }
        }
        // The time is taken after all levels finish, so a stored update time marks the end of this
        // run.
        DateTime now = DateTime.now(DateTimeZone.UTC);
        // Any inserted row forces success when no level failed. The last-update time advances only
        // when rows were inserted and every level succeeded.
        if (totalRowsAffected > 0 && !anyLevelFailed) {
            success = true;
            AppConfig.getInstance().setLastUpdate(AppConfig.LastUpdateType.CLUSTER, now);
        }
        AppLog.debugTagged(tag, "downloadAndUpdate: done..." + (System.currentTimeMillis() - startTime));
        return success;
    }
}
