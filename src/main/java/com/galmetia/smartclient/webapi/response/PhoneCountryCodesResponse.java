/*
 * Lists the country-code and calling-code pairs returned by the server, each kept as a pair of
 * plain strings.
 */
package com.galmetia.smartclient.webapi.response;

import com.galmetia.smartclient.data.dto.webview.JsonAble;
import com.galmetia.smartclient.helper.NetworkUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

public class PhoneCountryCodesResponse extends JsonAble {

    /**
     * Defaults to an empty immutable list, so a reply without this key still yields a list; an
     * explicit null would replace it.
     */
    @Expose
    @SerializedName("phone_country_codes")
    public List<PhoneCountryCode> phoneCountryCodes = Collections.emptyList();

    @Override
    public String toString() {
        // Formats through NetworkUtils.formatList rather than the list's own toString.
        return "PhoneCountryCodesResponse{" +
                "phoneCountryCodes=" + NetworkUtils.formatList(phoneCountryCodes) +
                '}';
    }

    public static class PhoneCountryCode extends JsonAble {

        @Expose
        @SerializedName("country_code")
        public String countryCode;
        /**
         * Neither code is validated or normalised here.
         */
        @Expose
        @SerializedName("calling_code")
        public String callingCode;

        @Override
        public String toString() {
            return "PhoneCountryCode{" +
                    "countryCode='" + countryCode + '\'' +
                    ", callingCode='" + callingCode + '\'' +
                    '}';
        }
    }
}
