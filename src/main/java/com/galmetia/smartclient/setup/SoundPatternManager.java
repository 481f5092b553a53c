/*
 * Holds the list of sound themes and tells registered observers when it changes. loadThemes turns
 * PatternsManager themes into SoundPatternTheme objects, each with nine clip slots filled from the
 * theme's items. It then posts the result to the main looper, where applyThemes replaces the list,
 * adds each theme to the id map and calls every observer. Position lookups use the list, and id
 * lookups use the map.
 */
package com.galmetia.smartclient.setup;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import app.log.AppLog;

import com.galmetia.smartclient.model.AppConfig;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

public class SoundPatternManager {

    /**
     * One sound slot of a theme, with a primary source and an alternative source, each having a
     * file path and a byte signature.
     */
    public static class SoundPatternClip {
        private String path;
        private int type;
        private int resId;
        private String secondaryPath;
        private byte[] bytes;
        private int altResId;
        private String altPath;
        private byte[] altBytes;

        private int index;

        public byte[] getAltBytes() {
            return altBytes;
        }

        /**
         * Same order as openStream: the raw resource altResId first, then the file at altPath,
         * otherwise null.
         */
        public InputStream openAltStream() throws FileNotFoundException {
            if (altResId != 0)
                return AppConfig.getInstance().getContext().getResources().openRawResource(altResId);
            if (altPath != null && altPath.length() > 0)
                return new FileInputStream(altPath);
            return null;
        }

        public String getAltPath() {
            return altPath;
        }

        public String getPath() {
            return path;
        }

        public int getType() {
            return type;
        }

        /**
         * Prefers the raw resource resId when it is non-zero, then the file at secondaryPath, and
         * returns null when neither is set. loadThemes never sets resId, so clips it builds open
         * secondaryPath.
         */
        public InputStream openStream() throws FileNotFoundException {
            if (resId != 0)
                return AppConfig.getInstance().getContext().getResources().openRawResource(resId);
            if (secondaryPath != null && secondaryPath.length() > 0)
                return new FileInputStream(secondaryPath);
            return null;
        }

        public String getSecondaryPath() {
            return secondaryPath;
        }

        public byte[] getBytes() {
            return bytes;
        }
    }

    public static class SoundPatternTheme {

        private UUID id;
        private String title;
        private String subtitle;
        private SoundPatternClip[] sounds;
        private boolean hasSounds;
        private boolean enabled;

        public String getSubtitle() {
            return subtitle;
        }

        public UUID getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        /**
         * For themes built by loadThemes, returns null for a slot no item filled, and indexes
         * outside 0 to 8 throw.
         */
        public SoundPatternClip getSound(int index) {
            return sounds[index];
        }

        public boolean isEnabled() {
            return enabled;
        }

        public boolean hasSoundFiles() {
            return hasSounds;
        }
    }

    public interface SoundPatternObserver {
        void onThemesChanged();
    }

    private static SoundPatternManager instance;

    /**
     * Keyed by each observer's hashCode, so registering the same observer twice keeps one entry,
     * and two observers with equal hash codes replace each other.
     */
    private final SparseArray<SoundPatternObserver> observers = new SparseArray<>();
    /**
     * applyThemes never clears this map, so ids from earlier loads still resolve.
     */
    private HashMap<UUID, SoundPatternTheme> themesById = new HashMap<>();
    private ArrayList<SoundPatternTheme> themes = new ArrayList<>();

    private Handler handler = new Handler(Looper.getMainLooper());

    public static SoundPatternManager getInstance() {
        return instance != null ? instance : (instance = new SoundPatternManager());
    }

    /**
     * Runs on the main looper through handler; observers are called after the list and map are
     * updated, so they see the new themes.
     */
    private void applyThemes (@NonNull ArrayList<SoundPatternTheme> newThemes){
        AppLog.debugTagged("SoundPatternManager", "setThemeDataInUi");
        themes.clear();

        for(SoundPatternTheme t : newThemes) {
            themes.add(t);
            themesById.put(t.id, t);
        }
        for(int i = 0 ; i < observers.size(); ++i)
            observers.valueAt(i).onThemesChanged();
    }

    public void registerObserver(SoundPatternObserver observer) {
        if (observer == null)
            return;
        int key = observer.hashCode();
        observers.put(key, observer);
    }

    /**
     * Returns -1 when the id is unknown, or when it maps to a theme that is no longer in the
     * current list.
     */
    public int indexOfTheme(UUID id) {
        SoundPatternTheme theme = findTheme(id);
        if (theme == null)
            return -1;
        return themes.indexOf(theme);
    }

    public SoundPatternTheme getThemeAt(int index) {
        return themes.get(index);
    }

    public SoundPatternTheme findTheme(UUID id) {
        if (!themesById.containsKey(id))
            return null;
        return themesById.get(id);
    }

    public int getThemeCount() {
        return themes.size();
    }

    public void unregisterObserver(SoundPatternObserver observer) {
        if (observer == null)
            return;

        int key = observer.hashCode();
        observers.remove(key);
    }

    /**
     * A null array still posts an empty list, which clears the themes and notifies observers.
     */
    public void loadThemes(PatternsManager.Theme[] pmThemes) {

        final ArrayList<SoundPatternTheme> tempThemes = new ArrayList<>();

        if(pmThemes == null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    applyThemes(tempThemes);
                }
            });
            return;
        }

        for(PatternsManager.Theme pt : pmThemes) {
            SoundPatternTheme st = new SoundPatternTheme();
            st.id = pt.themeId;
            st.title = pt.name;
            // enabled is taken from the source theme's isNew flag.
            st.enabled = pt.isNew;

            st.hasSounds = pt.allItemsReady();
            st.sounds = new SoundPatternClip[9];

            tempThemes.add(st);

            // Themes that are not fully ready are still listed, but their nine slots stay empty.
            if (!st.hasSounds)
                continue;// ignore sound patterns not ready

            // Item type 3 gives the subtitle, type 2 fills one sound slot chosen by subType, and
            // type 1 sets the on and off paths in slots 0 and 1; other types are ignored.
            for (PatternsManager.ThemeItem item : pt.items) {
                switch (item.type) {
                    // subtitle item
                    case 3:
                        st.subtitle = item.savedPath;
                        break;

                    // sound item
                    case 2:
                        // subType indexes the nine-slot array, so values outside 0 to 8 throw.
                        int sndType = item.subType;
                        // A URL containing motor, in any letter case, fills the alternative path
                        // and bytes, and any other URL fills the primary ones; both can land in
                        // the same slot.
                        boolean isMotor = item.url.toLowerCase(Locale.getDefault()).indexOf("motor") >= 0;

                        if(st.sounds[sndType] == null)
                            st.sounds[sndType] = new SoundPatternClip();

                        st.sounds[sndType].index = sndType;

                        if (isMotor) {
                            st.sounds[sndType].altPath = item.savedPath;
                            st.sounds[sndType].altBytes = item.signature;
                        }
                        else {
                            st.sounds[sndType].secondaryPath = item.savedPath;
                            st.sounds[sndType].bytes = item.signature;
                        }
                        break;

                    // bike on/off sounds
                    case 1:
                        // Both files come from one directory per theme, made of buildPath(1, 1)
                        // and the theme id, followed by on.mp3 or off.mp3.
                        String bikePath = PatternsManager.buildPath(1, 1) + "/" + st.id.toString();

                        if(st.sounds[0] == null)
                            st.sounds[0] = new SoundPatternClip();

                        if(st.sounds[1] == null)
                            st.sounds[1] = new SoundPatternClip();

                        st.sounds[0].path = bikePath + "/on.mp3";
                        st.sounds[1].path = bikePath + "/off.mp3";
                        break;
                }
            }
        }

        // Posting keeps list updates and observer calls on the main thread, whichever thread
        // loadThemes is called from.
        handler.post(new Runnable() {
            @Override
            public void run() {
                applyThemes(tempThemes);
            }
        });

    }
}
