/*
 * Builds an authenticated, cache-aware app config request from a country code, a role and a token.
 * The Builder writes straight into one instance and build returns that same object, so setter
 * calls made after build still change it. The role is sent as the integer Type and read back
 * through getTypeAsLoginType.
 */
package com.galmetia.smartclient.webapi.request;

import json.JsonHelper;

import com.galmetia.shared.domain.CountryCode;
import com.galmetia.shared.domain.LoginType;
import com.galmetia.smartclient.webapi.model.AuthBase;
import com.galmetia.smartclient.webapi.model.TokenData;
import com.google.common.base.Strings;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import contract.CacheAware;

public class RequestAppConfig extends AuthBase implements CacheAware {

    public static class Builder {
        private final RequestAppConfig config = new RequestAppConfig();

        public RequestAppConfig build() { return config; }

        public Builder setCountry(CountryCode country) {
            // Uses the country's code, and falls back to the enum's toString when that code is
            // null or empty. The country argument itself must not be null.
            return setCountry(
                Strings.isNullOrEmpty(country.getCode()) ? country.toString() : country.getCode());
        }

        public Builder setCountry(String countryCode) {
            config.countryCode = countryCode;
            return this;
        }

        public Builder setRole(LoginType role) {
            // Only GGR maps to 0. Every other login type, null included, maps to 1.
            config.type = role == LoginType.GGR ? 0 : 1;
            return this;
        }

        public Builder setToken(TokenData tokenData) {
            config.setTokenData(tokenData);
            return this;
        }
    }

    /**
     * 0: GGR
     * 1: Prospect
     */
    @Expose
    @SerializedName("Type")
    public int type;

    @Expose
    @SerializedName("CountryCode")
    public String countryCode;

    public LoginType getTypeAsLoginType() {
        // Any value other than 0 reads back as PROSPECT, so after a round trip through setRole
        // every non-GGR role comes back as PROSPECT.
        return type == 0 ? LoginType.GGR : LoginType.PROSPECT;
    }

    @Override public String toJson() {
        return JsonHelper.toJson(this);
    }

    @Override public String toString() {
        return "RequestAppConfig{" +
            "type=" + type +
            ", countryCode='" + countryCode + '\'' +
            ", TokenData=" + TokenData +
            ", DeviceTokenData=" + DeviceTokenData +
            '}';
    }
}
