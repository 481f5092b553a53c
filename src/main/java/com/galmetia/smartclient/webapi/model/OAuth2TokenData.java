/*
 * Holds the user id, the access and refresh tokens as bytes, and the access-token expiry, and
 * answers whether either token has expired. The access expiry is the stored ExpiredTime, while the
 * refresh expiry is read from the refresh token's JWT payload through RefreshTokenData and cached
 * in mRefreshTokenExpiredTime. getAccessTokenData builds and caches a TokenData view of the access
 * fields. The token and user-id setters clear the matching cache, so stale derived values are not
 * returned.
 */
package com.galmetia.smartclient.webapi.model;

import android.util.Base64;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.galmetia.smartclient.util.Utils;
import com.google.gson.annotations.Expose;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import app.log.AppLog;

public class OAuth2TokenData {

    private static final String TAG = "OAuth2TokenData";

    @Expose
    private UUID UserId;

    @Expose
    private byte[] AccessToken;

    @Expose
    private byte[] RefreshToken;

    @Expose
    private DateTime ExpiredTime;

    public OAuth2TokenData() {
        super();
    }

    public static OAuth2TokenData fromJson(String json) {
        return JsonUtils.fromJson(json, OAuth2TokenData.class);
    }

    // Reads the expiry time from the payload part of the refresh token (JWT) and caches it.
    private DateTime getRefreshTokenExpiredTime() {
        if (RefreshToken == null) {
            AppLog.errorTagged(TAG, "getRefreshTokenExpiredTime wrong refresh token = null");
            return null;
        }

        // setRefreshToken clears this cache, so a replaced token is parsed again on the next call.
        if (mRefreshTokenExpiredTime == null) {
            String refreshToken;
            try {
                // Java always supports UTF-8, so this catch is not expected to run.
                refreshToken = new String(RefreshToken, 0, RefreshToken.length, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                AppLog.errorTagged(TAG, "getRefreshTokenExpiredTime 1 " + e.getMessage());
                return null;
            }

            // A JWT has header, payload and signature joined by dots. Any other count is rejected;
            // for example, "a.b" splits into 2 parts and yields null.
            String[] jwt = refreshToken.split("\\.");
            if (jwt.length != 3) {
                AppLog.errorTagged(TAG, "getRefreshTokenExpiredTime wrong refresh token");
                return null;
            }

            String tokenInfoStr;
            // jwt[1] is the payload segment, which Utils.decodeBase64 turns back into JSON bytes.
            byte[] tokenInfoBlob = Utils.decodeBase64(jwt[1]);
            try {
                tokenInfoStr = new String(tokenInfoBlob, 0, tokenInfoBlob.length, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                AppLog.errorTagged(TAG, "getRefreshTokenExpiredTime 2 " + e.getMessage());
                return null;
            }
            // The parsed expiry becomes the cached value. If it is null, null is cached, so the
            // next call parses the token again.
            RefreshTokenData tokenInfo = RefreshTokenData.fromJson(tokenInfoStr);
            mRefreshTokenExpiredTime = tokenInfo.getExpiredTime();
            return mRefreshTokenExpiredTime;
        } else {
            return mRefreshTokenExpiredTime;
        }
    }

    public String accessTokenString() {
        // Re-encodes the raw access-token bytes as base64; NO_WRAP keeps the result on one line
        // with no line breaks.
        return Base64.encodeToString(AccessToken, Base64.NO_WRAP);
    }

    public TokenData getAccessTokenData() {
        // Built once from UserId, ExpiredTime and AccessToken. setAccessToken and setUserId drop it
        // so the next call rebuilds it.
        if (mAccessTokenData == null) {
            mAccessTokenData = new TokenData();
            mAccessTokenData.setUserId(UserId);
            mAccessTokenData.setExpiryTime(ExpiredTime);
            mAccessTokenData.setToken(AccessToken);
        }

        return mAccessTokenData;
    }

    public byte[] getRefreshToken() {
        return RefreshToken;
    }

    public UUID getUserId() {
        return UserId;
    }

    /**
     * These two caches are derived from the token fields and must be reset whenever the fields
     * they were built from change.
     */
    private DateTime mRefreshTokenExpiredTime = null;
    private TokenData mAccessTokenData = null;

    public boolean isAccessTokenExpired() {
        // A missing expiry counts as expired.
        if (ExpiredTime == null) return true;
        DateTime now = DateTime.now(DateTimeZone.UTC);
        // Treats the token as expired three minutes early. With ExpiredTime at 12:00 UTC, a check
        // at 11:58 compares against 12:01 and reports expired, so a token about to lapse is not
        // used.
        now = now.plusMinutes(3);
        return ExpiredTime.isBefore(now);
    }

    public boolean isRefreshTokenExpired() {
        DateTime expiredTime = getRefreshTokenExpiredTime();
        // A missing or unparsable refresh token counts as expired.
        if (expiredTime == null) {
            AppLog.errorTagged(TAG, "isRefreshTokenExpired expired time is null");
            return true;
        }
        DateTime now = DateTime.now(DateTimeZone.UTC);
        // Unlike the access check, there is no margin here: the token is expired only once its
        // time is strictly before now.
        return expiredTime.isBefore(now);
    }

    public void setAccessToken(byte[] access_token) {
        // Drops the cached TokenData so that getAccessTokenData rebuilds it from the new bytes.
        mAccessTokenData = null;
        this.AccessToken = access_token;
    }

    public void setRefreshToken(byte[] refreshToken) {
        // Clears the cached expiry so that it is read from the new token.
        mRefreshTokenExpiredTime = null;
        this.RefreshToken = refreshToken;
    }

    public void setUserId(UUID userId) {
        // The cached TokenData includes UserId, so it is dropped and rebuilt on the next call.
        mAccessTokenData = null;
        this.UserId = userId;
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
