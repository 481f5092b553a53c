/*
 * Shows one ad page as either a video on a TextureView or an image in an AdImageView, the kind
 * being fixed in the constructor by whether the file path is an MP4. setupView must run first to
 * create the child view; for images it takes the bitmap from BitmapCache or decodes it on a
 * TaskManager task and posts the result back to the main-thread handler. Video playback is driven
 * by PlaybackTask on that handler, which waits for the surface, creates or reuses a VideoPlayer
 * and resumes it. release undoes this: it cancels pending playback, frees the player and, when
 * needed, the kept surface, removes the child view and drops the bitmap from the cache.
 */
package com.galmetia.smartclient.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.galmetia.smartclient.control.BitmapCache;
import com.galmetia.smartclient.control.VideoPlayer;
import com.galmetia.smartclient.util.TaskManager;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.download.AdDownloadManager;

import java.util.concurrent.Callable;

public class AdItemView extends FrameLayout {

    // Data
    private MobAdData data;

    /**
     * Decided once in the constructor from the file path; setupView, play and pause all branch on
     * it.
     */
    private boolean isVideo;

    // Views
    // for image ad
    private AdImageView imageView;
    private Bitmap bitmap;

    // for video ad
    private TextureView textureView;
    /**
     * Built from the TextureView's SurfaceTexture once it is available, and handed to each new
     * player in createPlayer.
     */
    private Surface surface;

    // Players
    private VideoPlayer player;

    /**
     * PlaybackTask polls this every 100 ms and builds no player until it is true; release clears
     * it.
     */
    private boolean surfaceReady = false;

    /**
     * All posting goes to the main looper, so playback runs, bitmap delivery and player clean-up
     * happen on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private PlaybackTask playbackTask = new PlaybackTask();

    private BitmapLoader loadTask = new BitmapLoader();

    /**
     * True when the surface texture was destroyed while a player was in a state other than 2. The
     * Surface is then kept and released later, either in release or after the player reports
     * completion code -100.
     */
    private boolean pendingResume;

    public AdItemView(Context context, @NonNull MobAdData data) {
        super(context);

        this.data = data;
        String path = AdDownloadManager.buildFilePath(data.Id.toString(), data.FileName);
        isVideo = com.galmetia.smartclient.util.Utils.isMp4File(path);
    }

    public @NonNull
    MobAdData getData() {
        return this.data;
    }

    public void release() {
        // Queued PlaybackTask runs are cancelled first so none can build a new player after
        // teardown.
        handler.removeCallbacks(playbackTask);
        surfaceReady = false;

        if (player != null) {
            // The surface is released here only when the destroy callback kept it; otherwise that
            // callback returned true and the texture was left for TextureView to release.
            if (pendingResume && surface != null) {
                surface.release();
                pendingResume = false;
            }

            player.release();
        }

        if (isVideo) {
            removeView(textureView);
        } else {
            removeView(imageView);
        }

        if (bitmap != null) {
            BitmapCache.getInstance().removeBitmap(bitmap);
        }
    }

    public void setupView() {

        boolean isVideo = this.isVideo;
        MobAdData data = this.data;

        Context context = getContext();
        final String path = AdDownloadManager.buildFilePath(data.Id.toString(), data.FileName);

        if (isVideo) {

            textureView = new TextureView(context);
            textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {

                    // Only the surface is prepared here; playback begins when PlaybackTask next
                    // runs and sees surfaceReady.
                    surface = new Surface(surfaceTexture);
                    surfaceReady = true;
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {

                    // For a player in any state but 2, the player is stopped and false is
                    // returned, so TextureView keeps the SurfaceTexture; otherwise true lets
                    // TextureView release it.
                    pendingResume = (player != null && player.getState() != 2);

                    if (pendingResume) {
                        player.stop();
                    }

                    return !pendingResume;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
                }
            });

            addView(textureView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        } else {
            // for image
            imageView = new AdImageView(context);
            // A cached bitmap is shown at once; on a miss, BitmapLoader decodes the file and posts
            // the result back, so the image appears later.
            bitmap = BitmapCache.getInstance().get(path);

            if (bitmap == null) {
                loadTask.setPath(path);
                TaskManager.getInstance().submit(12, loadTask, false);
            } else {
                imageView.setImageBitmap(bitmap);
            }

            addView(imageView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public boolean isPlayingOrReady() {

        // Without a player the view counts as ready, so the pager's auto slide never waits on a
        // video that was never started.
        if (player == null) {
            return true;
        }

        int state = player.getState();
        return (state == 2 || state == 3);
    }

    public boolean isVideo() {
        return this.isVideo;
    }

    public void pause() {
        if (isVideo() == false) return;

        handler.removeCallbacks(playbackTask);
        if (player != null) {
            // The player is kept and only stepFrame is called, so play(false) can resume the same
            // player later.
            player.stepFrame();
        }
    }

    public void play(boolean initSeek) {
        if (isVideo() == false) return;

        handler.removeCallbacks(playbackTask);

        // With autoPlay true, PlaybackTask seeks an existing player to 33 before resuming it; with
        // false it resumes where it was. Any queued run is removed first, so only one is pending.
        playbackTask.autoPlay = initSeek;
        handler.post(playbackTask);
    }

    // PlaybackTask
    private class PlaybackTask implements Runnable {

        public boolean autoPlay = false;

        @Override
        public void run() {

            if (surfaceReady == false) {
                // delay, until surface ready.
                handler.postDelayed(this, 100);
                return;
            }

            // A missing player is treated like state 3, so the first run always takes the create
            // path.
            int state = player == null ? 3 : player.getState();

            // In state 2 or 3, a fresh player is built for the file after the old one is released;
            // any other state keeps the current player.
            if (state == 3 || state == 2) {

                MobAdData data = AdItemView.this.data;
                if (data == null) {
                    return;
                }

                String path = AdDownloadManager.buildFilePath(data.Id.toString(), data.FileName);

                if (player != null) {
                    player.release();
                }

                player = createPlayer(path);

            } else {
                if (autoPlay) {
                    player.seekTo(33);
                }
            }

            // Both branches end here, so a newly started player is resumed at once and an existing
            // one continues.
            player.resume();
        }
    }

    private VideoPlayer createPlayer(String path) {
        final VideoPlayer player0 = new VideoPlayer();
        player0.setCallback(new VideoPlayer.PlaybackCallback() {

            @Override
            public void onStateChanged(int i) {

            }

            @Override
            public void onCompleted(int i) {

                // Only completion code -100 triggers clean-up. It is posted to the main handler,
                // and it also releases a surface that the destroy callback kept.
                if (i == -100) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            if (pendingResume && surface != null) {
                                surface.release();
                                pendingResume = false;
                            }
                            player0.release();
                        }
                    });
                }
            }

            @Override
            public android.content.res.Resources getResources() {
                return null;
            }
        });
        // Reads the current surface field, which is why PlaybackTask calls this only once
        // surfaceReady is true.
        player0.setSurface(surface);
        player0.setPath(path);
        player0.start();

        return player0;
    }

    // Bitmap Loader
    private class BitmapLoader implements Callable<Object> {

        /**
         * Set by setupView before each submit; the same loader instance is reused.
         */
        private String path;

        public void setPath(String path) {
            this.path = path;
        }

        @Override
        public Object call() {

            // Decoding runs at the lowest thread priority, which is restored to default before
            // returning.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);

            Bitmap bitmap = BitmapFactory.decodeFile(path);

            // pad images taller than the banner ratio, unless already 640x554
            if (bitmap != null && !(bitmap.getHeight() == 554 && bitmap.getWidth() == 640)) {
                // 640x554 is excluded because (int)(554/0.8655+0.5) = 640 would only copy it. Here
                // pw is wider than the image, so it is drawn centred and padded at the sides. For
                // example, 1000x1000 becomes 1155x1000, keeping every row.
                float p = ((float) bitmap.getHeight()) / bitmap.getWidth();
                if (p > 0.8656f) {

                    int ph = bitmap.getHeight();
                    int pw = (int)(ph / 0.8655 + 0.5);
                    Bitmap padding = Bitmap.createBitmap(pw, ph, bitmap.getConfig());
                    Canvas canvas = new Canvas(padding);
                    canvas.drawBitmap(bitmap, (pw - bitmap.getWidth()) / 2f, 0, null);

                    bitmap.recycle();
                    bitmap = padding;
                }
            }

            final Bitmap result = bitmap;

            if (result != null) {
                // The result is handed to the main handler because the image view may only be
                // touched on the UI thread.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // If release has already removed the image view, the bitmap is dropped: it
                        // is neither cached nor stored in the field.
                        if (imageView.getParent() != AdItemView.this) {
                            return;
                        }
                        AdItemView.this.bitmap = result;
                        BitmapCache.getInstance().put(path, result);
                        imageView.setImageBitmap(result);
                    }
                }, 0);
            }

            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);

            // Always returns true; the real result is delivered only through the posted runnable,
            // and nothing is posted when decoding fails.
            return true;
        }
    }

}
