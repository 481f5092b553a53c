/*
 * Reloads the user's plates from the repository, with two options the caller sets before the task
 * runs. withForceRefresh makes runTask run the EULA check with the same token first, and
 * setFullRefresh is passed to getPlates.
 */
package com.galmetia.smartclient.task;

import com.galmetia.smartclient.di.ApplicationComponent;
import com.galmetia.smartclient.webapi.model.TokenData;

public class RefreshScooterTask extends WebApiTask2 {
    private boolean forceRefresh;
    private boolean fullRefresh = false;

    public RefreshScooterTask(ApplicationComponent applicationComponent, Callback callback) {
        super(applicationComponent, 1012, null, callback);
    }

    @Override protected Object runTask(TokenData tokenData, Object inputData) {
        if(forceRefresh) {
            AppEulaVerifyTask.checkEulaData(tokenData);
        }
        return getRepository().getPlates(tokenData, fullRefresh);
    }

    /**
     * Returns this so it can be chained after the constructor; it must be called before the task
     * runs.
     */
    public RefreshScooterTask withForceRefresh() {
        forceRefresh = true;
        return this;
    }

    /**
     * Defaults to false and is passed to getPlates as it is.
     */
    public void setFullRefresh(boolean fullRefresh) {
        this.fullRefresh = fullRefresh;
    }

}
