/*
 * Sends a push token to the server through RegGcmTask and, once that task reports success, asks
 * UnregGcmTask to expire any token ids that AppConfig holds as expired. It also offers a plain
 * unregister path, either with a callback that only logs or with a caller-supplied callback. Every
 * path reads the Context from the AppConfig singleton, so that singleton must already hold a
 * context. Exceptions thrown while building or starting a task are logged and swallowed, so
 * callers learn the outcome only through a callback.
 */
package com.galmetia.smartclient.message.fcm;

import android.content.Context;

import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.task.RegGcmTask;
import com.galmetia.smartclient.task.UnregGcmTask;
import com.galmetia.smartclient.task.WebApiTask2;
import com.galmetia.smartclient.webapi.model.ErrorData;

import app.log.AppLog;

public class GcmInstanceRegistrar {

    /**
     * The new token goes to RegGcmTask unchanged, with null as its third argument; success and
     * failure are only logged, and nothing is returned to the caller.
     */
    public static void registerGcm(String newToken) {

        final Context _context = AppConfig.getInstance().getContext();

        try {
            RegGcmTask mRegGcmTask = new RegGcmTask(newToken, Utils.getDIComponent(_context), null, new WebApiTask2.Callback() {
                @Override
                public void onSuccess(Object o) {

                    AppLog.warnTagged("GoogleCloudInstanceRegister", "[registerGcm] onSuccess... ");

                    // Expired ids are read only inside the success callback, so old tokens are
                    // sent for expiry only after the new token's registration has succeeded.
                    String expiredTokens = AppConfig.getInstance().getGcmExpiredTokenIds();

                    if (!expiredTokens.isEmpty()) {

                        AppLog.warnTagged("GoogleCloudInstanceRegister", "[registerGcm] perform to be expired...");

                        // The whole expired-id string is handed to ExpireTokenParams.create, and
                        // this expiry request's outcome is only logged.
                        new UnregGcmTask(Utils.getDIComponent(_context), UnregGcmTask.ExpireTokenParams.create(expiredTokens), new WebApiTask2.Callback() {
                            @Override
                            public void onSuccess(Object o) {

                                AppLog.warnTagged("GoogleCloudInstanceRegister", "[registerGcm] UnregGcmTaskV2 onSuccess...");
                            }

                            @Override
                            public void onFail(ErrorData errorData) {
                                AppLog.warnTagged("GoogleCloudInstanceRegister", "[registerGcm] UnregGcmTaskV2 onFail...");
                            }
                        }).execute();
                    }
                }

                @Override
                public void onFail(ErrorData errorData) {
                    AppLog.warnTagged("GoogleCloudInstanceRegister", "[registerGcm] onFail...");
                }
            });

            mRegGcmTask.execute();

        } catch (Exception e) {
            AppLog.warnTagged("GoogleCloudInstanceRegister", "[registerGcm]:  Exception in registerGcm: " + e);
        }
    }

    /**
     * Uses the same unregister path as unregisterGcmWithCallback, with a callback that does
     * nothing but log.
     */
    public static void unregisterGcm() {

        unregisterGcmWithCallback(new WebApiTask2.Callback() {
            @Override
            public void onFail(ErrorData errorData) {

                AppLog.warnTagged("GoogleCloudInstanceRegister", "[unregisterGcm] onFail...");
            }

            @Override
            public void onSuccess(Object o) {

                AppLog.warnTagged("GoogleCloudInstanceRegister", "[unregisterGcm] onSuccess...");
            }
        });
    }

    public static void unregisterGcmWithCallback( WebApiTask2.Callback callback ){

        try {
            final Context _context = AppConfig.getInstance().getContext();

            // Null params marks this as the plain unregister request, unlike the ExpireTokenParams
            // used in registerGcm. If building or starting the task throws, the caller's callback
            // is never invoked.
            UnregGcmTask unregGcmTask = new UnregGcmTask(Utils.getDIComponent(_context), null, callback);

            unregGcmTask.execute();

        } catch (Exception e) {

            AppLog.warnTagged("GoogleCloudInstanceRegister", "[unregisterGcm]:  Exception in unregisterGcm. " + e);

        }
    }
}
