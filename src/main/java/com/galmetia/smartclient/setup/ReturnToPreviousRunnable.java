/*
 * Runs after a failed TN curve write. It tells the page's pattern tuner listener to go back, then
 * schedules the progress dismissal.
 */
package com.galmetia.smartclient.setup;

class ReturnToPreviousRunnable implements Runnable {
  final TnCurveCallback callback;

  ReturnToPreviousRunnable(TnCurveCallback callback) {
    this.callback = callback;
  }

  @Override
  public void run() {
    SetupPage.getPatternTunerListener(callback.page).backToPrevious();
    TnCurveCallback.finishStep(callback);
  }
}
