package com.galmetia.smartclient.control;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds bitmaps through weak references, so they can be collected once no one else holds them.
 * get can return null even for a key that is present.
 */
public class BitmapCache {

    private ConcurrentHashMap<String, WeakReference<Bitmap>> cache = new ConcurrentHashMap<>();
    private static BitmapCache instance = null;

    public static BitmapCache getInstance() {
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }

    public Bitmap get(String key) {

        if (!cache.containsKey(key))
            return null;

        WeakReference<Bitmap> ref = cache.get(key);
        return ref.get();
    }

    public void put(String key, Bitmap bitmap) {

        if (cache.containsKey(key))
            cache.remove(key);
        cache.put(key, new WeakReference<Bitmap>(bitmap));
    }

    /**
     * Also drops every entry whose bitmap has already been collected. A ConcurrentHashMap allows
     * removal while its key set is being iterated.
     */
    public void removeBitmap(Bitmap item) {

        for (String key : cache.keySet()) {
            WeakReference<Bitmap> ref = cache.get(key);
            Bitmap bitmap = ref.get();
            if (bitmap == null || bitmap == item) {
                cache.remove(key);
            }
        }
    }
}
