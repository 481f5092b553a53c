/*
 * Gson holder describing one badge: its id, name, text fields, small and large images each given
 * as a URL plus a hash string, and the time it was unlocked.
 */
package com.galmetia.smartclient.webapi.model;

import com.google.gson.annotations.Expose;

import java.util.UUID;

import org.joda.time.DateTime;

public class BadgeData {
    @Expose
    public UUID Id;

    @Expose
    public String Name;

    @Expose
    public String Url;

    @Expose
    public String HashFileSmall;

    @Expose
    public String UrlFileSmall;

    @Expose
    public String HashFileLarge;

    @Expose
    public String UrlFileLarge;

    @Expose
    public DateTime UnlockTime;

    @Expose
    public String Description;

    @Expose
    public String Exclaim;
}
