/*
 * Fetches image data for a list of ids, with a cache in front of the repository. runTask rejects a
 * null or empty id array first, then looks in WebApiCache under a key built from the ids, and only
 * on a miss calls getVmImageList. A successful reply is stored under the same key, so a later call
 * with the same ids in the same order is served from the cache.
 */
package com.galmetia.smartclient.task;

import app.log.AppLog;
import com.galmetia.smartclient.cache.WebApiCache;
import com.galmetia.smartclient.cache.WebResult;
import com.galmetia.smartclient.di.ApplicationComponent;
import com.galmetia.smartclient.webapi.model.TokenData;
import com.galmetia.smartclient.webapi.model.vm.GetVmImageListOutData;

import java.util.Arrays;

public class GetVmImageListTask extends WebApiTask2 {

    public static class ImageListParams {
        public String[] ids;

        /**
         * Only wraps the array; it is not copied, so later changes to it affect the cache key this
         * task uses.
         */
        public static ImageListParams of(String[] ids) {
            ImageListParams params = new ImageListParams();
            params.ids = ids;
            return params;
        }
    }

    public GetVmImageListTask(ApplicationComponent applicationComponent, ImageListParams params, Callback callback) {
        super(applicationComponent, 1052, params, callback);
    }

    private WebResult<GetVmImageListOutData> loadFromCache(String[] ids) {
        // Arrays.toString builds the key, so ids {"a","b"} give "[a, b]"; order matters, and
        // {"b","a"} makes a separate entry.
        String cacheKey = Arrays.toString(ids);
        GetVmImageListOutData cached = WebApiCache.getInstance().getCachedResultForKey(GetVmImageListOutData.class, cacheKey);
        if (null != cached) {
            AppLog.debugTagged("GetVmImageListTask", "Fetch data from cache.");

            WebResult<GetVmImageListOutData> result = new WebResult<>();
            result.setErrorCode(WebResult.HTTP_SUCCESS);
            result.setData(cached);
            return result;
        }
        return null;
    }

    @Override protected Object runTask(TokenData tokenData, Object inputData) {
        ImageListParams params = (ImageListParams)inputData;

        String[] ids = params.ids;
        // Null or empty input returns error code 6 at once, without reading the cache or calling
        // the repository.
        if(ids == null || ids.length <= 0) {
            AppLog.debugTagged("GetVmImageListTask", "Request id array is empty.");

            WebResult<GetVmImageListOutData> result = new WebResult<>();
            result.setErrorCode(6);
            return result;
        }

        WebResult<GetVmImageListOutData> cached = loadFromCache(ids);
        if(cached != null) {
            return cached;
        }

        WebResult<GetVmImageListOutData> r = getRepository().getVmImageList(tokenData, params.ids);
        // Only replies with code 0 are cached; failures are returned but never stored.
        if (0 == r.getError().getCode()) {
            String cacheKey = Arrays.toString(ids);
            WebApiCache.getInstance().putResultForKey(GetVmImageListOutData.class, cacheKey, r.getData());
        }

        return r;
    }
}
