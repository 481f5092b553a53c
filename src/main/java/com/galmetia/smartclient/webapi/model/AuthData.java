/*
 * Login credentials (email, password bytes and a version string) that are serialized to and parsed
 * from JSON through JsonUtils.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

public class AuthData {
    @Expose
    private String EMail;
    @Expose
    private byte[] Password;

    @Expose
    public String Version;

    public String toJson(){
        return JsonUtils.toJson(this);
    }

    public static AuthData fromJson(String json){
        return JsonUtils.fromJson(json,AuthData.class);
    }

    /**
     * Requires a non-null, non-empty email and a non-null password. An empty password array still
     * passes, and Version is not checked.
     */
    public boolean valid(){
        return  !(null == EMail || EMail.isEmpty() || null == Password);
    }

    public String getEmail() {
        return EMail;
    }

    public byte[] getPassword() {
        // Returns the stored array itself, so changes to it change this object.
        return Password;
    }

    public void setEmail(String email) {
        EMail = email;
    }

    public void setPassword(byte[] password) {
        Password = password;
    }

    public void setVersion(String version) {
        Version = version;
    }
}
