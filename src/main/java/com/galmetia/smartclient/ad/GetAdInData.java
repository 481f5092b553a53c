/*
 * Request body for fetching ads, giving the scooter, city, ad slot size and requested ad type ids,
 * serialized to JSON through JsonHelper. isSame tells whether two requests target the same
 * scooter, city and size.
 */
package com.galmetia.smartclient.ad;

import com.galmetia.smartclient.webapi.model.AuthBase;
import com.google.gson.annotations.Expose;

import json.JsonHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class GetAdInData extends AuthBase {

    @Expose
    public UUID ScooterId;

    @Expose
    public String CityName;


    @Expose
    public int Width;

    @Expose
    public int Height;

    @Expose
    public List<Integer> TypeList;

    /**
     * A request missing a scooter id or city, or with a zero width or height, never matches, not
     * even itself. TypeList is not compared, so requests differing only in ad types count as the
     * same.
     */
    public boolean isSame(GetAdInData other) {
        if (this.ScooterId == null) return false;
        if (this.CityName == null) return false;
        if (this.Width == 0) return false;
        if (this.Height == 0) return false;


        if (other == null) return false;
        if (other.ScooterId == null) return false;
        if (other.CityName == null) return false;
        if (other.Width == 0) return false;
        if (other.Height == 0) return false;

        if (!ScooterId.equals(other.ScooterId)) {
            return false;
        }

        if (!CityName.equals(other.CityName)) {
            return false;
        }

        if (Width != other.Width) {
            return false;
        }

        if (Height != other.Height) {
            return false;
        }
        return true;
    }

    /**
     * With no arguments only the BANNER type is requested.
     */
    public GetAdInData() {
        this(AdRequestType.BANNER);
    }

    public GetAdInData(AdRequestType... req) {
        setRequestAdTypes(req);
    }

    /**
     * Replaces TypeList with the typeId of each given type, in order; duplicates are kept, and no
     * arguments give an empty list.
     */
    public void setRequestAdTypes(AdRequestType... req) {
        List<Integer> typeList = new ArrayList<Integer>();
        for (AdRequestType i : req) {
            typeList.add(i.typeId);
        }
        TypeList = typeList;
    }

    public String toJson() {
        return JsonHelper.toJson(this);
    }
}
