/*
 * Fetches the maintenance notice, serving it from WebApiCache when a copy is held there. The cache
 * entry is keyed by the result class alone, so every run shares one entry; a successful repository
 * reply fills it for later runs.
 */
package com.galmetia.smartclient.task;

import app.log.AppLog;
import com.galmetia.smartclient.cache.WebApiCache;
import com.galmetia.smartclient.cache.WebResult;
import com.galmetia.smartclient.di.ApplicationComponent;
import com.galmetia.smartclient.webapi.model.TokenData;
import com.galmetia.smartclient.webapi.model.vm.GetVmMaintenanceOutData;

public class GetVmMaintenanceNoticeTask extends WebApiTask2 {

    /**
     * Built with no input and no callback, so it takes no parameters and reports to no callback.
     */
    public GetVmMaintenanceNoticeTask(ApplicationComponent applicationComponent) {
        super(applicationComponent, 1051, null, null);
    }

    private WebResult<GetVmMaintenanceOutData> loadFromCache() {
        GetVmMaintenanceOutData cached = WebApiCache.getInstance().getCachedResult(GetVmMaintenanceOutData.class);
        if(cached != null) {
            AppLog.debugTagged("GetVmMaintenanceNoticeTask", "Fetch data from cache.");

            WebResult<GetVmMaintenanceOutData> result = new WebResult<>();
            result.setData(cached);
            result.setErrorCode(WebResult.HTTP_SUCCESS);
            return result;
        }

        return null;
    }

    @Override
    protected Object runTask(TokenData tokenData, Object inputData) {
        // A cache hit skips the repository entirely.
        WebResult<GetVmMaintenanceOutData> cached = loadFromCache();
        if(cached != null) {
            return cached;
        }

        WebResult<GetVmMaintenanceOutData> r = getRepository().getVmMaintenance(tokenData);
        // Only a reply with code 0 is stored; a failed reply leaves the cache as it was and is
        // returned to the caller.
        if (0 == r.getError().getCode()) {
            WebApiCache.getInstance().putResult(GetVmMaintenanceOutData.class, r.getData());
        }

        return r;
    }
}
