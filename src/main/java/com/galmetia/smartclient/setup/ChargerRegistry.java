/*
 * Builds an in-memory registry of chargers from PatternsManager themes. It offers ordered access
 * by position and lookup by UUID. load rebuilds the list and the map together from one theme
 * array, so both refer to the same ChargerInfo objects. getInstance hands out one shared registry
 * created on first use. For themes whose items are all ready, load also fills each charger's model
 * path, its image slots and a sorted list of photo file paths found on disk.
 */
package com.galmetia.smartclient.setup;

import com.galmetia.smartclient.model.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;

public class ChargerRegistry {
    private static ChargerRegistry instance;
    /**
     * Creates the registry on the first call and returns that same object afterwards; its contents
     * stay empty until load runs.
     */
    static public ChargerRegistry getInstance() {
        return (null != instance) ? instance : (instance = new ChargerRegistry());
    }

    /**
     * One image slot of a charger; load fills its index, file path and signature bytes, and
     * openStream reads either a raw resource or that file.
     */
    public static class ChargerImage {
        private int     index;
        private int     resourceId;
        private String  filePath;
        private byte[]  data;

        /**
         * A non-zero resourceId takes precedence over filePath. With neither set it returns null,
         * and a path to a missing file throws FileNotFoundException. The resource branch needs
         * AppConfig to hold a context.
         */
        public InputStream openStream() throws FileNotFoundException {
            if (0 != resourceId) {
                return AppConfig.getInstance().getContext().getResources().openRawResource(resourceId);
            }

            if (null != filePath && filePath.length() > 0) {
                return new FileInputStream(filePath);
            }

            return null;
        }

        public byte[] getData() {
            return data;
        }
    }

    /**
     * For a theme that is not configured, load leaves model, images slots and photoPaths unset;
     * they are filled only when configured is true.
     */
    public static class ChargerInfo {
        private UUID                uuid;
        private boolean             active;
        private boolean             configured;
        private String              name;
        private String              model;
        private ChargerImage[]      images;
        private String[]            photoPaths = null;

        public String getModel() {
            return model;
        }

        public UUID getUuid() {
            return uuid;
        }

        public String getName() {
            return name;
        }

        /**
         * images always holds four slots, so index must be 0 to 3; a slot that no image item
         * filled returns null.
         */
        public ChargerImage getImage(int index) {
            return images[index];
        }

        /**
         * Null when the photo directory is missing or empty, otherwise full paths sorted by file
         * name.
         */
        public String[] getPhotoPaths() {
            return photoPaths;
        }

        public boolean isActive() {
            return active;
        }

        public boolean isConfigured() {
            return configured;
        }
    }

    /**
     * Both collections hold the same objects: the map gives lookup by UUID, the list keeps theme
     * order for getAt and size.
     */
    private HashMap<UUID, ChargerInfo> chargerMap = new HashMap<>();
    private ArrayList<ChargerInfo> chargerList = new ArrayList<>();

    /**
     * Looks the object up by UUID, then scans the list for that same object, since ChargerInfo
     * keeps Object identity equality; an unknown UUID gives -1.
     */
    public int indexOfUuid(UUID uuid) {
        ChargerInfo info = findByUuid(uuid);
        return (null == info)
                ? -1
                : chargerList.indexOf(info);
    }

    public ChargerInfo getAt(int index) {
        return chargerList.get(index);
    }

    /**
     * Returns null for an unknown UUID.
     */
    public ChargerInfo findByUuid(UUID uuid) {
        return !chargerMap.containsKey(uuid)
                ? null
                : chargerMap.get(uuid);
    }

    public int size() {
        return chargerList.size();
    }

    /**
     * Clears old entries first, so a null array leaves the registry empty. If two themes share a
     * themeId, both stay in the list but the map keeps the later one, so findByUuid returns it and
     * indexOfUuid gives its position (1 for themes at 0 and 1).
     */
    public void load(PatternsManager.Theme[] themes) {
        chargerList.clear();
        chargerMap.clear();

        if (null == themes) {
            return;
        }

        final int themeItemTypeImage = 2;
        final int themeItemTypeModel = 3;
        final int themeItemTypePhotos = 1;
        for(PatternsManager.Theme theme: themes) {
            ChargerInfo info = new ChargerInfo();
            info.uuid = theme.themeId;
            info.name = theme.name;
            // The theme's isNew flag is what marks a charger active.
            info.active = theme.isNew;
            info.configured = theme.allItemsReady();
            info.images = new ChargerImage[4];
            chargerList.add(info);
            chargerMap.put(info.uuid, info);

            if (info.configured) {
                for (PatternsManager.ThemeItem item : theme.items) {
                    switch (item.type) {
                        case themeItemTypePhotos: {
                            String photoPath = PatternsManager.buildPath(2, 1)
                                    + "/"
                                    + String.valueOf(info.uuid);
                            // File.list returns null when the directory is missing, which leaves
                            // photoPaths null.
                            String[] photos = new File(photoPath).list();
                            if (null != photos && photos.length > 0) {
                                // Sorting by name gives a fixed order: files b.jpg and a.jpg yield
                                // photoPath/a.jpg then photoPath/b.jpg.
                                Arrays.sort(photos);
                                String[] filePaths = new String[photos.length];
                                for (int i = 0; i < photos.length; i++) {
                                    filePaths[i] = photoPath + "/" + photos[i];
                                }
                                info.photoPaths = filePaths;
                            }
                        }
                        break;
                        case themeItemTypeModel: info.model = item.savedPath; break;
                        case themeItemTypeImage: {
                            // subType indexes the four-slot array and must be 0 to 3; a second
                            // item with the same subType reuses the slot and overwrites its path
                            // and data.
                            if (null == info.images[item.subType]) {
                                info.images[item.subType] = new ChargerImage();
                            }
                            info.images[item.subType].index = item.subType;
                            info.images[item.subType].filePath = item.savedPath;
                            info.images[item.subType].data = item.signature;
                        }
                        break;
                    }
                }
            }
        }
    }
}
