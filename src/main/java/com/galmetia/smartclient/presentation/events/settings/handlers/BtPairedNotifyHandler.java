/*
 * Runs the given action when the bt_paired key fires; a null action makes the trigger do nothing.
 */
package com.galmetia.smartclient.presentation.events.settings.handlers;

public class BtPairedNotifyHandler extends KeyTriggeredAction {

    public final KeyTriggeredAction.Action action;

    public BtPairedNotifyHandler(KeyTriggeredAction.Action action) {
        super("AppSettings_bt_paired");
        this.action = action;
    }

    @Override
    void execute() {
        if (this.action != null) this.action.exec();
    }
}
