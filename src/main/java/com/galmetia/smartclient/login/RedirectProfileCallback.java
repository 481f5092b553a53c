/*
 * Finishes the profile-redirect check started by LoginPage.doCheckUserRedirectProfile. Success
 * dismisses the loading dialog and starts the page's step chain at GET_SCOOTER_LIST; failure shows
 * the error unless the page has been detached.
 */
package com.galmetia.smartclient.login;

import androidx.fragment.app.FragmentActivity;

import com.galmetia.smartclient.helper.DialogHelper;
import com.galmetia.smartclient.helper.LoginDialogHelper;
import com.galmetia.smartclient.helper.task.TaskCallbacks;
import com.galmetia.smartclient.webapi.model.ErrorData;

import logging.Logger;

class RedirectProfileCallback implements TaskCallbacks.TaskCallback {
    /**
     * Held strongly, unlike LoginPage's own callbacks, so the page stays alive while this callback
     * is referenced.
     */
    final LoginPage loginPage;
    final FragmentActivity activity;

    RedirectProfileCallback(LoginPage page, FragmentActivity activity) {
        this.loginPage = page;
        this.activity = activity;

    }

    @Override
    public void onFail(ErrorData errorData) {
        if (!this.loginPage.isAdded()) {
            Logger.trace("LoginPage", "LoginTask.onFail- skip (isAdded is false)");
            return;
        }

        LoginDialogHelper.showError(activity, errorData);
    }

    @Override
    public void onSuccess(Object o) {
        DialogHelper.dismissLoading();
        loginPage.sendStep(LoginPage.LoginStep.GET_SCOOTER_LIST.ordinal());
    }
}
