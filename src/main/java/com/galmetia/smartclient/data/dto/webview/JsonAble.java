/*
 * Base class whose toJson hands the runtime object to JsonHelper, so each subclass serializes its
 * own fields.
 */
package com.galmetia.smartclient.data.dto.webview;

import json.JsonHelper;

/**
 * The type Json able.
 */
public class JsonAble {

    /**
     * Json string.
     *
     * @return the string
     */
    public String toJson() {
        return JsonHelper.toJson(this);
    }

}
