package com.galmetia.smartclient.util;

import android.content.Context;
import android.graphics.Typeface;

import com.galmetia.common.ui.typeface.TypefaceCache;

/**
 * Typefaces of the app, loaded from the assets' fonts/ folder and cached by file name. The index
 * form is the one LocaleTypefaces chooses by locale: 4 and 7 are the light English and Chinese
 * faces, 6 and 8 the bold ones, and every other index is the regular English face.
 * A font that cannot be loaded gives null, which leaves a view's default typeface.
 */
public class FontManager {

    private static final String FONT_PATH_PREFIX = "fonts/";

    private static FontManager instance;

    public static synchronized FontManager getInstance() {
        if (instance == null) {
            instance = new FontManager();
        }
        return instance;
    }

    private FontManager() {
    }

    public Typeface getTypeface(Context context, int index) {
        return getTypeface(context, fontFileOf(index));
    }

    public Typeface getTypeface(Context context, String fontFile) {
        return TypefaceCache.Loader.loadTypeface(context, fontFile, FONT_PATH_PREFIX);
    }

    /**
     * Loads the font ahead of its first use, so that the pages that show it find it cached.
     */
    public void loadTypeface(Context context, String fontFile) {
        getTypeface(context, fontFile);
    }

    private static String fontFileOf(int index) {
        switch (index) {
            case 4:
                return "Graphik-Light.otf";
            case 6:
                return "Graphik-Bold.otf";
            case 7:
                return "SourceHanSansTW-Light.otf";
            case 8:
                return "SourceHanSansTW-Medium.otf";
            default:
                return "Graphik-Regular.otf";
        }
    }
}
