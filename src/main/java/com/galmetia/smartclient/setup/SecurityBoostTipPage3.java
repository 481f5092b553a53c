/*
 * A tutorial page that plays a looping video on a TextureView and blends the page background with
 * the video. onCreateView sizes the view to the screen width at a 9:16 portrait shape and raises
 * it when it is taller than the screen. It also shows the video view and hides the still-image
 * fallback. When the surface becomes available, a MediaPlayer is loaded from
 * ScooterResourceProvider's descriptor, prepared asynchronously and started once ready. Frame
 * updates sample one pixel, and the page layout background is painted with it once. onDestroyView
 * stops and releases the player.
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
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.control.HostedFragment;
import com.galmetia.smartclient.infrastructure.scooterres.ScooterResourceProvider;
import com.galmetia.smartclient.util.Utils;

import app.log.AppLog;

public class SecurityBoostTipPage3 extends HostedFragment {

    private TextureView textureView;
    private ImageView imageFallback;
    /**
     * Stays null until the surface becomes available, so onDestroyView checks it.
     */
    private MediaPlayer mediaPlayer;
    private View pageView;
    /**
     * Reset on every onCreateView so that a recreated view samples its background again.
     */
    private boolean backgroundApplied;

    public static SecurityBoostTipPage3 newInstance(){
        return new SecurityBoostTipPage3();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup)inflater.inflate(R.layout.security_boost_how_to_use_page3, container, false);
        pageView = root;
        backgroundApplied = false;
        textureView = root.findViewById(R.id.sb_page3_how_to_use_video);
        imageFallback = root.findViewById(R.id.sb_page3_how_to_use_video_image);
        textureView.setVisibility(View.VISIBLE);
        imageFallback.setVisibility(View.GONE);

        int width = Utils.getScreenWidth(getContext());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) textureView.getLayoutParams();

        params.width = width;
        // Example: a width of 1080 gives a height of 1920. On an 1800 px tall screen the view is
        // 120 px too tall, so the top margin becomes -120 and the top of the video is cut off.
        params.height = (int) (width *(16.0f/9.0f));

        if(Utils.getScreenHeight(getContext()) < params.height)
        {
            int shift = (params.height - Utils.getScreenHeight(getContext()));
            params.topMargin = -shift;
        }

        textureView.setLayoutParams(params);


        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listener is set here, after onCreateView has assigned textureView.
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                String TAG = "SecurityBoostTipPage3 ";
                AppLog.debugTagged(TAG, "onSurfaceTextureSizeChanged " + width + " " + height);
                try{
                    AssetFileDescriptor descriptor = ScooterResourceProvider.getSecurityBoostTipVideo();
                    mediaPlayer = new MediaPlayer();
                    try {
                        // The descriptor is closed in finally as soon as setDataSource returns,
                        // whether it succeeded or threw.
                        mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                    } finally {
                        descriptor.close();
                    }
                    Surface videoSurface = new Surface(surface);
                    mediaPlayer.setSurface(videoSurface);
                    videoSurface.release();
                    mediaPlayer.setLooping(true);
                    // Preparation runs in the background. The listener below starts playback once
                    // it completes, and looping keeps the clip repeating.
                    mediaPlayer.prepareAsync();
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            mediaPlayer.start();
                        }
                    });
                } catch (Exception e) {
                    // On any failure the error is logged and the page stays without playback.
                    AppLog.error(TAG + e + "," + Utils.getStackTrace(e));
                }

            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                String TAG = "SecurityBoostTipPage3 ";
                AppLog.debugTagged(TAG, "onSurfaceTextureSizeChanged " + width + " " + height);
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                // This runs on every frame and copies the view with getBitmap each time, but only
                // the first successful applyBackgroundColor changes anything.
                try {
                    if (textureView != null) {
                        Bitmap bitmap = textureView.getBitmap();
                        if (bitmap != null) {
                            // Samples the leftmost pixel of row 1919, or of the bottom row when
                            // the view is shorter than 1920 px.
                            int colorValue = bitmap.getPixel(0, Math.min(1919, bitmap.getHeight() - 1));
                            applyBackgroundColor(colorValue);
                        }
                    }
                }catch (Exception e){
                    AppLog.debugTagged("SecurityBoostTipPage3 ", "onSurfaceTextureSizeChanged:" + e + "," + Utils.getStackTrace(e));
                }
            }
        });
    }

    /**
     * Returns true only on the call that sets the colour. It returns false when the view is gone,
     * the colour was already applied, or the layout id is not found, and in that last case the
     * next frame tries again.
     */
    protected boolean applyBackgroundColor(int color) {
        if(pageView != null && !backgroundApplied) {
            // use the sampled video color as the page background, once
            View bgView = pageView.findViewById(R.id.sb_page3_how_to_use_layout);
            if (bgView != null) {
                bgView.setBackgroundColor(color);
                backgroundApplied = true;
                return true;
            }
        }
        return false;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        String TAG = "SecurityBoostTipPage3 ";
        try{
            AppLog.debug(TAG + "onDestroyView: " + getClass().getSimpleName());
            // The player is null if the surface never became available. Errors from stop or
            // release are logged rather than thrown.
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
        } catch (Exception e) {
            AppLog.error(TAG + e + "," + Utils.getStackTrace(e));
        }
    }
}
