/*
 * Request body for the badge list: a scooter UUID, two int arrays, ResSmall and ResLarge, and a
 * last-update time on top of AuthBase. isSame reports whether two such requests carry equal values
 * in all four fields.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import java.util.Arrays;
import java.util.UUID;

import org.joda.time.DateTime;

public class GetBadgeListInData extends AuthBase {

    @Expose
    public UUID ScooterId;
    @Expose
    public int[] ResSmall;
    @Expose
    public int[] ResLarge;
    @Expose
    public DateTime LastUpdateTime;


    public boolean isSame(GetBadgeListInData rhs) {

        // A null rhs, or a null field on either side, gives false. So two requests that both lack
        // LastUpdateTime never count as the same.
        if(this.ScooterId == null || this.ResSmall == null || this.ResLarge == null || this.LastUpdateTime == null || rhs == null || rhs.ScooterId == null || rhs.ResSmall == null || rhs.ResLarge == null || rhs.LastUpdateTime == null) {
            return false;
        }
        if(!this.ScooterId.equals(rhs.ScooterId))                       return false;
        // Arrays.equals compares element by element in order, so {1,2} matches {1,2} but not
        // {2,1}.
        if(!Arrays.equals(this.ResSmall, rhs.ResSmall))     return false;
        if(!Arrays.equals(this.ResLarge, rhs.ResLarge))     return false;
        // Joda DateTime.equals also compares chronology and time zone, so the same instant
        // expressed in two zones does not match.
        if(!this.LastUpdateTime.equals(rhs.LastUpdateTime))             return false;

        return true;
    }


    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
