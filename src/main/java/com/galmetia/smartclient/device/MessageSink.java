/*
 * Accepts outgoing text, either as plain data or as a command.
 */
package com.galmetia.smartclient.device;

public interface MessageSink {
    void sendData(String data);

    void sendCommand(String command);
}
