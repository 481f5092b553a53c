/*
 * Forwards a request to the server with what set to the command id and arg1 set to the type chosen
 * by setType.
 */
package com.galmetia.smartclient.btservice.command;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import app.log.AppLog;

public class NotifyServerCommand extends BaseCommand {
    /**
     * Set only through setType; the constructor's type goes to the base class, so arg1 is 0 until
     * setType is called.
     */
    private int type;

    public NotifyServerCommand(int type, Listener listener) {
        super(type, listener);
    }

    @Override
    public void execute(Message request, Messenger replyTo) {
        // The incoming request itself is changed and sent, not a copy of it.
        request.what = commandId;
        request.arg1 = type;
        try {
            replyTo.send(request);
        } catch (RemoteException e) {
            AppLog.warn("[BTCmdNotifyServer] send server request fail.");
        }
    }

    @Override
    public boolean processResponse(Message message) {
        // The reply is not read; the result is just the enabled state.
        return isEnabled();
    }

    public void setType(int type) {
        this.type = type;
    }
}
