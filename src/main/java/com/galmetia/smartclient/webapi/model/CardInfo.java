/*
 * Parsed payment card summary: an expiry string, a card number string and a numeric status.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

public class CardInfo {
    @Expose public String ExpireDate;
    @Expose public String CreditCardNumber;
    @Expose public int Status;

    public static CardInfo fromJson(String json){
        return JsonUtils.fromJson(json, CardInfo.class);
    }

    public String toJson(){
        return JsonUtils.toJson(this);
    }

    /**
     * Status 0 counts as expired; any other value does not.
     */
    public boolean isCardsExpired(){
        return Status == 0;
    }
}
