/*
 * One scooter entry in a badge progress response. Its string fields start empty rather than null,
 * and DataToEntity passes all five fields into a ScooterBadgeInfo.
 */
package com.galmetia.smartclient.webapi.model.badge;

import json.JsonHelper;

import com.google.gson.annotations.Expose;

public class BadgeScooterData {
	
	@Expose
	public String ScooterHashId = "";
	
	@Expose
	public String ScooterGuid = "";
	
	@Expose
	public String Plate = "";
	
	@Expose
	public String MaskedVin = "";
	
	@Expose
	public boolean Own;
	
    public static UserBadge fromJson(String json) {
        return JsonHelper.fromJson(json, UserBadge.class);
    }

    public String toJson() {
        return JsonHelper.toJson(this);
    }

}
