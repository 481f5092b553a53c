/*
 * Loads a set of developer switches from a JSON file in the external storage root and hands the
 * same object to every later caller. inst() builds the static instance on first use, logs the
 * values it ended up with, and falls back to a default instance when anything goes wrong. Other
 * code then reads the public fields directly.
 */
package com.galmetia.smartclient.dev;

import android.os.Environment;

import app.log.AppLog;
import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class DevDataProvider {
    /**
     * Set by inst() on the first call and never reset, so changes to the file after that call are
     * not seen until the process restarts.
     */
    private static DevDataProvider mInstance;

    // Dev settings are read once from a JSON file on external storage; defaults apply when it is absent or unreadable.
    public static DevDataProvider inst() {
        if(mInstance == null) {
            FileReader fr = null;
            try {
                File sc = Environment.getExternalStorageDirectory();
                File devJson = new File(sc, "galmetia_smart_client.json");

                if(devJson.exists()) {
                    fr = new FileReader(devJson);
                    StringBuilder sb = new StringBuilder();

                    char[] buf = new char[4096];
                    int readLen;
                    // read returns -1 at end of file, which ends the loop; each chunk of up to
                    // 4096 chars is appended, so a file of any length is read whole before
                    // parsing.
                    while ((readLen = fr.read(buf)) > 0) {
                        sb.append(buf, 0, readLen);
                    }
                    mInstance = JsonUtils.fromJson(sb.toString(), DevDataProvider.class);
                } else {
                    mInstance = new DevDataProvider();
                }
                AppLog.warn("Dev URL: " + mInstance.ServerUrl);
                AppLog.warn("Dev MAC: " + mInstance.ScooterMac);
                AppLog.warn("Dev CAH: " + mInstance.WebApiCached);
                AppLog.warn("Dev Version: 2.20.2.575.4002");
                AppLog.warn("Dev LogCount: " + mInstance.LogCount);
            } catch (Exception e) {
                AppLog.warn("exception " + e);
            } finally {
                if(fr != null) {
                    try {
                        fr.close();
                    } catch (IOException e) {
                        AppLog.warn("exception " + e);
                    }
                }
            }

            // Handles both a caught exception and a null result from JsonUtils.fromJson.
            if(mInstance == null)
                mInstance = new DevDataProvider();
        }
        return mInstance;
    }

    @Expose
    public boolean EnableDebug;
    /**
     * Unlike the other fields, this one defaults to true when no file exists; the rest start at
     * false, 0 or null.
     */
    @Expose
    public boolean WebApiCached = true;
    @Expose
    public boolean EnableMock;
    @Expose
    public String ServerUrl;
    @Expose
    public String ScooterMac;
    @Expose
    public String DebugName;
    @Expose
    public String DebugPassword;
    @Expose
    public boolean DashboardDemo;
    @Expose
    public int LogCount;
    @Expose
    public boolean MountStatistic;

    /**
     * Private, so callers must go through inst(); the field initialisers above are the defaults
     * used when the file is absent.
     */
    private DevDataProvider() {}
}
