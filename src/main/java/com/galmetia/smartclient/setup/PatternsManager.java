/*
 * Keeps a local content-provider copy of the default scooter's downloadable sound and light themes
 * in step with the server list, downloads their files into app storage, and hands complete themes
 * back to callers. syncWithServer submits two reusable background tasks through TaskManager. One
 * fetches the scooter's feature ids and posts them to AppConfig on the main thread. The other
 * waits briefly for the first, fetches the same list, turns it into Theme objects, compares them
 * with the stored rows, deletes, inserts and updates rows, downloads every item not yet Ready, and
 * passes the re-read sound and light themes to SoundPatternManager and ChargerRegistry. The static
 * baseDir set by createDirs must exist before any file path is built, and the volatile released
 * flag lets release stop a download between chunks.
 */
package com.galmetia.smartclient.setup;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.galmetia.smartclient.App;
import com.galmetia.smartclient.cache.WebApiClient;
import com.galmetia.smartclient.cache.WebResult;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.model.PatternProvider;
import com.galmetia.smartclient.util.TaskManager;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.download.FileDownloader;
import com.galmetia.smartclient.webapi.model.GetScooterDlcListOutData;
import com.galmetia.smartclient.webapi.model.OAuth2TokenData;
import com.galmetia.smartclient.webapi.model.ScooterData;
import com.galmetia.smartclient.webapi.model.ScooterDlcFile;
import com.galmetia.smartclient.webapi.model.ScooterDlcFileItem;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Callable;

import app.log.AppLog;

import org.joda.time.DateTime;

/**
 * Singleton owning both background tasks and the released flag; syncWithServer, getThemes(int,
 * boolean), clearNewFlag and release are the calls used from outside.
 */
public class PatternsManager {

    /**
     * Built lazily by getInstance and cleared by destroyInstance; SyncTask also calls getInstance
     * to read the synced themes back.
     */
    private static PatternsManager instance = null;

    // built-in light themes, listed first and in this order
    public static UUID[] lightThemeIds = {
        UUID.fromString("1d894850-4f01-49d7-abe0-dbaa64e46835"),
        UUID.fromString("a15a20df-1e17-4b43-84e7-6e3400bc15dc"),
            UUID.fromString("489f1b59-2864-4d02-8848-1924f00f69e6")
    };

    // built-in sound themes, listed first and in this order
    public static UUID[] soundThemeIds = {
            UUID.fromString("9121cec8-2e6f-4d6a-9397-0b9a4c654661"),
            UUID.fromString("357d224c-886a-469d-98b3-10ae577cfcc1"),
            UUID.fromString("f8922ff8-951f-4c10-a807-e1379e04a51d"),
            UUID.fromString("b3c0525f-22cf-410d-aa88-e7316d38e625"),
            UUID.fromString("316ca847-a943-4cad-a459-f9841751666f"),
            UUID.fromString("59338f05-cf61-40d4-ab0e-007460385719"),
            UUID.fromString("18062f98-6937-404b-8ddb-02d0ccf92df5"),
            UUID.fromString("8611c83e-1223-4f6a-adde-04ae1026b9b6")
    };

    /**
     * Maps a theme type and item subtype to a folder under baseDir: type 1 gives sounds and any
     * other type gives lights; subtype 2 gives raw, 3 gives background, and anything else gives
     * preview. For example buildPath(2, 1) yields baseDir + "/lights/preview". baseDir is assigned
     * only in SyncTask.createDirs, so that must have run before this result is used for files.
     */
    public static String buildPath(int type, int subType) {
        String typePath = (type == 1) ? "sounds" : "lights";
        String subTypePath;
        if (subType == 2) {
            subTypePath = "raw";
        } else if (subType == 3) {
            subTypePath = "background";
        } else {
            subTypePath = "preview";
        }

        return baseDir + "/" + typePath + "/" + subTypePath;
    }

    /**
     * One theme row with its items; type 1 is treated as a sound theme and type 2 as a light theme
     * by buildPath, insertTheme and the getThemes callers. items is filled in separately after
     * create.
     */
    public static class Theme {
        public UUID themeId;
        public String name;
        public int type;
        public boolean isNew;
        public DateTime timestamp;
        public ThemeItem[] items;

        /**
         * Leaves items null; every caller assigns the items array after reading them.
         */
        public static Theme create(UUID themeId, String name, int type, boolean isNew, DateTime timestamp) {
            Theme theme = new Theme();
            theme.themeId = themeId;
            theme.name = name;
            theme.type = type;
            theme.isNew = isNew;
            theme.timestamp = timestamp;
            return theme;
        }

        /**
         * True only when at least one item exists and every item's ready flag is set, so a null or
         * empty items array counts as not ready.
         */
        public boolean allItemsReady() {

            if (items == null || items.length == 0) {
                return false;
            }

            for (ThemeItem item : items) {
                if (!item.ready) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * One downloadable file of a theme; savedPath and ready are set by downloadFiles once the
     * downloaded file's hash matches the stored one.
     */
    public static class ThemeItem {
        public UUID itemId;
        public int type;
        public int subType;
        public String url;
        public String hash;
        public byte[] signature;
        public String savedPath;
        public boolean ready;

        public static ThemeItem create(UUID itemId, UUID themeId, int type, int subType, String url, String hash, byte[] signature, String savedPath, boolean ready) {
            ThemeItem item = new ThemeItem();
            item.itemId = itemId;
            item.type = type;
            item.subType = subType;
            item.url = url;
            item.hash = hash;
            item.signature = signature;
            item.savedPath = savedPath;
            item.ready = ready;
            return item;
        }
    }

    /**
     * Projection for the theme-join-item query, read by position in loadFromDatabase and
     * getThemes: index 0 is the theme GID, 4 the timestamp, 5 the item GID, 10 the signature hex
     * and 12 Ready, so reordering it means changing every getString and getInt index there.
     */
    private static final String[] themeColumns = {
        "Theme.GID",
        "Name",
        "Theme.Type",
        "New",
        "TimeStamp",
        "ThemeItem.GID",
        "ThemeItem.Type",
        "SubType",
        "Url",
        "Hash",
        "Signature",
        "SavedPath",
        "Ready",
    };

    /**
     * Root folder for downloaded files, set once by createDirs to the app files directory plus
     * "/patterns"; being static, it survives destroyInstance and is shared with buildPath.
     */
    private static String baseDir = null;

    /**
     * The same task objects are reused for every sync; syncWithServer sets their scooter id and
     * activity only when no task with that id is running, so a running task's fields are not
     * changed under it.
     */
    private SyncTask syncTask = new SyncTask();
    private FeatureFetchTask featureTask = new FeatureFetchTask();
    /**
     * Volatile because release writes it from the caller's thread while downloadFiles polls it on
     * the task thread between chunks; syncWithServer sets it back to false.
     */
    private volatile boolean released = false;

    /**
     * Gives SyncTask the back-reference its download loop uses to read released.
     */
    private PatternsManager() {
        syncTask.owner = this;
    }

    public static PatternsManager getInstance() {
        if (instance == null) {
            instance = new PatternsManager();
        }
        return instance;
    }

    /**
     * Setting released first makes a running download stop at its next chunk check; dropping the
     * instance makes the next getInstance build fresh task objects.
     */
    public static void destroyInstance() {
        if (instance != null) {
            instance.release();
            instance = null;
        }
    }

    /**
     * Runnable posted to the main looper so AppConfig receives the feature ids on the main thread;
     * featureIds is null when the server reports no features.
     */
    private static class FeatureSetter implements Runnable {
        private UUID[] featureIds;

        public void setFeatureIds(UUID[] featureIds) {
            this.featureIds = featureIds;
        }

        @Override
        public void run() {
            AppConfig.getInstance().setSoftwareCustomizeFeatures(featureIds);
        }
    }

    /**
     * Requests the scooter's DLC list and forwards only its feature ids; SyncTask polls
     * TaskManager for this task before sending the same request itself.
     */
    private static class FeatureFetchTask implements Callable<Object> {
        private Handler handler = new Handler(Looper.getMainLooper());
        /**
         * Held weakly so a queued task does not keep a closed activity alive; if it has gone, null
         * is passed on to Utils.getValidTokenOrLogout.
         */
        private WeakReference<androidx.fragment.app.FragmentActivity> activityRef;
        private UUID scooterId;
        private FeatureSetter featureSetter;

        public void setActivity(androidx.fragment.app.FragmentActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        public void setScooterId(UUID scooterId) {
            this.scooterId = scooterId;
        }

        /**
         * Copies each feature Id in server order into a new array, so three features give a
         * three-element array; with null data or zero features null is posted instead of an empty
         * array.
         */
        private void applyFeatures(GetScooterDlcListOutData scooterDlcListData) {
            int total = (scooterDlcListData == null) ? 0 : scooterDlcListData.Features.length;
            UUID[] featureIds = null;
            if (total > 0) {
                featureIds = new UUID[total];
                for (int j = 0; j < total; ++j) {
                    featureIds[j] = scooterDlcListData.Features[j].Id;
                }
            }
            // apply on the main thread
            featureSetter.setFeatureIds(featureIds);
            // call creates a new FeatureSetter on every run, so each run posts its own setter with
            // its own ids.
            handler.post(featureSetter);
        }

        /**
         * Runs on a TaskManager thread: obtains a token, fetches the list, and applies features
         * only if the default scooter still has the id this task was given, so a result for a
         * scooter the user has since switched away from is dropped. It returns null on every path.
         */
        @Override
        public Object call() {
            SystemClock.elapsedRealtime();

            AppLog.warn("[PatternsMgr] get features start tid=" + Thread.currentThread().getId());

            // Created before any early return so applyFeatures always has a setter to fill and
            // post.
            featureSetter = new FeatureSetter();
            /* fetch theme list from server */

            App app = (App) AppConfig.getInstance().getContext();
            WebApiClient webApi = app.getWebApi();

            androidx.fragment.app.FragmentActivity activity = (activityRef == null) ? null : activityRef.get();
            OAuth2TokenData oAuth2TokenData = Utils.getValidTokenOrLogout(activity);

            // Without a token the task ends before any request is sent and the features already in
            // AppConfig stay as they were.
            if (oAuth2TokenData == null) {
                AppLog.errorTagged("PatternsManager", "get features oAuth2TokenData is null");
                return null;
            }

            WebResult webResult = webApi.getScooterDlcList(oAuth2TokenData.getAccessTokenData(), scooterId);

            // A null payload means the request failed; its error code is logged and nothing is
            // applied.
            if (webResult.getData() == null) {
                AppLog.warn("[PatternsMgr] get features end: fetch dlc fail. " + webResult.getError().getCode());
                return null;
            }

            // The default scooter is read again after the request because it may have changed
            // while the request was in flight.
            ScooterData scooterData = AppConfig.getInstance().getDefScooter();
            if (scooterData == null) {
                AppLog.warn("[PatternsMgr] get features end: sd is null");
                return null;
            } else if (!scooterData.getId().equals(scooterId)) {
                AppLog.warn("[PatternsMgr] get features end: id is dif=" + scooterData.getId() + "," + scooterId);
                return null;
            }

            applyFeatures((GetScooterDlcListOutData) webResult.getData());

            AppLog.warn("[PatternsMgr] get features end");

            return null;
        }
    }

    /**
     * Mirrors the server's theme list for one scooter into the content provider, downloads pending
     * files, and passes the stored themes to the sound and light consumers; owner supplies the
     * released flag.
     */
    private static class SyncTask implements Callable<Object> {
        private Handler handler = new Handler(Looper.getMainLooper());
        private WeakReference<androidx.fragment.app.FragmentActivity> activityRef;

        private PatternsManager owner;

        private UUID scooterId;

        public void setActivity(androidx.fragment.app.FragmentActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        public void setScooterId(UUID scooterId) {
            this.scooterId = scooterId;
        }

        /**
         * Writes the theme row, then one item row per item linked by TID. Light themes (type 2)
         * skip type 1 items whose URL lacks "zip" in any letter case, while an item with a null
         * URL is still written; for example, a type 1 item whose URL ends in .png is dropped from
         * a light theme.
         */
        private void insertTheme(ContentResolver resolver, Theme theme) {
            boolean isNew = theme.isNew;

            // built-in themes are never flagged as new
            UUID themeId = theme.themeId;
            for (UUID id : lightThemeIds) {
                if (id.equals(themeId)) {
                    isNew = false;
                    break;
                }
            }

            for (UUID id : soundThemeIds) {
                if (id.equals(themeId)) {
                    isNew = false;
                    break;
                }
            }

            ContentValues values = new ContentValues();
            values.put("GID", theme.themeId.toString());
            values.put("Name", theme.name);
            values.put("Type", theme.type);
            values.put("New", isNew);
            // Stored as DateTime text so loadFromDatabase and getThemes can read it back with
            // DateTime.parse.
            values.put("TimeStamp", theme.timestamp.toString());
            resolver.insert(PatternProvider.ThemeContract.CONTENT_URI, values);

            for (ThemeItem item : theme.items) {
                // light themes only keep type 1 items that are zip archives
                if (theme.type == 2
                        && item.type == 1) {
                    if (item.url != null
                            && !item.url.toLowerCase(Locale.getDefault()).contains("zip"))
                        continue;
                }
                values = new ContentValues();
                values.put("GID", item.itemId.toString());
                values.put("TID", theme.themeId.toString());
                values.put("Type", item.type);
                values.put("SubType", item.subType);
                values.put("Url", item.url);
                values.put("Hash", item.hash);
                // Signatures are stored as hex text; a null signature becomes an empty string,
                // which readers convert back through Utils.hexToBytes.
                values.put("Signature", (item.signature == null) ? "" : Utils.toHexString(item.signature));
                values.put("SavedPath", item.savedPath);
                values.put("Ready", item.ready);
                resolver.insert(PatternProvider.ThemeItemContract.CONTENT_URI, values);
            }
        }

        /**
         * Removes the files of one theme using its stored item rows: subtype 1 deletes the folder
         * named after the theme id inside the preview folder, which is where extractZip unpacks
         * archives; subtypes 2 and 3 delete the single saved file; other subtypes are left alone.
         * The rows themselves are removed later by removeRecords.
         */
        private void deleteThemeFiles(ContentResolver resolver, int thmType, UUID themeId) {

            Cursor itemCur = null;
            try {
                // downloadColumns makes index 0 the SubType and index 1 the SavedPath read below.
                itemCur = resolver.query(PatternProvider.ThemeItemContract.CONTENT_URI, downloadColumns,
                        "TID='" + themeId.toString() + "'", null, null);
                if (itemCur != null) {
                    while (itemCur.moveToNext()) {
                        int subType = itemCur.getInt(0);
                        String savedPath = itemCur.getString(1);
                        File file = null;
                        switch (subType) {
                            case 1:
                                String dirPath = buildPath(thmType, subType) + "/" + themeId;
                                Utils.deleteRecursively(new File(dirPath));
                                break;
                            case 2:
                            case 3:
                                file = new File(savedPath);
                                // File.delete just returns false for a file that is absent, so the
                                // loop carries on.
                                file.delete();
                                break;
                        }
                    }
                }
            } finally {
                if (itemCur != null) {
                    itemCur.close();
                }
            }
        }

        /**
         * For each id the item rows are deleted before the theme row; a failure is logged and the
         * loop moves to the next id.
         */
        private void removeRecords(ContentResolver resolver, ArrayList<UUID> records) {

            for (UUID uuid : records) {
                try {
                    resolver.delete(PatternProvider.ThemeItemContract.CONTENT_URI, "TID='" + uuid + "'", null);
                    resolver.delete(PatternProvider.ThemeContract.CONTENT_URI, "GID='" + uuid + "'", null);
                } catch (Exception e) {
                    AppLog.warn("[PatternsMgr] remove record + " + uuid + " fail.");
                }
            }
        }

        /**
         * Only the theme name is compared at theme level; items are matched by id, and only items
         * present in both lists are compared column by column.
         */
        private void updateTheme(ContentResolver resolver, Theme themeInWs, Theme themeInDb) {

            // compare and update theme
            ContentValues values = new ContentValues();

            if (!themeInWs.name.equals(themeInDb.name)) {
                values.put("Name", themeInWs.name);
            }

            if (values.size() > 0) {
                resolver.update(PatternProvider.ThemeContract.CONTENT_URI, values, "GID='" + themeInWs.themeId.toString() + "'", null);
            }

            // compare and update pattern items
            for (ThemeItem wsItem : themeInWs.items) {
                // find matched db item by id
                ThemeItem foundItem = null;
                for (ThemeItem item : themeInDb.items) {
                    if (wsItem.itemId.equals(item.itemId)) {
                        foundItem = item;
                        break;
                    }
                }

                // found matched res
                if (foundItem != null) {
                    // compare and update res
                    ThemeItem dbItem = foundItem;
                    values.clear();

                    // type
                    if (dbItem.type != wsItem.type) {
                        values.put("Type", wsItem.type);
                    }

                    // subtype
                    if (dbItem.subType != wsItem.subType) {
                        values.put("SubType", wsItem.subType);
                    }

                    // hash
                    if (!dbItem.hash.equals(wsItem.hash)) {
                        values.put("Hash", wsItem.hash);
                        // Resetting Ready to 0 makes downloadFiles, which selects Ready=0 rows,
                        // fetch this item again.
                        values.put("Ready", 0);
                    }

                    // signature
                    String dbSig = Utils.toHexString(dbItem.signature);
                    String wsSig = Utils.toHexString(wsItem.signature);
                    // Compared as hex text; an empty server signature never replaces the stored
                    // one, while a different non-empty one is stored and also resets Ready.
                    if (!dbSig.equals(wsSig)) {
                        if (!wsSig.isEmpty()) {
                            values.put("Signature", wsSig);
                            values.put("Ready", 0);
                        }
                    }

                    // The item row is written only when at least one column differs.
                    if (values.size() > 0) {
                        resolver.update(PatternProvider.ThemeItemContract.CONTENT_URI, values,
                                "GID='" + dbItem.itemId.toString() + "'", null);
                    }
                }
            }
        }

        /**
         * Runs in a fixed order: themes missing from the server are removed, every server theme is
         * then inserted or updated, and finally every item still marked not Ready is downloaded.
         */
        private void syncDatabase(Theme[] themesInWs, Theme[] themesInDb) {

            ContentResolver resolver = AppConfig.getInstance().getContext().getContentResolver();

            ArrayList<UUID> uuids = new ArrayList<>();

            //先刪除舊的資料
            if (themesInDb != null) {
                for (Theme dbTheme : themesInDb) {
                    UUID targetId = dbTheme.themeId;

                    boolean found = false;
                    for (Theme wsTheme : themesInWs) {
                        if (wsTheme.themeId.equals(targetId)) {
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        // Files go first because deleteThemeFiles reads the item rows that
                        // removeRecords then deletes.
                        deleteThemeFiles(resolver, dbTheme.type, targetId);
                        uuids.add(targetId); //紀錄id所有刪除
                    }
                }
            }

            //刪除紀錄
            removeRecords(resolver, uuids);

            //寫入新資料,或新描述,或除非資料已更新自動換檔
            for (Theme wsTheme : themesInWs) {
                Theme foundTheme = null;
                for (Theme dbTheme : themesInDb) {
                    if (dbTheme.themeId.equals(wsTheme.themeId)) {
                        foundTheme = dbTheme;
                        break;
                    }
                }

                if (foundTheme == null) {
                    insertTheme(resolver, wsTheme);
                } else {
                    updateTheme(resolver, wsTheme, foundTheme);
                }
            }

            // The URL map comes from the server list, so downloadFiles only fetches items the
            // server still lists, at the server's current URL rather than the stored one.
            HashMap<String, String> urlMap = buildUrlMap(themesInWs);
            downloadFiles(resolver, urlMap);
        }

        /**
         * Maps each item id string to its URL; if an item id appears twice, the last URL read
         * wins.
         */
        private HashMap<String, String> buildUrlMap(Theme[] themes) {
            HashMap<String, String> map = new HashMap<>();
            for (Theme theme : themes) {
                for (ThemeItem item : theme.items) {
                    map.put(item.itemId.toString(), item.url);
                }
            }
            return map;
        }

        /**
         * Takes the URL's last path segment, cuts it at the first '?' when that is past index 0,
         * and puts it in the buildPath folder; a type 2, subtype 1 URL ending in /files/a.zip
         * gives baseDir + "/lights/preview/a.zip".
         */
        private String buildLocalPath(String url, int type, int subType) {
            String dirPath = buildPath(type, subType);
            Uri uri = Uri.parse(url);
            String fileName = uri.getLastPathSegment();
            int paramsIdx = fileName.indexOf("?");
            if (paramsIdx > 0) {
                fileName = fileName.substring(0, paramsIdx);
            }
            return dirPath + "/" + fileName;
        }

        /**
         * Unpacks into a folder named folderName beside the archive; mkdir just returns false if
         * the folder exists. The boolean from Utils.unzip decides whether downloadFiles deletes
         * the archive.
         */
        private boolean extractZip(String filePath, String folderName) {
            File zipFile = new File(filePath);
            String parentPath = zipFile.getParent();
            String extractPath = parentPath + "/" + folderName;
            File extractFolder = new File(extractPath);
            extractFolder.mkdir();
            return Utils.unzip(extractPath, filePath);
        }

        /**
         * Projection read by position in downloadFiles: 0 item GID, 1 TID, 3 SubType, 5 Hash and 9
         * Theme.Type.
         */
        private static String[] itemColumns = {
            "ThemeItem.GID",
            "TID",
            "ThemeItem.Type",
            "SubType",
            "Url",
            "Hash",
            "Signature",
            "SavedPath",
            "Ready",
            "Theme.Type",
        };

        /**
         * For each Ready=0 item it looks up the URL (skipping items the server no longer lists),
         * downloads to the path from buildLocalPath, stops if released, keeps the file only when
         * the stored hash equals the downloader's hash, unpacks subtype 1 archives, and marks the
         * row Ready with its SavedPath. An exception on one item is logged and the next item is
         * tried.
         */
        private void downloadFiles(ContentResolver resolver, HashMap<String, String> urlMap) {

            Cursor cursor = null;
            try {

                cursor = resolver.query(PatternProvider.THEME_JOIN_ITEM_URI, itemColumns,
                        "Ready=0", null, null);

                AppLog.warn("[PatternsMgr] downloadRecord: count=" + cursor.getCount());

                while (cursor.moveToNext()) {

                    // -1 stays in the log line of the catch below when the failure happens before
                    // these columns are read.
                    int subType = -1;
                    int type = -1;

                    try {

                        String guid = cursor.getString(0);

                        String url = urlMap.get(guid);

                        if (url == null) {
                            AppLog.warn("[PatternsMgr] url not found. " + guid);
                            continue;
                        }

                        subType = cursor.getInt(3);
                        type = cursor.getInt(9);
                        String theme_GUID = cursor.getString(1);
                        String hash = cursor.getString(5);

                        String filePath = buildLocalPath(url, type, subType);

                        FileDownloader downloader = new FileDownloader(url, filePath);

                        // One chunk is read per round so that release is noticed between chunks.
                        // A false return from readChunk ends the loop; only the hash check below
                        // decides whether the file is used.
                        try {
                            while (true) {
                                if (owner.released) {
                                    AppLog.warn("[PatternsMgr] UrlDownloader StopDownload is true");
                                    break;
                                }
                                if (!downloader.readChunk()) {
                                    AppLog.warn("[PatternsMgr] UrlDownloader downloader.iterate is false");
                                    break;
                                }
                            }
                        } finally {
                            downloader.close();
                        }

                        // Leaves the whole method, with finally closing the cursor; items not yet
                        // handled keep Ready=0 so a later sync picks them up.
                        if (owner.released) {
                            return;
                        }

                        // A null stored hash or a mismatch leaves Ready at 0, so the item is
                        // downloaded again on the next sync.
                        if (hash == null || !hash.equals(downloader.getHash())) {
                            AppLog.warn("[PatternsMgr] skip (hash null || not match)" + subType + ", " + type + "," + url);
                            continue;
                        }

                        // Only subtype 1 files whose path contains "zip" are unpacked, and the
                        // archive is deleted only after a successful unzip.
                        if (subType == 1) {
                            if (filePath.toLowerCase(Locale.getDefault()).contains("zip")) {
                                if (extractZip(filePath, theme_GUID)) {
                                    File file = new File(filePath);
                                    file.delete();
                                }
                            }
                        }

                        ContentValues values = new ContentValues();
                        values.put("Ready", 1);
                        values.put("SavedPath", filePath);
                        // Marking Ready=1 removes the item from the next downloadFiles selection
                        // and lets getThemes report it as ready with its saved path.
                        resolver.update(PatternProvider.ThemeItemContract.CONTENT_URI, values, "GID=?", new String[]{guid});

                    } catch (Exception e) {
                        AppLog.warn("[PatternsMgr] fail in download " + subType + ", " + type + ", " + e);
                        continue;
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        /**
         * Projection for deleteThemeFiles: index 0 SubType, index 1 SavedPath.
         */
        private static String[] downloadColumns =
            {
                "SubType",
                "SavedPath",
            };

        /**
         * Sets baseDir on the first call, then creates patterns, patterns/sounds and
         * patterns/lights, each with preview, raw and background subfolders. Parents are made
         * before children because File.mkdir creates a single level, and mkdir on an existing
         * folder just returns false.
         */
        private void createDirs() {

            if (baseDir == null) {
                baseDir = AppConfig.getInstance().getContext().getFilesDir().toString() + "/" + "patterns";
            }

            File patdir = new File(baseDir);
            patdir.mkdir();

            String path = baseDir + "/sounds";
            File file = new File(path);
            file.mkdir();

            file = new File(path + "/preview");
            file.mkdir();

            file = new File(path + "/raw");
            file.mkdir();

            file = new File(path + "/background");
            file.mkdir();

            path = baseDir + "/lights";
            file = new File(path);
            file.mkdir();

            file = new File(path + "/preview");
            file.mkdir();

            file = new File(path + "/raw");
            file.mkdir();

            file = new File(path + "/background");
            file.mkdir();
        }

        /**
         * Groups the joined rows by theme GID into Theme objects carrying their item arrays. A
         * table with no rows gives an empty array; null is returned when the query gives no cursor
         * or fails before the grouping step.
         */
        private Theme[] loadFromDatabase(ContentResolver resolver) {

            Theme[] themes = null;
            HashMap<String, Theme> themeMap = new HashMap<>();
            HashMap<String, ArrayList<ThemeItem>> itemMap = new HashMap<>();

            Cursor cursor = null;

            try {
                cursor = resolver.query(PatternProvider.THEME_JOIN_ITEM_URI, themeColumns, null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String themeId = cursor.getString(0);
                        // Only the first row of each theme builds the Theme; every row, first
                        // included, adds one item.
                        if (!themeMap.containsKey(themeId)) {
                            Theme theme = new Theme();
                            theme.themeId = UUID.fromString(themeId);
                            theme.name = cursor.getString(1);
                            theme.type = cursor.getInt(2);
                            theme.isNew = (cursor.getInt(3) == 1);
                            theme.timestamp = DateTime.parse(cursor.getString(4));
                            themeMap.put(themeId, theme);
                        }

                        ThemeItem item = new ThemeItem();
                        item.itemId = UUID.fromString(cursor.getString(5));
                        item.type = cursor.getInt(6);
                        item.subType = cursor.getInt(7);
                        item.url = cursor.getString(8);
                        item.hash = cursor.getString(9);
                        item.signature = Utils.hexToBytes(cursor.getString(10));
                        item.savedPath = cursor.getString(11);
                        item.ready = (cursor.getInt(12) == 1);
                        if (!itemMap.containsKey(themeId)) {
                            itemMap.put(themeId, new ArrayList<ThemeItem>());
                        }
                        itemMap.get(themeId).add(item);
                    }

                    // Array order follows HashMap iteration, not query order; syncDatabase only
                    // matches by id, so order does not matter there.
                    themes = new Theme[themeMap.size()];
                    int index = 0;
                    for (Theme theme : themeMap.values()) {
                        themes[index++] = theme;
                        ArrayList<ThemeItem> items = itemMap.get(theme.themeId.toString());
                        theme.items = new ThemeItem[items.size()];
                        int index2 = 0;
                        for (ThemeItem item : items) {
                            theme.items[index2++] = item;
                        }
                    }
                }
            } catch (Exception e) {
                AppLog.warn("[PatternsMgr] fail loadFromDatabase. " + e);
            }

            if (cursor != null) {
                cursor.close();
            }

            return themes;
        }

        /**
         * Builds one Theme per server file, all flagged New and sharing one timestamp of now;
         * every item starts with an empty savedPath and ready false, so new rows are picked up by
         * downloadFiles.
         */
        private Theme[] convertToThemes(GetScooterDlcListOutData scooterDlcListData) {
            int total = scooterDlcListData.Files.length;
            Theme[] themes = new Theme[total];

            DateTime timestamp = DateTime.now();

            int j = 0;
            for (int i = 0; i < total; ++i) {
                ScooterDlcFile dlcFile = scooterDlcListData.Files[i];

                themes[j] = Theme.create(dlcFile.Id, dlcFile.Name, dlcFile.Type, true, timestamp);

                int count = dlcFile.FileItems.length;
                themes[j].items = new ThemeItem[count];
                ThemeItem[] items = themes[j].items;
                for (int k = 0; k < count; ++k) {
                    ScooterDlcFileItem dlcFileItem = dlcFile.FileItems[k];

                    items[k] = ThemeItem.create(
                        dlcFileItem.Id,
                        dlcFile.Id,
                        dlcFileItem.Type,
                        dlcFileItem.SubType,
                        dlcFileItem.Url,
                        dlcFileItem.Hash,
                        dlcFileItem.Signature,
                        "",
                        false);
                }

                ++j;
            }

            return themes;
        }

        /**
         * Waits for the feature task, gets a token, fetches the list and checks the scooter, then
         * converts, loads the stored rows, creates folders, syncs, and re-reads each type through
         * getThemes so only complete themes reach SoundPatternManager and ChargerRegistry. FALSE
         * means it ended before syncing; TRUE is returned even when the sync step threw, since
         * that is caught and logged.
         */
        @Override
        public Object call() {

            // wait up to five seconds for the features task (id 15) to finish
            int counter = 0;
            while (true) {
                try {
                    // Polls once a second; the break after the fifth sleep caps the wait at about
                    // five seconds, and an interruption during sleep ends the wait early.
                    if (TaskManager.getInstance().isTaskRunning(15)) {
                        Thread.sleep(1000);
                        AppLog.debug("[PatternsMgr] AsyncServerCallable sleep cont=" + ++counter + ", tid=" + Thread.currentThread().getId());
                        if (counter >= 5) {
                            break;
                        }
                        continue;
                    }

                    break;
                } catch (Exception e) {
                    AppLog.error("[PatternsMgr] AsyncServerCallable:" + e + ":" + Utils.getStackTrace(e));
                    break;
                }
            }

            long ts = SystemClock.elapsedRealtime();

            AppLog.warn("[PatternsMgr] async start tid=" + Thread.currentThread().getId());

            /* fetch theme list from server */

            Context context = AppConfig.getInstance().getContext();
            App app = (App) context;
            WebApiClient webApi = app.getWebApi();

            androidx.fragment.app.FragmentActivity activity = (activityRef == null) ? null : activityRef.get();
            OAuth2TokenData oAuth2TokenData = Utils.getValidTokenOrLogout(activity);

            if (oAuth2TokenData == null) {
                AppLog.errorTagged("PatternsManager", "oAuth2TokenData is null");
                return Boolean.FALSE;
            }

            WebResult webResult = webApi.getScooterDlcList(oAuth2TokenData.getAccessTokenData(), scooterId);

            if (webResult.getData() == null) {
                AppLog.warn("[PatternsMgr] async end: fetch dlc fail. " + webResult.getError().getCode());
                return Boolean.FALSE;
            }

            // The default scooter is checked again after the request so themes of another scooter
            // are never written.
            ScooterData scooterData = AppConfig.getInstance().getDefScooter();
            if (scooterData == null) {
                AppLog.warn("[PatternsMgr] async end: sd is null");
                return Boolean.FALSE;
            } else if (!scooterData.getId().equals(scooterId)) {
                AppLog.warn("[PatternsMgr] async end: sd is dif:" + scooterData.getId() + "," + scooterId);
                return Boolean.FALSE;
            }

            try {
                AppLog.warn("[PatternsMgr] async loadFromWebResult");
                Theme[] themesInWs = convertToThemes((GetScooterDlcListOutData) webResult.getData());

                AppLog.warn("[PatternsMgr] async loadFromDatabase");
                Theme[] themesInDb = loadFromDatabase(context.getContentResolver());

                AppLog.warn("[PatternsMgr] async createRawPathFolder");
                // Must run before syncDatabase, because deleteThemeFiles and buildLocalPath build
                // paths from baseDir.
                createDirs();

                /*INSERT DB*/
                AppLog.warn("[PatternsMgr] async syncDBWithData");
                syncDatabase(themesInWs, themesInDb);

                AppLog.warn("[PatternsMgr] async getThemes TYPE_SOUND");
                // Reading back through getThemes applies its item-count check and built-in
                // ordering before the themes are handed on.
                Theme[] themes = getInstance().getThemes(1, false);

                AppLog.warn("[PatternsMgr] async setThemeData");
                SoundPatternManager.getInstance().loadThemes(themes);

                AppLog.warn("[PatternsMgr] async getThemes TYPE_LIGHT");
                themes = getInstance().getThemes(2, false);

                AppLog.warn("[PatternsMgr] async setThemeData");
                ChargerRegistry.getInstance().load(themes);

                AppLog.warn("[PatternsMgr] async end " + (SystemClock.elapsedRealtime() - ts));

            } catch (Exception e) {
                AppLog.error("[PatternsMgr] async end " + e + "," + Utils.getStackTrace(e));
            }

            return Boolean.TRUE;
        }
    }

    /**
     * Puts themes matching ids first, in the order of ids, then the rest in their original order;
     * ids A, B with themes C, B, A give A, B, C. contains relies on Theme's default equals, which
     * compares references. A null or empty list gives null.
     */
    private Theme[] getThemes(UUID[] ids, ArrayList<Theme> themes) {
        if (themes == null || themes.size() == 0) {
            return null;
        }

        ArrayList<Theme> result = new ArrayList<>();
        for (UUID id : ids) {
            for (Theme theme : themes) {
                if (id.equals(theme.themeId)) {
                    result.add(theme);
                }
            }
        }

        for (Theme theme : themes) {
            if (!result.contains(theme)) {
                result.add(theme);
            }
        }

        return result.toArray(new Theme[result.size()]);
    }

    /**
     * Reads the default scooter and returns when there is none; otherwise it submits each task
     * only if no task with that id is running, so repeated calls during a sync do not start a
     * second run.
     */
    public void syncWithServer(androidx.fragment.app.FragmentActivity activity) {
        AppLog.debug("[PatternsMgr] asyncWithServer");
        // Reset here so a sync started after release can download files again.
        released = false;

        ScooterData scooterData = AppConfig.getInstance().getDefScooter();
        UUID scooterId = (scooterData != null) ? scooterData.getId() : null;

        if (scooterId == null) {
            return;
        }

        // task 15 fetches features, task 7 syncs themes
        if (!TaskManager.getInstance().isTaskRunning(15)) {
            featureTask.setScooterId(scooterId);
            featureTask.setActivity(activity);
            TaskManager.getInstance().submit(15, featureTask, false);
        } else {
            AppLog.warn("[PatternsMgr] async features task is still processing.");
        }

        if (!TaskManager.getInstance().isTaskRunning(7)) {
            syncTask.setScooterId(scooterId);
            syncTask.setActivity(activity);
            TaskManager.getInstance().submit(7, syncTask, false);
        } else {
            AppLog.warn("[PatternsMgr] async task is still processing.");
        }
    }

    /**
     * Queries one theme type, sorted by Theme.GID so each theme's rows are adjacent, and builds a
     * theme until the GID changes, then checks its item count and keeps or drops it. An exception
     * is logged, and the themes collected so far are still ordered and returned; no themes at all
     * gives null.
     */
    public Theme[] getThemes(int type, boolean isNew) {
        ContentResolver resolver = AppConfig.getInstance().getContext().getContentResolver();

        ArrayList<Theme> themes = new ArrayList<>();

        Cursor cursor = null;

        try {
            String selection = "Theme.Type=" + type;
            if (isNew) {
                // New is stored as 1 or 0, so this keeps only themes still flagged new.
                selection += " AND New=1";
            }
            cursor = resolver.query(PatternProvider.THEME_JOIN_ITEM_URI, themeColumns, selection, null, "Theme.GID");

            Theme theme = null;

            UUID lastThemeId = null;

            ArrayList<ThemeItem> themeItems = null;

            while (cursor.moveToNext()) {
                UUID themeId = UUID.fromString(cursor.getString(0));

                // The first row starts the first theme; a null theme here means no row has been
                // read yet.
                if (theme == null) {
                    theme = Theme.create(
                        themeId,
                        cursor.getString(1),
                        cursor.getInt(2),
                        (cursor.getInt(3) == 1),
                        DateTime.parse(cursor.getString(4)));

                    themeItems = new ArrayList<>();

                    lastThemeId = themeId;

                } else if (!themeId.equals(lastThemeId)) {

                    // A new GID means every row of the previous theme has been read, so that theme
                    // is checked and stored before the next one starts.
                    lastThemeId = themeId;

                    // only complete themes are kept: sound 13 or 11 items, light 6 items
                    int itemCount = themeItems.size();
                    boolean addTheme = false;
                    if (theme.type == 1) {
                        if (itemCount == 13) {
                            addTheme = true;
                        }
                    }
                    if (!addTheme && theme.type == 1) {
                        if (itemCount == 11) {
                            addTheme = true;
                        }
                    }
                    if (!addTheme && theme.type == 2) {
                        if (itemCount == 6) {
                            addTheme = true;
                        }
                    }

                    if (addTheme) {
                        theme.items = themeItems.toArray(new ThemeItem[itemCount]);
                        themes.add(theme);
                    } else {
                        AppLog.error("[PatternsMgr] getThemes:not add:" + theme.name + "," + theme.themeId + "," + theme.isNew + "," + theme.type + "," + itemCount);
                    }

                    // Starts the next theme from the current row; that row's item is added just
                    // below.
                    theme = Theme.create(
                        themeId,
                        cursor.getString(1),
                        cursor.getInt(2),
                        (cursor.getInt(3) == 1),
                        DateTime.parse(cursor.getString(4)));

                    themeItems = new ArrayList<>();
                }

                ThemeItem item = ThemeItem.create(
                    UUID.fromString(cursor.getString(5)),
                    themeId,
                    cursor.getInt(6),
                    cursor.getInt(7),
                    cursor.getString(8),
                    cursor.getString(9),
                    Utils.hexToBytes(cursor.getString(10)),
                    cursor.getString(11),
                    (cursor.getInt(12) == 1));

                themeItems.add(item);
            }

            // The last theme has no GID change after it, so it is checked here with the same
            // rules.
            if (theme != null) {
                int itemCount = themeItems.size();
                boolean addTheme = false;
                if (theme.type == 1) {
                    if (itemCount == 13) {
                        addTheme = true;
                    }
                }
                if (!addTheme && theme.type == 1) {
                    if (itemCount == 11) {
                        addTheme = true;
                    }
                }
                if (!addTheme && theme.type == 2) {
                    if (itemCount == 6) {
                        addTheme = true;
                    }
                }

                if (addTheme) {
                    theme.items = themeItems.toArray(new ThemeItem[itemCount]);
                    themes.add(theme);
                } else {
                    AppLog.error("[PatternsMgr] getThemes:not add:" + theme.name + "," + theme.themeId + "," + theme.isNew + "," + theme.type + "," + itemCount);
                }
            }
        } catch (Exception e) {
            AppLog.warn("[PatternsMgr] fail. " + e + "," + Utils.getStackTrace(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // A type of 1 puts the built-in sound ids first; any other type uses the light ids.
        return getThemes((type == 1) ? soundThemeIds : lightThemeIds, themes);
    }

    /**
     * The empty onRelease hook runs first; the flag set afterwards is what stops the download loop
     * at its next check.
     */
    public void release() {
        onRelease();

        AppLog.debug("[PatternsMgr] release()");

        released = true;
    }

    /**
     * Clears the New flag of one theme row; TRUE only if a row was updated, FALSE when there is no
     * context or no row has that GID.
     */
    private class ClearNewFlagTask implements Callable<Object> {
        private UUID uuid;

        public ClearNewFlagTask(UUID uuid) {
            this.uuid = uuid;
        }

        @Override
        public Object call() {
            Context context = AppConfig.getInstance().getContext();
            if (context == null) {
                return Boolean.FALSE;
            }

            ContentResolver resolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put("New", 0);
            int result = resolver.update(PatternProvider.ThemeContract.CONTENT_URI, values, "GID='" + uuid.toString() + "'", null);
            return (result > 0) ? Boolean.TRUE : Boolean.FALSE;
        }
    }

    /**
     * Hands the update to TaskManager under id 1, so the caller does not wait for the write.
     */
    public void clearNewFlag(UUID id) {
        ClearNewFlagTask task = new ClearNewFlagTask(id);
        TaskManager.getInstance().submit(1, task, false);
    }

    public void onRelease() {

    }
}
