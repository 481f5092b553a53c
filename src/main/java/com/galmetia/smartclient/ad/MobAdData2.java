/*
 * Gson data object, with its fields marked @Expose, that describes an ad file by UUID, file name
 * and pixel size. isSameAs compares two such records and toJson serialises one through JsonUtils.
 */
package com.galmetia.smartclient.ad;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.galmetia.smartclient.webapi.model.AuthBase;
import com.google.gson.annotations.Expose;

import java.util.UUID;

public class MobAdData2 extends AuthBase {

    @Expose
    public UUID uuid;

    @Expose
    public String fileName;

    @Expose
    public int width;

    @Expose
    public int height;


    /**
     * Two records match only when both are complete (non-null uuid and fileName, non-zero width
     * and height) and all four fields are equal. Even two identical records with width 0 compare
     * as different, and a null argument gives false.
     */
    public boolean isSameAs(MobAdData2 ma) {
        if (uuid == null || fileName == null || width == 0 || height == 0) {
            return false;
        }

        if (ma == null || ma.uuid == null || ma.fileName == null || ma.width == 0 || ma.height == 0) {
            return false;
        }

        if (uuid.equals(ma.uuid) == false) {
            return false;
        }

        if (fileName.equals(ma.fileName) == false) {
            return false;
        }

        if (width != ma.width) {
            return false;
        }

        if (height != ma.height) {
            return false;
        }

        return true;
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }

}
