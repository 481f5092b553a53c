package com.galmetia.smartclient.batteryjam;

import android.util.Base64;

import androidx.annotation.NonNull;

import com.galmetia.smartclient.browser.LandingUtil;
import com.google.gson.annotations.Expose;

import java.net.URLEncoder;
import java.util.UUID;

import app.log.AppLog;

/**
 * Holds the values the battery-pickup page posts and turns them into a form-style body in
 * toString. The fields follow the fixed order of getQueryFormat, the token bytes are
 * Base64-encoded first, and every value is URL-encoded as UTF-8.
 */
public class BatteryJamRequest extends LandingUtil {
    @Expose
    private final byte[] token;

    @Expose
    private final String userEmail;

    @Expose
    private final UUID userGuid;

    @Expose
    private final UUID scooterGuid;

    @Expose
    private final String queryString;

    public BatteryJamRequest(byte[] token, String email, UUID userGuid, UUID scooterGuid, String queryString) {
        this.token = token;

        this.userEmail = email;
        this.userGuid = userGuid;
        this.scooterGuid = scooterGuid;
        this.queryString = queryString;
    }

    @NonNull
    @Override
    public String toString() {                      //  token     email     u-guid    s-guid    query
        try {
            return String.format(getQueryFormat(),
                    URLEncoder.encode(Base64.encodeToString(token, Base64.DEFAULT),"UTF-8"),
                    URLEncoder.encode(userEmail,"UTF-8"),
                    URLEncoder.encode(userGuid.toString(),"UTF-8"),
                    URLEncoder.encode(scooterGuid.toString(),"UTF-8"),
                    URLEncoder.encode(queryString, "UTF-8"));
        } catch ( Exception e) {
            AppLog.errorWithStackTrace("BatteryJamRequest", e);
            return "";
        }
    }

    private String getQueryFormat()
    {
        // The five %s slots must stay in the same order as the arguments passed in toString.
        return "token=%s&user_email=%s&user_guid=%s&scooter_guid=%s&query_string=%s";
    }
}
