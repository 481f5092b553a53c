/*
 * Carries the values posted to the service-reservation verify URL and builds the form body in
 * toString. Plate and Token are always present, DeptCode only when it is set, and the caller's
 * query string is appended unencoded at the end.
 */
package com.galmetia.smartclient.servicereservation;

import android.util.Base64;

import androidx.annotation.NonNull;

import com.galmetia.smartclient.browser.LandingUtil;
import com.google.gson.annotations.Expose;

import java.net.URLEncoder;

import app.log.AppLog;

class ServiceReservationRequest extends LandingUtil {
    @Expose
    private String plate;

    @Expose
    private byte[] token;

    @Expose
    private String deptCode;

    @Expose
    private String queryString;

    public ServiceReservationRequest(String plate, byte[] token){
        this.plate = plate;
        this.token = token;
    }

    @NonNull
    @Override
    public String toString() {
        // For example, plate AB 12 with a null deptCode and an empty query gives
        // Plate=AB+12&Token= followed by the URL-encoded Base64 token, with nothing after it.
        try {
            StringBuilder sb = new StringBuilder(String.format("Plate=%s&Token=%s",
                    URLEncoder.encode(plate,"UTF-8"),
                    URLEncoder.encode(Base64.encodeToString(token, Base64.DEFAULT),"UTF-8")));

            if (deptCode != null) {
                sb.append("&DeptCode=").append(URLEncoder.encode(deptCode,"UTF-8"));
            }
            if(queryString != null && queryString.length() > 0) {
                // The query is added as given, without encoding, so it has to arrive already in
                // key=value form.
                sb.append("&").append(queryString);
            }
            return sb.toString();
        }catch (Exception e){
            AppLog.errorWithStackTrace("ServiceReservationReque", e);
            // Any exception, for example from a null plate or token, yields an empty body.
            return "";
        }
    }

    /**
     * Chains to the two-argument constructor for plate and token, then sets the optional parts.
     */
    public ServiceReservationRequest(String plate, byte[] token, String deptCode, String queryString) {
        this(plate, token);
        this.deptCode = deptCode;
        this.queryString = queryString;
    }
}
