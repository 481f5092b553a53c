/*
 * Loads setup themes from PatternsManager instead of calling the web API; the token is not used.
 * The mode picks both the task id and the themes to load, and force is passed through to
 * getThemes.
 */
package com.galmetia.smartclient.task;

import com.galmetia.smartclient.cache.WebResult;
import com.galmetia.smartclient.di.ApplicationComponent;
import com.galmetia.smartclient.setup.PatternsManager;
import com.galmetia.smartclient.webapi.model.TokenData;

public class GetSetupItemsTask extends WebApiTask2 {

    public static class SetupItemsParams {
        public int mode;
        public boolean force;

        public static SetupItemsParams of(int mode, boolean force) {
            SetupItemsParams param = new SetupItemsParams();
            param.mode = mode;
            param.force = force;
            return param;
        }
    }

    public GetSetupItemsTask(ApplicationComponent applicationComponent, SetupItemsParams param, Callback callback) {
        // The 0 passed here is replaced right away: mode 1 gives 1009, and every other mode, such
        // as 0 or 2, gives 1008.
        super(applicationComponent, 0, param, callback);
        // task id depends on the setup mode
        setTaskId(param.mode == 1 ? 1009 : 1008);
    }

    @Override protected Object runTask(TokenData tokenData, Object inputData) {

        SetupItemsParams param = (SetupItemsParams)inputData;

        PatternsManager mgr = PatternsManager.getInstance();
        PatternsManager.Theme[] result = mgr.getThemes(param.mode, param.force);

        WebResult<PatternsManager.Theme[]> r = new WebResult<>();
        // The result is always marked as success, even when getThemes returns null or an empty
        // array.
        r.setErrorCode(WebResult.HTTP_SUCCESS);
        r.setData(result);

        return r;
    }
}
