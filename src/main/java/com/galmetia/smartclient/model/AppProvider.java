/*
 * Exposes the app's local SQLite tables (ServiceCenter, VendingMachine, Ad, PublicHomeCharger,
 * BatteryCount, MountData, TempData, EfficiencyData, DPRatingData, ClusterVendingMachine and two
 * message tables) through content URIs. It also offers a call() channel that reads and writes
 * settings held by the AppConfig singleton. Each CRUD entry point opens a database from the helper
 * made in onCreate, turns the URI into an integer code with the static UriMatcher, and hands off
 * to a small per-table helper that names the table and, for queries, supplies a default sort
 * order. Writes use insert-or-replace, batches run in one transaction, and successful writes
 * notify the content resolver so watching cursors can requery. Two extra URIs return a summed
 * update-time checksum for the service center and vending machine tables.
 */
package com.galmetia.smartclient.model;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import app.log.AppLog;

import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.webapi.model.ScooterData;

import java.util.HashMap;

public class AppProvider extends ContentProvider {
    /**
     * Authority under which every pattern in the static matcher is registered. A URI with any
     * other authority gets no match and lands in the default branch of each switch below.
     */
    private static final String AUTHORITY = "com.galmetia.smartclient";
    // The constants for providing the locations of each table
    private static final int SERVICE_CENTER_TABLE_LOCATION = 1;
    private static final int SERVICE_CENTER_ROW_LOCATION = 2;
    private static final int VENDING_MACHINE_TABLE_LOCATION = 3;
    private static final int VENDING_MACHINE_ROW_LOCATION = 4;
    private static final int AD_TABLE_LOCATION = 5;
    private static final int AD_ROW_LOCATION = 6;
    /**
     * The two checksum codes are answered only by query(), which returns a raw aggregate cursor
     * instead of going through the query builder. insert, update, delete and bulkInsert have no
     * case for them and throw IllegalArgumentException.
     */
    private static final int SERVICE_CENTER_CRC_LOCATION = 7;
    private static final int VENDING_MACHINE_CRC_LOCATION = 8;
    private static final int PUBLIC_HOME_CHARGER_TABLE_LOCATION = 9;
    private static final int PUBLIC_HOME_CHARGER_ROW_LOCATION = 10;
    private static final int BATTERY_COUNT_TABLE_LOCATION = 11;
    private static final int BATTERY_COUNT_ROW_LOCATION = 12;
    private static final int MOUNT_DATA_TABLE_LOCATION = 13;
    private static final int MOUNT_DATA_ROW_LOCATION = 14;
    private static final int TEMP_DATA_TABLE_LOCATION = 15;
    private static final int TEMP_DATA_ROW_LOCATION = 16;
    private static final int EFFICIENCY_DATA_TABLE_LOCATION = 17;
    private static final int EFFICIENCY_DATA_ROW_LOCATION = 18;
    /**
     * DPRatingData has only this whole-table code; the static block registers no single-row
     * pattern for it.
     */
    private static final int DP_RATING_TABLE_LOCATION = 19;
    private static final int CLUSTER_VENDING_MACHINE_TABLE_LOCATION = 20;
    private static final int CLUSTER_VENDING_MACHINE_ROW_LOCATION = 21;
    /**
     * The message codes map to paths under message/. Their ALL variants are handled only by
     * update(), where they rewrite every row of the table regardless of any selection.
     */
    private static final int MESSAGE_SCOOTER_TABLE_LOCATION = 22;
    private static final int MESSAGE_SCOOTER_ALL_ROW_LOCATION = 23;
    private static final int MESSAGE_SERVICE_TABLE_LOCATION = 24;
    private static final int MESSAGE_SERVICE_ALL_ROW_LOCATION = 25;
    // Creates and initializes the URI matcher
    private static final UriMatcher uriMatcher;
    /**
     * Creates and initializes a projection map that returns all columns
     */
    private static HashMap<String, String> projectionMap;
    // A SQLiteOpenHelper instance
    private SmartClientDatabaseHelper dbHelper;

    /**
     * Writes one MessageScooter row. With CONFLICT_REPLACE, a row that clashes on a unique or
     * primary key is deleted first and the new values take its place. The call returns the new row
     * ID, or -1 on failure, which insert() turns into an SQLException.
     */
    private long insertMessageScooter(SQLiteDatabase db, ContentValues values) {
        return db.insertWithOnConflict("MessageScooter", null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Same replace-on-conflict insert for the MessageService table. It is reached only from
     * insert(), since bulkInsert has no message case.
     */
    private long insertMessageService(SQLiteDatabase db, ContentValues values) {
        return db.insertWithOnConflict("MessageService", null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Replace-on-conflict insert into PublicHomeCharger. It is used by insert() and, once per
     * element, by bulkInsertPublicHomeCharger inside that method's transaction.
     */
    private long insertPublicHomeCharger(SQLiteDatabase db, ContentValues values) {
        return db.insertWithOnConflict("PublicHomeCharger", null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Replace-on-conflict insert into ServiceCenter. A replaced row gets a new row ID, and the
     * summed checksum in query() picks up its UpdateTime afterwards.
     */
    private long insertServiceCenter(SQLiteDatabase db, ContentValues values) {
        return db.insertWithOnConflict("ServiceCenter", null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Replace-on-conflict insert into TempData. It returns the row ID that bulkInsertTempData
     * counts when positive.
     */
    private long insertTempData(SQLiteDatabase db, ContentValues values) {
        return db.insertWithOnConflict("TempData", null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Replace-on-conflict insert into VendingMachine, shared by insert() and
     * bulkInsertVendingMachine.
     */
    private long insertVendingMachine(SQLiteDatabase db, ContentValues values) {
        return db.insertWithOnConflict("VendingMachine", null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Each prepare*Query helper sets the builder's table and returns the sort order to use: the
     * caller's order when it has text, otherwise a per-table default. TextUtils.isEmpty counts
     * both null and zero-length strings as empty, so either one gives "Score desc" here, which
     * lists the highest-scored ads first.
     */
    private String prepareAdQuery(SQLiteQueryBuilder qb, String sortOrder) {
        qb.setTables("Ad");
        if (TextUtils.isEmpty(sortOrder)) {
            return "Score desc";
        }
        return sortOrder;
    }

    /**
     * With no caller order, this falls back to the default order defined in the
     * BatteryCheckContract class; the value itself is set there.
     */
    private String prepareBatteryCountQuery(SQLiteQueryBuilder qb, String sortOrder) {
        qb.setTables("BatteryCount");

        if (TextUtils.isEmpty(sortOrder)) {
            return SmartClientContract.BatteryCheckContract.DEFAULT_SORT_ORDER;
        }

        return sortOrder;
    }

    /**
     * With no caller order, clusters come back highest Zoom_Level first.
     */
    private String prepareClusterVendingMachineQuery(SQLiteQueryBuilder qb, String sortOrder) {
        qb.setTables("ClusterVendingMachine");

        if (TextUtils.isEmpty(sortOrder)) {
            return "Zoom_Level desc";
        }

        return sortOrder;
    }

    /**
     * With no caller order, this falls back to DpRatingContract's default sort order.
     */
    private String prepareDpRatingQuery(SQLiteQueryBuilder qb, String sortOrder) {
        qb.setTables("DPRatingData");

        if (TextUtils.isEmpty(sortOrder)) {
            return SmartClientContract.DpRatingContract.DEFAULT_SORT_ORDER;
        }

        return sortOrder;
    }

    /**
     * With no caller order, the newest UpdateTime rows come first.
     */
    private String prepareEfficiencyQuery(SQLiteQueryBuilder qb, String sortOrder) {
        qb.setTables("EfficiencyData");

        if (TextUtils.isEmpty(sortOrder)) {
            return "UpdateTime desc";
        }

        return sortOrder;
    }

    /**
     * With no caller order, the most recent UpdateTime comes first, the same default as TempData
     * and EfficiencyData.
     */
    private String prepareMountDataQuery(final SQLiteQueryBuilder qb, final String sortOrder) {
        qb.setTables("MountData");

        if (TextUtils.isEmpty(sortOrder)) {
            return "UpdateTime desc";
        }

        return sortOrder;
    }

    /**
     * With no caller order, rows are ordered by the UUID column in descending order, not by row
     * ID.
     */
    private String prepareMessageScooterQuery(SQLiteQueryBuilder qb, String sortOrder) {
        qb.setTables("MessageScooter");

        if (TextUtils.isEmpty(sortOrder)) {
            return "UUID desc";
        }

        return sortOrder;
    }

    /**
     * The default is the same as for scooter messages: descending by UUID.
     */
    private String prepareMessageServiceQuery(SQLiteQueryBuilder qb, String sortOrder) {
        qb.setTables("MessageService");

        if (TextUtils.isEmpty(sortOrder)) {
            return "UUID desc";
        }

        return sortOrder;
    }

    /**
     * With no caller order, rows are sorted by Address in descending order.
     */
    private String preparePublicHomeChargerQuery(SQLiteQueryBuilder qb, String sortOrder) {
        qb.setTables("PublicHomeCharger");

        if (TextUtils.isEmpty(sortOrder)) {
            return "Address desc";
        }

        return sortOrder;
    }

    /**
     * Same Address-descending default as the charger and vending machine tables.
     */
    private String prepareServiceCenterQuery(SQLiteQueryBuilder qb, String sortOrder) {
        qb.setTables("ServiceCenter");

        if (TextUtils.isEmpty(sortOrder)) {
            return "Address desc";
        }

        return sortOrder;
    }

    /**
     * With no caller order, the newest UpdateTime comes first.
     */
    private String prepareTempDataQuery(final SQLiteQueryBuilder qb, final String sortOrder) {
        qb.setTables("TempData");

        if (TextUtils.isEmpty(sortOrder)) {
            return "UpdateTime desc";
        }

        return sortOrder;
    }

    /**
     * With no caller order, rows are sorted by Address in descending order.
     */
    private String prepareVendingMachineQuery(SQLiteQueryBuilder qb, String sortOrder) {
        qb.setTables("VendingMachine");

        if (TextUtils.isEmpty(sortOrder)) {
            return "Address desc";
        }

        return sortOrder;
    }

    /**
     * Each update* helper passes the caller's selection and arguments straight to
     * SQLiteDatabase.update and returns the number of rows changed. A null selection changes every
     * row of the table.
     */
    private int updateAd(SQLiteDatabase db, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("Ad",
                values,
                selection,
                selectionArgs);
    }

    /**
     * Updates BatteryCount rows matched by the caller's selection; the result is the changed-row
     * count that update() returns.
     */
    private int updateBatteryCount(SQLiteDatabase db, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("BatteryCount",
                values,
                selection,
                selectionArgs);
    }

    /**
     * Updates ClusterVendingMachine rows matched by the selection.
     */
    private int updateClusterVendingMachine(SQLiteDatabase db, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("ClusterVendingMachine",
                values,
                selection,
                selectionArgs);
    }

    /**
     * Updates DPRatingData rows; the table name differs from the dprating URI path.
     */
    private int updateDpRating(SQLiteDatabase db, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("DPRatingData",
                values,
                selection,
                selectionArgs);
    }

    /**
     * Updates EfficiencyData rows matched by the selection.
     */
    private int updateEfficiencyData(SQLiteDatabase db, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("EfficiencyData",
                values,
                selection,
                selectionArgs);
    }

    /**
     * Updates MountData rows matched by the selection.
     */
    private int updateMountData(SQLiteDatabase db, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("MountData",
                values,
                selection,
                selectionArgs);
    }

    /**
     * Updates only the MessageScooter rows the selection matches, unlike updateAllMessageScooter.
     */
    private int updateMessageScooter(SQLiteDatabase db, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("MessageScooter",
                values,
                selection,
                selectionArgs);
    }

    /**
     * Backs the message/scooter/all URI. It passes a null selection and null arguments, so every
     * MessageScooter row takes the given values; with five rows in the table it returns 5.
     */
    private int updateAllMessageScooter(SQLiteDatabase db, ContentValues values) {
        return db.update("MessageScooter", values, null, null);
    }

    // Returns the number of rows inserted, or 0 when a failure rolls the batch back.
    private int bulkInsertAd(SQLiteDatabase db, ContentValues[] values) {
        // Starts at zero and counts only inserts that return a positive row ID. A -1 result is
        // skipped without stopping the loop, so three values with one failure give 2.
        int rowsAdded = 0;

        try {
            // One transaction wraps the whole array, so every insert in the loop joins it and the
            // batch commits once instead of once per row.
            db.beginTransaction();

            for (ContentValues value : values) {
                if (insertAd(db, value) > 0) {
                    rowsAdded++;
                }
            }

            // Reached only when every insert ran without throwing. An SQLException leaves the
            // transaction unmarked, so endTransaction rolls back every row of the batch.
            db.setTransactionSuccessful();
        } catch (SQLException sqlExp) {
            AppLog.error("Failed to bulk insert Ad\n" + sqlExp.toString());
            // Matches the rollback: none of the counted rows survive, so the count is reset and
            // bulkInsert then reports the failure.
            rowsAdded = 0;
        } finally {
            // Runs in finally on success and failure alike, committing when marked successful and
            // rolling back otherwise.
            db.endTransaction();
        }

        return rowsAdded;
    }

    private int updateMessageService(SQLiteDatabase db, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("MessageService",
                values,
                selection,
                selectionArgs);
    }

    /**
     * Same transactional loop as bulkInsertAd, inserting into BatteryCount. Three values that each
     * return a positive row ID give a result of 3.
     */
    private int bulkInsertBatteryCount(SQLiteDatabase db, ContentValues[] values) {
        int rowsAdded = 0;

        try {
            db.beginTransaction();

            for (ContentValues value : values) {
                if (insertBatteryCount(db, value) > 0) {
                    rowsAdded++;
                }
            }

            // Marks the batch for commit only after the loop finishes without an SQLException.
            db.setTransactionSuccessful();
        } catch (SQLException sqlExp) {
            AppLog.error("Failed to bulk insert BC\n" + sqlExp.toString());
        } finally {
            // Ends the transaction on every path, committing or rolling back depending on whether
            // setTransactionSuccessful ran.
            db.endTransaction();
        }

        return rowsAdded;
    }

    private int updateAllMessageService(SQLiteDatabase db, ContentValues values) {
        return db.update("MessageService", values, null, null);
    }

    /**
     * Transactional batch insert into ClusterVendingMachine. Each element goes through
     * insertClusterVendingMachine and is counted when its row ID is positive.
     */
    private int bulkInsertClusterVendingMachine(SQLiteDatabase db, ContentValues[] values) {
        int rowsAdded = 0;

        try {
            db.beginTransaction();

            for (ContentValues value : values) {
                if (insertClusterVendingMachine(db, value) > 0) {
                    rowsAdded++;
                }
            }

            // Skipped when any insert throws, which makes endTransaction discard the whole batch.
            db.setTransactionSuccessful();
        } catch (SQLException sqlExp) {
            AppLog.error("Failed to bulk insert ClusterVendingMachine\n" + sqlExp.toString());
        } finally {
            db.endTransaction();
        }

        return rowsAdded;
    }

    private int updatePublicHomeCharger(SQLiteDatabase db, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("PublicHomeCharger",
                values,
                selection,
                selectionArgs);
    }

    /**
     * Transactional batch insert into DPRatingData, counting the rows whose insert returned a
     * positive ID.
     */
    private int bulkInsertDpRating(SQLiteDatabase db, ContentValues[] values) {
        int rowsAdded = 0;

        try {
            db.beginTransaction();

            for (ContentValues value : values) {
                if (insertDpRating(db, value) > 0) {
                    rowsAdded++;
                }
            }

            db.setTransactionSuccessful();
        } catch (SQLException sqlExp) {
            // This failure log carries the full stack trace from Utils.getStackTrace in addition
            // to the exception text.
            AppLog.error("Failed to bulk insert DPRating\n" + sqlExp.toString() + "," + Utils.getStackTrace(sqlExp));
        } finally {
            db.endTransaction();
        }

        return rowsAdded;

    }

    private int updateServiceCenter(SQLiteDatabase db, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("ServiceCenter",
                values,
                selection,
                selectionArgs);
    }

    /**
     * Transactional batch insert into EfficiencyData, with the same counting and commit rules as
     * the other bulk helpers.
     */
    private int bulkInsertEfficiencyData(SQLiteDatabase db, ContentValues[] values) {
        int rowsAdded = 0;

        try {
            db.beginTransaction();

            for (ContentValues value : values) {
                if (insertEfficiencyData(db, value) > 0) {
                    rowsAdded++;
                }
            }

            db.setTransactionSuccessful();
        } catch (SQLException sqlExp) {
            AppLog.error("Failed to bulk insert MountData\n" + sqlExp.toString());
        } finally {
            db.endTransaction();
        }

        return rowsAdded;
    }

    private int updateTempData(SQLiteDatabase db, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("TempData",
                values,
                selection,
                selectionArgs);
    }

    /**
     * Transactional batch insert into MountData. Rows replaced on conflict count the same as new
     * ones, since both return a positive row ID.
     */
    private int bulkInsertMountData(SQLiteDatabase db, ContentValues[] values) {
        int rowsAdded = 0;

        try {
            db.beginTransaction();

            for (ContentValues value : values) {
                if (insertMountData(db, value) > 0) {
                    rowsAdded++;
                }
            }

            db.setTransactionSuccessful();
        } catch (SQLException sqlExp) {
            AppLog.error("Failed to bulk insert MountData\n" + sqlExp.toString());
        } finally {
            db.endTransaction();
        }

        return rowsAdded;
    }

    private int updateVendingMachine(SQLiteDatabase db, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("VendingMachine",
                values,
                selection,
                selectionArgs);
    }

    /**
     * Transactional batch insert into PublicHomeCharger, one insertPublicHomeCharger call per
     * element.
     */
    private int bulkInsertPublicHomeCharger(SQLiteDatabase db, ContentValues[] values) {
        int rowsAdded = 0;

        try {
            db.beginTransaction();

            for (ContentValues value : values) {
                if (insertPublicHomeCharger(db, value) > 0) {
                    rowsAdded++;
                }
            }

            db.setTransactionSuccessful();
        } catch (SQLException sqlExp) {
            AppLog.error("Failed to bulk insert Public Hc\n" + sqlExp.toString());
        } finally {
            db.endTransaction();
        }

        return rowsAdded;
    }

    /**
     * Transactional batch insert into ServiceCenter. The whole array commits together, so readers
     * of the checksum URI see either none or all of the new UpdateTime values.
     */
    private int bulkInsertServiceCenter(SQLiteDatabase db, ContentValues[] values) {
        int rowsAdded = 0;

        try {
            db.beginTransaction();

            for (ContentValues value : values) {
                if (insertServiceCenter(db, value) > 0) {
                    rowsAdded++;
                }
            }

            db.setTransactionSuccessful();
        } catch (SQLException sqlExp) {
            AppLog.error("Failed to bulk insert ServiceCenter\n" + sqlExp.toString());
        } finally {
            db.endTransaction();
        }

        return rowsAdded;
    }

    /**
     * Transactional batch insert into TempData, counting positive row IDs.
     */
    private int bulkInsertTempData(SQLiteDatabase db, ContentValues[] values) {
        int rowsAdded = 0;

        try {
            db.beginTransaction();

            for (ContentValues value : values) {
                if (insertTempData(db, value) > 0) {
                    rowsAdded++;
                }
            }

            db.setTransactionSuccessful();
        } catch (SQLException sqlExp) {
            AppLog.error("Failed to bulk insert MountData\n" + sqlExp.toString());
        } finally {
            db.endTransaction();
        }

        return rowsAdded;
    }

    /**
     * Transactional batch insert into VendingMachine. The batch commits as a unit, which also
     * moves the vending machine checksum in one step.
     */
    private int bulkInsertVendingMachine(SQLiteDatabase db, ContentValues[] values) {
        int rowsAdded = 0;

        try {
            db.beginTransaction();

            for (ContentValues value : values) {
                if (insertVendingMachine(db, value) > 0) {
                    rowsAdded++;
                }
            }

            db.setTransactionSuccessful();
        } catch (SQLException sqlExp) {
            AppLog.error("Failed to bulk insert VendingMachine\n" + sqlExp.toString());
        } finally {
            db.endTransaction();
        }

        return rowsAdded;
    }

    /**
     * Each delete* helper forwards the selection to SQLiteDatabase.delete and returns the number
     * of rows removed; a null selection empties the table.
     */
    private int deleteAd(SQLiteDatabase db, String selection, String[] selectionArgs) {
        return db.delete("Ad", selection, selectionArgs);
    }

    private int deleteBatteryCount(SQLiteDatabase db, String selection, String[] selectionArgs) {
        return db.delete("BatteryCount", selection, selectionArgs);
    }

    private int deleteClusterVendingMachine(SQLiteDatabase db, String selection, String[] selectionArgs) {
        return db.delete("ClusterVendingMachine", selection, selectionArgs);
    }

    private int deleteDpRating(SQLiteDatabase db, String selection, String[] selectionArgs) {
        // Deletes from DPRatingData, the table behind the dprating path.
        return db.delete("DPRatingData", selection, selectionArgs);
    }

    private int deleteEfficiencyData(SQLiteDatabase db, String selection, String[] selectionArgs) {
        return db.delete("EfficiencyData", selection, selectionArgs);
    }

    private int deleteMountData(SQLiteDatabase db, String selection, String[] selectionArgs) {
        return db.delete("MountData", selection, selectionArgs);
    }

    private int deletePublicHomeCharger(SQLiteDatabase db, String selection, String[] selectionArgs) {
        return db.delete("PublicHomeCharger", selection, selectionArgs);
    }

    private int deleteServiceCenter(SQLiteDatabase db, String selection, String[] selectionArgs) {
        return db.delete("ServiceCenter", selection, selectionArgs);
    }

    private int deleteTempData(SQLiteDatabase db, String selection, String[] selectionArgs) {
        return db.delete("TempData", selection, selectionArgs);
    }

    private int deleteVendingMachine(SQLiteDatabase db, String selection, String[] selectionArgs) {
        return db.delete("VendingMachine", selection, selectionArgs);
    }

    /**
     * Replace-on-conflict insert into Ad, used by insert() and by bulkInsertAd's transactional
     * loop.
     */
    private long insertAd(SQLiteDatabase db, ContentValues values) {
        return db.insertWithOnConflict("Ad", null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Replace-on-conflict insert into BatteryCount. A clashing row is removed and replaced, so
     * repeated batches for the same key do not add duplicates.
     */
    private long insertBatteryCount(SQLiteDatabase db, ContentValues values) {
        return db.insertWithOnConflict("BatteryCount", null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Replace-on-conflict insert into ClusterVendingMachine.
     */
    private long insertClusterVendingMachine(SQLiteDatabase db, ContentValues values) {
        return db.insertWithOnConflict("ClusterVendingMachine", null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Replace-on-conflict insert into DPRatingData.
     */
    private long insertDpRating(SQLiteDatabase db, ContentValues values) {
        return db.insertWithOnConflict("DPRatingData", null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Replace-on-conflict insert into EfficiencyData.
     */
    private long insertEfficiencyData(SQLiteDatabase db, ContentValues values) {
        return db.insertWithOnConflict("EfficiencyData", null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Replace-on-conflict insert into MountData.
     */
    private long insertMountData(SQLiteDatabase db, ContentValues values) {
        return db.insertWithOnConflict("MountData", null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Routes a batch to the per-table helper for the ten data-table URIs. Message, ALL, checksum,
     * row and unmatched codes fall to the default branch and throw IllegalArgumentException before
     * any row is written.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int rowsUpdated;
        // Opened once here and passed to the helper, so the helper's transaction and all its
        // inserts run on this database object.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case SERVICE_CENTER_TABLE_LOCATION:
                rowsUpdated = bulkInsertServiceCenter(db, values);
                break;
            case VENDING_MACHINE_TABLE_LOCATION:
                rowsUpdated = bulkInsertVendingMachine(db, values);
                break;
            case AD_TABLE_LOCATION:
                rowsUpdated = bulkInsertAd(db, values);
                break;
            case PUBLIC_HOME_CHARGER_TABLE_LOCATION:
                rowsUpdated = bulkInsertPublicHomeCharger(db, values);
                break;
            case BATTERY_COUNT_TABLE_LOCATION:
                rowsUpdated = bulkInsertBatteryCount(db, values);
                break;
            case MOUNT_DATA_TABLE_LOCATION:
                rowsUpdated = bulkInsertMountData(db, values);
                break;
            case TEMP_DATA_TABLE_LOCATION:
                rowsUpdated = bulkInsertTempData(db, values);
                break;
            case EFFICIENCY_DATA_TABLE_LOCATION:
                rowsUpdated = bulkInsertEfficiencyData(db, values);
                break;
            case DP_RATING_TABLE_LOCATION:
                rowsUpdated = bulkInsertDpRating(db, values);
                break;
            case CLUSTER_VENDING_MACHINE_TABLE_LOCATION:
                rowsUpdated = bulkInsertClusterVendingMachine(db, values);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // A count of zero, which an empty array or a helper returning 0 produces, is turned into
        // an SQLException, so callers never receive 0. Only a positive count notifies observers of
        // the table URI.
        if (rowsUpdated > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        } else {
            throw new SQLException("Failed to bulk insert rows into " + uri + "," + rowsUpdated);
        }
        return rowsUpdated;
    }

    /**
     * Serves named requests through ContentResolver.call. Each response Bundle carries a boolean
     * "result", which stays false unless a case sets it; getters that succeed also put their value
     * under "data". A null method returns that default at once, and an unknown name falls through
     * the switch with result false.
     */
    @Override
    public Bundle call(final String method, final String arg, final Bundle extras) {
        final Bundle result = new Bundle();

        result.putBoolean("result", false);
        if (method == null) {
            return result;
        }

        // Initialises the AppConfig singleton with this provider's context before any case reads
        // or writes it. This runs for every non-null method name, including names no case handles.
        AppConfig.getInstance().init(getContext());
        switch (method) {
            case "method_set_engine_status":
                // Reads the flag from extras, so this method expects a non-null Bundle. A missing
                // "data" key gives false, Bundle.getBoolean's default.
                AppConfig.getInstance().setEngineStatus(extras.getBoolean("data"));
                result.putBoolean("result", true);
                break;
            case "method_set_bt_status":
                // The connection state arrives as decimal text in arg: "2" stores state 2.
                // Integer.parseInt throws NumberFormatException for null or non-numeric text, and
                // that exception leaves call().
                AppConfig.getInstance().setBtClientConnectionState(Integer.parseInt(arg));
                break;
            case "method_get_auto_enable_bt_pref":  // Auto enable bt
                result.putBoolean("result", true);
                // Getter pattern: result true, with the stored preference under "data".
                result.putBoolean("data", AppConfig.getInstance().isAutoEnableBluetooth());
                break;
            case "method_get_enable_all_notifications":  // All notifications
                result.putBoolean("result", true);
                // Returns the all-notifications preference under "data" with result true.
                result.putBoolean("data", AppConfig.getInstance().isAllNotifications());
                break;
            case "method_get_enable_warning_notifications":  // warning notifications
                result.putBoolean("result", true);
                // Returns the warning-notification preference under "data" with result true.
                result.putBoolean("data", AppConfig.getInstance().isWarningNotifications());
                break;
            case "method_get_default_scooter_id": {
                // Both default-scooter getters report result true only when AppConfig has a
                // default scooter; otherwise the Bundle holds result false and no data key.
                final ScooterData scooter = AppConfig.getInstance().getDefScooter();
                if (scooter != null) {
                    result.putBoolean("result", true);
                    // The id is converted with toString, so it reaches the caller as text whatever
                    // its type.
                    result.putString("data", scooter.getId().toString());
                }
            }
            break;
            case "method_get_default_scooter_mac": {
                final ScooterData scooter = AppConfig.getInstance().getDefScooter();
                if (scooter != null) {
                    result.putBoolean("result", true);
                    // Returns the scooter's Bluetooth MAC string as stored, which may itself be
                    // null even when result is true.
                    result.putString("data", scooter.getBtMac());
                }
            }
            break;
            case "method_set_warning_list": {
                // Without extras nothing is stored and result stays false. With extras but no
                // "data" key, getIntArray yields null, and that null is passed on to
                // setWarningList.
                if (extras == null) {
                    break;
                }
                int[] ints = extras.getIntArray("data");
                AppConfig.getInstance().setWarningList(ints);
            }
            break;
            case "method_get_warning_list": {
                // Reports success even when no list is stored, so callers must check for the data
                // key, which is absent when the list is null.
                int[] ints = AppConfig.getInstance().getWarningList();
                result.putBoolean("result", true);
                if (ints != null) {
                    result.putIntArray("data", ints);
                }
            }
            break;
            case "method_get_warning_never_show": {
                // Here a zero-length array is also left out, so callers see no data key for both a
                // null and an empty list.
                int[] ints = AppConfig.getInstance().getWarningNeverShow();
                result.putBoolean("result", true);
                if (ints != null && ints.length > 0) {
                    result.putIntArray("data", ints);
                }
            }
            break;
            case "method_set_last_riding_location":
                // Logs the received parcelable, or null, before the extras check, so every call of
                // this method leaves a log line.
                AppLog.warn("[AppProvider] set last riding. " + (extras == null ? null : extras.getParcelable("data")));
                if (extras == null) {
                    break;
                }
                // The parcelable under "data" is cast to Location, so another Parcelable type
                // fails with ClassCastException. Result stays false on this path.
                AppConfig.getInstance().setLastRidingLocation((Location) extras.getParcelable("data"));
                break;
            case "method_set_fault_preference":
                // Stores arg as given, null included, and reports result true in every case.
                AppConfig.getInstance().setScooterFault(arg);
                result.putBoolean("result", true);
                break;
            case "method_get_can_fetch_data":
                result.putBoolean("result", true);
                // Returns whether the data-fetch agreement is set under "data", with result true.
                result.putBoolean("data", AppConfig.getInstance().isAgreeFetchData());
                break;
        }
        return result;
    }

    /*
     * Deletes the rows of the table that the URI points to which match the selection.
     *
     * @return The number of records deleted
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int rowsDeleted;
        // Opens the database object in "write" mode.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Only the ten table URIs and the two message URIs are accepted here; checksum URIs throw. A null
        // selection deletes every row of the matched table.
        switch (uriMatcher.match(uri)) {
            case SERVICE_CENTER_TABLE_LOCATION:
                rowsDeleted = deleteServiceCenter(db, selection, selectionArgs);
                break;
            case VENDING_MACHINE_TABLE_LOCATION:
                rowsDeleted = deleteVendingMachine(db, selection, selectionArgs);
                break;
            case AD_TABLE_LOCATION:
                rowsDeleted = deleteAd(db, selection, selectionArgs);
                break;
            case PUBLIC_HOME_CHARGER_TABLE_LOCATION:
                rowsDeleted = deletePublicHomeCharger(db, selection, selectionArgs);
                break;
            case BATTERY_COUNT_TABLE_LOCATION:
                rowsDeleted = deleteBatteryCount(db, selection, selectionArgs);
                break;
            case MOUNT_DATA_TABLE_LOCATION:
                rowsDeleted = deleteMountData(db, selection, selectionArgs);
                break;
            case TEMP_DATA_TABLE_LOCATION:
                rowsDeleted = deleteTempData(db, selection, selectionArgs);
                break;
            case EFFICIENCY_DATA_TABLE_LOCATION:
                rowsDeleted = deleteEfficiencyData(db, selection, selectionArgs);
                break;
            case DP_RATING_TABLE_LOCATION:
                rowsDeleted = deleteDpRating(db, selection, selectionArgs);
                break;
            case CLUSTER_VENDING_MACHINE_TABLE_LOCATION:
                rowsDeleted = deleteClusterVendingMachine(db, selection, selectionArgs);
                break;
            case MESSAGE_SCOOTER_TABLE_LOCATION:
                // The message tables have no delete helper, so the table name is passed straight
                // to SQLiteDatabase.delete with the caller's selection.
                rowsDeleted = db.delete("MessageScooter", selection, selectionArgs);
                break;
            case MESSAGE_SERVICE_TABLE_LOCATION:
                rowsDeleted = db.delete("MessageService", selection, selectionArgs);
                break;
            default:
                // The URI didn't match any of the known patterns, throw an exception.
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Gets a handle to the content resolver object for the current context, and notifies it that
        // the incoming URI changed.
        getContext().getContentResolver().notifyChange(uri, null);
        // Returns the number of rows deleted
        return rowsDeleted;
    }

    /*
     * Returns the same MIME type for every content URI.
     */
    @Override
    public String getType(Uri uri) {
        // Every URI, including ones the matcher rejects, gets this directory MIME type.
        return "vnd.android.cursor.dir/vnd.galmetia.data";
    }

    /*
     * Inserts a single new row, replacing a conflicting one, into the table pointed to by the
     * content URI.
     *
     * @return The content URI of the inserted row
     *
     * @throws SQLException if the insertion fails
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        final long insertId;
        // Twelve codes are accepted: the ten data tables and the two message tables. ALL,
        // checksum, row and unmatched codes throw before anything is written.
        switch (uriMatcher.match(uri)) {
            case SERVICE_CENTER_TABLE_LOCATION:
                insertId = insertServiceCenter(db, values);
                break;
            case VENDING_MACHINE_TABLE_LOCATION:
                insertId = insertVendingMachine(db, values);
                break;
            case AD_TABLE_LOCATION:
                insertId = insertAd(db, values);
                break;
            case PUBLIC_HOME_CHARGER_TABLE_LOCATION:
                insertId = insertPublicHomeCharger(db, values);
                break;
            case BATTERY_COUNT_TABLE_LOCATION:
                insertId = insertBatteryCount(db, values);
                break;
            case MOUNT_DATA_TABLE_LOCATION:
                insertId = insertMountData(db, values);
                break;
            case TEMP_DATA_TABLE_LOCATION:
                insertId = insertTempData(db, values);
                break;
            case EFFICIENCY_DATA_TABLE_LOCATION:
                insertId = insertEfficiencyData(db, values);
                break;
            case DP_RATING_TABLE_LOCATION:
                insertId = insertDpRating(db, values);
                break;
            case CLUSTER_VENDING_MACHINE_TABLE_LOCATION:
                insertId = insertClusterVendingMachine(db, values);
                break;
            case MESSAGE_SCOOTER_TABLE_LOCATION:
                insertId = insertMessageScooter(db, values);
                break;
            case MESSAGE_SERVICE_TABLE_LOCATION:
                insertId = insertMessageService(db, values);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // SQLite row IDs start at 1, so a positive value means a row was written, and -1 from
        // insertWithOnConflict skips to the exception. Inserting into the sc URI with row ID 42
        // returns that URI with /42 appended, and observers of it are notified.
        if (insertId > 0) {
            final Uri returnUri = ContentUris.withAppendedId(uri, insertId);
            getContext().getContentResolver().notifyChange(returnUri, null);
            return returnUri;
        }

        throw new SQLException("Failed to insert row into " + uri);
    }

    /*
     * Creates the database helper when the provider starts.
     */
    @Override
    public boolean onCreate() {
        // Stores the helper in dbHelper, which query, insert, update, delete and bulkInsert read
        // on every call. Returning true reports that the provider loaded.
        dbHelper = new SmartClientDatabaseHelper(getContext());

        return true;
    }

    /*
     * Queries the table that the URI points to, or returns the update time checksum of the
     * service center or vending machine table.
     *
     * @return The query cursor
     */

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        // Constructs a new query builder and sets its projection map
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        // One projection map serves every table, so each requested column must be a key in it.
        // SQLiteQueryBuilder rejects names the map does not contain with IllegalArgumentException.
        qb.setProjectionMap(projectionMap);

        /*
         * Chooses the table and the default sort order based on the incoming URI pattern.
         */
        switch (uriMatcher.match(uri)) {
            // Each prepare helper sets the builder's table and returns the effective sort order,
            // which is written back into sortOrder for the builder query below.
            case SERVICE_CENTER_TABLE_LOCATION:
                sortOrder = prepareServiceCenterQuery(qb, sortOrder);
                break;
            case VENDING_MACHINE_TABLE_LOCATION:
                sortOrder = prepareVendingMachineQuery(qb, sortOrder);
                break;
            case AD_TABLE_LOCATION:
                sortOrder = prepareAdQuery(qb, sortOrder);
                break;
            case PUBLIC_HOME_CHARGER_TABLE_LOCATION:
                sortOrder = preparePublicHomeChargerQuery(qb, sortOrder);
                break;
            case BATTERY_COUNT_TABLE_LOCATION:
                sortOrder = prepareBatteryCountQuery(qb, sortOrder);
                break;
            case MOUNT_DATA_TABLE_LOCATION:
                sortOrder = prepareMountDataQuery(qb, sortOrder);
                break;
            case TEMP_DATA_TABLE_LOCATION:
                sortOrder = prepareTempDataQuery(qb, sortOrder);
                break;
            case EFFICIENCY_DATA_TABLE_LOCATION:
                sortOrder = prepareEfficiencyQuery(qb, sortOrder);
                break;
            case DP_RATING_TABLE_LOCATION:
                sortOrder = prepareDpRatingQuery(qb, sortOrder);
                break;
            case CLUSTER_VENDING_MACHINE_TABLE_LOCATION:
                sortOrder = prepareClusterVendingMachineQuery(qb, sortOrder);
                break;
            case MESSAGE_SCOOTER_TABLE_LOCATION:
                sortOrder = prepareMessageScooterQuery(qb, sortOrder);
                break;
            case MESSAGE_SERVICE_TABLE_LOCATION:
                sortOrder = prepareMessageServiceQuery(qb, sortOrder);
                break;
            case SERVICE_CENTER_CRC_LOCATION: {
                // The checksum path returns early with a raw one-row cursor. That cursor bypasses
                // the builder, projection, selection and sort order, and gets no notification URI.
                // strftime('%s') turns each UpdateTime into Unix seconds and subtracts the fixed
                // reference time; SUM then adds the results, so rows 100 and 250 seconds past the
                // reference give CheckSum 350. Unparseable times yield NULL, which SUM skips, and
                // an empty table gives NULL.
                final String rawQuery = "SELECT SUM(strftime('%s', UpdateTime) - " +
                        "strftime('%s', '2010-01-01 00:00:00')) AS CheckSum FROM ServiceCenter";
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                return db.rawQuery(rawQuery, null);
            }
            case VENDING_MACHINE_CRC_LOCATION: {
                // Same sum over the VendingMachine table: an added row, or an UpdateTime moved
                // later, raises the value that CheckSum reports.
                final String rawQuery2 = "SELECT SUM(strftime('%s', UpdateTime) - " +
                        "strftime('%s', '2010-01-01 00:00:00')) AS CheckSum FROM VendingMachine";
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                return db.rawQuery(rawQuery2, null);
            }
            default:
                // Row, ALL and unmatched codes end here, so query() reads only the twelve table
                // codes and the two checksum codes.
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Opens the database object in "read" mode, since no writes need to be done.
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        /*
         * Performs the query.
         */
        final Cursor c = qb.query(
                db,            // The database to query
                projection,    // The columns to return from the query
                selection,     // The where clause
                selectionArgs, // The values for the where clause
                null,          // don't group the rows
                null,          // don't filter by row groups
                sortOrder);    // The sort order
        // Tells the Cursor what URI to watch, so it knows when its source data changes
        c.setNotificationUri(getContext().getContentResolver(), uri);

        return c;
    }

    /*
     * Updates the rows of the table that the URI points to which match the selection. The
     * "all" message URIs update every row of their table.
     *
     * @return The number of records updated.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final int rowsaffected;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Fourteen codes are handled: the twelve table codes with the caller's selection, plus the
        // two message ALL codes, which ignore selection and selectionArgs entirely.
        switch (uriMatcher.match(uri)) {
            case SERVICE_CENTER_TABLE_LOCATION:
                rowsaffected = updateServiceCenter(db, values, selection, selectionArgs);
                break;
            case VENDING_MACHINE_TABLE_LOCATION:
                rowsaffected = updateVendingMachine(db, values, selection, selectionArgs);
                break;
            case AD_TABLE_LOCATION:
                rowsaffected = updateAd(db, values, selection, selectionArgs);
                break;
            case PUBLIC_HOME_CHARGER_TABLE_LOCATION:
                rowsaffected = updatePublicHomeCharger(db, values, selection, selectionArgs);
                break;
            case BATTERY_COUNT_TABLE_LOCATION:
                rowsaffected = updateBatteryCount(db, values, selection, selectionArgs);
                break;
            case MOUNT_DATA_TABLE_LOCATION:
                rowsaffected = updateMountData(db, values, selection, selectionArgs);
                break;
            case TEMP_DATA_TABLE_LOCATION:
                rowsaffected = updateTempData(db, values, selection, selectionArgs);
                break;
            case EFFICIENCY_DATA_TABLE_LOCATION:
                rowsaffected = updateEfficiencyData(db, values, selection, selectionArgs);
                break;
            case DP_RATING_TABLE_LOCATION:
                rowsaffected = updateDpRating(db, values, selection, selectionArgs);
                break;
            case CLUSTER_VENDING_MACHINE_TABLE_LOCATION:
                rowsaffected = updateClusterVendingMachine(db, values, selection, selectionArgs);
                break;
            case MESSAGE_SCOOTER_TABLE_LOCATION:
                rowsaffected = updateMessageScooter(db, values, selection, selectionArgs);
                break;
            case MESSAGE_SCOOTER_ALL_ROW_LOCATION:
                rowsaffected = updateAllMessageScooter(db, values);
                break;
            case MESSAGE_SERVICE_TABLE_LOCATION:
                rowsaffected = updateMessageService(db, values, selection, selectionArgs);
                break;
            case MESSAGE_SERVICE_ALL_ROW_LOCATION:
                rowsaffected = updateAllMessageService(db, values);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // The notification is sent even when no row matched, so observers of the URI may requery
        // after an update of zero rows.
        getContext().getContentResolver().notifyChange(uri, null);

        return rowsaffected;
    }

    // Static initializer. This is run when the class is initialized.
    static {
        // NO_MATCH as the root code makes match() return -1 for any unregistered URI. None of the
        // switches has a case for -1, so such URIs reach their default branches and throw.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Adds a URI that returns all service centers
        uriMatcher.addURI(AUTHORITY, "sc", SERVICE_CENTER_TABLE_LOCATION);
        // Adds a URI "sc/#" for a single row
        uriMatcher.addURI(AUTHORITY, "sc/#", SERVICE_CENTER_ROW_LOCATION);
        // Vending machine patterns: the bare path selects the whole table, and the '#' form takes
        // one numeric segment.
        uriMatcher.addURI(AUTHORITY, "vm", VENDING_MACHINE_TABLE_LOCATION);
        uriMatcher.addURI(AUTHORITY, "vm/#", VENDING_MACHINE_ROW_LOCATION);
        // Ad patterns; the bare path drives insert, update, delete, bulkInsert and the
        // Score-ordered query.
        uriMatcher.addURI(AUTHORITY, "ad", AD_TABLE_LOCATION);
        uriMatcher.addURI(AUTHORITY, "ad/#", AD_ROW_LOCATION);
        // Adds a URI to return checksum of whole service center table
        uriMatcher.addURI(AUTHORITY, "calsccrc", SERVICE_CENTER_CRC_LOCATION);
        // Adds a URI to return checksum of whole vending machine table
        uriMatcher.addURI(AUTHORITY, "calvmcrc", VENDING_MACHINE_CRC_LOCATION);
        // Public home charger patterns, using the phc path.
        uriMatcher.addURI(AUTHORITY, "phc", PUBLIC_HOME_CHARGER_TABLE_LOCATION);
        uriMatcher.addURI(AUTHORITY, "phc/#", PUBLIC_HOME_CHARGER_ROW_LOCATION);
        // Battery count patterns, using the bc path.
        uriMatcher.addURI(AUTHORITY, "bc", BATTERY_COUNT_TABLE_LOCATION);
        uriMatcher.addURI(AUTHORITY, "bc/#", BATTERY_COUNT_ROW_LOCATION);
        // Mount data patterns; the bare path selects the MountData table.
        uriMatcher.addURI(AUTHORITY, "mountdata", MOUNT_DATA_TABLE_LOCATION);
        uriMatcher.addURI(AUTHORITY, "mountdata/#", MOUNT_DATA_ROW_LOCATION);
        // Temp data patterns; the bare path selects the TempData table.
        uriMatcher.addURI(AUTHORITY, "tempdata", TEMP_DATA_TABLE_LOCATION);
        uriMatcher.addURI(AUTHORITY, "tempdata/#", TEMP_DATA_ROW_LOCATION);
        // Efficiency data patterns; the bare path selects the EfficiencyData table.
        uriMatcher.addURI(AUTHORITY, "efficiencydata", EFFICIENCY_DATA_TABLE_LOCATION);
        uriMatcher.addURI(AUTHORITY, "efficiencydata/#", EFFICIENCY_DATA_ROW_LOCATION);
        // The dprating path maps to the DPRatingData table, and only as a whole table.
        uriMatcher.addURI(AUTHORITY, "dprating", DP_RATING_TABLE_LOCATION);
        // Cluster patterns use the cvm path and map to the ClusterVendingMachine table.
        uriMatcher.addURI(AUTHORITY, "cvm", CLUSTER_VENDING_MACHINE_TABLE_LOCATION);
        uriMatcher.addURI(AUTHORITY, "cvm/#", CLUSTER_VENDING_MACHINE_ROW_LOCATION);
        // The message patterns are nested paths. message/scooter/all is a separate code from
        // message/scooter, so an update through the first touches every row while the second
        // honours the selection.
        uriMatcher.addURI(AUTHORITY, "/message/scooter", MESSAGE_SCOOTER_TABLE_LOCATION);
        uriMatcher.addURI(AUTHORITY, "/message/scooter/all", MESSAGE_SCOOTER_ALL_ROW_LOCATION);
        // Service message patterns mirror the scooter ones: the base path uses the selection, and
        // the all path updates every row.
        uriMatcher.addURI(AUTHORITY, "/message/service", MESSAGE_SERVICE_TABLE_LOCATION);
        uriMatcher.addURI(AUTHORITY, "/message/service/all", MESSAGE_SERVICE_ALL_ROW_LOCATION);

        // One map serves every table. Keys listed under several groups are put again with the same
        // value, so the map ends up as the union of all column names, each mapped to itself. A new
        // column needs an entry here before clients can request it by name.
        projectionMap = new HashMap<String, String>();
        projectionMap.put("_ID", "_ID");
        projectionMap.put("SCID", "SCID");
        projectionMap.put("DEPTID", "DEPTID");
        projectionMap.put("Latitude", "Latitude");
        projectionMap.put("Longitude", "Longitude");
        projectionMap.put("ZipCode", "ZipCode");
        projectionMap.put("City", "City");
        projectionMap.put("District", "District");
        projectionMap.put("Address", "Address");
        projectionMap.put("Type", "Type");
        projectionMap.put("State", "State");
        projectionMap.put("Name", "Name");
        projectionMap.put("Phone", "Phone");
        projectionMap.put("LocationType", "LocationType");
        projectionMap.put("UpdateTime", "UpdateTime");
        projectionMap.put("AvailableTime", "AvailableTime");

        // Second group. _ID, Latitude, Longitude and the other repeated names overwrite earlier
        // entries with identical values, so only VMID, RId, LocName, DisplayName and StationType
        // are new keys.
        projectionMap.put("_ID", "_ID");
        projectionMap.put("VMID", "VMID");
        projectionMap.put("Latitude", "Latitude");
        projectionMap.put("Longitude", "Longitude");
        projectionMap.put("ZipCode", "ZipCode");
        projectionMap.put("City", "City");
        projectionMap.put("District", "District");
        projectionMap.put("Address", "Address");
        projectionMap.put("Type", "Type");
        projectionMap.put("State", "State");
        projectionMap.put("RId", "RId");
        projectionMap.put("LocName", "LocName");
        projectionMap.put("DisplayName", "DisplayName");
        projectionMap.put("UpdateTime", "UpdateTime");
        projectionMap.put("AvailableTime", "AvailableTime");
        projectionMap.put("StationType", "StationType");

        // Adds GROUP_ID, Zoom_Level and Count. Zoom_Level is also the default descending sort
        // column of the cluster query.
        projectionMap.put("_ID", "_ID");
        projectionMap.put("GROUP_ID", "GROUP_ID");
        projectionMap.put("Zoom_Level", "Zoom_Level");
        projectionMap.put("Latitude", "Latitude");
        projectionMap.put("Longitude", "Longitude");
        projectionMap.put("Count", "Count");

        // Adds AdId, FileName, Hash, Score, Url, StartTime and EndTime; Score is the column the ad
        // query sorts on by default.
        projectionMap.put("_ID", "_ID");
        projectionMap.put("AdId", "AdId");
        projectionMap.put("Name", "Name");
        projectionMap.put("FileName", "FileName");
        projectionMap.put("Hash", "Hash");
        projectionMap.put("Type", "Type");
        projectionMap.put("Score", "Score");
        projectionMap.put("Url", "Url");
        projectionMap.put("StartTime", "StartTime");
        projectionMap.put("EndTime", "EndTime");

        // Only HCID is new in this group; the other names repeat existing keys.
        projectionMap.put("_ID", "_ID");
        projectionMap.put("HCID", "HCID");
        projectionMap.put("Latitude", "Latitude");
        projectionMap.put("Longitude", "Longitude");
        projectionMap.put("City", "City");
        projectionMap.put("District", "District");
        projectionMap.put("Address", "Address");
        projectionMap.put("LocName", "LocName");
        projectionMap.put("AvailableTime", "AvailableTime");
        projectionMap.put("State", "State");
        projectionMap.put("Phone", "Phone");

        // Adds Battery_Count and Last_UpdateTime; VMID is already present from the second group.
        projectionMap.put("VMID", "VMID");
        projectionMap.put("Battery_Count", "Battery_Count");
        projectionMap.put("Last_UpdateTime", "Last_UpdateTime");

        // Adds Rating, BuybackRating, TripTime and Distance alongside repeated keys.
        projectionMap.put("VMID", "VMID");
        projectionMap.put("UpdateTime", "UpdateTime");
        projectionMap.put("Rating", "Rating");
        projectionMap.put("BuybackRating", "BuybackRating");
        projectionMap.put("TripTime", "TripTime");
        projectionMap.put("Distance", "Distance");

        // Adds power and motor columns, each mapped to itself like every other entry.
        projectionMap.put("Duration", "Duration");
        projectionMap.put("ConsumptionPower", "ConsumptionPower");
        projectionMap.put("RegenPower", "RegenPower");
        projectionMap.put("PowerEfficiency", "PowerEfficiency");
        projectionMap.put("RPM", "RPM");
        projectionMap.put("Torque", "Torque");

        // Adds temperature, throttle, speed and efficiency columns; UpdateTime repeats an earlier
        // key.
        projectionMap.put("MotorTemp", "MotorTemp");
        projectionMap.put("BatteryTemp", "BatteryTemp");
        projectionMap.put("Throttle", "Throttle");
        projectionMap.put("DashboardSpeed", "DashboardSpeed");
        projectionMap.put("AvgEfficiency", "AvgEfficiency");
        projectionMap.put("MaxMotorTemp", "MaxMotorTemp");
        projectionMap.put("MinMotorTemp", "MinMotorTemp");
        projectionMap.put("MaxBattTemp", "MaxBattTemp");
        projectionMap.put("MinBattTemp", "MinBattTemp");
        projectionMap.put("UpdateTime", "UpdateTime");

        // Adds UUID, Category, Title, Message and IsRead. UUID is the default descending sort
        // column of both message queries.
        projectionMap.put("_ID", "_ID");
        projectionMap.put("UUID", "UUID");
        projectionMap.put("Category", "Category");
        projectionMap.put("Type", "Type");
        projectionMap.put("Title", "Title");
        projectionMap.put("Message", "Message");
        projectionMap.put("Url", "Url");
        projectionMap.put("StartTime", "StartTime");
        projectionMap.put("EndTime", "EndTime");
        projectionMap.put("UpdateTime", "UpdateTime");
        projectionMap.put("IsRead", "IsRead");
    }

}
