/*
 * Dismisses the shared progress dialog when run. SetupPage's handler posts it to end a TN curve
 * step.
 */
package com.galmetia.smartclient.setup;

import com.galmetia.smartclient.helper.DialogHelper;

class DismissProgressRunnable implements Runnable {
  final TnCurveCallback callback;

  DismissProgressRunnable(TnCurveCallback callback) {
    this.callback = callback;
  }

  @Override
  public void run() {
    DialogHelper.dismissProgress();
  }
}
