/*
 * Parses a list of redirect profiles, each pairing a country and provider with typed service URLs,
 * and answers lookups against them. The top-level getters search only the first profile for a
 * service by its type string. ServiceType instead searches any given profile and returns a
 * fallback string when nothing matches. Matching is exact on the type text, and the first matching
 * service in list order wins.
 */
package com.galmetia.smartclient.webapi.response;

import json.JsonHelper;

import com.galmetia.smartclient.data.dto.webview.JsonAble;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetServiceUrlResponseV2 {
    /**
     * Type strings that are compared exactly with Service.type.
     */
    public static final String GGR_SITE = "GGR_SITE";
    public static final String RESERVATION_SERVICE_TYPE_NAME = "SVC_CENTER";
    public static final String TLM_SERVICE = "TLM_SVC";
    private static final String MOBILE_SERVICE_TYPE_NAME = "GGR_APP";
    private static final String MY_GALMETIA_SERVICE_TYPE_NAME = "MY_GGR";

    @Expose
    @SerializedName("redirect_profiles")
    private List<RedirectProfile> redirectProfiles;

    public static GetServiceUrlResponseV2 fromJson(String json) {
        return JsonHelper.fromJson(json, GetServiceUrlResponseV2.class);
    }

    /**
     * Null and empty profile lists both yield null, as does a first profile whose services list is
     * null; later profiles are never consulted.
     */
    private List<Service> getFirstProfile() {
        if (redirectProfiles == null) {
            return null;
        } else if (redirectProfiles.size() == 0) {
            return null;
        } else {
            return redirectProfiles.get(0).services;
        }
    }

    /**
     * Returns the first GGR_APP service of the first profile, or null when the profiles, the
     * services or a match are absent.
     */
    public Service getFirstMobileService() {
        final List<Service> services = getFirstProfile();

        if (services == null) {
            return null;
        }

        for (Service service : services) {
            if (MOBILE_SERVICE_TYPE_NAME.equals(service.type)) {
                return service;
            }
        }

        return null;
    }

    /**
     * Same search as getFirstMobileService, for the MY_GGR type.
     */
    public Service getFirstMyGalmetiaService() {
        final List<Service> services = getFirstProfile();

        if (services == null) {
            return null;
        }

        for (Service service : services) {
            if (MY_GALMETIA_SERVICE_TYPE_NAME.equals(service.type)) {
                return service;
            }
        }

        return null;
    }

    public List<RedirectProfile> getProfiles() {
        return redirectProfiles;
    }

    @Override
    public String toString() {
        return JsonHelper.toJson(this);
    }


    /**
     * Each constant binds one service type string, so lookups go through the enum instead of raw
     * text.
     */
    public enum ServiceType {
        MOBILE(MOBILE_SERVICE_TYPE_NAME),
        MY_GALMETIA(MY_GALMETIA_SERVICE_TYPE_NAME),
        RESERVATION(RESERVATION_SERVICE_TYPE_NAME),
        TLM(TLM_SERVICE),
        OFFICESITE(GGR_SITE),
        ;

        private final String defName;

        ServiceType(String defName) {
            this.defName = defName;
        }

        /**
         * Falls back to the empty string, so a missing service and an empty URL look the same to
         * the caller.
         */
        public String getUrl(RedirectProfile profile) {
            return getUrl(profile, "");
        }

        /**
         * Returns the URL of the first service whose type equals defName, or defaultValue for a
         * null profile, a null services list or no match; a matching service whose URL is null
         * still returns null, not the default.
         */
        public String getUrl(RedirectProfile profile, String defaultValue) {
            if (profile == null || profile.services == null) {
                return defaultValue;
            }
            for (Service service : profile.services) {
                if (defName.equals(service.type)) {
                    return service.url;
                }
            }
            return defaultValue;
        }
    }

    /**
     * Fields are package-private and filled from JSON or by the constructor; only the URL has a
     * public getter.
     */
    public static class Service {
        @Expose
        @SerializedName("type")
        String type;
        @Expose
        @SerializedName("url")
        String url;

        public Service(String type, String url) {
            this.type = type;
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class RedirectProfile extends JsonAble {
        @Expose
        @SerializedName("data_company_id")
        public String dataCompanyId;

        @Expose
        @SerializedName("country_code")
        public String countryCode;

        @Expose
        @SerializedName("service_provider_name")
        public String serviceProviderName;

        @Expose
        @SerializedName("services")
        public List<Service> services;

        @Override
        public String toString() {
            return toJson();
        }

        public static RedirectProfile fromJson(String json) {
            return JsonHelper.fromJson(json, RedirectProfile.class);
        }

        public String getAppServiceUrl() {
            return getUrlByServiceType(ServiceType.MOBILE);
        }

        public String getMyGgrServiceUrl() {
            return getUrlByServiceType(ServiceType.MY_GALMETIA);
        }

        public String getUrlByServiceType(ServiceType serviceType) {
            return getUrlByServiceType(serviceType, "");
        }

        /**
         * Delegates to the enum, so every profile lookup uses the one matching rule in
         * ServiceType.getUrl.
         */
        public String getUrlByServiceType(ServiceType serviceType, String defaultValue) {
            return serviceType.getUrl(this, defaultValue);
        }
    }
}
