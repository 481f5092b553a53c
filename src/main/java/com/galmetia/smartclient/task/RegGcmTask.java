/*
 * Registers the push token given to the constructor with the server for the default scooter, and
 * on success updates the locally stored token records. runTask returns null without contacting the
 * server when there is no default scooter, no scooter id or no token. Otherwise it returns a
 * WebResult carrying the server's code, and local state changes only when that code is 0.
 */
package com.galmetia.smartclient.task;

import android.content.Context;

import com.galmetia.smartclient.cache.WebResult;
import com.galmetia.smartclient.di.ApplicationComponent;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.webapi.model.ScooterData;
import com.galmetia.smartclient.webapi.model.TokenData;

import java.util.UUID;

import app.log.AppLog;

public class RegGcmTask extends WebApiTask2 {
    private final String TAG = "RegGcmTaskV2";
    private String gcmToken = null;

    public RegGcmTask(String token, ApplicationComponent component, RegGcmParams params, Callback callback) {
        super(component, 1029, params, callback);
        gcmToken = token;
    }

    @Override
    protected Object runTask(TokenData tokenData, Object regGcmParams) {
        int res = -1;
        ScooterData defaultScooter = AppConfig.getInstance().getDefScooter();
        if(defaultScooter == null) {
            AppLog.debugTagged(TAG, "[onCallableProcess]: no scooter data fail...");
            return null;
        }

        UUID scooterId = defaultScooter.getId();
        if(scooterId == null) {
            AppLog.debugTagged(TAG, "[onCallableProcess]: no scooter data fail...");
            return null;
        }

        Context context = AppConfig.getInstance().getContext();
        if(this.gcmToken == null || this.gcmToken.isEmpty()) {
            AppLog.debugTagged(TAG, "[onCallableProcess]: no gcm token should not happen...");
            return null;
        }

        res = getRepository().submitScooterTask(tokenData, this.gcmToken, scooterId);
        AppLog.debugTagged(TAG, "[onCallableProcess]: res:" + res);

        if(res == 0) {
            String previousTokenId = AppConfig.getInstance().getGcmTokenId();
            if(!previousTokenId.isEmpty()) {
                AppLog.debugTagged(TAG, "[onCallableProcess]: expire previous gcm token...");
                // A non-empty previous token id is added to the expired list before the new token
                // replaces it.
                AppConfig.getInstance().addGcmExpiredTokenId(previousTokenId);
            }
            AppConfig.getInstance().setGcmTokenId(gcmToken);

            String oldId = AppConfig.getInstance().getGcmRegistrationId();
            if(!oldId.isEmpty()) {
                AppLog.debugTagged(TAG, "[onCallableProcess]: found legacy mark expired...");
                // The legacy registration id is expired the same way and then cleared.
                AppConfig.getInstance().addGcmExpiredTokenId(oldId);
                AppConfig.getInstance().setGcmRegistrationId(null);
            }

            //取得新 token 要從 expire token list 拔除
            AppLog.debugTagged(TAG, "[onCallableProcess]: duplicate check...");
            // Removing the new token last matters when it equals the previous one: re-registering
            // token T adds T to the expired list above, and this call takes it out again.
            AppConfig.getInstance().removeGcmExpiredToken(gcmToken);

            AppConfig.getInstance().setAppVersion(Utils.getVersionCode(context));
            // Runs only after a successful submit, so a failed one leaves the stored app version
            // and expired mark as they were.
            AppConfig.getInstance().setMarkGcmExpired(false);
        }

        WebResult<Object> result = new WebResult<>();
        result.setErrorCode(res);

        return result;
    }

    public static class RegGcmParams { }
}
