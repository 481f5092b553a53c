/*
 * Lets a task be started, polled for readiness, and stopped.
 */
package com.galmetia.smartclient.device;

public interface TaskStateListener {
    void start();

    boolean isReady();

    void stop();
}
