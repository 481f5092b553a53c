/*
 * Wallet response with card entries, a point balance, a low-balance flag and two timestamps, read
 * from JSON by JsonUtils. It also offers two checks over the CardInfo array.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import org.joda.time.DateTime;

import app.log.AppLog;

public class GetWalletOutData {
    @Expose
    public CardInfo[] CardInfo;

    @Expose
    public int PointBalance;

    @Expose
    public boolean LowBalance;

    @Expose
    public DateTime SnapTime;

    @Expose
    public DateTime CachedTime;

    public static GetWalletOutData fromJson(String json) {
        return JsonUtils.fromJson(json, GetWalletOutData.class);
    }

    //有無擁有信用卡
    public boolean isCreditCardsExist(){
        // Only the array reference is checked, so an empty array still counts as having cards.
        if(CardInfo==null){
            AppLog.warn("isCardsExist:false (CardInfo is null)");
            return false;
        }
        return true;
    }

    //是否所有信用卡皆已過期
    public boolean isCreditCardsExpired(){

        // The caller must ensure CardInfo is non-null, for example by calling isCreditCardsExist
        // first. An empty array returns true, because no card is found unexpired.
        for (CardInfo card:CardInfo) {

            // A null entry ends the check with false, so one null card makes the wallet count as
            // not all expired.
            if(card==null){
                AppLog.warn("isCardsExpired: continue(one card is null)");
               return false;
            }

            boolean isExpired=card.isCardsExpired();
            if(!isExpired){
                return false;
            }
        }

        return true;
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
