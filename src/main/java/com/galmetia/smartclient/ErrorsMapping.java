/*
 * Keeps an in-memory list of error-code behaviour mappings and uses it to classify errors as
 * fatal, warning, learning or scooter fault, and to look up the picture for an error. The first
 * getInstance loads a payload in initData: the saved JSON from AppConfig, or else a default JSON
 * file bundled in the app's assets. That payload goes through updateData, which merges the
 * mappings and stores the version, asset URL, cache time and checksum. If the checksum matches or
 * cleanAll is set, updateData can also start a DownloadManager download of an asset archive. When
 * that download completes, a broadcast receiver records the version as downloaded and sends a
 * local update broadcast. Int queries are first turned into "0xNN" strings and then resolved
 * through findErrorItem.
 */
package com.galmetia.smartclient;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.galmetia.smartclient.customize.CustomizeMgr;
import com.galmetia.smartclient.infrastructure.scooterres.ScooterResourceProvider;
import com.galmetia.smartclient.infrastructure.scooterres.obb.ErrorObbFile;
import com.galmetia.smartclient.infrastructure.scooterres.obb.ObbFile;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.webapi.model.ErrorCodeAssetUrl;
import com.galmetia.smartclient.webapi.model.ErrorCodeBehaviorMapping;
import com.galmetia.smartclient.webapi.model.GetErrorCodeBehaviorMappingOutData;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import app.log.AppLog;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Seconds;

/**
 * Singleton
 */
public class ErrorsMapping {

    /**
     * Created on first use by getInstance. reset sets it back to null, so the next getInstance
     * builds and initializes a new object.
     */
    static ErrorsMapping instance = null;

    /**
     * Expiry moment of the loaded data, taken from the payload. When it is null, isExpired reports
     * true.
     */
    private DateTime cachedTime;

    /**
     * True from the moment an asset download is enqueued until its completion broadcast arrives.
     * While it is true, updateData rejects every new payload.
     */
    private boolean downloading = false;
    /**
     * Set by initData once a payload has been passed to updateData. It stays false if loading
     * throws, so a later initData call tries again.
     */
    private boolean initialized = false;
    /**
     * DownloadManager id of the pending asset download. The value 0 means none, and completion
     * broadcasts carrying any other id are ignored.
     */
    private long downloadId = 0;
    /**
     * Version of the current mappings. It is passed to ErrorObbFile both when downloading and when
     * reading pictures, and it is the value stored as downloaded on success.
     */
    private String version = "";
    private ErrorCodeAssetUrl assetUrl;
    /**
     * Expected checksum of the mappings' update times, compared in checkCheckSum. A null or empty
     * array makes that check fail.
     */
    private byte[] checkSum = null;

    /**
     * Searched in order by findErrorItem. Order matters because the first empty-code entry of a
     * type acts as that type's fallback.
     */
    private List<ErrorCodeBehaviorMapping> mappings = new ArrayList<ErrorCodeBehaviorMapping>();

    /**
     * Reacts only to the completion of the download this instance enqueued. An id of 0 is ignored
     * because 0 is the "none" value of downloadId. On successful completion the version is recorded
     * as downloaded and listeners are notified; on any completion the receiver and flags are reset.
     */
    private final BroadcastReceiver downloadReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    long id =
                            intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                    if (id != 0 && id == downloadId) {

                        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {

                            if (isDownloadSuccessful(context, id)) {
                                AppConfig.getInstance().setErrorsMappingDownloadedRes(version);
                                sendUpdateBroadcast(context, 0);
                            }

                            unregisterDownloadReceiver(context);
                            downloading = false;
                            downloadId = 0;

                        }
                    }
                }
            };

    private void registerDownloadReceiver(Context context) {
        context.registerReceiver(downloadReceiver,
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    private void unregisterDownloadReceiver(Context context) {
        context.unregisterReceiver(downloadReceiver);
    }

    /**
     * Looks up the download by id and reports success only when the first row's status column
     * equals STATUS_SUCCESSFUL. A null cursor or an empty result gives false, and the finally
     * block closes the cursor on every path where one was returned.
     */
    private boolean isDownloadSuccessful(Context context, long id) {
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor c = dm.query(new DownloadManager.Query().setFilterById(id));
        if (c == null)
            return false;
        try {
            return c.moveToFirst()
                    && c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))
                    == DownloadManager.STATUS_SUCCESSFUL;
        } finally {
            c.close();
        }
    }

    /**
     * With cleanAll, or when the list is already empty, the incoming items are appended in their
     * given order. Otherwise each incoming item replaces the entry that findErrorItem returns for
     * its type and code, and items with no match are appended after the loop in their incoming
     * order.
     */
    private void mergeMappings(ErrorCodeBehaviorMapping[] mappings, boolean cleanAll) {

        boolean isNew = cleanAll;

        if (isNew)
            this.mappings.clear();

        int count = this.mappings.size();

        // build new
        if (count == 0) {
            for (int idx = 0; idx < mappings.length; idx++) {
                ErrorCodeBehaviorMapping item = mappings[idx];

                this.mappings.add(item);
            }
        } else {

            List<Integer> ignoredNew = new ArrayList<Integer>();

            // merge new into old
            for (int idx = 0; idx < mappings.length; idx++) {

                ErrorCodeBehaviorMapping item = mappings[idx];

                // findErrorItem falls back to a type's empty-code entry. So an incoming item with
                // a new code, such as type "0x01" code "0x07" against an existing "0x01" entry
                // with an empty code, overwrites that entry instead of being appended.
                int existItem = findErrorItem(item.Type, item.ErrorCode);

                if (existItem < 0) {
                    ignoredNew.add(idx);
                } else {
                    this.mappings.set(existItem, item);
                }

            }

            // append ignored new to old
            for (int idx = 0; idx < ignoredNew.size(); idx++) {
                // Appending waits until after the loop, so lookups for later incoming items see
                // only the old entries. Two incoming items with the same key that both matched
                // nothing are therefore both appended.
                this.mappings.add(mappings[ignoredNew.get(idx)]);
            }

        }

    }

    /**
     * Returns the checksum result, not whether a download started. It returns false without
     * changing anything when the payload, version, mapping array or Android URL is null, or when a
     * download is running.
     */
    private boolean updateData(GetErrorCodeBehaviorMappingOutData obj, boolean cleanAll) {
        if (obj == null) {
            AppLog.error("[ErrorsMapping] updatData skip (input param is null)");
            return false;
        }

        if (obj.Version == null) {
            AppLog.error("[ErrorsMapping] updatData skip (input Version is null)");
            return false;
        }

        ErrorCodeBehaviorMapping[] mappings = obj.ErrorCodeBehaviors;

        if (mappings == null) {
            AppLog.error("[ErrorsMapping] updatData skip (input ErrorCodeBehaviors is null)");
            return false;
        }

        if (obj.ErrorCodeAssetUrl.Android == null) {
            AppLog.error("[ErrorsMapping] updatData skip (input url is null)");
            return false;

        }

        // The completion receiver stores the current version as downloaded. Rejecting updates
        // while a download is running keeps that version from changing before the download
        // finishes.
        if (downloading) {
            AppLog.warn("[ErrorsMapping] updatData skip, still downloading Assets");
            return false;
        }

        // Merging happens before the checksum is checked. Unless cleanAll is set, the checksum
        // must therefore match the old and new entries combined.
        mergeMappings(mappings, cleanAll);

        assetUrl = obj.ErrorCodeAssetUrl;
        this.version = obj.Version;
        this.cachedTime = obj.CachedTime;
        this.checkSum = obj.CheckSum;

        boolean res = checkCheckSum();

        // A download is attempted when the checksum matches or a full replacement was requested.
        // downloadAssetFile then skips it if this version is already recorded as downloaded.
        boolean needDownload = res || cleanAll;

        boolean downloadRes = false;
        if (needDownload) {

            downloadRes = downloadAssetFile();

        }


        AppLog.debug("[ErrorsMapping] updateData- res="
                + res + ", downloadAssetFile=" + downloadRes);

        return res;
    }

    /**
     * The action string is the one receivers must filter on. The intent carries no extras and goes
     * only to receivers in this process through LocalBroadcastManager.
     */
    public static void sendUpdateBroadcast(Context context, int defValue) {
        Intent sendIntent = new Intent("com.galmetia.smartclient.errmapping.act");
        LocalBroadcastManager.getInstance(context).sendBroadcast(sendIntent);

    }

    /**
     * A null variant aborts before any state changes. Otherwise the request is enqueued with the
     * file path that ErrorObbFile gives as its destination, and the completion receiver is then
     * registered.
     */
    private void startAssetDownload(Context context, final ErrorObbFile obb) {
        if (obb.getVariant() == null) {
            AppLog.error("[ErrorsMapping] downLoadErrAssets: skip");
            return;
        }

        ScooterResourceProvider.resetDownloader();
        DownloadManager downloadManager =
                (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request =
                new DownloadManager.Request(
                        Uri.parse(obb.getVariant()));

        request
                .setTitle(context.getResources().getString(R.string.notification_title));
        // The directory is prepared before the destination file URI is built from it, since
        // DownloadManager writes to that exact path.
        obb.ensureDirectory(context);
        request
                .setDestinationUri(Uri.fromFile(new File(obb.getFilePath(context))));

        // downloadId is stored before the receiver is registered, so any completion broadcast the
        // receiver sees can already be matched against it.
        downloadId = downloadManager.enqueue(request);

        registerDownloadReceiver(context);

        downloading = true;
    }




    /**
     * Takes the part of the key before the first dot and lowercases it; for example "Err_01.png"
     * becomes "err_01". It tries the drawable name CustomizeMgr gives for that key first, then the
     * plain key. A dot at index 0 is left in place. Returns null when neither drawable exists.
     */
    private Bitmap loadDefaultBitmap(Context context, String pictureKey) {

        Bitmap bitmap = null;

        int idx = pictureKey.indexOf(".");
        if (idx > 0)
            pictureKey = pictureKey.substring(0, idx);

        // look up the customized drawable name first
        String lowerKey = pictureKey.toLowerCase();
        String drawableName = CustomizeMgr.getInstance().getSuffixedName(lowerKey);

        // getIdentifier returns 0 when no drawable has that name, and that 0 is what triggers the
        // plain-key fallback below.
        int imageResourceId1 = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());

        String s1 = drawableName;

        AppLog.warn("ErrorsMapping: default bitmap s1 = " + s1);

        // fall back to the plain picture key
        if (imageResourceId1 == 0) {
            imageResourceId1 = context.getResources().getIdentifier(pictureKey.toLowerCase(),
                               "drawable",
                               context.getPackageName());
            }

        if (imageResourceId1 != 0)
            bitmap = BitmapFactory.decodeResource(context.getResources(), imageResourceId1);

        return bitmap;

    }

    /**
     * Reads the asset file named by CustomizeMgr as UTF-8 and joins its lines without line breaks.
     * Any failure, including a missing asset, gives null, and initData then stops without data.
     */
    private String loadDefaultConfig(boolean isAx0) {
        String retString = null;

        try {
            StringBuffer sb = new StringBuffer();

            String fileName = CustomizeMgr.getInstance().getErrMappingFile();
            InputStream input
                    = AppConfig.getInstance().getContext().getAssets().open(fileName);
            BufferedReader br = new BufferedReader(new InputStreamReader(input, "UTF-8"));
            String line = "";
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            br.close();
            retString = sb.toString();
        } catch (Exception e) {
            AppLog.error("[ErrorsMapping][getErrMappingDef]"+e+","+ Utils.getStackTrace(e));
            retString = null;
        }

        return retString;
    }

    /**
     * Keeps only the low byte and formats it as "0x" plus two lowercase hex digits: 21 gives
     * "0x15", 5 gives "0x05", 300 gives "0x2c" (because 300 & 0xff is 44) and -1 gives "0xff".
     */
    private String toHexCode(int code) {
        return String.format("0x%02x", code & 0xff);
    }

    /**
     * Reads the picture from the downloaded archive for the current version. The directory path is
     * joined directly with the built file name, the file is opened as a ZipResourceFile, and the
     * named entry is decoded. Returns null on any missing piece or exception, so getBitmap can
     * fall back.
     */
    private Bitmap getObbBitmap(Context context, String assetName) {
        try {

            if (context == null) {
                AppLog.error("[ErrorsMapping][getObbBitMap] skip param=" + assetName);
                return null;
            }

            ObbFile obb = new ErrorObbFile(version, "");
            String filePathRoot = obb.getObbDirPath(context);

            if (obb.getObbDirPath(context) == null) {
                AppLog.error("[ErrorsMapping][getObbBitMap] skip(path) param=" + assetName);
                return null;
            }

            // The file name is built with the context held by AppConfig, not the one passed in.
            String fileName = obb.buildFileName(AppConfig.getInstance().getContext());

            if (fileName == null) {
                AppLog.error("[ErrorsMapping][getObbBitMap] skip param="
                        + assetName + "," + version);
                return null;
            }

            File file = new File(filePathRoot + fileName);

            if (file.exists()) {
                String fullPath = filePathRoot + fileName;
                ZipResourceFile reader = new ZipResourceFile(filePathRoot + fileName);

                AssetFileDescriptor fd = reader.getAssetFileDescriptor(assetName);

                if (fd == null) {
                    AppLog.error("[ErrorsMapping][getObbBitMap] skip (asset is null) file="+filePathRoot + fileName+","+assetName);

                    return null;


                }

                Bitmap img = null;

                InputStream is = fd.createInputStream();
                img = BitmapFactory.decodeStream(is);
                is.close();
                fd.close();

                AppLog.debug("[ErrorsMapping][getObbBitMap] from asset file=" + img + ", file="+ filePathRoot + fileName + "," + assetName);
                return img;
            }

            AppLog.error("[ErrorsMapping][getObbBitMap] skip file not exist="+filePathRoot + fileName);
            return null;
        } catch (Exception e) {

            AppLog.error("[ErrorsMapping][getObbBitMap]"+e+","+Utils.getStackTrace(e));
            AppLog.error("[ErrorsMapping][getObbBitMap] skip");
            return null;
        }
    }

    /**
     * Loads data into the new object before returning it. Later calls return the same object until
     * reset clears the field.
     */
    public static ErrorsMapping getInstance() {

        if (instance == null) {
            instance = new ErrorsMapping();
            instance.initData();

        }

        return instance;
    }

    /**
     * Only a found mapping with Severity 1 counts as fatal. Because lookup falls back to the
     * type's empty-code entry, a code that is not listed takes that entry's severity.
     */
    public boolean isFatalError(String type, String errorCode) {

        int pos = findErrorItem(type, errorCode);

        if (pos < 0) {
            AppLog.debug("[ErrorsMapping] isFatalError: skip (retur false, pos < 0)"+type+","+errorCode);
            return false;
        }

        ErrorCodeBehaviorMapping item = mappings.get(pos);

        if (item == null) {
            AppLog.debug("[ErrorsMapping] isFatalError: skip (retur false, item is null)"+type+","+errorCode);
            return false;
        }

        final int CRITICAL1 = 1;

        AppLog.debug("[ErrorsMapping] isFatalError: Severity(CRITICAL1,MAJOR2,MINOR3) ="+item.Severity);

        return item.Severity == CRITICAL1;
    }

    /**
     * Both ints pass through toHexCode, so (1, 16) looks up type "0x01" and code "0x10".
     */
    public boolean isLearningCodeInt(int type, int errorCode) {

        return isLearningCode(toHexCode(type), toHexCode(errorCode));
    }

    /**
     * True only for a found mapping with SmartCardType 3 that is also enabled. No match, a null
     * entry, another type or a disabled mapping gives false.
     */
    public boolean isLearningCode(String type, String errorCode) {

        int pos = findErrorItem(type, errorCode);

        if (pos < 0) {
            AppLog.debug("[ErrorsMapping] isLearningCode: skip (pos < 0)"+type+errorCode);
            return false; // skip if invalid pos
        }

        ErrorCodeBehaviorMapping item = mappings.get(pos);

        if (item == null) {
            AppLog.debug("[ErrorsMapping] isLearningCode: skip (item is null)");
            return false;
        }

        // 3: learning code
        if (item.SmartCardType != 3) {

            AppLog.debug("[ErrorsMapping] isLearningCode: false (SmartCardType is not learning, "
                    +type+","+
                    errorCode+")");

            return false;
        }

        if (!item.Enable) {
            AppLog.debug("[ErrorsMapping] isWarningCode: false (Enable is false, "
                    +type+","+
                    errorCode+")");

            return false;
        }

        return true;
    }

    /**
     * Same conversion as isLearningCodeInt. Values above 255 are reduced to their low byte before
     * the lookup.
     */
    public boolean isWarningCodeInt(int type, int errorCode) {

        return isWarningCode(toHexCode(type), toHexCode(errorCode));
    }

    /**
     * True only for a found mapping with SmartCardType 2 that is also enabled. Every other case
     * gives false.
     */
    public boolean isWarningCode(String type, String errorCode) {
        int pos = findErrorItem(type, errorCode);

        if (pos < 0) {
            AppLog.debug("[ErrorsMapping] isWarningCode: skip (pos < 0)"+type+errorCode);
            return false; // skip if invalid pos
        }

        ErrorCodeBehaviorMapping item = mappings.get(pos);

        if (item == null) {
            AppLog.debug("[ErrorsMapping] isWarningCode: skip (item is null)"+type+errorCode);
            return false;
        }

        // 2: warning code
        if (item.SmartCardType != 2) {

            AppLog.debug("[ErrorsMapping] isWarningCode: false (SmartCardType is not warning, "
                    +type+","+
                    errorCode+")");

            return false;
        }

        if (!item.Enable) {
            AppLog.debug("[ErrorsMapping] isWarningCode: false (Enable is false, "
                    +type+","+
                    errorCode+")");
            return false;
        }

        return true;
    }

    /**
     * Saves only when updateData reports a matching checksum and the list is not empty. The merged
     * list, version, asset URL, cache time and checksum are copied into a new payload, turned into
     * JSON and stored in AppConfig, where initData reads it on the next load.
     */
    public boolean updateDataAndSetConfig(GetErrorCodeBehaviorMappingOutData obj, boolean cleanAll) {
        if (!updateData(obj, cleanAll)) {
            AppLog.error("[ErrorsMapping][updateDataAndSetConfig] skip setConfig (updateData is false)");
            return false;
        }

        if (this.assetUrl == null ||
                this.version == null) {
            AppLog.error("[ErrorsMapping][updateDataAndSetConfig] skip setConfig (mErrorCodeAssetUrl/mVersion is null)");
            return false;
        }


        if (this.assetUrl.Android == null) {
            AppLog.error("[ErrorsMapping][updateDataAndSetConfig] skip setConfig (mErrorCodeAssetUrl.Android is null)");
            return false;
        }

        if (this.mappings.size() <= 0) {
            AppLog.error("[ErrorsMapping][updateDataAndSetConfig] skip setConfig (mErrorCodesMapping.size is 0)");
            return false;
        }

        GetErrorCodeBehaviorMappingOutData jobj = new GetErrorCodeBehaviorMappingOutData();

        ErrorCodeBehaviorMapping[] mappings =
                new ErrorCodeBehaviorMapping[this.mappings.size()];

        this.mappings.toArray(mappings);

        jobj.setData(version,
                     this.assetUrl,
                     mappings,
                     this.cachedTime,
                     this.checkSum);

        AppConfig.getInstance().setErrorsMapping(jobj.toJson());

        AppLog.debug("[ErrorsMapping][updateDataAndSetConfig]- set ErrorsMapping to SharePreference");

        return true;
    }

    /**
     * Adds up, over every mapping, the seconds from 2010-01-01T00:00 UTC to its UpdateTime, and
     * compares the total with the checksum bytes turned into a long by Utils.bytesToLong. For
     * example, update times of 00:01:00 and 00:00:30 on that date give 60 + 30 = 90, so the
     * checksum must decode to 90. A null entry or null UpdateTime throws inside the loop, and the
     * catch turns that into false.
     */
    public boolean checkCheckSum() {

        try {
            if (checkSum == null || checkSum.length == 0) {
                return false;
            }

            long csVal = Utils.bytesToLong(checkSum);

            DateTime zeroDate = new DateTime(2010, 1, 1, 0, 0, 0, DateTimeZone.UTC);

            long totalSeconds = 0;

            for (int idx = 0; idx < mappings.size(); idx++) {

                ErrorCodeBehaviorMapping m = mappings.get(idx);

                int seconds = Seconds.secondsBetween(zeroDate, m.UpdateTime).getSeconds();

                totalSeconds += seconds;

            }

            AppLog.debug("[ErrorsMapping] checkCheckSum"
                    + totalSeconds+","+
                    csVal+","+
                    (totalSeconds == csVal));

            return totalSeconds == csVal;

        } catch (Exception e) {
            AppLog.error("[ErrorsMapping] "+e+","+Utils.getStackTrace(e));
        }

        return false;
    }

    /**
     * Clears the stored payload and the downloaded version, then drops the singleton. The next
     * getInstance therefore reloads, and the next download check finds no recorded version. Code
     * that still holds the old object keeps using it.
     */
    public void reset() { // force to download for update
        AppConfig.getInstance().setErrorsMapping("");
        AppConfig.getInstance().setErrorsMappingDownloadedRes("");
        instance = null;
    }

    /**
     * Always returns true. Does nothing when the stored downloaded version equals this version,
     * ignoring case. The stored version is cleared before enqueueing and is written back only on
     * successful completion, so an unfinished or failed download is retried. An empty URL enqueues
     * nothing.
     */
    public boolean downloadAssetFile() {

        String prevVer = AppConfig.getInstance().getErrorsMappingDownloadRes();

        // A null stored value counts as not downloaded.
        if (prevVer == null ||
            prevVer.equalsIgnoreCase(this.version) == false) {
            // continue
        } else {
            return true; // no need to download
        }


        if (prevVer == null ||
            prevVer.length() == 0 ||
            prevVer.equalsIgnoreCase(this.version) == false) {
            AppLog.warn("[ErrorsMapping] downLoadErrAssets+ result is null, re-download it "+
                    " prev="+prevVer+", now="+this.version+
                    ", url="+assetUrl.Android);
            AppConfig.getInstance().setErrorsMappingDownloadedRes("");

            String url = this.assetUrl.Android;

            if (url.length() > 0)
                startAssetDownload(AppConfig.getInstance().getContext(), new ErrorObbFile(this.version, url));

        }

        AppLog.debug("[ErrorsMapping] downloadAssetFile-  Downloading="+this.downloading+
                     ", res="+prevVer+
                     ", ver="+this.version+
                     ", tid="+Thread.currentThread().getId());


        return true;
    }

    /**
     * Returns the index of the mapping whose type and error code both match;
     * otherwise the index of the first mapping of that type with an empty
     * error code; otherwise -1.
     * @param type
     * @param errorCode
     * @return index of mapping
     */
    public int findErrorItem(String type, String errorCode) {

        if (type == null || errorCode == null) {
            AppLog.warn("[ErrorsMapping] findErrorItem "+
                        " skip(Type or ErrorCode is null)"+
                        type+","+
                         errorCode );

            return -1;
        }

        int len = mappings.size();

        // use to get first type mappings matched
        int firstFoundIdx = -1;

        for (int idx = 0; idx < len; idx++) {

            ErrorCodeBehaviorMapping item = mappings.get(idx);

            // Null entries, and entries that lack a Type or ErrorCode, are skipped and can never
            // match.
            if (item == null) {
                AppLog.warn("[ErrorsMapping] findErrorItem idx="+idx+" skip(item or ErrorCode is null)");
                continue;
            }

            if (item.Type == null ||
                item.ErrorCode == null) {

                AppLog.warn("[ErrorsMapping] findErrorItem idx="+idx+" skip(Type or ErrorCode is null)"+
                             " data="+item.toJson() );

                continue;
            }

            // Type comparison ignores case. For example, with [0x01 with an empty code,
            // 0x01/"0x02"], the query ("0x01", "0x02") records 0 as the fallback and then returns
            // 1; ("0x01", "0x09") returns 0; and any other type returns -1.
            if (item.Type.equalsIgnoreCase(type)) {
                // Only the first empty-code entry of a type is kept as the fallback. A later
                // empty-code entry drops to the else branch and matches only a query whose
                // errorCode is empty.
                if (item.ErrorCode.isEmpty() && firstFoundIdx == -1) {
                    AppLog.debug("[ErrorsMapping] findErrorItem idx="+idx+" ErrorCode is empty, so no need to compare idx="+idx+","+item.ErrorCode);
                    firstFoundIdx = idx;
                } else
                if (item.ErrorCode.equalsIgnoreCase(errorCode)) {
                    return idx;
                }
            }
        }


        return firstFoundIdx;
    }

    /**
     * Converts both ints with toHexCode and returns the mapping findErrorItem picks, or null when
     * there is none.
     */
    public ErrorCodeBehaviorMapping getErrorItemByCode(int type, int errorCode) {

        return getErrorItem(toHexCode(type), toHexCode(errorCode));
    }

    public ErrorCodeBehaviorMapping getErrorItem(String type, String errorCode) {

        int idx = findErrorItem(type, errorCode);

        if (idx < 0)
            return null;

        return mappings.get(idx);

    }

    /**
     * Returns the latest UpdateTime, skipping null entries and null times. Returns null when the
     * list is empty or no entry has a time.
     */
    public DateTime getLastUpdateTime() {

        DateTime dt = null;

        int len = mappings.size();

        for (int idx = 0; idx < len; idx++) {

            ErrorCodeBehaviorMapping item = mappings.get(idx);

            if (item != null) {

                if (item.UpdateTime != null) {
                    if (dt == null)
                        dt = item.UpdateTime;
                    else
                        if (dt.isBefore(item.UpdateTime))
                            dt = item.UpdateTime;
                }

            }

        }


        return dt;


    }

    /**
     * The downloaded archive takes priority. Bundled drawables are used only when it gives no
     * picture, and the result is null when neither source has one.
     */
    public Bitmap getBitmap(Context context, String pictureKey) {


        Bitmap bitmap = getObbBitmap(context, pictureKey);

        if (bitmap == null) {

            bitmap = loadDefaultBitmap(context, pictureKey);
            AppLog.warn("[ErrorsMapping][getObbBitMap] default bitmap "+bitmap+","+pictureKey);

        }

        return bitmap;

    }

    /**
     * Does nothing once initialized is set. The stored JSON is tried first and the bundled asset
     * second, and the payload is merged without clearing. initialized is set even when updateData
     * rejects the payload; only an exception leaves it false.
     */
    public void initData() {

        try {
            AppLog.warn("[ErrorsMapping]initData+ tid="+Thread.currentThread().getId());

            if (initialized)
                return;


            GetErrorCodeBehaviorMappingOutData local =
                    GetErrorCodeBehaviorMappingOutData.fromJson(AppConfig.getInstance().getErrorsMapping());

            if (local == null) {

                boolean isAx0 = CustomizeMgr.getInstance().isTypeAx0();
                if (CustomizeMgr.getInstance().isTypeAx2())
                    isAx0 = true;

                AppLog.warn("[ErrorsMapping][initData] no Config data (use default) tid="+Thread.currentThread().getId()+", isAxVave="+ isAx0);
                String def = loadDefaultConfig(isAx0); // bundled default json in assets
                if (def != null)
                    local = GetErrorCodeBehaviorMappingOutData.fromJson(def);
            }

            if (local == null) {
                AppLog.warn("[ErrorsMapping][initData] data is null tid="+Thread.currentThread().getId());
                return;
            }

            updateData(local, false);
            initialized = true;
        }catch (Exception e) {
            AppLog.error("[ErrorsMapping][initData]"+e+","+Utils.getStackTrace(e));

        }
    }

    /**
     * Expired when no cache time is known or when that time lies before the current instant.
     */
    public boolean isExpired() {

        if (cachedTime == null)
            return true; // if not set value, it is expired

        if (cachedTime.isBeforeNow())
            return true;

        return false;
    }

    public boolean isDownloading() {
        return this.downloading;
    }


    /**
     * The raw ints are passed along with the hex strings, because isErrorCode checks the raw type
     * itself.
     */
    public boolean isErrorCodeInt(int type, int errorCode) {
        return isErrorCode(toHexCode(type), toHexCode(errorCode), type, errorCode);
    }

    /**
     * True for a found, enabled mapping with SmartCardType 1. If the found mapping has another
     * type, a raw type of 0x15 (lookup string "0x15") still returns true, without checking Enable.
     * No match always gives false.
     */
    public boolean isErrorCode(String type, String errorCode,
                               int org_type, int org_errorCode) {

        int pos = findErrorItem(type, errorCode);

        if (pos < 0) {
            AppLog.debug("[ErrorsMapping] isErrorCode: skip (pos < 0)"+type+","+errorCode);
            return false; // skip if invalid pos
        }

        ErrorCodeBehaviorMapping item = mappings.get(pos);

        if (item == null) {
            AppLog.debug("[ErrorsMapping] isErrorCode: skip (item is null)");
            return false;
        }

        // 1: scooter fault
        if (item.SmartCardType != 1) {


            if (org_type == 0x15) {
                AppLog.debug("[ErrorsMapping] isErrorCode: true (MCU_F3)"+
                        item.SmartCardType+", tyep="+type+", org_type="+
                        org_type+", code"+errorCode+")");
                return true;
            }
            AppLog.debug("[ErrorsMapping] isErrorCode: false (SmartCardType is not SCOOTER_FAULT, "
                    +item.SmartCardType+
                    ", type="+type+", org_type="+org_type+","+
                    errorCode+")");

            return false;
        }

        if (!item.Enable) {
            AppLog.debug("[ErrorsMapping] isErrorCode: false (Enable is false, "
                    +type+","+
                    errorCode+")");

            return false;
        }

        return true;
    }

    /**
     * Same conversion as the other Int methods, then the Severity check in isFatalError.
     */
    public boolean isFatalErrorInt(int type, int errorCode) {

        return isFatalError(toHexCode(type), toHexCode(errorCode));
    }

}
