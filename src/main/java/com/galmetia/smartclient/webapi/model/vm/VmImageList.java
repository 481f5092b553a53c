/*
 * Pairs a VM id with its images; getImages returns a new empty array when the field is null.
 */
package com.galmetia.smartclient.webapi.model.vm;

import com.google.gson.annotations.Expose;

public class VmImageList {

    @Expose
    private VmImage[] Images;
    @Expose
    private String VmId;

    public VmImage[] getImages() {
        if (null == Images) {
            return new VmImage[0];
        }
        return Images;
    }

    public String getVmId() {
        return VmId;
    }

}
