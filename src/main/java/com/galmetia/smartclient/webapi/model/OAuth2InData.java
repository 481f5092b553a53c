/*
 * Login request carrying an e-mail, password bytes, a Version string and a PackageName, converted
 * to and from JSON through JsonUtils. valid checks the minimum fields before the request is used.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

public class OAuth2InData {
    @Expose
    private String EMail;

    @Expose
    private byte[] Password;

    @Expose
    public String Version;

    /**
     * Preset for every new instance; JSON parsed by fromJson may replace it.
     */
    @Expose
    public String PackageName = "com.galmetia.smartclient";

    public OAuth2InData() {
    }

    public static OAuth2InData fromJson(String json) {
        return JsonUtils.fromJson(json, OAuth2InData.class);
    }

    public String getEmail() {
        return EMail;
    }

    public byte[] getPassword() {
        return Password;
    }

    public String getVersion() {
        return Version;
    }

    public void setEmail(String email) {
        this.EMail = email;
    }

    public void setPassword(byte[] password) {
        this.Password = password;
    }

    public void setVersion(String version) {
        this.Version = version;
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }

    /**
     * Requires a non-empty e-mail and a non-null password. An empty password array still passes,
     * and Version is not checked.
     */
    public boolean valid() {
        return this.EMail != null && !this.EMail.isEmpty() && this.Password != null;
    }
}
