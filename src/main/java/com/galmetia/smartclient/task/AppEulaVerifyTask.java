/*
 * Keeps the locally cached EULA in step with the server and decides whether the EULA dialog is
 * needed. checkEulaData reads the stored verify data and skips the server while its CachedTime is
 * still in the future; otherwise it asks the server. If the version matches, it only refreshes the
 * stored copy. If the version is new, it clears the stored copy and local files, downloads the new
 * EULA, and stores the server data only if the file then exists. showEulaDialog later reads that
 * stored copy.
 */
package com.galmetia.smartclient.task;

import android.content.Context;

import com.galmetia.smartclient.App;
import com.galmetia.smartclient.cache.WebResult;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.AppEulaUtil;
import com.galmetia.smartclient.util.DialogHelper;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.webapi.model.AppEulaVerifyOutData;
import com.galmetia.smartclient.webapi.model.TokenData;

import app.log.AppLog;

/**
 * 取得 EULA 比對後決定要不要下載新 EULA
 */
public class AppEulaVerifyTask extends WebApiTask2 {

    public static String TAG = "AppEulaVerifyTask";

    public static void checkEulaData(TokenData token) {
        try {
            String json = AppConfig.getInstance().getEulaAcceptData();
            AppEulaVerifyOutData data = null;
            if (null != json && json.length() > 0) {
                data = AppEulaVerifyOutData.fromJson(json);
            }

            // A stored CachedTime in the future means the last check is still fresh, so no request
            // is made.
            if (data != null && data.CachedTime != null && true == data.CachedTime.isAfterNow()) {
                AppLog.debug(TAG + " checkEulaData:skip (cachedtime is after now)" + data.CachedTime);
                return;
            }

            WebResult<AppEulaVerifyOutData>
                    res = ((App) AppConfig.getInstance().getContext()).getWebApi().verifyAppEula(token);
            if (res == null) {
                AppLog.error(TAG + " checkEulaData:skip (AppEulaVerifyOutData res is null)");
                return;
            }

            AppEulaVerifyOutData resultData = res.getData();
            if (resultData == null) {
                AppLog.error(TAG + " checkEulaData:skip (AppEulaVerifyOutData data is null)");
                return;
            }

            // With no stored data or no stored version the comparison is skipped and the full
            // refresh below runs.
            if (data != null && data.Version != null) {
                if (resultData.Version.equals(data.Version)) {
                    AppLog.debug(TAG + " checkEulaData:skip (version is same)" + resultData.Version);
                    // Same version: the server's response overwrites the stored copy without
                    // downloading the EULA again.
                    AppConfig.getInstance().setEulaAcceptData(resultData.toJson());
                    return;
                }
            }

            //1. get new eula url
            String url = resultData.Url.Url;
            //1.1. get new eula version
            String version = resultData.Version;
            //2. clean flag
            AppConfig.getInstance().setEulaAcceptData("");
            //3. remove local eula data
            AppEulaUtil.removeAllDownloadedEulaData(AppConfig.getInstance().getContext());
            //3.1 dump
            AppEulaUtil.dumpDownloadFolder(AppConfig.getInstance().getContext());
            //4. query new eula
            cacheEulaFile(AppConfig.getInstance().getContext(), url, version);
            //5. check new eula
            boolean hasEula = AppEulaUtil.isDownloadedEulaExist(AppConfig.getInstance().getContext());
            // Stored data was cleared before the download, so if the file is missing afterwards it
            // stays empty; showEulaDialog then returns false, and the next check finds no stored
            // version and tries the full refresh again.
            if (true == hasEula) {
                //6. set new accept flag & version
                AppConfig.getInstance().setEulaAcceptData(resultData.toJson());
            } else {
                AppEulaUtil.removeAllDownloadedEulaData(AppConfig.getInstance().getContext());
            }
        } catch (Exception ex) {
            AppLog.error(TAG + " checkEulaData:" + ex + "," + Utils.getStackTrace(ex));
        }
    }

    public static void cacheEulaFile(Context context, String eulaUrl, String eulaVersion) {
        AppEulaUtil.downloadEula(context, eulaUrl, eulaVersion);
    }

    public static boolean showEulaDialog(androidx.fragment.app.FragmentActivity activity) {
        String json = AppConfig.getInstance().getEulaAcceptData();
        if (json == null || json.length() <= 0) {
            AppLog.error(TAG + " showEulaDialog: skip(s is null/empty)" + json);
            return false;
        }

        AppEulaVerifyOutData data = AppEulaVerifyOutData.fromJson(json);
        // No dialog when the stored JSON does not parse or the user has already accepted;
        // otherwise the dialog is shown and true returned.
        if (data == null || data.UserAccepted == true) {
            AppLog.debug(TAG + " showEulaDialog:skip (accepted is true) " + json + "," + data);
            return false;
        }

        DialogHelper.showEulaDialog(activity);
        return true;
    }

    @Override
    protected Object runTask(TokenData token, Object body) {
        try {
            checkEulaData(token);
        } catch (Exception ex) {
            AppLog.error(TAG + " onCallableProcess:" + ex + "," + Utils.getStackTrace(ex));
            return null;
        }

        // The result reports success with data true and error code 0 whatever the check did, since
        // checkEulaData catches its own failures.
        boolean accepted = true;
        WebResult result = new WebResult<>();
        result.setData(accepted);
        result.setErrorCode(0);

        return result;
    }

    /**
     * Built with no component, id 0, and no params or callback; runTask ignores body.
     */
    protected AppEulaVerifyTask() {
        super(null, 0, null, null);
    }
}
