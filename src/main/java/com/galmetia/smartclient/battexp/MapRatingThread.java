/*
 * Background worker that loads rating data for a list of ids on its own looper thread. The public
 * request methods pack the ids and an scid into a Message. The handler splits the ids into
 * batches, calls the web API once per batch and reports each batch through RatingCallback on this
 * worker thread, marking the final batch with isLastBatch. The two request codes follow the same
 * path and differ only in which callback method receives the results.
 */
package com.galmetia.smartclient.battexp;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.galmetia.smartclient.App;
import com.galmetia.smartclient.cache.WebApiClient;
import com.galmetia.smartclient.cache.WebResult;
import com.galmetia.smartclient.customize.GoogleSignInManager;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.webapi.model.GetDPRatingDataOutDataV2;
import com.galmetia.smartclient.webapi.model.OAuth2TokenData;
import com.galmetia.smartclient.webapi.model.vm.VmRatingV2;

import java.util.ArrayList;

import app.log.AppLog;

import org.joda.time.DateTime;

public class MapRatingThread extends HandlerThread {

    public interface RatingCallback {
        void onRatingsLoaded(DateTime cachedTime, VmRatingV2[] vmRatings,
                             boolean isLastBatch);

        void onRatingsFromCache(DateTime cachedTime,
                                VmRatingV2[] vmRatings, boolean isLastBatch);
    }

    protected RatingHandler handler;
    protected RatingCallback callback;

    /**
     * The thread is started at once so that getLooper can return a looper, since getLooper blocks
     * until the thread has prepared one. If it still returns null, handler and callback stay
     * unset.
     */
    public MapRatingThread(String name, RatingCallback callback) {
        super(name);
        start();

        Looper looper = getLooper();
        if (looper == null)
            return;

        handler = new RatingHandler(looper);
        this.callback = callback;
    }

    /**
     * The id list is copied into an array under the "ids" key and the scid under "scid". These are
     * the keys that handleMessage reads back.
     */
    private void postRequest(int requestCode, String scid, ArrayList<String> vmIds) {
        Message m = new Message();
        m.what = requestCode;

        Bundle data = new Bundle();
        data.putStringArray("ids", vmIds.toArray(new String[0]));
        data.putString("scid", scid);

        m.setData(data);
        handler.sendMessage(m);
    }

    /**
     * Code 10001 routes each batch's results to onRatingsFromCache.
     */
    public void requestRatingsCached(String scid, ArrayList<String> ids){
        postRequest(10001, scid, ids);
    }

    /**
     * Code 10000 routes each batch's results to onRatingsLoaded.
     */
    public void requestRatings(String scid, ArrayList<String> ids) {
        postRequest(10000, scid, ids);
    }

    public class RatingHandler extends Handler {

        public RatingHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                AppLog.debugTagged("MapRatingDataThread", " handleMessage:" + msg.what);
                switch (msg.what) {
                    case 10001:
                    case 10000:
                        WebApiClient apiClient = ((App)AppConfig.getInstance().getContext()).getWebApi();
                        OAuth2TokenData oAuth2TokenData = Utils.getValidToken();
                        // Without a valid token the whole request is dropped, and no callback
                        // fires for any batch.
                        if (oAuth2TokenData == null) {
                            AppLog.errorTagged("MapRatingDataThread",
                                    " handleMessage:" + msg.what + ", skip(oAuth2TokenData is null)");
                            return;
                        }
                        Bundle bundle = msg.getData();
                        String scid = bundle.getString("scid");
                        String[] allIds = bundle.getStringArray("ids");
                        int index = 0;
                        boolean isLastBatch = false;
                        // Ids are requested in batches of at most 30
                        while (!isLastBatch) {
                            ArrayList<String> ids = new ArrayList<String>();
                            // For example, 65 ids give batches of 30, 30 and 5, with isLastBatch
                            // true only for the third. An empty id array still makes one pass with
                            // an empty batch marked as last.
                            while (index < allIds.length && ids.size() < 30) {
                                ids.add(allIds[index]);
                                index++;
                            }
                            if (index >= allIds.length) isLastBatch = true;

                            GoogleSignInManager googleAccount = new GoogleSignInManager();

                            AppLog.debugTagged("MapRatingDataThread",
                                    "GetRatingData: " + ids.size() + "," + allIds.length + "," + isLastBatch);
                            WebResult<GetDPRatingDataOutDataV2> result = apiClient
                                    .getDpRating(oAuth2TokenData.getAccessTokenData(), googleAccount.getAccountId(), scid, ids.toArray(new String[0]));

                            // A missing result or body still produces a callback with null time
                            // and null ratings. Listeners can therefore keep counting batches and
                            // still see the last-batch flag.
                            if(result != null && result.getData() != null) {
                                GetDPRatingDataOutDataV2 data = result.getData();
                                AppLog.debugTagged("MapRatingDataThread", "get result: " + data);
                                if (msg.what == 10000) {
                                    callback.onRatingsLoaded(data.CachedTime, data.VmRatingList,
                                            isLastBatch);
                                } else if (msg.what == 10001) {
                                    callback.onRatingsFromCache(data.CachedTime,
                                            data.VmRatingList, isLastBatch);
                                }
                            } else {
                                if (msg.what == 10000) {
                                    callback.onRatingsLoaded(null, null,
                                            isLastBatch);
                                } else if (msg.what == 10001) {
                                    callback.onRatingsFromCache(null, null,
                                            isLastBatch);
                                }
                            }
                        }

                        break;
                }
            } catch (Exception ex) {
                AppLog.error("MapRatingHandler handleMessage:" + ex + "," + Utils.getStackTrace(ex));
            }
        }
    }
}
