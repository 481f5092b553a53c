/*
 * Base fragment for tip pages that play an asset video inside a TextureView, with subclasses
 * supplying the layout, player key, video descriptor, video size and texts. Playback needs both a
 * surface and user visibility. Whichever comes second, onSurfaceTextureAvailable or
 * setUserVisibleHint(true), calls prepareFromAsset, and onPrepared starts from position 0 only if
 * the page is still visible. Hiding the page resets a prepared player, and onPause/onResume pause
 * and restart it at the beginning. The playerPrepared flag, shared by these listeners and
 * lifecycle methods, records whether the player may be started.
 */
package com.galmetia.smartclient.setup;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.control.HostedFragment;
import com.galmetia.smartclient.util.CachedMediaPlayer;
import com.galmetia.smartclient.util.Utils;

import app.log.AppLog;

/**
 * Common implementation for tip pages with background video
 */

public abstract class VideoTipPageBase extends HostedFragment {

    private TextureView videoView;
    private int layoutId;
    /**
     * Taken from CachedMediaPlayer by getVideoKey, so pages that return the same key get the same
     * player.
     */
    private CachedMediaPlayer player;
    private Surface surface;
    /**
     * Set by onPrepared and cleared on error, on surface destruction and in onDestroyView;
     * onResume and the hide path of setUserVisibleHint read it.
     */
    private boolean playerPrepared = false;
    private int pageIndex;

    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // If the page is not visible when preparation completes, the player stays prepared but
            // is not started.
            playerPrepared = true;
            try {
                if (getUserVisibleHint()) {
                    AppLog.debugTagged(TAG, "onPrepared, page " + pageIndex + " start");
                    mp.seekTo(0);
                    mp.start();
                }
            } catch (IllegalStateException e) {
                AppLog.errorTagged(TAG, "onPrepared " + e.getMessage());
            }
        }
    };

    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(final MediaPlayer mp, int what, int extra) {
            AppLog.errorTagged(TAG, "get error, page " + pageIndex + ", what: " + what + ", extra: " + extra + ", mp hash = " + mp.hashCode());
            playerPrepared = false;
            // Retries only for code 100 or MEDIA_ERROR_UNKNOWN, and only while visible, by
            // preparing again with the same listeners; each repeated error therefore triggers
            // another retry.
            if (what == 100 || what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
                if (getUserVisibleHint()) {

                    AssetFileDescriptor assetFileDescriptor = getVideoDescriptor(pageIndex);
                    if (assetFileDescriptor == null) {
                        return false;
                    }

                    // Prepare the video again after the error
                    player.prepareFromAsset(assetFileDescriptor, surface, preparedListener, errorListener);
                }
            }
            return false;
        }
    };

    public VideoTipPageBase() {
        AppLog.debugTagged(TAG, "VideoTipPageBase()");
    }

    /**
     * Must be called before onCreateView, which inflates this layout id.
     */
    protected void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // videoView is set in onCreateView, which runs before onActivityCreated, so it is
        // available here.
        videoView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                AppLog.debugTagged(TAG, "onSurfaceTextureAvailable, page " + pageIndex + ", " + width + "*" + height);
                surface = new Surface(surfaceTexture);

                // If the page is hidden now, the surface stored above is used later by
                // setUserVisibleHint(true). A null descriptor skips preparation.
                if (getUserVisibleHint() && !player.isPlaying()) {
                    AssetFileDescriptor assetFileDescriptor = getVideoDescriptor(pageIndex);
                    if (assetFileDescriptor == null) {
                        return;
                    }
                    player.prepareFromAsset(assetFileDescriptor, surface, preparedListener, errorListener);
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                AppLog.debugTagged(TAG, "onSurfaceTextureDestroyed, page " + pageIndex);
                if (surface != null) {
                    surface.release();
                }
                surface = null;
                playerPrepared = false;
                // Returning true lets the TextureView release the SurfaceTexture; the Surface
                // wrapper was released just above.
                return true;
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
                AppLog.debugTagged(TAG, "onSurfaceTextureSizeChanged page " + pageIndex + ", size: " + width + "*" + height);
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
                try {
                    if (videoView != null) {
                        Bitmap bitmap = videoView.getBitmap();

                        if (bitmap != null) {
                            // Samples column 0 at row min(getVideoWidth(), bitmap height) - 1; for
                            // a width of 720 and a bitmap 1280 high, that is row 719. Any failure
                            // is only logged.
                            int argb = bitmap.getPixel(0, Math.min(getVideoWidth(), bitmap.getHeight()) - 1);
                            onPixelSampled(argb);
                        }
                    }
                } catch (Exception ex) {
                    AppLog.debugTagged(TAG, "onSurfaceTextureSizeChanged:" + ex + "," + Utils.getStackTrace(ex));
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(layoutId, container, false);

        videoView = (TextureView) view.findViewById(R.id.top_video);
        // Lookups are cast to FlatButton but held as TextView; title and note are null-checked
        // below, description is not.
        TextView title = (FlatButton) view.findViewById(R.id.title);
        TextView description = (FlatButton) view.findViewById(R.id.description);
        TextView note = (FlatButton) view.findViewById(R.id.note);

        int width = Utils.getScreenWidth(getContext());
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) videoView.getLayoutParams();

        params.width = width;
        // Height is the screen width times getVideoWidth()/getVideoHeight(); for a 1080 screen
        // width, 720 and 1280, that gives 1080 * 0.5625 = 607.
        params.height = (int) (width * ((float) getVideoWidth() / (float) getVideoHeight()));

        // split view if screen height is not enough
        if (Utils.getScreenHeight(getContext()) < params.height) {
            int buttonHeight = getArguments().getInt("button_height", 0);
            int lostHeight = params.height - Utils.getScreenHeight(getContext());
            params.topMargin = -(lostHeight - (buttonHeight / 3));
        }
        videoView.setLayoutParams(params);

        pageIndex = getArguments().getInt("page_index");

        player = CachedMediaPlayer.getInstance(getVideoKey());

        // Title and note ids default to 0; a null string from the subclass leaves the inflated
        // text unchanged.
        String titleString = getTitle(getArguments().getInt("title", 0));
        if (title != null && titleString != null) {
            title.setText(titleString);
        }

        String descString = getDescription(getArguments().getInt("description"));
        description.setText(descString);

        String noteString = getNote(getArguments().getInt("note", 0));
        if (note != null && noteString != null) {
            note.setText(noteString);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only clears the flag; the Surface itself is released in onSurfaceTextureDestroyed.
        playerPrepared = false;
    }

    /**
     * Called when the fragment lifecycle is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (player != null && player.isPlaying()) {
            try {
                // Seeking to 0 before pausing makes the next resume start from the first frame.
                player.seekTo(0);
                player.pause();
            } catch (IllegalStateException e) {
                AppLog.errorTagged(TAG, "onPause " + e.getMessage());
            }
        }
    }

    /**
     * Called when the fragment lifecycle is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (player != null) {
            AppLog.debugTagged(TAG, "onResume " + player.isPlaying() + " " + playerPrepared);
        }
        // Restarts only a player that reached onPrepared and is not already playing.
        if (player != null && !player.isPlaying() && playerPrepared) {
            try {
                player.seekTo(0);
                player.start();
                AppLog.debugTagged(TAG, "onResume start");
            } catch (IllegalStateException e) {
                AppLog.errorTagged(TAG, "onResume " + e.getMessage());
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            // Without a surface, nothing is prepared here; onSurfaceTextureAvailable prepares once
            // the texture exists.
            if (surface != null) {
                AssetFileDescriptor assetFileDescriptor = getVideoDescriptor(pageIndex);
                if (assetFileDescriptor == null) {
                    return;
                }
                player.prepareFromAsset(assetFileDescriptor, surface, preparedListener, errorListener);
            }
        } else {
            // Call reset, which will clean the player, and prepare again when
            // we need to show the view
            if (player != null && playerPrepared) {
                player.reset();
            }
        }
    }

    /**
     * Hook for subclasses to inspect each sampled frame pixel; this class ignores the returned
     * value.
     */
    protected boolean onPixelSampled(int pixcolor) {
        return false;
    }

    /**
     * Helper function to get the video key for the shared video player
     * Each page should use different video player
     */
    protected abstract String getVideoKey();

    /**
     * May return null, in which case each caller skips preparation.
     */
    protected abstract AssetFileDescriptor getVideoDescriptor(int videoID);

    /**
     * Used both for the view's height ratio and for picking the sampled pixel row.
     */
    protected abstract int getVideoWidth();
    protected abstract int getVideoHeight();

    protected abstract String getTitle(int title);
    protected abstract String getNote(int note);
    protected abstract String getDescription(int description);

    private static final String TAG = "VideoTipPageBase";
}
