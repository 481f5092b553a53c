/*
 * Handles the TN curve read back from the scooter. A failure is only logged. On success, curve
 * values 1 to 5 are mapped to an efficiency analytics event, the page's TN curve settings are
 * applied, and the result is logged. Both paths end with TnCurveCallback.finishStep, which posts
 * the progress dismissal through the page's handler.
 */
package com.galmetia.smartclient.setup;

import com.galmetia.smartclient.helper.AnalyticsTracker;
import com.galmetia.smartclient.helper.task.TaskCallbacks;
import com.galmetia.smartclient.model.ScooterSettings;
import com.galmetia.smartclient.webapi.model.ErrorData;

import logging.Logger;

class TnCurveResultCallback implements TaskCallbacks.TaskCallback {
  final TnCurveCallback callback;

  TnCurveResultCallback(TnCurveCallback callback) {
    this.callback = callback;
  }

  @Override
  public void onFail(ErrorData result) {
    // A null error is logged separately, but either way the step still finishes.
    if (result != null) {
      Logger.debug("SetupPage GetTNCurveCallBk:onFail, tid=" + Thread.currentThread().getId() + ", " + result.toJson());
    } else {
      Logger.debug("SetupPage GetTNCurveCallBk:onFail:null, tid=" + Thread.currentThread().getId());
    }
      TnCurveCallback.finishStep(callback);
  }

  @Override
  public void onSuccess(Object result) {
    int curv = 0;
    // The result must be a ScooterSettings. Any other type throws ClassCastException before the
    // step can finish.
    ScooterSettings settings = (ScooterSettings) result;
    {
      curv = settings.getTnCurve().getCurve();
      // A value outside 1 to 5 logs no event but still applies the settings and finishes the step.
      switch (curv) {
        case 1:
          AnalyticsTracker.logEvent("Efficiency_controls", "Super_saver");
          break;
        case 2:
          AnalyticsTracker.logEvent("Efficiency_controls", "Range_extension");
          break;
        case 3:
          AnalyticsTracker.logEvent("Efficiency_controls", "Balance");
          break;
        case 4:
          AnalyticsTracker.logEvent("Efficiency_controls", "Power_enhanced");
          break;
        case 5:
          AnalyticsTracker.logEvent("Efficiency_controls", "Max_power");
          break;
      }
      // apply is called on the page's own settings obtained through SetupPage.getSettings, not on
      // the settings object just read.
      if (SetupPage.getSettings(callback.page) != null && SetupPage.getSettings(callback.page).getTnCurve() != null) {
        SetupPage.getSettings(callback.page).getTnCurve().apply();
      }
      Logger.debug("SetupPage GetTNCurveCallBk:onSuccess: curv=" + curv + "," + settings.getTnCurve().getUpdateTime() + ", tid=" + Thread.currentThread().getId());
    }
      TnCurveCallback.finishStep(callback);
  }
}
