/*
 * Holds one seasonal campaign entry read from JSON: a state flag, a list of VM ids, start and end
 * times and a URL. Only isStateEnable reads a field.
 */
package com.galmetia.smartclient.webapi.model.holiday;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

public class Xmas {
    public static final int STATE_DISABLE = 0;
    public static final int STATE_ENABLE = 1;


    @Expose
    private int State;

    @Expose
    private String[] VmList;

    @Expose
    private long StartDate;

    @Expose
    private long EndDate;

    @Expose
    private String Url;

    public static Xmas fromJson(String json) {
        return JsonUtils.fromJson(json, Xmas.class);
    }

    /**
     * Only State equal to 1 counts as enabled; 0 and any value outside the two constants read as
     * disabled.
     */
    public boolean isStateEnable() {
        return STATE_ENABLE == this.State;
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
