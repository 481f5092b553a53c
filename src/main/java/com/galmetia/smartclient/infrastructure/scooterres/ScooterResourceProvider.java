/*
 * Manages scooter media that arrives as a patch OBB zip in the app's OBB directory, plus bundled
 * APK tutorial videos. Patch files are named from a version and optional snap, located by scanning
 * for the newest file whose name starts with "patch", and opened once into a cached
 * ZipResourceFile that later descriptor and stream lookups reuse until deleteAllResources clears
 * it. With a valid OAuth2 token, the server is asked whether a new asset exists, with the local
 * patch snap sent along, and fresh scooter data can be fetched. Most lookups log failures and
 * return null, false or an empty string instead of throwing.
 */
package com.galmetia.smartclient.infrastructure.scooterres;

import android.content.res.AssetFileDescriptor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.galmetia.smartclient.App;
import com.galmetia.smartclient.cache.WebApiCache;
import com.galmetia.smartclient.cache.WebApiClient;
import com.galmetia.smartclient.cache.WebResult;
import com.galmetia.smartclient.card.impl.MaintenanceCard;
import com.galmetia.smartclient.data.scooters.ScooterFactory;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.webapi.model.AssetSnap;
import com.galmetia.smartclient.webapi.model.GetMaintenanceSettingOutData;
import com.galmetia.smartclient.webapi.model.MaintenanceSettingKeep;
import com.galmetia.smartclient.webapi.model.OAuth2TokenData;
import com.galmetia.smartclient.webapi.model.ScooterData;
import com.galmetia.smartclient.webapi.model.ScooterUpdateOutData;

import app.download.resource.Resource;
import app.log.AppLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Comparator;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.bumptech.glide.Glide;

import org.joda.time.DateTime;

public class ScooterResourceProvider {

  private static final String LOG_TAG = "ScooterResourceProvider";

  /**
   * Set lazily by getExpansionZipFile and reset to null only by deleteAllResources, so once opened
   * the same zip keeps being used even if the patch on disk changes.
   */
  private static ZipResourceFile expansionZipFile; // opened patch obb, cached

  public static void deletePatchFile() {
    File patchFile = findPatchFile();
    if (patchFile != null && patchFile.exists()) {
      patchFile.delete();
    } else {
      AppLog.debugTagged(LOG_TAG, "Patch file is not exist.");
    }
  }

  /**
   * Example: version "5" with no snap gives "patch.5.com.galmetia.smartclient.obb". A snap adds one
   * more dot-separated part.
   */
  private static String buildPatchFileName(String scooterVersion, String snapTime) {
    // TextUtils.isEmpty treats null and "" alike, so both give the name without a snap part.
    if (TextUtils.isEmpty(snapTime)) {
      return String.format("patch.%s.com.galmetia.smartclient.obb", scooterVersion);
    }
    return String.format("patch.%s.%s.com.galmetia.smartclient.obb", scooterVersion, snapTime);
  }

  /**
   * isPatchResourceDownloaded relies on this exact path to test whether a given version and snap
   * are already on disk.
   */
  public static String getPatchFilePath(String scooterVersion, String snapTime) {
    return AppConfig.getInstance().getContext().getObbDir() + File.separator
        + buildPatchFileName(scooterVersion, snapTime);
  }

  /**
   * Returns the newest patch's bare file name, or "" when none is found or the scan throws;
   * getExpansionZipFile opens whatever name this gives.
   */
  public static String getExistingPatchName() {
    String patchName = "";
    try {
      File patchFile = findPatchFile();
      if (patchFile != null) patchName = patchFile.getName();
    } catch (Exception e) {
      e.printStackTrace();
    }
    AppLog.debugTagged(LOG_TAG, "getExistPatch:" + patchName);
    return patchName;
  }

  /**
   * The result is sent to the server in hasNewAsset as the AssetSnap, so "" there means no usable
   * local snap.
   */
  public static String getLocalPatchSnap() {
    String localSnap = "";
    try {
      File patchFile = findPatchFile();
      if (patchFile == null) {
        return "";
      }
      // The snap is parts 2 and 3 of the dot-split name. For "patch.5.com.galmetia.smartclient.obb"
      // that is "com.galmetia", which fails to parse, so the result stays "". A name with fewer than
      // four parts throws, and that is caught the same way.
      String[] split = patchFile.getName().split("\\.");
      String snapName = String.format("%s.%s", split[2], split[3]);

      // Only keep the snap if it parses as a date
      new DateTime(snapName);
      localSnap = snapName;
    } catch (Exception e) {
      AppLog.errorWithStackTrace(LOG_TAG, e);
    }
    AppLog.debugTagged(LOG_TAG, "Local patch snap: " + localSnap);
    return localSnap;
  }

  /**
   * Returns the first file whose name begins with "patch", or null when none does.
   */
  public static File findPatchFile() {
    File[] listFiles = AppConfig.getInstance().getContext().getObbDir().listFiles();
    // On API 24 and up the list is sorted newest first by modification time, so with several patch
    // files the latest written one wins; on older releases the order is whatever listFiles
    // returns.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      Arrays.sort(listFiles, Comparator.comparingLong(File::lastModified).reversed());
    }
    for (File file : listFiles) {
      if (file.getName().startsWith("patch")) {
        AppLog.debugTagged(LOG_TAG, "found patch:" + file.getName());
        return file;
      }
    }
    return null;
  }

  /**
   * Wipes the whole OBB directory, drops the cached zip so the next lookup reopens from disk, and
   * clears Glide's caches so previously decoded images are not reused.
   */
  public static void deleteAllResources() {
    AppLog.debugTagged(LOG_TAG, "deleteAllResourceFiles");
    File obbDir = AppConfig.getInstance().getContext().getObbDir();
    Utils.deleteRecursively(obbDir);
    expansionZipFile = null;
    resetDownloader();
  }

  /**
   * Resets the downloader: one step runs in the background, the other on the main thread.
   */
  public static void resetDownloader() {
    // Glide's clearDiskCache must not run on the main thread, hence the background AsyncTask.
    new AsyncTask<Void, Void, Void>() {
      @Override
      protected Void doInBackground(Void... params) {
        Glide.get(AppConfig.getInstance().getContext()).clearDiskCache();
        return null;
      }
    }.execute();
    // Glide's clearMemory must run on the main thread, so it is posted to the main looper; the two
    // clears run in no fixed order.
    Handler handler = new Handler(AppConfig.getInstance().getContext().getMainLooper());
    handler.post(new Runnable() {
      public void run() {
        Glide.get(AppConfig.getInstance().getContext()).clearMemory();
      }
    });
  }

  /**
   * Returns true only when the default scooter has an id, a valid token exists and the server's
   * update reply sets NewAsset; every other path returns false.
   */
  public static boolean hasNewAsset() {
    ScooterData scooter = AppConfig.getInstance().getDefScooter();
    if (scooter != null && scooter.getId() != null) {
      OAuth2TokenData oAuth2TokenData = Utils.getValidToken();
      if (oAuth2TokenData == null) {
        AppLog.debugWithPrefix(LOG_TAG, "checkNewAsset", "oAuth2TokenData is null");
        return false;
      }
      // When the stored maintenance JSON parses, it also refreshes MaintenanceCard data and
      // supplies ModelName and UpdateTime; otherwise an empty MaintenanceSettingKeep is sent.
      String maintenanceSettingStr = AppConfig.getInstance().getMaintenanceSetting();
      MaintenanceSettingKeep maintenanceSettingKeep = new MaintenanceSettingKeep();
      if (maintenanceSettingStr != null) {
        GetMaintenanceSettingOutData settings =
            GetMaintenanceSettingOutData.fromJson(maintenanceSettingStr);
        if (settings != null) {
          MaintenanceCard.initMaintenanceData(settings);
          maintenanceSettingKeep.ModelName = settings.ModelName;
          maintenanceSettingKeep.UpdateTime = settings.UpdateTime;
        }
      }
      WebApiClient webApi = ((App) AppConfig.getInstance().getContext()).getWebApi();
      WebResult<ScooterUpdateOutData> getScooterUpdate = null;
      try {
        // Missing fault or scooter snap times are sent as DateTime(0), the epoch, and a missing
        // wallet snap as null; an exception here is logged and leaves getScooterUpdate null, which
        // gives false below.
        getScooterUpdate =
            webApi.updateScooterSettings(oAuth2TokenData.getAccessTokenData(),
                scooter.getId(),
          (scooter.FaultsV2 == null || scooter.FaultsV2.Time == null) ? new DateTime(0)
              : scooter.FaultsV2.Time, scooter.SnapTime == null ? new DateTime(0) : scooter.SnapTime,
            WebApiCache.getInstance().getWallet() == null ? null : WebApiCache.getInstance().getWallet().SnapTime,
          maintenanceSettingKeep,
          new AssetSnap().init(getLocalPatchSnap()));
      } catch (Exception ex) {
        AppLog.errorTagged(LOG_TAG, Utils.getStackTrace(ex));
      }

      if (getScooterUpdate != null && getScooterUpdate.getData() != null) {
        AppLog.debugWithPrefix(LOG_TAG, "checkNewAsset",
            "get update scooter : " + getScooterUpdate.getData().toJson());
        return getScooterUpdate.getData().NewAsset;
      } else {
        AppLog.debugWithPrefix(LOG_TAG, "checkNewAsset",
            " updateDefaultScooterData:skip (getScooterUpdate is null)");
      }
    } else {
      AppLog.debugWithPrefix(LOG_TAG, "checkNewAsset", "scooter data is null");
    }
    return false;
  }

  /**
   * Returns null when there is no scooter id, no valid token or no data in the reply; the web call
   * is outside any try, so its exceptions reach the caller.
   */
  public static Resource getNewScooterData() {
    ScooterData scooter = AppConfig.getInstance().getDefScooter();
    if (scooter != null && scooter.getId() != null) {
      OAuth2TokenData oAuth2TokenData = Utils.getValidToken();
      if (oAuth2TokenData == null) {
        AppLog.debugWithPrefix(LOG_TAG, "getNewScooterData", "oAuth2TokenData is null");
        return null;
      }
      WebResult<ScooterData> scooterResult = ((App) AppConfig.getInstance().getContext()).getWebApi()
          .getScooter(oAuth2TokenData.getAccessTokenData(), scooter.getId());
      if (scooterResult != null && scooterResult.getData() != null) {
        AppLog.debugWithPrefix(LOG_TAG, "getNewScooterData",
            "get scooter data: " + scooter.toJson());
        return scooterResult.getData();
      }
      AppLog.debugWithPrefix(LOG_TAG, "getNewScooterData", "get scooter data is null.");
      return null;
    }
    AppLog.debugWithPrefix(LOG_TAG, "getNewScooterData", "scooter data is null");
    return null;
  }

  /**
   * For a series named "S" this gives "_S", which the tutorial video names put just before ".mp4".
   */
  private static String getSeriesSuffix() {
    return "_" + ScooterFactory.getScooter().getSeriesName();
  }

  /**
   * Pages 1 to 4 map to setup_v1.jpg through setup_v4.jpg; any other page, 0 or 5 included,
   * returns null, and the v5 images have their own getters.
   */
  public static String getSetupImageName(final int instructionPage) {
    if (instructionPage == 1) {
      return "setup_v1.jpg";
    } else if (instructionPage == 2) {
      return "setup_v2.jpg";
    } else if (instructionPage == 3) {
      return "setup_v3.jpg";
    } else if (instructionPage == 4) {
      return "setup_v4.jpg";
    } else {
      return null;
    }
  }

  public static String getSetupV5BaseJpgName() {
    return "setup_v5_base.jpg";
  }

  public static String getSetupV5BasePngName() {
    return "setup_v5_base.png";
  }

  /**
   * patchName is resolved against the OBB directory; a missing file throws IOException, which
   * getExpansionZipFile catches and logs.
   */
  public static ZipResourceFile openPatchZipFile(String patchName) throws IOException {
    String fullPath =
        AppConfig.getInstance().getContext().getObbDir().getAbsolutePath() + File.separator
            + patchName;
    if (!new File(fullPath).exists()) {
      AppLog.warnTagged(LOG_TAG, "Patch is empty or file is not exist, path:" + fullPath);
      throw new IOException();
    }
    return new ZipResourceFile(fullPath);
  }

  /**
   * Reads customization_scene_list.json from the patch obb. The scooter argument is not used.
   */
  public static String readCustomizationSceneList(ScooterData scooter) {
    String data = null;
    InputStream stream = null;
    try {
      // openObbResourceStream returns null when no patch is open, so the next line throws and the
      // catch leaves data null.
      stream = openObbResourceStream("customization_scene_list.json");
      int size = stream.available();
      byte[] buffer = new byte[size];
      stream.read(buffer);
      data = new String(buffer, StandardCharsets.UTF_8);
    } catch (Exception e) {
      AppLog.errorTagged(LOG_TAG, "getResScooterCustomization: " + e.getMessage());
    } finally {
      try {
        if (stream != null) stream.close();
      } catch (Exception e) {
        AppLog.errorWithStackTrace(LOG_TAG, e);
      }
    }
    return data;
  }

  public static AssetFileDescriptor getObcTipVideo(int page) {
    try {
      // Out-of-range pages throw only to reach the catch below, so the caller gets null; for
      // example page 2 with suffix "_S" opens tutorial_gcmobile_step2_S.mp4 from APK assets.
      if (page < 1 || page > 6) {
        throw new RuntimeException(
            "GetObcTipVideo index could be in 1 ~ 6. input page = " + page);
      }
      String fileName = String.format("tutorial_gcmobile_step%s", page);
      fileName = fileName + getSeriesSuffix() + ".mp4";
      AssetFileDescriptor fd = AppConfig.getInstance().getContext().getAssets().openFd(fileName);
      return fd;
    } catch (Exception e) {
      AppLog.errorTagged(LOG_TAG, "getObcTipVideo:" + e + "," + Utils.getStackTrace(e));
    }
    return null;
  }

  public static AssetFileDescriptor getProximityTipVideo(int page) {
    try {
      // Same scheme as getObcTipVideo but limited to pages 1 to 3, for example
      // tutorial_proximity_step3_S.mp4.
      if (page < 1 || page > 3) {
        throw new RuntimeException(
            "GetProximityTipVideo index could be in 1 ~ 3. input page = " + page);
      }
      String fileName = String.format("tutorial_proximity_step%s", page);
      fileName = fileName + getSeriesSuffix() + ".mp4";
      AssetFileDescriptor fd = AppConfig.getInstance().getContext().getAssets().openFd(fileName);
      return fd;
    } catch (Exception e) {
      AppLog.errorTagged(LOG_TAG, "getProximityTipVideo:" + e + "," + Utils.getStackTrace(e));
    }
    return null;
  }

  public static AssetFileDescriptor getSecurityBoostTipVideo() {
    try {
      // Only step 3 of this tutorial is served, and its name still takes the series suffix.
      String fileName = "tutorial_security_step3";
      fileName = fileName + getSeriesSuffix() + ".mp4";
      AssetFileDescriptor fd = AppConfig.getInstance().getContext().getAssets().openFd(fileName);
      return fd;
    } catch (Exception e) {
      AppLog.errorTagged(LOG_TAG, "getSecurityBoostTipVideo:" + e + "," + Utils.getStackTrace(e));
    }
    return null;
  }

  public static AssetFileDescriptor getDiagnosticsScanVideo(ScooterData scooter) {
    if (scooter != null && scooter.getAssetVersion() != null) {
      scooter.getAssetVersion();
    }
    // Read from the patch zip, not APK assets, so this is null until a patch file exists and
    // opens.
    return ScooterResourceProvider.openScooterAssetDescriptor("diagnostics_scan.mp4");
  }

  /**
   * Looks up an entry in the cached patch zip; no open patch, an absent entry or any thrown error
   * yields null.
   */
  static AssetFileDescriptor openScooterAssetDescriptor(String filename) {
    try {
      ZipResourceFile expansionFile = getExpansionZipFile();
      if (expansionFile != null) return expansionFile.getAssetFileDescriptor(filename);
    } catch (Exception ex) {
      AppLog.error(
          "ScooterResourceProvider getScooterResourceDescriptor:" + ex + "," + Utils.getStackTrace(
              ex));
    }
    return null;
  }

  /**
   * Opens the patch at most once on success; while opening fails, every call rescans the
   * directory, retries and logs again.
   */
  private static ZipResourceFile getExpansionZipFile() {
    if (expansionZipFile == null) {
      try {
        expansionZipFile = openPatchZipFile(getExistingPatchName());
      } catch (Exception e) {
        AppLog.warnTagged(LOG_TAG, "getAPKExpansionZipFile err: " + e.getMessage());
      }
      if (expansionZipFile == null) {
        AppLog.errorTagged(LOG_TAG, "fail to obtain obb...");
      }
    }
    return expansionZipFile;
  }

  /**
   * Asset version of the default scooter, "0" if it has none
   */
  @androidx.annotation.NonNull
  public static String getScooterAssetVersion() {
    ScooterData scooterData = AppConfig.getInstance().getDefScooter();
    return scooterData != null && !TextUtils.isEmpty(scooterData.getAssetVersion())
        ? scooterData.getAssetVersion() : "0";
  }

  /**
   * Opens and at once closes the descriptor just to test that the entry exists; a null descriptor
   * means no patch or no such entry.
   */
  public static boolean hasAssetFileResource(String path) {
    try {
      AssetFileDescriptor assetFileDescriptor =
          ScooterResourceProvider.openScooterAssetDescriptor(path);
      if (assetFileDescriptor == null) {
        return false;
      }
      assetFileDescriptor.close();
      return true;
    } catch (Exception ex) {
      AppLog.error(
          "ScooterResourceProvider hasAssetFileResource:" + ex + "," + Utils.getStackTrace(ex));
    }
    return true;
  }

  /**
   * Exact name match: version "5" and no snap checks
   * "<obbDir>/patch.5.com.galmetia.smartclient.obb". A missing version falls back to "0".
   */
  public static boolean isPatchResourceDownloaded(Resource updateRes) {
    String defaultScooterVersion;
    if (updateRes != null && updateRes.getVersion() != null) {
      defaultScooterVersion = updateRes.getVersion();
      AppLog.debugTagged(LOG_TAG, "isScooterPatchResourceDownloaded: default: "+ defaultScooterVersion);
    } else {
      defaultScooterVersion = "0";
    }
    String patchFilePath =
        ScooterResourceProvider.getPatchFilePath(defaultScooterVersion,
            updateRes != null ? updateRes.getSnap() : null);
    AppLog.debugTagged(LOG_TAG, "isScooterPatchResourceDownloaded path: " + patchFilePath);
    File patchFile = new File(patchFilePath);
    return patchFile.exists();
  }

  /**
   * Returns null when no patch is open or the entry cannot be read, so callers must check for null
   * before reading.
   */
  public static InputStream openObbResourceStream(String path) {
    ZipResourceFile ex = getExpansionZipFile();
    if (ex != null) {
      try {
        return ex.getInputStream(path);
      } catch (Exception e) {
        AppLog.warnTagged(LOG_TAG,
            "getObbResourceInputStream:err: " + path + " " + e.getMessage());
      }
    }
    return null;
  }

}
