/*
 * One image of a VM: a URL and an Order value, set once in the constructor and only read
 * afterwards.
 */
package com.galmetia.smartclient.webapi.model.vm;

import com.google.gson.annotations.Expose;

public class VmImage {
    @Expose
    private String URL;
    @Expose
    private int Order;

    public VmImage(String url, int order) {
        URL = url;
        Order = order;
    }
    public int getOrder() {
        return Order;
    }

    public String getUrl() {
        return URL;
    }

}
