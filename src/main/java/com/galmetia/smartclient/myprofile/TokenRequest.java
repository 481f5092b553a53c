/*
 * Holds the values posted to open the account page and turns them into a form-encoded body in
 * toString.
 */
package com.galmetia.smartclient.myprofile;

import android.util.Base64;

import com.google.gson.annotations.Expose;

import java.net.URLEncoder;
import java.util.UUID;

import org.joda.time.DateTime;

public class TokenRequest {
    @Expose private UUID userId;
    @Expose private byte[] token;
    @Expose private DateTime expiryTime;
    @Expose private String scooterNo;
    @Expose private String build;

    public void setBuild(String build) {
        this.build = build;
    }

    public void setExpiryTime(DateTime expiryTime) {
        this.expiryTime = expiryTime;
    }

    public void setScooterNo(String scooterNo) {
        this.scooterNo = scooterNo;
    }

    public void setToken(byte[] token) {
        this.token = token;
    }

    public void setUserId(UUID userId) {
        this.userId = userId;
    }

    /**
     * Each value is URL-encoded in UTF-8, and the token is Base64 with DEFAULT flags, whose
     * trailing newline becomes %0A. build is added only when it is non-empty. Any exception, such
     * as one from a null field, yields the string "empty" instead.
     */
    @Override
    public String toString() {
        try {
            String data = String.format("UserId=%s&ScooterNo=%s&Token=%s&ExpiredTime=%s",
                URLEncoder.encode(userId.toString(), "UTF-8"),
                URLEncoder.encode(scooterNo, "UTF-8"),
                URLEncoder.encode(Base64.encodeToString(token, Base64.DEFAULT), "UTF-8"),
                URLEncoder.encode(expiryTime.toString(), "UTF-8"));

            if (build != null && build.length() > 0) {
                data += "&build=" + URLEncoder.encode(build, "UTF-8");
            }

            return data;
        } catch (Exception ex) {
            return "empty";
        }
    }
}
