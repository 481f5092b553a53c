/*
 * Keeps the in-memory list of playable ads in step with the ad table of a content provider and
 * with the ad files on disk. Three background tasks share the work. The updater replaces the table
 * with a new server list and deletes the files of dropped ads. The refresh task queues downloads
 * for rows whose file is missing or fails its MD5 check, and the cache loader publishes the rows
 * whose files pass it. Results reach the ads list only through posts to the main-thread handler.
 * Table changes seen by the observer rerun the loader and the refresh, and each finished download
 * is merged into the list and reported to the listener.
 */
package com.galmetia.smartclient.ad;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import app.log.AppLog;

import com.galmetia.smartclient.data.entities.File;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.model.SmartClientContract;
import com.galmetia.smartclient.util.TaskManager;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.download.AdDownloadManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class AdManager {
    public interface OnAdsChangedListener {
        void onAdsChanged();
    }

    /**
     * Ordered list backing the listener's UI. The cache loader replaces it wholesale and each
     * download edits it, always inside a runnable posted to the main looper.
     */
    private ArrayList<MobAdData> ads = new ArrayList<>();
    private OnAdsChangedListener listener;
    private AdDownloadManager mdownloadMgr;
    /**
     * Main-looper handler: it receives the observer callbacks and carries background results back
     * to the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single reusable updater; each updateAds call overwrites its pending array before
     * submitting it.
     */
    private AdListUpdater adListUpdater = new AdListUpdater();

    /**
     * Runs after the debounce delay. It reloads the verified cache into the list, then checks for
     * files that still need downloading.
     */
    private Runnable dbChangeRunnable = new Runnable() {
        @Override
        public void run() {
            AppLog.warn("[AdManager] db changed.");
            loadCache();
            refreshList();
        }
    };

    private ContentObserver contentObserver = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Removing the pending run before reposting it collapses a burst of change
            // notifications, such as a delete followed by a bulk insert, into one reload 200 ms
            // after the last one.
            handler.removeCallbacks(dbChangeRunnable);
            handler.postDelayed(dbChangeRunnable, 200);
        }
    };

    /**
     * Background task that reads the active rows and keeps those whose file exists and whose MD5
     * equals the stored hash. It then hands the result to the main thread.
     */
    private Callable<Object> loadCacheTask = new Callable<Object>() {
        @Override
        public Object call() {
            try {
                ArrayList<MobAdData> adsInCache = queryAds();
                final ArrayList<MobAdData> authEnabledAds = new ArrayList<>();

                for (MobAdData ad : adsInCache) {
                    String path = AdDownloadManager.buildFilePath(ad.Id.toString(), ad.FileName);
                    java.io.File file = new java.io.File(path);
                    if (file.exists()) {
                        String hash = Utils.md5File(path);
                        // A row with no stored hash is never treated as cached, even if its file
                        // exists.
                        if(ad.Hash != null && ad.Hash.equals(hash)) {
                            AppLog.warn("[AdManager] load cache " + ad.Id );
                            authEnabledAds.add(ad);
                        }
                    }
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        int countOld = ads.size();
                        int countNew = authEnabledAds.size();
                        boolean isTheSame = true;

                        // The lists count as the same only when both have the same non-zero size
                        // and equal ids at each position. An empty result is therefore always
                        // published and notified. Example: old [A,B] and new [B,A] differ at index
                        // 0, so the list is replaced.
                        if(countNew<=0 || countNew!=countOld) {
                            isTheSame = false;
                        } else {
                            for(int i=0; i<countNew; i++) {
                                if(!authEnabledAds.get(i).Id.equals(ads.get(i).Id)) {
                                    isTheSame = false;
                                    break;
                                }
                            }
                        }

                        if(isTheSame) {
                            return;
                        }

                        // Swapping the reference means entries merged in from downloads are
                        // dropped in favour of what the table and disk currently show.
                        ads = authEnabledAds;
                        listener.onAdsChanged();
                        AppLog.warn("[AdManager] notify from loadDb");
                    }
                });
            } catch (Exception e) {
                AppLog.warn("[AdManager] Exception in AdAdapter query db. " + e);
            }

            // The return value carries no meaning; failures are only logged.
            return true;
        }
    };


    /**
     * Replaces the stored ad table with the list from the server. It deletes the files of stored
     * ads absent from the new list, empties the table, then bulk-inserts the new rows with their
     * times shifted by the local offset in hours.
     */
    private class AdListUpdater implements Callable<Object> {
        private MobAdData[] pendingAds;

        /**
         * Reads only the id and file name of each stored row, which is all that is needed to
         * locate that ad's file.
         */
        private MobAdData[] queryStoredAds(ContentResolver contentResolver) {

            Cursor cursor = null;
            try {
                ArrayList<MobAdData> list = new ArrayList<>();
                cursor = contentResolver.query(SmartClientContract.AdContract.CONTENT_URI,
                        new String[] {
                                "AdId",
                                "FileName" },
                        null, null, null);

                if(cursor!=null) {
                    while (cursor.moveToNext()) {
                        MobAdData data = new MobAdData();
                        // UUID.fromString throws on a malformed id, which ends the whole query and
                        // makes the caller's catch abandon the update. The finally block still
                        // closes the cursor.
                        data.Id = UUID.fromString(cursor.getString(0));
                        data.FileName = cursor.getString(1);
                        list.add(data);
                    }
                }
                return list.toArray(new MobAdData[list.size()]);
            } finally {
                if(cursor!=null) {
                    cursor.close();
                }
            }
        }


        /**
         * Matches by id only. Each stored ad is checked with a nested scan, so the cost grows with
         * stored count times pending count.
         */
        private void deleteStaleFiles(MobAdData[] storedAds, MobAdData[] pending) {
            ArrayList<MobAdData> stales = new ArrayList<MobAdData>();

            for (MobAdData storedAd : storedAds) {
                boolean found = false;
                for (MobAdData pendingAd : pending) {
                    if (storedAd.Id.equals(pendingAd.Id)) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    stales.add(storedAd);
                }
            }

            for (MobAdData stale : stales) {
                java.io.File f = new java.io.File(AdDownloadManager.buildFilePath(stale.Id.toString(), stale.FileName));
                if (f.exists()) {
                    f.delete();
                }
            }
        }

        public void setPendingAds(MobAdData[] pendingAds) {
            this.pendingAds = pendingAds;
        }

        @Override
        public Object call() {
            // Copying keeps a later setPendingAds from changing the array in the middle of this
            // run. The MobAdData elements are still shared with the caller, so the time shift
            // below changes the caller's objects too.
            MobAdData[] copy = Arrays.copyOf(pendingAds, pendingAds.length);

            try {
                ContentResolver cr = AppConfig.getInstance().getContext().getContentResolver();
                // Stale files are removed before the table is cleared, because the stored rows are
                // the only record of which files belong to old ads.
                deleteStaleFiles(queryStoredAds(cr), copy);

                // clear table
                cr.delete(SmartClientContract.AdContract.CONTENT_URI, null, null);

                // insert
                ContentValues[] values = new ContentValues[copy.length];
                DateTime now = DateTime.now();
                // The device zone's offset at this instant, in milliseconds, is truncated to whole
                // hours. An offset of 19,800,000 ms gives 5, so half-hour zones lose their extra
                // 30 minutes.
                long offset = now.getZone().getOffset(now.getMillis());
                int diff = (int) TimeUnit.MILLISECONDS.toHours(offset);

                for(int i=0; i<copy.length; i++) {
                    MobAdData pendingAd = copy[i];
                    ContentValues value = new ContentValues();
                    // Only times after the threshold year are shifted. An EndTime at the early
                    // date that queryAds compares ENDTIME against is therefore stored unchanged
                    // and still matches there.
                    if (pendingAd.StartTime.getYear() > 2000) {
                        pendingAd.StartTime = pendingAd.StartTime.plusHours(diff);
                    }

                    if (pendingAd.EndTime.getYear() > 2000) {
                        pendingAd.EndTime = pendingAd.EndTime.plusHours(diff);
                    }

                    value.put("AdId", pendingAd.Id.toString());
                    value.put("Name", pendingAd.Name);
                    value.put("FileName", pendingAd.FileName);
                    value.put("Hash", pendingAd.Hash);
                    value.put("Type", pendingAd.Type);
                    value.put("Score", pendingAd.Score);
                    value.put("Url", pendingAd.Url);
                    value.put("StartTime", pendingAd.StartTime.getMillis());
                    value.put("EndTime", pendingAd.EndTime.getMillis());
                    values[i] = value;
                }

                // All rows go in one bulk call. When the provider reports this change on the URI,
                // the observer above reloads the list from these rows.
                cr.bulkInsert(SmartClientContract.AdContract.CONTENT_URI, values);
            } catch (Exception e) {
                AppLog.warn("[AdManager] Exception in update ad list. " + e);
            }

            return true;
        }
    }

    /**
     * Background task that finds the active rows whose file is missing or whose MD5 differs from
     * the stored hash. It deletes any such file and starts downloading those ads.
     */
    private Callable<Object> refreshListTask = new Callable<Object>() {
        @Override
        public Object call() {
            try {
                ArrayList<MobAdData> adsInCache = queryAds();
                ArrayList<File> adsToDownload = new ArrayList<>();
                for (MobAdData ad : adsInCache) {
                    String path = AdDownloadManager.buildFilePath(ad.Id.toString(), ad.FileName);
                    java.io.File f = new java.io.File(path);
                    boolean download = true;
                    if (f.exists()) {
                        String hash = ad.Hash;
                        // A null stored hash always forces a download, even for an existing file.
                        if(hash!=null && hash.equals(Utils.md5File(path))) {
                            download = false;
                        }
                    }

                    if(download) {
                        if(f.exists()) {
                            f.delete();
                        }

                        AppLog.warn("[AdManager] download " + ad.Id);
                        adsToDownload.add(ad);
                    }
                }

                if (adsToDownload.size() > 0) {
                    // Any running download batch is cancelled first, so only the latest set is
                    // fetched. Nothing is cancelled when every file already checks out.
                    mdownloadMgr.cancel();
                    mdownloadMgr.startDownload(adsToDownload);
                }
            } catch (Exception e) {
                AppLog.warn("[AdManager] Refresh list exception. " + e);
            }

            return true;
        }
    };


    /**
     * The table observer is registered right away, so unregisterObserver must be called to stop
     * its callbacks. The download listener built here merges each finished ad into the list.
     */
    public AdManager(final OnAdsChangedListener listener) {
        AppLog.debug("[AdManager] AdManager");
        
        Context context = AppConfig.getInstance().getContext();
        context.getContentResolver().registerContentObserver(SmartClientContract.AdContract.CONTENT_URI, true, contentObserver);

        this.listener = listener;
        mdownloadMgr = new AdDownloadManager(new AdDownloadManager.DownloadListener() {
            @Override
            public void onDownloaded(String filePath, File file) {
                // The downloader works on the general File entity, and only MobAdData results
                // belong in the ad list.
                if (!(file instanceof MobAdData)) {
                    AppLog.debugTagged("AdManager", "Downloaded file is not MobAdData: " + file.FileName);
                    return;
                }

                final File entity = file;
                AppLog.warn("[AdManager] download ok " + file.Id);
                
                try {
                    // The merge runs on the main thread, so it never interleaves with the cache
                    // loader's list swap, which is posted to the same handler.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            MobAdData duplicated = null;
                            for (Iterator<MobAdData> iterator = ads.iterator(); iterator.hasNext();) {
                                MobAdData ad = iterator.next();
                                // drop placeholder entries with an all-zero id
                                if (ad.Id.toString().equals("00000000-0000-0000-0000-000000000000")) {
                                    iterator.remove();
                                    continue;
                                }

                                // The loop has no break, because it must keep going to remove
                                // every placeholder. If several entries share the id, only the
                                // last one is remembered.
                                if (ad.Id.equals(entity.Id)) {
                                    duplicated = ad;
                                }
                            }

                            if (duplicated != null) {
                                // Removing the old entry first keeps one copy per id after the add
                                // below.
                                ads.remove(duplicated);
                            }

                            ads.add((MobAdData) entity);

                            // compareTo orders by descending Score, and Collections.sort is
                            // stable. Equal scores keep their current order, with the new ad last
                            // in its group.
                            Collections.sort(ads);

                            AppLog.warn("[AdManager] download complete. notify changed.");
                            AdManager.this.listener.onAdsChanged();
                        }
                    });
                } catch (Exception e) {
                    AppLog.warn("[AdManager] Exception in download mgr callback. " + e);
                }
            }

            @Override
            public void onFailed(File file) {
                AppLog.warn("[AdManager] download fail " + file.Id);
            }
        });
    }


    /**
     * The pager reads this on the main thread. The size changes only inside main-thread runnables.
     */
    public int getAdCount() {
       return ads.size();
    }

    public MobAdData getAd(int pos) {
        return ads.get(pos);
    }

    /**
     * This only schedules the loader; the list changes later, when the posted result runs.
     */
    public void loadCache() {
        TaskManager.getInstance().submit(9, loadCacheTask, false);
    }


    /**
     * Returns the rows active now, highest Score first and ties ordered by AdId. On a query error
     * it logs and returns whatever was read so far, which may be empty. The background tasks call
     * it.
     */
    public ArrayList<MobAdData> queryAds() {
        ArrayList<MobAdData> ads = new ArrayList<>();
        int count = 0;
        Cursor cursor = null;
        try {
            ContentResolver contentResolver = AppConfig.getInstance().getContext().getContentResolver();
            // The last entry appends a computed column to EndTime: SQLite's local current time in
            // milliseconds, aliased now, which the selection below uses.
            String[] projection = new String[] {
                    "AdId",
                    "Name",
                    "FileName",
                    "Hash",
                    "Type",
                    "Score",
                    "Url",
                    "StartTime",
                    "EndTime, strftime('%s', datetime('now', 'localtime'))*1000 as now",
            };

            // A row passes when ENDTIME equals the milliseconds of a fixed early date, whatever
            // its start. It also passes when now lies between STARTTIME and ENDTIME, both ends
            // included. ENDTIME is truncated to whole seconds through datetime before the
            // comparison.
            String whereClause = "ENDTIME=strftime('%s', '0001-01-01T00:00:00Z')*1000 OR (now >= STARTTIME AND now <= strftime('%s', datetime(ENDTIME/1000, 'unixepoch'))*1000)";
            cursor = contentResolver.query(SmartClientContract.AdContract.CONTENT_URI,
                    projection,
                    whereClause,
                    null,
                    "Score DESC, AdId");


            if (cursor != null) {
                while(cursor.moveToNext()) {
                    ++count;
                    MobAdData ad = new MobAdData();
                    ad.Id = UUID.fromString(cursor.getString(0));
                    ad.Name = cursor.getString(1);
                    ad.FileName = cursor.getString(2);
                    ad.Hash = cursor.getString(3);
                    ad.Type = cursor.getInt(4);
                    ad.Score = cursor.getDouble(5);
                    ad.Url = cursor.getString(6);
                    // Stored milliseconds are read back in the default zone, and the updater's
                    // hour shift is not undone here.
                    ad.StartTime = new DateTime(cursor.getLong(7), DateTimeZone.getDefault());
                    ad.EndTime = new DateTime(cursor.getLong(8), DateTimeZone.getDefault());
                    ads.add(ad);
                }
            }
        } catch (Exception e) {
            AppLog.warn("[AdManager] query list exception. " + e);
        }

        // The cursor is closed after the try block rather than in finally; any exception has
        // already been caught above.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        AppLog.debug("queryAd():" + count);
        return ads;
    }

    public void refreshList() {
        TaskManager.getInstance().submit(10, refreshListTask, false);
    }

    /**
     * Pairs with the registration in the constructor. After this call, table changes no longer
     * trigger reloads, though tasks already queued still run.
     */
    public void unregisterObserver() {
        AppConfig.getInstance().getContext().getContentResolver().unregisterContentObserver(contentObserver);
    }

    /**
     * Always returns true, because the update runs later on a background task. Calling again
     * overwrites the pending array, so a task that has not started yet stores the newest list.
     */
    public boolean updateAds(MobAdData[] adArr) {
        adListUpdater.setPendingAds(adArr);
        TaskManager.getInstance().submit(11, adListUpdater, false);
        return true;
    }
}
