/*
 * Stores scooter track points with their battery readings in a local SQLite table through
 * PathDbHelper, and deletes them all when no upload remains. Appends and the background delete
 * both lock on this object, so they never overlap. Each one opens and closes its own database
 * handle. The listener interface and its setter keep no state.
 */
package com.galmetia.smartclient.btservice;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.log.AppLog;

import com.galmetia.smartclient.webapi.model.ScooterTrackData;

public class PathDataManager {

    private PathDbHelper dbHelper = null;

    public interface UploadListener {
    }
    public void setListener(UploadListener listener) {
    }

    public PathDataManager(Context context){
        dbHelper = new PathDbHelper(context);
    }

    public synchronized void appendRecord(ScooterTrackData trackData) {
        // Battery must be non-null. A non-empty Battery array is still required: an empty one, or
        // a null SnapTime or BatteryId, throws inside the try, which logs and skips the row.
        if ( trackData.Battery == null ) {
            AppLog.warn("[PathDataMgr] appendRecord fail. wrong input.");
            return;
        }
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        if(database == null ) {
            return ;
        }
        try {
            ContentValues row = new ContentValues();
            row.put("Latitude", trackData.Latitude);
            row.put("Longitude", trackData.Longitude);
            row.put("SnapTime", trackData.SnapTime.toString());
            // One battery is stored as BatType 1, and two or more as 2. Only the first two
            // batteries are kept.
            row.put("BatType", trackData.Battery.length == 1 ? 1 : 2);
            row.put("BatID1", trackData.Battery[0].BatteryId.toString());
            row.put("BatCap1", trackData.Battery[0].Capacity);
            row.put("BatTemp1", trackData.Battery[0].Temperature);
            if(trackData.Battery.length > 1) {
                row.put("BatID2", trackData.Battery[1].BatteryId.toString());
                row.put("BatCap2", trackData.Battery[1].Capacity);
                row.put("BatTemp2", trackData.Battery[1].Temperature);
            }
            // CONFLICT_IGNORE turns a rejected insert into a silent no-op instead of an exception.
            database.insertWithOnConflict("path", null, row, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (Exception e){
            AppLog.warn("[PathDataMgr] exception in append " + e);
        } finally {
            database.close();
        }
        return ;
    }

    public void clearRecords() {
        // Returns at once. The delete runs on a new thread and waits for any append that holds the
        // lock.
        Thread thread = new Thread() {
            @Override
            public void run() {
                synchronized (PathDataManager.this) {
                SQLiteDatabase database = dbHelper.getReadableDatabase();
                if (database == null) {
                    return;
                }
                try{
                    database.delete("path", null, null);
                } finally {
                    database.close();
                }
                }
            }
        };
        thread.start();
    }//clear

    /**
     * Only failures in starting the thread are caught here. Errors inside the delete thread are
     * not seen by this catch.
     */
    public void onNoMoreUpload() {
        try {
            AppLog.debug(" no-more upload data, remove all");
            clearRecords();
        } catch (Exception e) {
            AppLog.warn("Exception in upload. " + e);
        }
    }
}//class
