/*
 * Runnable that carries one text and the listener's page, and shows that text through
 * SetupDebugPage.showDebugText when run.
 */
package com.galmetia.smartclient.settings;

class ShowDebugTextTask implements  Runnable {

  final String text;
  final PhoneNumberStatisticListener listener;

  ShowDebugTextTask(PhoneNumberStatisticListener listener, String text) {
    this.listener = listener;
    this.text = text;
  }

  @Override
  public void run() {
    SetupDebugPage.showDebugText(listener.page, text);
  }
}
