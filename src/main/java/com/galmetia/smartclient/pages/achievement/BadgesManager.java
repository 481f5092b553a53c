/*
 * Keeps a local copy of the user's badges, as rows in the badges content table and image files
 * under the app's badges directory. sync submits one reused SyncBadgesCallable as task 2. On a
 * worker thread it drops rows whose files no longer match their stored hashes and asks the web API
 * for badges updated since the newest stored UpdateTime. It then deletes badges whose image hashes
 * changed and downloads new or changed images before inserting their rows. getInstance must run
 * before getBadgeFilePath, because it sets the static base path that every file path is built on.
 */
package com.galmetia.smartclient.pages.achievement;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.galmetia.smartclient.App;
import com.galmetia.smartclient.cache.WebApiClient;
import com.galmetia.smartclient.cache.WebResult;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.model.PatternProvider;
import com.galmetia.smartclient.util.TaskManager;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.download.FileDownloader;
import com.galmetia.smartclient.webapi.model.BadgeData;
import com.galmetia.smartclient.webapi.model.GetBadgeListOutData;
import com.galmetia.smartclient.webapi.model.OAuth2TokenData;
import com.galmetia.smartclient.webapi.model.ScooterData;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.Callable;

import app.log.AppLog;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

//----------------------------------------------
//  Badge manager
//----------------------------------------------
public class BadgesManager
{
    //
    // Data cache
    //
    private static final String[] updateTimeProjection = new String[]{"UpdateTime"};
    /**
     * Columns needed to rebuild each cached badge's file paths and compare its stored hashes.
     */
    private static final String[] cacheProjection = new String[]{"GID", "SmallUrl", "SmallUrlHash", "LargeUrl",
            "LargeUrlHash"};
    /**
     * The order matches the argument order of BadgeInfo.from in applyBadgeList, so reordering the
     * columns changes which value lands in which field.
     */
    public static final String[] badgeProjection = new String[]{
            "GID", "Name", "Description", "Exclaim",
            "SmallUrl", "SmallUrlHash", "LargeUrl", "LargeUrlHash",
            "Url", "UnlockTime", "UpdateTime"
    };

    private static BadgesManager instance = null;
    private static String basePath;

    // task id 2 is the badge sync task
    private TaskManager.TaskListener syncListener = new TaskManager.TaskListener()
    {
        // On the first task 2 result the listener removes itself, so the add in each sync doesn't
        // pile up listeners. Results of other tasks are ignored.
        @Override
        public void onTaskResult(int taskId, Object result)
        {
            if (taskId == 2)
            {
                TaskManager.getInstance().removeListener(this);
                AppLog.warn("[BadgesMgr] sync badges: " + result);
            }
        }
    };

    /**
     * A single callable serves every sync. sync overwrites its settings before each submit, and
     * its outdatedRemoved flag carries over between runs.
     */
    private SyncBadgesCallable syncTask = new SyncBadgesCallable();

    // thumbnail icon size
    private static final int[] smallSize = new int[]{248, 248};
    // large image size
    private static final int[] largeSize = new int[]{696, 696};

    /**
     * Builds basePath/<id>_small or basePath/<id>_large, followed by Utils.getFileExtension of the
     * matching URL. basePath is set only in getInstance.
     */
    public static String getBadgeFilePath(BadgeInfo badge, boolean isSmall)
    {
        return basePath + "/" + badge.getId().toString() + (isSmall ? "_small" : "_large") +
                Utils.getFileExtension(isSmall ? badge.getUrlSmall() : badge.getUrlLarge());
    }

    //-------------------------------------------
    //  Initializer
    //-------------------------------------------
    public static BadgesManager getInstance()
    {
        // Creates the instance on first use. The base path is the app's internal files directory
        // plus /badges.
        if (instance == null)
        {
            instance = new BadgesManager();
            basePath = AppConfig.getInstance().getContext().getFilesDir().toString() + "/badges";
        }

        return instance;
    }

    /**
     * Sync badge, check new badge and remove invalid (removed or changed) badge.
     *
     * @param fragment fragment use auth token with
     */
    public void sync(androidx.fragment.app.FragmentActivity fragment)
    {
        // A run still in progress under task id 2 turns this call into a no-op.
        if (TaskManager.getInstance().isTaskRunning(2))
        {
            AppLog.warn("[BadgesMgr] Still processing badges.");
            return;
        }

        ScooterData scooter = AppConfig.getInstance().getDefScooter();

        // Without a default scooter there is no id to query with, so nothing is submitted.
        if (scooter == null)
        {
            return;
        }

        // Registers the self-removing listener, then fills the shared callable with the scooter
        // id, the application context and the activity before submitting it.
        TaskManager.getInstance().addListener(syncListener);
        syncTask.setUserId(scooter.getId());
        syncTask.setContext(AppConfig.getInstance().getContext());
        syncTask.setFragment(fragment);
        TaskManager.getInstance().submit(2, syncTask, false);
    }

    //----------------------------------------------
    //  Internal sync workers
    //----------------------------------------------
    private static class SyncBadgesCallable implements Callable<Object>
    {
        private UUID userId;
        private WeakReference<Context> context;
        private WeakReference<androidx.fragment.app.FragmentActivity> fragment;
        /**
         * Zero-length array used only as the monitor guarding the syncing flag in applyBadgeList.
         */
        private final Object[] syncLock = new Object[0];
        private boolean syncing = false;
        /**
         * Set when removeOutdatedBadges deletes rows, and cleared only after a successful server
         * reply. A failed request therefore makes the next run ask for the full list again.
         */
        private boolean outdatedRemoved = false;

        /**
         * Remove the outdated or incomplete badges.
         */
        private void removeOutdatedBadges()
        {
            // Remove the outdated or incomplete badges.
            Context ctx = context.get();

            // The context is held weakly. Once it is collected, nothing is checked.
            if (ctx == null)
            {
                return;
            }

            // get database instance
            ContentResolver db = ctx.getContentResolver();
            ArrayList<UUID> delIDs = new ArrayList<>();
            Cursor cursor = null;

            // load cache table data
            try
            {
                cursor = db.query(PatternProvider.BadgesContract.CONTENT_URI,
                        cacheProjection, null, null, null);

                if (cursor != null)
                {
                    while (cursor.moveToNext())
                    {
                        // Rebuilds a partial badge holding only URLs and hashes, which is all the
                        // path building and hash checks below need.
                        UUID id = UUID.fromString(cursor.getString(0));
                        String now = DateTime.now(DateTimeZone.UTC).toString();
                        BadgeInfo badge =
                                BadgeInfo.from(id, "", "",
                                        "", cursor.getString(1),
                                        cursor.getString(2),
                                        cursor.getString(3),
                                        cursor.getString(4),
                                        "", now, now);
                        // Check small icon
                        String smallBm = Utils.md5File(getBadgeFilePath(badge, true));

                        // A row is marked when a file's MD5 differs from its stored hash. The
                        // large icon is checked only after the small one matched, so each id is
                        // added at most once.
                        if (!smallBm.equals(badge.getHashSmall()))
                        {
                            delIDs.add(id);
                            continue;
                        }

                        // Check large icon
                        String bigBm = Utils.md5File(getBadgeFilePath(badge, false));
                        if (!bigBm.equals(badge.getHashLarge()))
                        {
                            delIDs.add(id);
                        }
                    }
                }
            }
            finally
            {
                // finally close cursor
                if (cursor != null)
                {
                    cursor.close();
                }
            }

            if (delIDs.size() == 0)
            {
                return;
            }

            //build delete condition
            String delCondition = "";
            // Joins the ids with OR. For ids a and b the loop adds ' GID='a' ', then 'OR ', then '
            // GID='b' ', giving ' GID='a' OR  GID='b' '.
            for (int ci = 0, ei = delIDs.size() - 1; ci <= ei; ++ci)
            {
                delCondition += " GID='" + delIDs.get(ci).toString() + "' ";
                if (ci != ei)
                {
                    delCondition += "OR ";
                }
            }

            // perform delete if need
            db.delete(PatternProvider.BadgesContract.CONTENT_URI, delCondition, null);
            // Only database rows are removed here. The flag makes call request the list from the
            // fixed default time, so these badges come back from the server.
            outdatedRemoved = true;
        }

        /**
         * Download new or updated resource
         *
         * @param badges new or changed badges
         */
        private void downloadBadges(final ArrayList<BadgeInfo> badges)
        {
            final Context ctx = context.get();

            if (ctx == null)
            {
                return;
            }

            // get database instance
            ContentResolver db = ctx.getContentResolver();
            FileDownloader downloader = null;

            File baseDir = new File(basePath);
            // Creates the badges directory if needed. The return value is ignored because an
            // existing directory is fine.
            baseDir.mkdir();

            for (BadgeInfo badge : badges)
            {
                // download small icon
                String file = getBadgeFilePath(badge, true);
                downloader = new FileDownloader(badge.getUrlSmall(), file);

                // Reads until readChunk returns false, and closes before the hash is read.
                while (downloader.readChunk()) {}
                downloader.close();

                // A small-icon mismatch skips the large download and the insert, so no row is
                // written for that badge.
                if (!downloader.getHash().equals(badge.getHashSmall()))
                {
                    // check failed, skip it
                    AppLog.warn("[BadgesMgr] small hash fail.");
                    continue;
                }

                // download large icon
                file = getBadgeFilePath(badge, false);
                downloader = new FileDownloader(badge.getUrlLarge(), file);

                while (downloader.readChunk()) {}
                downloader.close();

                // Same check for the large icon. Only a badge whose two hashes both match gets a
                // row.
                if (!downloader.getHash().equals(badge.getHashLarge()))
                {
                    // check failed, skip it
                    AppLog.warn("[BadgesMgr] big hash fail.");
                    continue;
                }

                // Success, store row
                ContentValues row = new ContentValues();

                row.put("GID", badge.getId().toString());
                // Name, description and exclaim are stored in their JSON form.
                row.put("Name", badge.getNameJson());
                row.put("Description", badge.getDescriptionJson());
                row.put("Exclaim", badge.getExclaimJson());
                row.put("SmallUrl", badge.getUrlSmall());
                row.put("SmallUrlHash", badge.getHashSmall());
                row.put("LargeUrl", badge.getUrlLarge());
                row.put("LargeUrlHash", badge.getHashLarge());
                row.put("Url", badge.getUrl());
                row.put("UnlockTime", badge.getUnlockTime().toString());
                row.put("UpdateTime", badge.getUpdateTime().toString());
                // New = 1 marks the badge unseen until the detail page sets it back to 0.
                row.put("New", 1);
                // insert to database
                db.insert(PatternProvider.BadgesContract.CONTENT_URI, row);
            }
        }

        /**
         * Get last badge list update time
         *
         * @return last updatetime, default is 1970-01-01
         */
        private DateTime getLastUpdateTime()
        {
            Context ctx = context.get();
            // Default used when there is no context or no stored row. It is built in the default
            // time zone.
            DateTime lastUpdate = new DateTime(1970, 1, 1, 0, 0);

            if (ctx == null)
            {
                return lastUpdate;
            }

            Cursor cursor = null;

            try
            {
                // Sorts by UpdateTime descending and reads only the first row, which is the newest
                // stored value.
                cursor = ctx.getContentResolver().query(
                        PatternProvider.BadgesContract.CONTENT_URI, updateTimeProjection, null, null,
                        "UpdateTime desc"
                );

                if (cursor == null || !cursor.moveToNext())
                {
                    // last upddate time unavailable
                    return lastUpdate;
                }

                // A stored value that doesn't parse as a date-time throws out of this method.
                lastUpdate = DateTime.parse(cursor.getString(0));
            }
            finally
            {
                // finally close cursor
                if (cursor != null)
                {
                    cursor.close();
                }
            }

            return lastUpdate;
        }

        /**
         * Delete invalid or replaced badges
         *
         * @param modified modified list
         */
        private void deleteBadges(ArrayList<BadgeInfo> modified)
        {
            Context ctx = context.get();

            if (ctx == null)
            {
                return;
            }

            // get database instance
            ContentResolver db = ctx.getContentResolver();

            for (BadgeInfo badge : modified)
            {
                // Files are deleted only when a row was actually removed.
                if (db.delete(PatternProvider.BadgesContract.CONTENT_URI,
                        "GID='" + badge.getId().toString() + "'", null)
                        > 0)
                {
                    // successfully delete database row, delete relative resource
                    (new File(BadgesManager.getBadgeFilePath(badge, true))).delete();
                    (new File(BadgesManager.getBadgeFilePath(badge, false))).delete();
                }
            }
        }

        /**
         * Populate new badge list for incremental sync
         *
         * @param result returned badge list
         */
        private void applyBadgeList(GetBadgeListOutData result)
        {
            Context ctx = context.get();

            if (ctx == null)
            {
                return;
            }

            // Waits while another run is applying a list; notifyAll in the finally block below
            // ends the wait. An interrupt ends the wait early and is ignored.
            synchronized (syncLock)
            {
                if (syncing)
                {
                    try
                    {
                        syncLock.wait();
                    }
                    catch (InterruptedException ex) { }
                }
            }

            syncing = true;

            Cursor cursor = null;

            // load badge table data
            try
            {
                cursor = ctx.getContentResolver().query(PatternProvider.BadgesContract.CONTENT_URI,
                        badgeProjection,
                        null,
                        null,
                        null);

                // create empty old badges
                HashMap<String, BadgeInfo> oldBadges = new HashMap<>();

                if (cursor != null)
                {
                    // fetch all old badges
                    while (cursor.moveToNext())
                    {
                        // Every stored badge is keyed by its id string, so server ids can be
                        // matched directly.
                        BadgeInfo badge =
                                BadgeInfo.from(UUID.fromString(cursor.getString(0)),
                                        cursor.getString(1),
                                        cursor.getString(2),
                                        cursor.getString(3),
                                        cursor.getString(4),
                                        cursor.getString(5),
                                        cursor.getString(6),
                                        cursor.getString(7),
                                        cursor.getString(8),
                                        cursor.getString(9),
                                        cursor.getString(10));
                        oldBadges.put(badge.getId().toString(), badge);
                    }
                }

                ArrayList<BadgeInfo> newBadges = new ArrayList<>();
                ArrayList<BadgeInfo> modified = new ArrayList<>();

                // perform update the smae id but modified badges
                for (BadgeData badgeData : result.Badges)
                {
                    String badgeId = badgeData.Id.toString();

                    // A known badge is replaced only when either image hash differs, and an
                    // unchanged one is skipped. Local badges missing from the server list are left
                    // alone.
                    if (oldBadges.containsKey(badgeId))
                    {
                        BadgeInfo badge = oldBadges.get(badgeId);
                        // check small and large icon hash to use
                        boolean invalid =
                                !badge.getHashLarge().equals(badgeData.HashFileLarge) ||
                                        !badge.getHashSmall().equals(badgeData.HashFileSmall);

                        if (invalid)
                        {
                            // remove the invalidate badge
                            modified.add(badge);
                            // redownloa the invalidate badge
                            newBadges.add(BadgeInfo.from(badgeData));
                        }
                    }
                    else
                    {
                        // download the new badge
                        newBadges.add(BadgeInfo.from(badgeData));
                    }
                }

                // remove the invalidate badges
                deleteBadges(modified);
                // download the new and invalid badge
                downloadBadges(newBadges);
            }
            finally
            {
                // finally close cursor
                if (cursor != null)
                {
                    cursor.close();
                }

                // Always clears the flag and wakes waiting runs, even when a query or a download
                // throws.
                synchronized (syncLock)
                {
                    syncing = false;
                    syncLock.notifyAll();
                }
            }
        }

        /**
         * Sync the badge list with the server
         *
         * @return TRUE on success, otherwise FALSE
         */
        @Override
        public Object call()
        {
            WebApiClient webApi = ((App) AppConfig.getInstance().getContext()).getWebApi();
            // Uses the activity if it is still alive. With no valid token the run ends with FALSE
            // before touching the database.
            OAuth2TokenData oAuth2TokenData = Utils.getValidTokenOrLogout(fragment != null? fragment.get(): null);

            if (oAuth2TokenData == null)
            {
                AppLog.errorTagged("BadgesManager", "SyncBadgesCallable oAuth2TokenData is null");
                return Boolean.FALSE;
            }

            // Step 1 : delete mismatch badge
            removeOutdatedBadges();
            // The newest stored UpdateTime is sent with the request, or the default when badges
            // were removed so that they are listed again.
            DateTime lastUpdate = outdatedRemoved ? new DateTime(1970, 1, 1, 0, 0) : getLastUpdateTime();
            // Asks for the user's badges changed since lastUpdate, with images at the small and
            // large sizes declared above.
            WebResult<GetBadgeListOutData> myBadgeData =
                    webApi.getBadgeList(oAuth2TokenData.getAccessTokenData(),
                            userId,
                            lastUpdate,
                            smallSize,
                            largeSize);

            // Only a reply with a success code and a body is applied. Any other reply returns
            // FALSE and leaves outdatedRemoved set.
            if (myBadgeData != null && myBadgeData.getError().getCode() == WebResult.HTTP_SUCCESS && myBadgeData.getData() != null)
            {
                // Step 2 : download new badge
                applyBadgeList(myBadgeData.getData());
                outdatedRemoved = false;

                return Boolean.TRUE;
            }

            return Boolean.FALSE;
        }

        /**
         * Held weakly so a queued sync doesn't keep a finished activity alive.
         */
        public void setFragment(androidx.fragment.app.FragmentActivity fragment)
        {
            this.fragment = new WeakReference<>(fragment);
        }

        public void setContext(Context context)
        {
            this.context = new WeakReference<>(context);
        }

        public void setUserId(UUID userId)
        {
            this.userId = userId;
        }
    }
}
