package com.galmetia.smartclient.btservice;

import java.lang.ref.WeakReference;

class ServiceWeakRef {
    /**
     * creates a weak reference of the service; it is not kept
     * @param _service
     */
    ServiceWeakRef(ScooterBTService _service) {
        new WeakReference<ScooterBTService>(_service);
    }
}
