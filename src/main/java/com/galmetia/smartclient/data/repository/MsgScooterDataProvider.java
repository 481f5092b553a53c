/*
 * Reads and writes scooter messages as rows behind the app's content provider. It is a lazily
 * created singleton. Each method takes the Context from AppConfig and, if that is null, logs and
 * returns without touching the store; in that case queryAll returns an empty list. Rows are keyed
 * by the UUID column. Dates are stored as DateTime.toString() text and parsed back with
 * DateTime.parse, and the read state is stored as 1 or 0.
 */
package com.galmetia.smartclient.data.repository;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.model.SmartClientContract;
import com.galmetia.uilibgtc.message.MsgScooterEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.log.AppLog;

import org.joda.time.DateTime;

/**
 * This class is for reading and writing scooter messages.
 */
public class MsgScooterDataProvider {

    /**
     * Guards only instance creation; the read and write methods take no lock.
     */
    private static final Object lock = new Object();
    /**
     * volatile so the unsynchronized check in getInstance sees a fully constructed instance
     * published by another thread.
     */
    private static volatile MsgScooterDataProvider mInstance;

    public static MsgScooterDataProvider getInstance() {
        if (mInstance != null) {
            return mInstance;
        }

        // The second null check inside the lock makes sure two threads that both passed the first
        // check still create only one instance.
        synchronized (lock) {
            if (mInstance == null) {
                mInstance = new MsgScooterDataProvider();
            }
            return mInstance;
        }
    }

    public void delete(MsgScooterEntity message) {
        Context context = AppConfig.getInstance().getContext();
        if (context == null) {
            AppLog.info("Delete message context is null.");
            return;
        }

        // The id goes in as a selection argument, not into the SQL text.
        final String whereClause = "UUID=?";
        context.getContentResolver().delete(SmartClientContract.ScooterMessageContract.SCOOTER_MESSAGE_URI, whereClause,
                new String[]{message.getId().toString()});
    }

    public void deleteAll() {
        Context context = AppConfig.getInstance().getContext();
        if (context == null) {
            AppLog.info("Delete all message context is null.");
            return;
        }
        // Null selection and arguments delete every row behind this URI.
        context.getContentResolver().delete(SmartClientContract.ScooterMessageContract.SCOOTER_MESSAGE_URI, null, null);
    }

    public void insertAll(List<MsgScooterEntity> messages) {
        Context context = AppConfig.getInstance().getContext();
        if (context == null) {
            AppLog.info("Insert message context is null.");
            return;
        }

        ContentResolver contentResolver = context.getContentResolver();
        // Each message is a separate insert, with no batch or transaction, so if one insert
        // throws, the rows inserted before it stay in the store.
        for (MsgScooterEntity notification : messages) {
            ContentValues values = new ContentValues();
            values.put("UUID", notification.getId().toString());
            values.put("Category", notification.getCategory());
            values.put("Type", notification.getType());
            values.put("Title", notification.getTitle());
            values.put("Message", notification.getMessage());
            values.put("Url", notification.getUrl());
            // Stored as ISO-8601 text, so the query's sort on UpdateTime is a text sort; it
            // follows time order when values share the same offset format.
            values.put("StartTime", notification.getStartDate().toString());
            values.put("EndTime", notification.getEndDate().toString());
            values.put("UpdateTime", notification.getUpdateDate().toString());
            // Read back as getInt(9) > 0, so any non-zero value counts as read.
            values.put("IsRead", (notification.isRead() ? 1 : 0));
            contentResolver.insert(SmartClientContract.ScooterMessageContract.SCOOTER_MESSAGE_URI, values);
        }
    }

    public List<MsgScooterEntity> queryAll() {
        List<MsgScooterEntity> notificationList = new ArrayList<>();
        Context context = AppConfig.getInstance().getContext();
        if (context == null) {
            AppLog.info("Query message context is null.");
            return notificationList;
        }

        // try-with-resources closes the cursor on every path and accepts a null resource, skipping
        // close when the query returns null.
        try (Cursor cursor = context.getContentResolver().query(
            SmartClientContract.ScooterMessageContract.SCOOTER_MESSAGE_URI,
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
                "IsRead",
            },
            null,
            null,
            "UpdateTime desc, UUID"
        )) {
            // ContentResolver.query can return null, for example when no provider matches the URI;
            // the empty list is then returned.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Column indexes follow the projection order above, so reordering or adding
                    // columns requires changing these indexes.
                    MsgScooterEntity notification = new MsgScooterEntity(
                        UUID.fromString(cursor.getString(0)),
                        cursor.getInt(1),
                        cursor.getInt(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getString(5),
                        DateTime.parse(cursor.getString(6)),
                        DateTime.parse(cursor.getString(7)),
                        DateTime.parse(cursor.getString(8)),
                        cursor.getInt(9) > 0
                    );
                    notificationList.add(notification);
                }
            }
        }
        return notificationList;
    }

    public void updateAllRead() {
        Context context = AppConfig.getInstance().getContext();
        if (context == null) {
            AppLog.info("Update read message context is null.");
            return;
        }
        ContentValues values = new ContentValues();
        values.put("IsRead", 1);
        // Uses SCOOTER_ALL_MESSAGE_URI rather than the per-message URI, with no selection, to set
        // IsRead to 1 on every row that URI covers.
        context.getContentResolver().update(SmartClientContract.ScooterMessageContract.SCOOTER_ALL_MESSAGE_URI, values, null, null);
    }
}
