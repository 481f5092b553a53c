/*
 * Door-key reply carrying a list of door-key contents, plus an unannotated scooter id.
 */
package com.galmetia.smartclient.webapi.response;

import com.galmetia.smartclient.webapi.model.vm.DoorKey;

import java.util.List;
import java.util.UUID;

public class ResponseGetDoorKey extends GoResponse<List<DoorKey.DoorKeyContent>> {
    public UUID scooterId;
}
