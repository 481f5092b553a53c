/*
 * Combines connection status, message sending and control observation with connecting by address,
 * callback requests, topic subscriptions and keyed boolean state flags.
 */
package com.galmetia.smartclient.device;

public interface ScooterConnection extends ReadyCheck, MessageSink, ControlObserver {
    public void connect(String address);

    public void disconnect();

    public void requestWithCallback(String data, ActionCallback callback);

    public void subscribe(String topic, TaskStateListener task);

    public void unsubscribe(String topic);

    public void setState(int key, boolean value);
}
