package com.galmetia.smartclient.btservice.handler;

/**
 * BT handler base state for scooter command handler.
 */
public abstract class CommandHandler {
    /**
     * Next handler in the chain. When it is null, forward drops the command without notice.
     */
    private CommandHandler next = null;

    public abstract void handle(int cmd, int status, byte[] payload);

    public void forward(int cmd, int status, byte[] payload) {
        if (next != null)
            next.handle(cmd, status, payload);
    }
}
