/*
 * Works through a comma-separated list of expired push tokens. For each token it calls the
 * repository's bindScooterWithCode with the token and the default scooter id, and removes the
 * token from the queue when the call returns 0. With ExpireTokenParams it processes only the
 * tokens given. With no param it takes the logout path: it first queues the current and legacy
 * tokens in AppConfig, then processes the whole stored queue. The WebResult error code is the last
 * token's code, or 0 when there was nothing to process.
 */
package com.galmetia.smartclient.task;

import com.galmetia.smartclient.cache.WebResult;
import com.galmetia.smartclient.di.ApplicationComponent;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.webapi.model.ScooterData;
import com.galmetia.smartclient.webapi.model.TokenData;

import java.util.UUID;

import app.log.AppLog;

public class UnregGcmTask extends WebApiTask2 {
    public static class ExpireTokenParams{
        public String expiredTokens;

        public static ExpireTokenParams create(String tokens) {
            ExpireTokenParams params = new ExpireTokenParams();
            params.expiredTokens = tokens;
            return params;
        }
    }

    public UnregGcmTask(ApplicationComponent applicationComponent, ExpireTokenParams param,
                        Callback callback) {
        super(applicationComponent, 1030, param, callback);
    }

    @Override
    protected Object runTask(TokenData token, Object param) {
        // r stays 0 when no token list is built, so having nothing to process reports code 0.
        int r = 0;

        ScooterData sd = AppConfig.getInstance().getDefScooter();
        if(sd == null){
            AppLog.debugTagged("UnregGcmTaskV2", "[onCallableProcess]: no scooter data fail...");
            return null;
        }

        UUID uuidScooterId = sd.getId();
        if(uuidScooterId == null){
            AppLog.debugTagged("UnregGcmTaskV2", "[onCallableProcess]: no scooter data fail...");
            return null;
        }

        String gcmToken = null;
        String legacyToken = null;
        String[] arrToken = null;

        // 1) Expire token after login
        if(param != null){
            if(((ExpireTokenParams)param).expiredTokens != null){
                // In this mode gcmToken and legacyToken stay null, so the matches below never
                // clear the stored current or legacy token.
                arrToken = ((ExpireTokenParams)param).expiredTokens.split(",");
                AppLog.debugTagged("UnregGcmTaskV2", "[onCallableProcess]: perform expire after login...");
            }
        // 2) Logout
        }else{
            AppLog.debugTagged("UnregGcmTaskV2", "[onCallableProcess]: perform logout...");

            // 2.1) Expire current token
            gcmToken = AppConfig.getInstance().getGcmTokenId();
            if(!gcmToken.isEmpty()){
                AppConfig.getInstance().addGcmExpiredTokenId(gcmToken);
            }

            // 2.2) Expire legacy token
            legacyToken = AppConfig.getInstance().getGcmRegistrationId();
            if(!legacyToken.isEmpty()){
                AppLog.debugTagged("UnregGcmTaskV2", "[onCallableProcess]: found legacy to expire...");
                AppConfig.getInstance().addGcmExpiredTokenId(legacyToken);
            }

            // 2.3) Get Expired IDs
            String expIds = AppConfig.getInstance().getGcmExpiredTokenIds();
            if(!expIds.isEmpty()){
                arrToken = expIds.split(",");
            }
        }

        // 3) Start to dequeue
        if(arrToken != null){
            AppLog.debugTagged("UnregGcmTaskV2", "[onCallableProcess]: count: " + arrToken.length);

            // split yields at least one element, so r ends as the last token's code, and earlier
            // codes are overwritten. Example: "a,b" with a returning 0 and b returning 5 removes a
            // from the queue, keeps b queued and reports 5.
            r = -1;
            for(int i=0; i<arrToken.length; i++) {
                String v = arrToken[i];
                r = getRepository().bindScooterWithCode(token, v, uuidScooterId);
                AppLog.debugTagged("UnregGcmTaskV2", "[onCallableProcess]: index:" + i + " res:" +r);

                // Only a 0 result removes the token; tokens with any other code stay in the stored
                // queue.
                if(r == 0){
                    // 1) Remove from expired token queue
                    AppConfig.getInstance().removeGcmExpiredToken(v);

                    // 2) Clear current token if consistent
                    if(v.equals(gcmToken))
                        AppConfig.getInstance().setGcmTokenId(null);

                    // 3) Clear legacy token if consistent
                    if(v.equals(legacyToken))
                        AppConfig.getInstance().setGcmRegistrationId(null);
                }
            }
        }
        WebResult out = new WebResult<>();
        out.setErrorCode(r);

        return out;
    }
}
