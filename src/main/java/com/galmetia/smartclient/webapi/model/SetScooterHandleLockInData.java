/*
 * Request that sets a scooter's handle lock state as an int. Its update time is held as a long
 * rather than a DateTime.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import java.util.UUID;

public class SetScooterHandleLockInData extends AuthBase {

    @Expose
    public UUID ScooterId;

    @Expose
    public int HandleLock;

    @Expose
    public long UpdateTime;

    @Override
    public String toJson() {
        return JsonUtils.toJson(this);
    }

}
