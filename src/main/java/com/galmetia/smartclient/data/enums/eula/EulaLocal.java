package com.galmetia.smartclient.data.enums.eula;

import android.content.Context;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.helper.NetworkUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stream.ListStream;

/**
 * The enum Eula local.
 */
public enum EulaLocal {

    /**
     * Tw eula local.
     */
    //asset file location
    TW("eula/tw"),
    /**
     * Metro eula local.
     */
    METRO("eula/metro"),
    /**
     * Bb eula local.
     */
    BB("eula/bb");

    /**
     * The constant LOCAL_EULA_ASSET_PREFIX.
     */
    public static final String LOCAL_EULA_ASSET_PREFIX = "file:///android_asset/";

    public final String folder;

    EulaLocal(String folder) {
        this.folder = folder;
    }

    /**
     * Gets lan folder.
     *
     * @return the lan folder
     */
    public String getLanFolder(Context context) {
        String current = context.getString(R.string.eula_language_folder);
        String path = folder + "/" + current;
        try {
            // AssetManager.list returns an empty array for a path that does not exist, so a
            // missing or empty localized folder falls through to English. An IOException is logged
            // and takes the same fallback.
            if (context.getAssets().list(path).length > 0) {
                return current;
            }
        } catch (IOException e) {
            NetworkUtils.logException(e);
        }
        return context.getString(R.string.eula_folder_en);
    }

    /**
     * Gets lan folder list.
     *
     * @param context the context
     * @return the lan folder list
     */
    public List<String> getLanFolderList(Context context) {
        try {
            // The .DS_Store entry is filtered out so only language folders remain. Any failure is
            // logged and gives an empty list instead of an exception.
            return ListStream.from(Arrays.asList(context.getAssets().list(folder)))
                    .filter(x -> !x.equals(".DS_Store"))
                    .toList()
                    .get();
        } catch (Exception e) {
            NetworkUtils.logException(e);
            return new ArrayList<>();
        }
    }

    /**
     * Gets path.
     *
     * @return the path
     */
    public String getPath(Context context) {
        return LOCAL_EULA_ASSET_PREFIX + folder + "/" + getLanFolder(context);
    }
}
