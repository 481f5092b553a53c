/*
 * Loads clustered map points for each camera zoom level from JSON files named in a fixed list of
 * fourteen entries. For a given file name, the loaders first try a file at the root of external
 * storage and fall back to the bundled asset of the same name, then parse the text with JsonUtils
 * into ClusterPoints. getAllPoints loads every file in list order and tags each result with zoom 5
 * + index/2, and getPoints(float) reverses that formula to pick one file. findZoomLevel looks up a
 * single ZoomLevelItem by GroupId within a loaded array, and the loaders log read failures and
 * return null instead of throwing.
 */
package com.galmetia.smartclient.battexp;

import android.os.Environment;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.Utils;
import com.google.gson.annotations.Expose;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import app.log.AppLog;

public class CamZoomLevel {
    /**
     * Order matters: a file's position sets its zoom in getAllPoints and is the index
     * getPoints(float) reads, so inserting an entry mid-list shifts the zoom of every later file.
     */
    private static final List<String> CAMERA_LEVEL_FILE = new ArrayList();
    private static final String TAG = "CamZoomLevel";
    @Expose
    public ZoomLevelItem[] ClusterPoints;
    /**
     * Set through setZoomLevel only inside getAllPoints; objects returned directly by getPoints
     * are not tagged with a zoom there.
     */
    private float mZoomLevel;

    static {
        CAMERA_LEVEL_FILE.add("cam_50.json");
        CAMERA_LEVEL_FILE.add("cam_55.json");
        CAMERA_LEVEL_FILE.add("cam_60.json");
        CAMERA_LEVEL_FILE.add("cam_65.json");
        CAMERA_LEVEL_FILE.add("cam_70.json");
        CAMERA_LEVEL_FILE.add("cam_75.json");
        CAMERA_LEVEL_FILE.add("cam_80.json");
        CAMERA_LEVEL_FILE.add("cam_85.json");
        CAMERA_LEVEL_FILE.add("cam_90.json");
        CAMERA_LEVEL_FILE.add("cam_95.json");
        CAMERA_LEVEL_FILE.add("cam_100.json");
        CAMERA_LEVEL_FILE.add("cam_105.json");
        CAMERA_LEVEL_FILE.add("cam_110.json");
        CAMERA_LEVEL_FILE.add("cam_115.json");
    }

    /**
     * Returns the first item whose GroupId matches ignoring case, or null when either argument is
     * null or nothing matches. Each array element and its GroupId must be non-null, since the loop
     * dereferences both without a check.
     */
    public static ZoomLevelItem findZoomLevel(String groupId, ZoomLevelItem[] items) {
        if (groupId == null || items == null) {
            AppLog.debugTagged("CamZoomLevel", "getLevel:skip (params is null)" + groupId + "," + items);
            return null;
        }
        for (int i = 0; i < items.length; i++) {
            if (items[i].GroupId.equalsIgnoreCase(groupId)) {
                AppLog.debugTagged("CamZoomLevel", "getLevel:item=" + i + "," + items[i].GroupId);
                return items[i];
            }
        }

        return null;
    }

    public static CamZoomLevel fromJson(String json) {
        CamZoomLevel t = JsonUtils.fromJson(json, CamZoomLevel.class);
        return t;
    }

    /**
     * The result has one slot per listed file, and a slot stays null when neither the local nor
     * the asset copy could be read or parsed, so callers must check each element.
     */
    public static CamZoomLevel[] getAllPoints() {
        CamZoomLevel[] cluster = new CamZoomLevel[CAMERA_LEVEL_FILE.size()];

        for (int i = 0; i < CAMERA_LEVEL_FILE.size(); i++) {
            CamZoomLevel temp = getPoints(CAMERA_LEVEL_FILE.get(i));
            if (temp != null) {
                // Example: index 0 (cam_50) gets 5.0, index 1 gets 5.5, and index 13 (cam_115)
                // gets 11.5.
                temp.setZoomLevel(5.f + (i / 2.f));
            }

            cluster[i] = temp;
        }
        return cluster;
    }

    /**
     * Opens the asset through the context held by AppConfig and joins the lines without
     * separators, since readLine drops line endings; returns null if the asset is missing or any
     * read fails.
     */
    private static String getAssetJsonFile(String fileName) {
        String jsonString = null;
        try {
            StringBuilder buf = new StringBuilder();
            InputStream json = AppConfig.getInstance().getContext().getAssets().open(fileName);
            BufferedReader in = new BufferedReader(new InputStreamReader(json, "UTF-8"));
            String line;

            while ((line = in.readLine()) != null) {
                buf.append(line);
            }

            in.close();
            jsonString = buf.toString();
        } catch (FileNotFoundException e) {
            AppLog.debugTagged("CamZoomLevel", "asset file " + fileName + " not found");
        } catch (Exception e) {
            AppLog.errorTagged("CamZoomLevel", "Zoom Level getAssetJsonFile Error: " + e + ", " + Utils.getStackTrace(e));
        }
        return jsonString;
    }

    private static String getLocalJsonFile(String fileName) {
        String jsonString = null;
        try {
            StringBuilder buf = new StringBuilder();
            // The path is the external storage root plus the bare file name, so a file placed
            // there takes precedence over the bundled asset of the same name.
            File f = new File(Environment.getExternalStorageDirectory().getPath() + "/" + fileName);
            InputStream json = new FileInputStream(f);

            BufferedReader in = new BufferedReader(new InputStreamReader(json, "UTF-8"));
            String line;
            while ((line = in.readLine()) != null) {
                buf.append(line);
            }

            in.close();
            jsonString = buf.toString();
        } catch (FileNotFoundException e) {
            AppLog.debugTagged("CamZoomLevel", "local file " + fileName + " not found");
        } catch (Exception e) {
            AppLog.errorTagged("CamZoomLevel", "[ZoomLevelList][getLocalJsonFile]" + e + "," + Utils.getStackTrace(e));
        }
        return jsonString;
    }

    /**
     * The asset is read only when the local read returns null. Whatever fromJson returns for
     * readable text is passed through, and any thrown exception is logged and becomes null.
     */
    public static CamZoomLevel getPoints(String fileName) {
        try {
            String jsonString = getLocalJsonFile(fileName);
            if (jsonString == null) {
                jsonString = getAssetJsonFile(fileName);
            }

            if (jsonString != null) {
                return fromJson(jsonString);
            }
        } catch (Exception e) {
            AppLog.errorTagged("CamZoomLevel", "[ZoomLevelList][getZoomLevelList]" + e + "," + Utils.getStackTrace(e));
        }
        return null;
    }

    /**
     * Returns 14, the number of listed files, which bounds the indexes getPoints(float) can use.
     */
    public static int getZoomLevelRange() {
        return CAMERA_LEVEL_FILE.size();
    }

    private void setZoomLevel(float zoom) {
        mZoomLevel = zoom;
    }

    public float getZoomLevel() {
        return this.mZoomLevel;
    }

    public static CamZoomLevel getPoints(float zoom) {
        // inverse of the zoom assigned in getAllPoints: zoom = 5 + index / 2
        int index = (int) ((zoom - 5.f) * 2);
        // The int cast truncates toward zero, so in-between zooms round down: 6.7 gives 3.4, then
        // index 3 (cam_65). Zooms from just above 4.5 up to 5 also land on index 0. An index
        // outside 0..13 throws inside the try and ends as null.
        try {
            String jsonString = getLocalJsonFile(CAMERA_LEVEL_FILE.get(index));
            if (jsonString == null) {
                jsonString = getAssetJsonFile(CAMERA_LEVEL_FILE.get(index));
            }

            if (jsonString != null) {
                return fromJson(jsonString);
            }
        } catch (Exception e) {
            AppLog.errorTagged("CamZoomLevel", "[ZoomLevelList][getZoomLevelList]" + e + "," + Utils.getStackTrace(e));
        }
        return null;
    }
}
