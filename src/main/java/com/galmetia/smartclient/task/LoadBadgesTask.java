/*
 * Loads the badge rows matching an optional selection from the badges content provider, newest
 * unlock time first and then by GID. It turns each row into a BadgeInfo and wraps them in a
 * WebResult marked HTTP_SUCCESS. It can run as a normal task or synchronously through executeSync.
 */
package com.galmetia.smartclient.task;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.galmetia.smartclient.cache.WebResult;
import com.galmetia.smartclient.di.ApplicationComponent;
import com.galmetia.smartclient.model.PatternProvider;
import com.galmetia.smartclient.pages.achievement.BadgeInfo;
import com.galmetia.smartclient.pages.achievement.BadgesManager;
import com.galmetia.smartclient.webapi.model.TokenData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Reads badges from the local content provider. The token is never used, which is why executeSync can
 * pass null.
 */
public class LoadBadgesTask extends WebApiTask2 {
    /**
     * Selection clause passed straight to the provider query; setSelection returns this for
     * chaining and must be called before the task runs.
     */
    private String selection = "";

    public LoadBadgesTask(ApplicationComponent applicationComponent, Callback callback) {
        super(applicationComponent, 3, null, callback);
    }

    public LoadBadgesTask setSelection(String selection) {
        this.selection = selection;
        return this;
    }

    @Override
    protected Object runTask(TokenData token, Object param) {
        Context context = getContext();
        if(context == null){
            // Without a context there is no resolver, so the task yields null instead of a
            // WebResult.
            return null;
        }

        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        List<BadgeInfo> items = new ArrayList<>();
        try {
            cursor = resolver.query(PatternProvider.BadgesContract.CONTENT_URI, BadgesManager.badgeProjection, selection, null, "UnlockTime desc, GID");
            if(cursor != null) {
                while (cursor.moveToNext()) {
                    // Relies on BadgesManager.badgeProjection listing the 11 columns in exactly
                    // this order. Column 0 must hold a UUID string, otherwise UUID.fromString
                    // throws; the finally block still closes the cursor.
                    BadgeInfo item = BadgeInfo.from(UUID.fromString(cursor.getString(0)), cursor.getString(1), cursor.getString(2),
                            cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7),
                            cursor.getString(8), cursor.getString(9), cursor.getString(10));
                    items.add(item);
                }
            }
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }

        int count = items.size();
        // No rows gives null data rather than an empty array, yet the error code is still
        // HTTP_SUCCESS, so readers must check the data for null.
        BadgeInfo[] itemArray = (count > 0) ? items.toArray(new BadgeInfo[count]) : null;

        WebResult<BadgeInfo[]> result = new WebResult<>();
        result.setErrorCode(WebResult.HTTP_SUCCESS);
        result.setData(itemArray);

        return result;
    }

    /**
     * Calls runTask directly on the calling thread and hands its WebResult straight back to the
     * caller.
     */
    public Object executeSync() {
        return runTask(null, null);
    }
}
