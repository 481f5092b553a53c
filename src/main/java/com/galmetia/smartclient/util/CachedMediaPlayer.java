/*
 * Keeps one MediaPlayer subclass instance per string key in a static map, so callers asking for
 * the same key get the same player. getInstance and release both touch the map under one lock.
 * release frees the native player and then drops the key, so the next getInstance for that key
 * builds a fresh player. prepareFromAsset sets up asynchronous playback from an asset descriptor.
 */
package com.galmetia.smartclient.util;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.view.Surface;

import androidx.annotation.NonNull;

import app.log.AppLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CachedMediaPlayer extends MediaPlayer{

    private static final Object lock = new Object();
    private String key;
    /**
     * Shared by all callers and read or changed only inside synchronized (lock).
     */
    private static Map<String, CachedMediaPlayer> instances = new HashMap <>();

    private CachedMediaPlayer(String k) {
        key = k;
    }

    public static CachedMediaPlayer getInstance(String key) {
        CachedMediaPlayer res;
        synchronized (lock) {
            if (instances.size() == 0 || !instances.containsKey(key)) {
                res = new CachedMediaPlayer(key);
                instances.put(key, res);
            } else {
                res = instances.get(key);
            }
        }

        return res;
    }

    /**
     * If setDataSource throws an IOException, nothing after it runs, so neither listener is
     * attached. The failure is logged and reported directly to the error listener as
     * MEDIA_ERROR_IO, which the listener does not answer with a new prepare.
     */
    public void prepareFromAsset(@NonNull AssetFileDescriptor afd, Surface surface, MediaPlayer.OnPreparedListener listener, MediaPlayer.OnErrorListener errorListener) {
        // Only IOException is caught. Other exceptions from these calls reach the caller, such as
        // the IllegalStateException MediaPlayer throws when setDataSource is called outside the
        // Idle state.
        try {
            setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            setSurface(surface);
            setLooping(false);
            prepareAsync();
            setOnPreparedListener(listener);
            setOnErrorListener(errorListener);
        } catch (IOException e) {
            AppLog.errorTagged(key, "setMediaPlayer "+e+","+ Utils.getStackTraceString(e));
            if (errorListener != null) {
                errorListener.onError(this, MEDIA_ERROR_IO, 0);
            }
        }
    }

    @Override
    public void release() {
        // The map entry is removed after the native release, so once release returns, getInstance
        // won't hand back this released object.
        super.release();
        synchronized (lock) {
            if (instances.containsKey(key)) {
                instances.remove(key);
            }
        }
    }
}
