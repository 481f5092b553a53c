/*
 * Reads and writes service messages through the Android content provider at the service message
 * URI, mapping each MsgServiceEntity to a row of ten named columns and back again. A single shared
 * instance is handed out by getInstance. Every operation first fetches the application Context
 * from AppConfig; if it is null, the operation logs and does nothing, and queryAll returns an
 * empty list. Dates are written as DateTime.toString() text by insertAll and parsed back with
 * DateTime.parse in queryAll, so the two methods must keep the same column names and text formats.
 */
package com.galmetia.smartclient.data.repository;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.model.SmartClientContract;
import com.galmetia.uilibgtc.message.MsgServiceEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.log.AppLog;

import org.joda.time.DateTime;

public class MsgServiceDataProvider {
    /**
     * Volatile so that a thread seeing a non-null value outside the lock also sees a fully
     * constructed object; the double check in getInstance depends on this.
     */
    private static volatile MsgServiceDataProvider mInstance;

    private static final Object object = new Object();

    /**
     * The fast path returns without locking once the instance exists. The second null check inside
     * the lock stops two racing first callers from each creating an instance.
     */
    public static MsgServiceDataProvider getInstance() {
        if (mInstance != null) {
            return mInstance;
        }
        synchronized (object) {
            if (mInstance == null) {
                mInstance = new MsgServiceDataProvider();
            }
        }
        return mInstance;
    }

    public void delete(MsgServiceEntity msgServiceEntity) {

        Context context = AppConfig.getInstance().getContext();
        if (context == null) {
            AppLog.info("Delete message context is null.");
            return;
        }

        // Removes only rows whose UUID column equals the entity's id as text; getId() must be
        // non-null, or toString throws before any delete happens.
        String selection = "UUID=?";
        context.getContentResolver().delete(
                SmartClientContract.ServiceMessageContract.SERVICE_MESSAGE_URI,
                selection, new String[]{msgServiceEntity.getId().toString()});
    }

    public void deleteAll() {
        Context context = AppConfig.getInstance().getContext();
        if (context == null) {
            AppLog.info("Delete all message context is null.");
            return;
        }

        // A null selection with null arguments deletes every row under the message URI.
        context.getContentResolver().delete(
                SmartClientContract.ServiceMessageContract.SERVICE_MESSAGE_URI,  null, null);
    }

    public void insertAll(List<MsgServiceEntity> inputList) {
        Context context = AppConfig.getInstance().getContext();
        if (context == null) {
            AppLog.info("Insert message context is null.");
            return;
        }

        ContentResolver contentResolver = context.getContentResolver();

        ContentValues values;
        // Each entity is inserted with its own call, so if one insert throws, the rows inserted
        // before it stay stored; an empty list inserts nothing.
        for (MsgServiceEntity msgServiceEntity : inputList) {
            values = new ContentValues();
            values.put("UUID", msgServiceEntity.getId().toString());
            values.put("Category", msgServiceEntity.getCategory());
            values.put("Type", msgServiceEntity.getType());
            values.put("Title", msgServiceEntity.getTitle());
            values.put("Message", msgServiceEntity.getMessage());
            values.put("Url", msgServiceEntity.getUrl());
            values.put("StartTime", msgServiceEntity.getStartDate().toString());
            values.put("EndTime", msgServiceEntity.getEndDate().toString());
            values.put("UpdateTime", msgServiceEntity.getUpdateDate().toString());
            // Stored as 1 or 0; queryAll treats any value above 0 as read.
            values.put("IsRead", msgServiceEntity.isRead() ? 1 : 0);

            contentResolver.insert(SmartClientContract.ServiceMessageContract.SERVICE_MESSAGE_URI, values);
        }
    }

    public List<MsgServiceEntity> queryAll() {
        List<MsgServiceEntity> outputList = new ArrayList<>();
        Context context = AppConfig.getInstance().getContext();
        if (context == null) {
            AppLog.info("Query message context is null.");
            return outputList;
        }

        MsgServiceEntity msgServiceEntity;

        // Rows come newest UpdateTime first, with ties broken by UUID; try-with-resources closes
        // the cursor even if a parse below throws.
        try (Cursor cursor = context.getContentResolver().query(
                SmartClientContract.ServiceMessageContract.SERVICE_MESSAGE_URI,
                new String[]{
                        "UUID",
                        "Category",
                        "Type",
                        "Title",
                        "Message",
                        "Url",
                        "StartTime",
                        "EndTime",
                        "UpdateTime",
                        "IsRead"
                },
                null, null, "UpdateTime desc, UUID")) {
            // A null cursor leaves the list empty. The getter indexes 0 to 9 follow the projection
            // order above, so reordering one requires reordering the other.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    msgServiceEntity =  new MsgServiceEntity(UUID.fromString(cursor.getString(0)),
                            cursor.getInt(1),
                            cursor.getInt(2),
                            cursor.getString(3),
                            cursor.getString(4),
                            cursor.getString(5),
                            DateTime.parse(cursor.getString(6)),
                            DateTime.parse(cursor.getString(7)),
                            DateTime.parse(cursor.getString(8)),
                            cursor.getInt(9) > 0);
                    outputList.add(msgServiceEntity);
                }
            }
        }

        return outputList;
    }

    public void updateAllRead() {
        Context context = AppConfig.getInstance().getContext();
        if (context == null) {
            AppLog.info("Update read message context is null.");
            return;
        }

        ContentValues values = new ContentValues();
        values.put("IsRead", 1);

        // Sets IsRead to 1 with no selection, so every row reached through the all-messages URI is
        // marked read.
        context.getContentResolver().update(SmartClientContract.ServiceMessageContract.SERVICE_ALL_MESSAGE_URI,
                values, null, null);
    }
}
