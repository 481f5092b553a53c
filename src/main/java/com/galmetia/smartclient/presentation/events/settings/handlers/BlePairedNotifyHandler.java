/*
 * Runs the given action when the BLE paired-notify key fires; a null action makes the trigger do
 * nothing.
 */
package com.galmetia.smartclient.presentation.events.settings.handlers;

public class BlePairedNotifyHandler extends KeyTriggeredAction {

    public final KeyTriggeredAction.Action action;

    public BlePairedNotifyHandler(KeyTriggeredAction.Action action) {
        super("AppSettings_BlePairedNotify");
        this.action = action;
    }

    @Override
    void execute() {
        if (this.action != null) this.action.exec();
    }
}
