/*
 * Requests a statistic over Bluetooth on click, then moves the reply onto the UI thread, where
 * ShowDebugTextTask shows it in the page's text dialog.
 */
package com.galmetia.smartclient.settings;

import android.view.View;

import com.galmetia.smartclient.btservice.BtServiceManager;
import com.galmetia.smartclient.btservice.commands.SimpleCommand;
import com.galmetia.smartclient.model.AppSession;

class PhoneNumberStatisticListener implements View.OnClickListener {
  final SetupDebugPage page;

  PhoneNumberStatisticListener(SetupDebugPage page) {
    this.page = page;
  }

  private void onStatisticReceived(SimpleCommand command) {
    String text = command.statistic.getString();


    // Reaches the UI thread through the session's current activity, not through the page's own
    // activity.
    AppSession.getInstance().getCurrentActivity().runOnUiThread(new ShowDebugTextTask(this, text));
  }

  @Override
  public void onClick(View view) {

    BtServiceManager.getInstance().requestCommand((SimpleCommand cmd) -> {
      onStatisticReceived(cmd);
    },13);
  }

}
