/*
 * Stores an authentication token with its user id and expiry time, and sorts it into a state by
 * comparing the expiry with the current UTC time. Demo mode in AppConfig forces both time checks
 * to false, so the token then always reads as valid. The token round-trips through JSON via
 * JsonUtils.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.galmetia.smartclient.model.AppConfig;
import com.google.gson.annotations.Expose;

import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class TokenData {

    public static final int TS_UNACTIVATED = 1;
    public static final int TS_INVALID = 2;
    public static final int TS_EXTEND = 3;
    public static final int TS_VALID = 4;

    /**
     * Both values are in minutes: needExtend is true once fewer than 15 minutes remain, and
     * TOKEN_LIFE doubles that to 30.
     */
    private static final int HALF_TOKEN_LIFE = 15;
    private static final int TOKEN_LIFE = HALF_TOKEN_LIFE * 2;


	@Expose
	private String PackageName = "com.galmetia.smartclient";

    @Expose
    private UUID UserId;

    @Expose
    private byte[] Token;

    @Expose
    private DateTime ExpiredTime;

    public DateTime getExpiryTime() {
        return ExpiredTime;
    }

    public int getState() {

        // This check must come before needExtend, because an expired token also has fewer than 15
        // minutes left. In the reverse order it would be reported as TS_EXTEND. For example, an
        // expiry of now+10min passes hasExpired, since now+7min is not before now, but trips
        // needExtend, since it is before now+15min, giving TS_EXTEND. An expiry of now+2min gives
        // TS_INVALID.
        if (hasExpired())
            return TS_INVALID;

        if (needExtend())
            return TS_EXTEND;
        return TS_VALID;
    }

    public String getStateString() {
        switch (getState()) {

            case TS_INVALID:
                return "TS_INVALID";

            case TS_EXTEND:
                return "TS_EXTEND";

            default:
            case TS_VALID:
                return "TS_VALID";
        }
    }

    public byte[] getToken() {
        return Token;
    }

    public UUID getUserId() {
        return UserId;
    }

    public boolean hasExpired() {

        if ( AppConfig.getInstance().isDemoMode() )
        /* do not expire if demo mode */
            return false;

        // Outside demo mode, ExpiredTime must be set, or the next line throws a
        // NullPointerException.
        DateTime now = DateTime.now(DateTimeZone.UTC);

        // treat the token as expired 3 minutes early
        return ExpiredTime.minusMinutes(3).isBefore(now);
    }

    public boolean needExtend() {

        if ( AppConfig.getInstance().isDemoMode() )
            /* do not extend if demo mode */
            return false;

        return (ExpiredTime.isBefore(DateTime.now(DateTimeZone.UTC).plusMinutes(HALF_TOKEN_LIFE)));
    }

    public void setExpiryTime(DateTime expiredTime) {
        ExpiredTime = expiredTime;
    }

    public void setToken(byte[] token) {
        Token = token;
    }

    public void setUserId(UUID userId) {
        UserId = userId;
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }

    public static TokenData fromJson(String json) {
        return JsonUtils.fromJson(json, TokenData.class);
    }
}
