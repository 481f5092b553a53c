/*
 * Manages the license-agreement pages and the locally stored acceptance state. Acceptance is a
 * JSON string held by AppConfig and parsed into AppEulaVerifyOutData. updateAppEulaAccept sends
 * the agreement id and version through WebApiTask and writes the accepted flag back only when the
 * server call succeeds. Page URLs point either into the app assets or into an "obb" folder under
 * the app's files directory, depending on whether every name in eulaFileNames exists for the
 * current language. downloadEula fills that folder: it fetches a zip under a hash-based name,
 * unpacks it into obb/eula, and then copies each language's bundled fota_eula.html over whatever
 * the zip held.
 */
package com.galmetia.smartclient.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Build;

import androidx.fragment.app.FragmentActivity;

import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.task.WebApiTask;
import com.galmetia.smartclient.task.WebApiTask2;
import com.galmetia.smartclient.webapi.model.AppEulaAcceptOutData;
import com.galmetia.smartclient.webapi.model.AppEulaVerifyOutData;
import com.galmetia.smartclient.webapi.model.ErrorData;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.log.AppLog;

public class AppEulaUtil {

    public static String logTag = "AppEulaUtil";
    /**
     * languages and languageDirs are index-aligned. pickLocalizedPath uses index 0 for zh_TW
     * locales and the last index for every other locale. languages names the asset folders, and
     * languageDirs names the download folders.
     */
    public static final String languages[] = new String[] {"zh-hant", "en"};
    public static final String languageDirs[] = new String[] {"zh-hant", "en"};
    /**
     * Index of the fallback language; with the two entries here it is 1.
     */
    public static final int lastLanguageIndex = languages.length - 1;
    /**
     * isDownloadedEulaExist requires each of these names in the current language's download folder
     * before the downloaded copy is used instead of the bundled assets.
     */
    public static final String eulaFileNames[] = new String[] {"eula.html","privacy.html","FOSS.htm","fota_eula.html"};

    /***
     * Check if eula accept
     * @return true: user had accepted | false: user did not accept
     */
    public static boolean isAppEulaAccepted() {
        AppEulaVerifyOutData outData = null;
        try {
            // A missing or empty stored string means nothing has been recorded yet, which counts
            // as not accepted.
            String config = AppConfig.getInstance().getEulaAcceptData();
            if (config == null || config.length() <= 0) {
                AppLog.debug(logTag + "checkAppEulaAccept:skip (config is null/empty)" + config);
                return false;
            }

            // If parsing returns null or throws, the result is false; the catch below gives false
            // without logging.
            outData = AppEulaVerifyOutData.fromJson(config);
            if (outData == null) {
                AppLog.debug(logTag + "checkAppEulaAccept:skip (AppEulaVerifyOutData is null)" + config);
                return false;
            } else {
                // Returns the stored UserAccepted value as is.
                return outData.UserAccepted;
            }
        }
        catch(Exception err){

        }

        return false;
    }

    /***
     * Copy a file from assets
     */
    private static void copyAsset(AssetManager assetManager,
                                  String fromAssetPath, File destFile) throws IOException {
        // Streams the asset in 16 KB chunks into destFile, creating or truncating it. The parent
        // folder must already exist, or FileOutputStream throws. The nested finally blocks close
        // the output and then the input even when a write fails, and exceptions reach the caller.
        InputStream in = assetManager.open(fromAssetPath);
        try {
            OutputStream out = new FileOutputStream(destFile);
            try {
                byte[] buffer = new byte[16 * 1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                out.flush();
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }



    /***
     * Copy a file from assets to local
     * @param ctx
     * @param assetPath : relative path of assets
     * @param destFile : destination file

     */

    public static void copyAssetsFile(Context ctx, String assetPath, File destFile) {

        // Wraps copyAsset but logs any failure instead of throwing, so the caller gets no success
        // signal.
        AssetManager assetManager = ctx.getAssets();

        // retrieve file from assets
        try {

            copyAsset(assetManager, assetPath, destFile);
            AppLog.debug(logTag + " copyAssetsFile:" + destFile.getAbsolutePath());
        } catch (Exception err) {
            AppLog.error(logTag + " copyAssetsFile " + err + "," + Utils.getStackTrace(err));
        }
    }


    /***
     * Copy fota_eula.html files from assets to local
     * @param ctx
     * @return true: copied | false: failed
     */
    public static boolean copyFotaEulaFile(Context ctx) {
        try {
            // Bounded by both arrays, so a length mismatch cannot index past either one; with the
            // current arrays it runs for zh-hant and then en. The asset path uses languages[i],
            // and the destination uses languageDirs[i].
            for (int i = 0; i < languages.length && i < languageDirs.length; ++i) {
                String assetPath = "eula/" + languages[i] + "/" + "fota_eula.html";
                String path = AppEulaUtil.getObbFolder(ctx) + "/eula/" + languageDirs[i];
                File d = new File(path);
                // mkdirs creates obb/eula/<dir> along with any missing parents, because copyAsset
                // needs the folder to exist.
                if(!d.exists()){
                    AppLog.debug(logTag + "copyFotaEulaFile:create folder:" + path);
                    d.mkdirs();
                }
                File htmlPath = new File(AppEulaUtil.getObbFolder(ctx) + "/eula/" + languageDirs[i] + "/" + "fota_eula.html");
                // Writes to a path in the same obb/eula/<dir> layout that unpackZip produces, so
                // this replaces a fota_eula.html that came from the zip.
                copyAsset(ctx.getAssets(), assetPath, htmlPath);
                AppLog.debug(logTag + " copyFotaEulaFile:" + htmlPath.getAbsolutePath());
            }
            // The first failed copy ends the loop and returns false; files already copied for
            // earlier languages stay in place.
            return true;
        } catch (Exception err) {
            AppLog.error(logTag + " copyFotaEulaFile " + err + "," + Utils.getStackTrace(err));
            return false;
        }
    }

    /***
     * remove all folder and file
     * eg. remove /data/data/com.galmetia.smartclient/files/obb/eula/
     * @param folder
     */
     static void deleteFolder(File folder) {
        // Works depth-first: children go first because File.delete removes only an empty
        // directory. Delete results are ignored, so a file that cannot be removed leaves its
        // parent folder behind.
        AppLog.debug(logTag + " deleteFold+" + folder.getAbsolutePath());
        File[] files = folder.listFiles();
        for(File f : files) {
            if(f.isDirectory()) {
                deleteFolder(f);
            } else {
                AppLog.debug(AppEulaUtil.logTag + " deleteFile:" + f.getAbsolutePath());
                f.delete();
            }
        }
        AppLog.debug(logTag + " deleteFold-" + folder.getAbsolutePath());
        folder.delete();

    }


    /***
     * Download the eula package, unpack it and copy the FOTA eula files
     */
    public static void downloadEula(Context ctx, String url, String hash) {
        // The steps depend on their order. The obb folder must exist before the zip is written
        // into it, and the zip must be on disk before it is unpacked. The fota copy runs last, so
        // the bundled fota_eula.html replaces any copy that came from the zip.
        if(null == url) {
            AppLog.error("[ErrorsMapping] downloadEula: (url is null)");
            return;
        }
        String path = getObbFolder(ctx);
        final File extFolder = new File(path);
        if(!extFolder.exists())
        {
            // mkdir creates only the last level, "obb", inside the platform-provided files
            // directory. A failure is only logged, and the download still goes ahead.
            if (!extFolder.mkdir()) {
                AppLog.debug("[ErrorsMapping][downLoadErrAssets] validateResource: can not create folder " + extFolder);
            }
        }

        // The hash becomes part of the zip name, so each package gets its own file. The name
        // starts with "eula", which is how removeAllDownloadedEulaData finds it later.
        String fileName = getObbFileName(hash);


        downloadFile(url, new File(path, fileName));

        // Unpacks into obb/eula, so a zip entry "zh-hant/eula.html" lands at
        // obb/eula/zh-hant/eula.html, the layout getEulaFolder reads. The zip itself stays in the
        // obb folder.
        AppEulaUtil.unpackZip(path + "/eula", path + "/" + fileName);
        AppEulaUtil.copyFotaEulaFile(ctx);
        //debug..
        dumpFolder(path);
    }


    /***
     * Download eula file
     * @param url
     * @param downloadedFile
     */
    public static boolean downloadFile(String url, File downloadedFile) {

        // Reads the whole response from URL.openStream into the file in 16 KB chunks, closing the
        // output and then the input in finally blocks. Any exception (bad URL, network or file
        // error) is logged and returns false; bytes written before the failure stay in the file.
        try {
            URL u = new URL(url);

            DataInputStream stream = new DataInputStream(u.openStream());
            try {
                DataOutputStream fos = new DataOutputStream(new FileOutputStream(downloadedFile));
                try {
                    byte[] buffer = new byte[16 * 1024];
                    int read;
                    while ((read = stream.read(buffer)) != -1) {
                        fos.write(buffer, 0, read);
                    }
                    fos.flush();
                } finally {
                    fos.close();
                }
            } finally {
                stream.close();
            }
            return true;
        } catch (Exception err) {
            AppLog.error(logTag + " downloadFile:" + err + "," + Utils.getStackTrace(err));
            return false;
        }



    }

    /**
     * Logs the obb folder tree through dumpFolder.
     */
    public static void dumpDownloadFolder(Context ctx) {
        String path = AppEulaUtil.getObbFolder(ctx);
        dumpFolder(path);
    }

    /***
     * folder debug
     * @param folder
     */
    public static void dumpFolder(String folder) {
        // Logs every directory and file under folder using Files.walkFileTree, which exists only
        // from API 26. On older devices only the begin and end markers are logged. Errors such as
        // a missing folder are logged, not thrown.
        try {
            AppLog.debug(logTag + " dumpFolder+");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // API level 26+
                Files.walkFileTree(Paths.get(folder), new SimpleFileVisitor <Path> () {
                    @Override
                    public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) {
                        AppLog.debug(AppEulaUtil.logTag + " dumpFolder fold=" + dir);
                        return FileVisitResult.CONTINUE;
                    }

                    @Override
                    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
                        AppLog.debug(AppEulaUtil.logTag + " dumpFolder file=" + file);
                        return FileVisitResult.CONTINUE;
                    }
                });
            }
            AppLog.debug(logTag + " dumpFolder-");

        } catch (Exception err) {
            AppLog.error(logTag + " dumpFolder " + err + "," + Utils.getStackTrace(err));
        }
    }
    /***
     * eg. eula.zh-tw.com.galmetia.smartclient.obb
     * @param hash
     * @return
     */
    public static String getObbFileName(String hash) {
        // The hash goes between the "eula." prefix and the fixed suffix, as the example above
        // shows.
        return String.format("eula.%s.com.galmetia.smartclient.obb", hash);
    }

    /***
     * Get eula URL
     * @param activity
     * @return Url link to Eula html file
     */
    public static String getEulaUrl(FragmentActivity activity) {
        if (!isDownloadedEulaExist(activity)) {
            return getAssetEulaUrl(activity);
        }
        return "file:///" + getDownloadedEulaUrl(activity);
    }

    /***
     * Get FOTA link to html file
     * @param activity
     * @return Url link to FOTA html file
     */
    public static String getFotaEulaUrl(FragmentActivity activity) {
        // Uses the same four-file check as getEulaUrl, so the main page and the FOTA page always
        // switch between download and assets together.
        if (!isDownloadedEulaExist(activity)) {
            return getAssetFotaEulaUrl(activity);
        }
        return "file:///" + getDownloadedFotaEulaUrl(activity);
    }

    /**
     * Locale.toString gives forms such as "zh_TW" or "zh_TW_#Hant". After lowercasing, any value
     * starting with "zh_tw" picks index 0, so "zh_TW" gives "zh-hant". Everything else, such as
     * "zh_CN", "zh_HK" or "ja_JP", picks the last index, "en". Only the primary locale in
     * Configuration.locale is considered.
     */
    public static String pickLocalizedPath(Context ctx, String[] localizedPaths){
        Configuration currentConfig = ctx.getResources().getConfiguration();
        String locale = currentConfig.locale.toString();
        boolean flag = AppEulaUtil.isZhTw(locale.toLowerCase());
        return flag ? localizedPaths[0] : localizedPaths[lastLanguageIndex];
    }
    /***
     * Get eula asset file URL
     * @param ac
     * @return html file path under /assets/eula/<language>
     */
    public static String getAssetEulaUrl(FragmentActivity ac){
        String folder = pickLocalizedPath(ac, languages);
        return "file:///android_asset/eula/" + folder + "/eula.html";
    }

    /***
     * Get FOTA asset file URL
     * @param ac
     * @return html file path under /assets/eula/<language>
     */

    public static String getAssetFotaEulaUrl(FragmentActivity ac){
        String folder = pickLocalizedPath(ac, languages);
        return "file:///android_asset/eula/" + folder + "/fota_eula.html";
    }

    /***
     * /data/data/com.galmetia.smartclient/files/obb
     * @param ctx
     * @return
     */
    public static String getObbFolder(Context ctx) {
        // Uses the application context, so every Context from the same app gives the same path.
        return ctx.getApplicationContext().getFilesDir().getAbsolutePath() + "/obb";
    }

    /***
     * /data/data/com.galmetia.smartclient/files/obb/eula/zh-hant/eula.html
     * @param ac
     * @return
     */
    public static String getDownloadedEulaUrl(FragmentActivity ac) {
        return getEulaFolder(ac) + "/eula.html";
    }

    /***
     * /data/data/com.galmetia.smartclient/files/obb/eula/zh-hant
     * @param ac
     * @return
     */
    public static String getEulaFolder(Context ac) {
        String obb = AppEulaUtil.getObbFolder(ac);
        // Download folders are named from languageDirs, so the zip's entries must begin with those
        // names for the files to be found here.
        String folder = pickLocalizedPath(ac,languageDirs);

        return obb + "/eula/" + folder;
    }

    /***
     * /data/data/com.galmetia.smartclient/files/obb/eula/zh-hant/fota_eula.html
     * @param ac
     * @return
     */
    public static String getDownloadedFotaEulaUrl(FragmentActivity ac) {
        return getEulaFolder(ac) + "/fota_eula.html";
    }



    /***
     * Check if html file exist
     */
    public static boolean isDownloadedEulaExist(Context ac) {
        try {
            // Returns the same language folder that the URL getters read, so this check and the
            // path later loaded always agree.
            String path = getEulaFolder(ac);
            if (path == null || path.length() == 0)
                return false;

            // Returns false at the first missing name. Only existence is tested, so a zero-length
            // file counts as present.
            for(int i = 0;i<eulaFileNames.length;i++){
                String filename = path + "/" + eulaFileNames[i];
                File file = new File(filename);
                if (!file.exists()) {
                    AppLog.error(logTag + " isDownloadedEulaExist:false file is empty:" + filename);
                    return false;
                }
            }
            return true;

        }
        catch(Exception err){
            AppLog.error("[AppEulaUtil] isDownloadedEulaExist " + err + "," + Utils.getStackTrace(err));
            return false;
        }


    }



    public static boolean isFirstEulaVersionAndNeedUpdate() {
        try {
            // Returns true only when the stored data parses with Version exactly "1.0.0" and
            // UserAccepted false. A null Version throws inside the try, which is logged and gives
            // false.
            String config = AppConfig.getInstance().getEulaAcceptData();
            if (config == null || config.length() <= 0) {
                AppLog.debug(logTag + " isFirtEulaVersionAndNeedUpdate:skip (config is null/empty) " + config);
                return false;
            }

            AppEulaVerifyOutData outData = AppEulaVerifyOutData.fromJson(config);
            if (outData == null) {
                AppLog.debug(logTag + " isFirtEulaVersionAndNeedUpdate:skip (AppEulaVerifyOutData is null) " + config);
                return false;
            } else {
                if (outData.Version.equals("1.0.0") && outData.UserAccepted == false) {
                    AppLog.debug(logTag + " isFirtEulaVersionAndNeedUpdate:true " + config);
                    return true;
                }
            }
            AppLog.debug(logTag + " isFirtEulaVersionAndNeedUpdate:false " + config);
        } catch (Exception err) {
            AppLog.error(logTag + " isFirtEulaVersionAndNeedUpdate" + err + Utils.getStackTrace(err));
        }

        return false;

    }
    /**
     * Expects a tag that is already lowercased. It matches "zh_tw" and "zh_tw_#hant", but not
     * "zh-tw" with a hyphen or "zh_hk".
     */
    private static final boolean isZhTw(String langTag) {
        if (null == langTag) {
            AppLog.error(logTag + " isZhTw:false(langTag is null)");
            return false;
        }
        if (langTag.startsWith("zh_tw")) {
            return true;
        }
        return false;
    }

    /***
     * clean up the eula zip and extracted files under /data/data/com.galmetia.smartclient/files/obb
     * @param ctx

     */
    public static boolean removeAllDownloadedEulaData(Context ctx) {
        // Deletes every entry in the obb folder whose name starts with "eula": downloaded zip
        // files and the unpacked eula folder. Other entries are left alone.
        try {
            AppLog.debug(logTag + " removeAllDownloadedEulaData+");
            String path = AppEulaUtil.getObbFolder(ctx);
            File folder = new File(path);

            // If the obb folder does not exist, listFiles gives null and the loop throws. Like
            // every other exception here, this is only logged, and the method returns true in
            // every case.
            File[] files = folder.listFiles();



            for (int i = 0; i < files.length; ++i) {
                if (files[i].getName().startsWith("eula")) {
                    if (files[i].isFile()) {
                        AppLog.debug(logTag + " deleteFile:" + files[i].getAbsolutePath());
                        files[i].delete();
                    } else {
                        deleteFolder(files[i]);
                    }
                }
            }

            AppLog.debug(logTag + " removeAllDownloadedEulaData-");
        } catch (Exception err) {
            AppLog.error(logTag + " removeAllDownloadedEulaData:" + err + "," + Utils.getStackTrace(err));
        }

        return true;
    }
    /***
     * Unpack eula.zip file decompress, return if success
     * @param toLocation
     * @param zipFileLocation
     * @return
     */
    public static boolean unpackZip(String toLocation, String zipFileLocation) {
        final int BUFFER_SIZE = 1024;
        InputStream is = null;
        ZipInputStream zis = null;
        // Makes sure toLocation ends with "/", so entry names can be appended directly:
        // ".../obb/eula" plus "zh-hant/eula.html". toLocation must not be empty, because substring
        // is called before the try.
        if (!toLocation.substring(toLocation.length() - 1).equals("/")) {
            toLocation += "/";
        }
        try {
            File f = null;
            is = new FileInputStream(zipFileLocation);
            zis = new ZipInputStream(new BufferedInputStream(is));
            ZipEntry ze;
            byte[] buffer = new byte[BUFFER_SIZE];
            int count;
            while ((ze = zis.getNextEntry()) != null) {
                String fileName = ze.getName();
                // Skips macOS archive metadata, and below that any name starting with a dot.
                if ((fileName != null && fileName.endsWith(".DS_Store")) || (fileName != null && fileName.startsWith("__MACOSX"))) {
                    continue;
                }
                if ((fileName != null && fileName.startsWith("."))) {//Hidden file
                    continue;
                }
                // skip entries that would be written outside the target folder
                if (!new File(toLocation + fileName).getCanonicalPath().startsWith(new File(toLocation).getCanonicalPath() + File.separator)) {
                    continue;
                }
                // File entries are written without creating parent folders. A folder must
                // therefore appear as its own entry before its files, or FileOutputStream throws
                // and the whole unpack returns false.
                if (ze.isDirectory()) {
                    f = new File(toLocation + fileName);
                    f.mkdirs();
                    continue;
                }

                FileOutputStream fout = new FileOutputStream(toLocation + fileName);
                try {
                    // ZipInputStream.read returns -1 at the end of the current entry, so this loop
                    // copies exactly one entry.
                    while ((count = zis.read(buffer)) != -1) {
                        fout.write(buffer, 0, count);
                    }
                } finally {
                    fout.close();
                }
                zis.closeEntry();
                AppLog.debugTagged(logTag, "unpackZip " + toLocation + fileName);
            }

            // On success every entry has been written. On any exception the files already
            // extracted stay, and the method returns false.
            zis.close();
            return true;
        } catch (Exception err) {
            AppLog.error("[Utils] unpackZip " + err + "," + Utils.getStackTrace(err));
        } finally {
            try {
                // Closing zis also closes the FileInputStream it wraps, so is is closed directly
                // only when the ZipInputStream was never built. On success zis is closed a second
                // time, which has no effect on a closed stream.
                if (zis != null) {
                    zis.close();
                } else if (is != null) {
                    is.close();
                }
            } catch (IOException ignored) {
            }
        }
        return false;
    }


    /**
     * Report the eula acceptance to the server and store the accepted flag locally
     */
    public static void updateAppEulaAccept() {
        AppEulaVerifyOutData mAppEulaVerifyOutData;

        try {
            // Returns without contacting the server when no verify data is stored or it does not
            // parse.
            String config = AppConfig.getInstance().getEulaAcceptData();
            if (config == null || config.length() <= 0) {
                AppLog.debug(AppEulaUtil.logTag + "updateAppEulaAccept:skip (config is null/empty)" + config);
                return;
            }

            mAppEulaVerifyOutData = AppEulaVerifyOutData.fromJson(config);
            if (mAppEulaVerifyOutData == null) {
                AppLog.debug(AppEulaUtil.logTag + "updateAppEulaAccept:skip (AppEulaVerifyOutData is null)" + config);
                return;
            }

            // Update Server accept info
            final WebApiTask2.Callback updateAppEulaAcceptCallback = new WebApiTask2.Callback() {
                @Override
                public void onFail(ErrorData errorData) {
                    try {
                        AppLog.error(AppEulaUtil.logTag + " updateAppEulaAccept onFail" + (null == errorData ? null : errorData.toJson()));
                    } catch (Exception err) {
                        AppLog.error(AppEulaUtil.logTag + " updateAppEulaAccept:onFail:" + err + "," + Utils.getStackTrace(err));
                    }
                }
                @Override
                public void onSuccess(Object data) {
                    try {
                        // The server's result is only logged. The local record is saved from the
                        // object parsed before the request, with UserAccepted set to true.
                        AppEulaAcceptOutData outData = (AppEulaAcceptOutData) data;

                        // Update same accept flag on local
                        mAppEulaVerifyOutData.UserAccepted = true;
                        AppConfig.getInstance().setEulaAcceptData(mAppEulaVerifyOutData.toJson());
                        AppLog.debug(AppEulaUtil.logTag + " updateAppEulaAccept onSuccess" + (null == outData ? null : outData.toJson()));

                    } catch (Exception err) {
                        AppLog.error(AppEulaUtil.logTag + " updateAppEulaAccept:onSuccess:" + err + "," + Utils.getStackTrace(err));
                    }
                }
            };

            // Update same accept flag on server
            WebApiTask.WebApiParams paramsAccpetEula = new WebApiTask.WebApiParams();
            // The request carries the agreement id as key and the version being accepted as value.
            paramsAccpetEula.key = mAppEulaVerifyOutData.AppEulaId;
            paramsAccpetEula.value = mAppEulaVerifyOutData.Version;
            WebApiTask task2 = new WebApiTask(Utils.getDIComponent(AppConfig.getInstance().getContext()), paramsAccpetEula, updateAppEulaAcceptCallback);
            task2.execute();

        }
        catch (Exception err) {
            AppLog.error(AppEulaUtil.logTag + " updateAppEulaAccept:onFail:" + err + "," + Utils.getStackTrace(err));
        }
    }
}
