package com.galmetia.smartclient.pages.achievement.model;

import com.galmetia.smartclient.helper.json.JsonUtils;

/**
 * Reading and writing both go through the paired fromJson/toJson calls, so the two directions
 * match.
 */
public class AchievementPayload {
    public static AchievementPayload fromJson(String json) {
        return JsonUtils.fromJson(json, AchievementPayload.class);
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
