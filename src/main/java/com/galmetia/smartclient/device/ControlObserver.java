/*
 * Gets told when a hosted fragment control is added or removed.
 */
package com.galmetia.smartclient.device;

import com.galmetia.smartclient.control.HostedFragment;

public interface ControlObserver {
    void addControl(HostedFragment control);

    void removeControl(HostedFragment control);
}
