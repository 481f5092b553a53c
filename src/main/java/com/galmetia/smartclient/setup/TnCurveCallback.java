/*
 * Receives the Bluetooth results of writing a TN curve for SetupPage. On success it reports the
 * curve and its update time to the web API when a valid token is available, then sends command 24
 * with a TnCurveResultCallback. On failure it posts a ReturnToPreviousRunnable. Every path ends in
 * finishStep, which posts a DismissProgressRunnable to the page's handler 100 ms later.
 */
package com.galmetia.smartclient.setup;

import com.galmetia.smartclient.App;
import com.galmetia.smartclient.btservice.BtServiceManager;
import com.galmetia.smartclient.btservice.commands.BtCommand2;
import com.galmetia.smartclient.helper.NetworkUtils;
import com.galmetia.smartclient.helper.task.TaskCallbacks;
import com.galmetia.smartclient.model.AppSession;
import com.galmetia.smartclient.webapi.ScooterWebApi;
import com.galmetia.smartclient.webapi.model.OAuth2TokenData;
import com.galmetia.smartclient.webapi.model.ScooterData;

import org.joda.time.DateTime;

import logging.Logger;

class TnCurveCallback implements BtServiceManager.CommandCallback {

  /**
   * Static entry point so the result callback and the runnables can reach the private scheduler.
   */
  static void finishStep(TnCurveCallback callback) {
      callback.scheduleFinishStep();
  }

  private void scheduleFinishStep() {
    // The dismissal is delayed by 100 ms on SetupPage's handler rather than run immediately.
    SetupPage.getHandler(page).postDelayed(new DismissProgressRunnable(this), 100);
  }

  final SetupPage page;

  TnCurveCallback(SetupPage setupPage) {
    page = setupPage;
  }

  /**
   * Progress updates are ignored, and the dialog stays up until finishStep.
   */
  @Override
  public void onTnCurveProgress(int pers, int total) {
  }

  @Override
  public void onSetTnCurveSuccess(int respStateCode, BtCommand2 respCommand) {
    // Missing settings or TN curve skip only the server report. The read-back command below is
    // still sent.
    if(SetupPage.getSettings(page) != null && SetupPage.getSettings(page).getTnCurve() != null) {
      int curv = SetupPage.getSettings(page).getTnCurve().getCurve();
      DateTime tncurve = SetupPage.getSettings(page).getTnCurve().getUpdateTime();
      Logger.debug("SetupPage SetTNCurveCallBk:onSuccess:" + respStateCode + ", curv=" + curv + "," + tncurve + ", tid=" + Thread.currentThread().getId());
      ScooterWebApi api = ((App) AppSession.getInstance().getContext()).getWebApi();
      OAuth2TokenData tokenData = null;
      try {
        // An exception here is logged and leaves the token null, which skips the report without
        // aborting the step.
        tokenData = NetworkUtils.getValidTokenOrDoLogout(null);
      } catch (Exception e) {
        Logger.errorWithTag("SetupPage", "getValidTokenOrDoLogout exception happen cause by : " + e.getMessage());
      }
      ScooterData scooterData = AppSession.getInstance().getScooterData();
      if (tokenData != null) {
        api.reportScooterEfficiencyControl(tokenData.getAccessTokenData(), scooterData.getId(), curv, tncurve);
      } else {
        Logger.error("SetupPage.ReportScooterEfficiencyControl:skip (getValidTokenOrDoLogout() is null)");
      }
    }else {
      Logger.error("SetupPage.ReportScooterEfficiencyControl:skip (mSettings or getTNCurve is null)" + respStateCode + "," + SetupPage.getSettings(page));
    }

    TaskCallbacks.TaskCallback callback = new TnCurveResultCallback(this);
    // read the TN curve back from the scooter
    BtServiceManager.getInstance().sendCommand(24, callback);
  }

  @Override
  public void onSetTnCurveFail(BtCommand2 respCommand) {
    Logger.warn("SetupPage SetTNCurveCallBk:fail, call backToPrevious() , tid=" + Thread.currentThread().getId());
    // The runnable calls backToPrevious and then finishStep. The dismissal is therefore posted 100
    // ms after this runnable runs, about 200 ms after the failure.
    SetupPage.getHandler(page).postDelayed(new ReturnToPreviousRunnable(this), 100);
  }
}
