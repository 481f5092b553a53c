/*
 * Plays a run of clips from one sound theme, from a start index through an end index, with one
 * MediaPlayer at a time. Each clip's completion posts the next index to a main-thread Handler, so
 * playback advances by itself until endIndex; a listener, when set, hears each clip's start and
 * end. Starting a clip releases the previous player, and release() frees the current one.
 */
package com.galmetia.smartclient.setup;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.setup.SoundPatternManager.SoundPatternClip;
import com.galmetia.smartclient.setup.SoundPatternManager.SoundPatternTheme;

import java.io.File;
import java.util.UUID;

import app.log.AppLog;

public class SoundPatternPlayer {

    public interface PatternPlaybackListener {
        void onPatternStart(UUID themeId, int ptnIdx);
        void onPatternDone(UUID themeId, int ptnIdx);
    }

    private PatternPlaybackListener listener;
    
    /**
     * Bound to the main looper, so each next clip starts in a later main-thread message instead of
     * inside the completion callback.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private SoundPatternTheme theme;
    /**
     * Index of the clip now playing; the completion listener reads it and advances it.
     */
    private int patternIndex;
    private int endIndex;

    private MediaPlayer mediaPlayer;

    /**
     * Accepts start of 0 or more and end up to 8; e.g. start 2, end 4 plays clips 2, 3 and 4. If
     * start is past end, only the start clip plays. A theme SoundPatternManager cannot find ends
     * the call here.
     */
    public void playPattern(UUID themeId, int start, int end) {

        if (start < 0 || end >= 9) {
            AppLog.warn("start/end out of bound.");
            return;
        }

        theme = SoundPatternManager.getInstance().findTheme(themeId);
        if (theme == null) {
            AppLog.warn("Theme not found - " + themeId);
            return;
        }

        patternIndex = start;
        endIndex = end;

        playPatternIndex(patternIndex);

    }

    private void playPatternIndex(int ptnIdx) {

        if (mediaPlayer != null) {
            mediaPlayer.release();
        }

        try {
            // Reads the patternIndex field; every call passes that same value as ptnIdx.
            SoundPatternClip clip = theme.getSound(patternIndex);
            if (clip == null) {
                AppLog.warn("pattern not found. id: " + theme.getId() + ", pattern index: " + patternIndex);
                return;
            }

            // A non-zero type is used as a raw resource id; zero means the clip is a file at
            // getPath().
            int rid = clip.getType();
            if( rid != 0 )
            {
                mediaPlayer = MediaPlayer.create(AppConfig.getInstance().getContext(), rid);
            }
            else
            {
                File slideSoundFile = new File(clip.getPath());
                if( slideSoundFile.exists() == true )
                {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(clip.getPath());
                }
                else
                {
                    // When the path does not exist, the same path with On.mp3 or Off.mp3
                    // capitalised is used instead, without checking that it exists.
                    String otherFile = "";
                    otherFile = clip.getPath().replace("/on.mp3", "/On.mp3");
                    otherFile = otherFile.replace("/off.mp3", "/Off.mp3");
                    AppLog.error("playIndex:file not exist:"+clip.getPath()+","+otherFile);

                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(otherFile);
                }
            }

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer completedMediaPlayer) {

                    if (listener != null) {
                        listener.onPatternDone(theme.getId(), patternIndex);
                    }

                    // When patternIndex has reached endIndex the clip only reports done and
                    // nothing more is posted.
                    if (patternIndex + 1 <= endIndex) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ++patternIndex;
                                playPatternIndex(patternIndex);
                            }
                        });
                    }
                }
            });

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    if (listener != null) {
                        listener.onPatternStart(theme.getId(), patternIndex);
                    }
                    SoundPatternPlayer.this.mediaPlayer.start();
                }
            });
            // File sources are prepared asynchronously and started in onPrepared; resource sources
            // are started right here.
            if( rid == 0 ) {
                mediaPlayer.prepareAsync();
            } else {
                // MediaPlayer.create() returns an already prepared player, so onPrepared is not called
                if (listener != null) {
                    listener.onPatternStart(theme.getId(), patternIndex);
                }
                mediaPlayer.start();
            }

        } catch (Exception ex) {
            // The failure is logged with its stack trace, and no further clip is started from this
            // call.
            AppLog.warn("Exception in play sound pattern. " + ex);
            StackTraceElement[] stackTraceElements = ex.getStackTrace();
            for (StackTraceElement traceElement : stackTraceElements) {
                AppLog.warn("     " + traceElement);
            }

        }
    }

    /**
     * The field is set to null, so a second call does nothing.
     */
    public void release() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception ex) {
            AppLog.warn("[SoundPatPlayer] release fail. " + ex);
        }
    }
}
