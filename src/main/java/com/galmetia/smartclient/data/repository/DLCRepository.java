/*
 * Checks whether the server lists any purchasable add-on for a product id, reporting the answer or
 * an error through a single-result stream.
 */
package com.galmetia.smartclient.data.repository;

import com.galmetia.smartclient.helper.NetworkUtils;
import com.galmetia.smartclient.model.AppSession;
import com.galmetia.smartclient.webapi.AppModel;
import com.galmetia.smartclient.webapi.model.TokenData;
import com.galmetia.smartclient.webapi.model.upsell.GetAddonList;

import io.reactivex.schedulers.Schedulers;

import java.util.UUID;

import logging.Logger;

import vb.q_2;

public class DLCRepository {
    private static String TAG = "DLCRepository";

    /**
     * Gets the stored token, then calls getAddonList with pid and isForce on the session's web
     * API. A null result, null status or non-zero status code reports an error, and a missing or
     * empty add-on list reports false. Any other result reports true.
     */
    public static q_2<Boolean> isExistAddon(UUID pid, boolean isForce) {
        return q_2.<Boolean>l(emitter -> {

            TokenData tokenData = NetworkUtils.getTokenData();
            if (tokenData == null) {
                emitter.onError(new Throwable("token data is null"));
                return;
            }

            AppModel<GetAddonList> result = AppSession.getInstance().getWebApi().getAddonList(tokenData, pid, isForce);
            // Status code 0 is the only one treated as success.
            if (result == null || result.getStatus() == null || result.getStatus().getCode() != 0) {
                emitter.onError(new Throwable("webApi.getAddonList error"));
            } else if (result.getBody() == null || result.getBody().getAddonList() == null || result.getBody().getAddonList().length <= 0) {
                Logger.warn(TAG, "no available production to purchase.");
                emitter.onSuccess(false);
            }

            // only the first terminal event reaches the subscriber
            emitter.onSuccess(true);

        }).P(Schedulers.c());

    }
}
