/*
 * Plays frame-by-frame bitmap animations in an ImageView by posting messages to itself on the
 * looper of the thread that created it. Callers first attach a context and AnimTarget, then
 * register AnimRes frame lists, then start one by the hashCode of its name. Each tick shows one
 * frame and schedules the next after 30 ms, moving forward with MSG_PLAY_NEXT or backward with
 * MSG_PLAY_PREVIOUS. Frames either come from a BitmapDecodeThread that decodes ahead in the
 * background, or are decoded on every tick into one reused bitmap.
 */
package com.galmetia.smartclient.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.widget.ImageView;

import com.galmetia.smartclient.animation.AnimResProvider.AnimRes;

import app.log.AppLog;

import java.lang.ref.WeakReference;

public class BitmapAnimPlayer extends Handler {
    private static final int MSG_PLAY_NEXT = 1005;
    private static final int MSG_PLAY_PREVIOUS = 1006;
    private static final int MSG_DECODE_COMPLETE = 3000;
    /**
     * The value 1000 means nothing has been started yet; resume does nothing until startAnimation
     * records a real message.
     */
    private int currentMessage = 1000;


    private BitmapDecodeThread decoder = new BitmapDecodeThread(false);

    private Context context;
    private boolean reuseBitmap;
    private BitmapFactory.Options bitmapOptions;

    private SparseArray<AnimRes> framesById = new SparseArray<AnimRes>();
    private AnimRes animationFrames;
    private boolean playing;
    private boolean stopRequested;
    private int frameIndex = 0;
    private AnimTarget target;

    public static class AnimTarget {
        /**
         * Holds the view weakly so the player does not keep it alive; each use checks for null.
         */
        private WeakReference<ImageView> viewRef;
        private int width;
        private int height;

        public AnimTarget(ImageView view, int width, int height) {
            this.viewRef = new WeakReference<>(view);
            this.width = width;
            this.height = height;
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }

        public ImageView getView() {
            return viewRef.get();
        }
    }

    private void showCurrentFrame() {
        ImageView view = target.getView();
        if (null == view) {
            return;
        }

        int frames[] = animationFrames.getDrawableIds();
        // Out-of-range indices, which come up as the play loop overshoots either end, draw
        // nothing.
        if (0 <= frameIndex && frames.length > frameIndex) {
            Bitmap bm;
            // Reuse mode decodes synchronously into bitmapOptions.inBitmap. Otherwise a frame is
            // shown only once the decoder has finished it, so early ticks may leave the previous
            // image on screen.
            if (reuseBitmap) {
                int width = target.getWidth();
                int height = target.getHeight();
                bm = BitmapHelper.decodeScaledResource(this.context, frames[frameIndex], width, height, 0, bitmapOptions);
            } else {
                bm = decoder.getBitmap(frames[frameIndex]);
            }

            if (null != bm && !bm.isRecycled()) {
                view.setImageBitmap(bm);
            }
        }
    }

    public void registerFrames(AnimRes frames) {
        // Keyed by the name's hashCode, which is the value callers pass as animationId. A second
        // AnimRes whose name has the same hash replaces the first.
        framesById.put(frames.getName().hashCode(), frames);
    }

    public void requestStop() {
        this.stopRequested = true;
    }

    public boolean playAnimation(int animationId) {
        return playAnimationWithMessage(animationId, MSG_PLAY_NEXT);
    }

    public boolean playAnimationWithMessage(int animationId, int message) {
        return startAnimation(animationId, message, false);
    }

    public boolean startAnimation(int animationId, int message, boolean reuseBitmap) {
        if (null == this.context || null == target) {
            return false;
        }

        this.reuseBitmap = reuseBitmap;

        // Starting the animation that is already playing only updates reuseBitmap.
        if (playing && animationFrames.getName().hashCode() == animationId) {
            AppLog.debugTagged("BmAnimLog:", "playAnimation: keep playing... ");
        } else {
            if (null != animationFrames) {
                AppLog.debugTagged("BmAnimLog:", "playAnimation: reset... ");
                resetAnimation();
            }

            AppLog.debugTagged("BmAnimLog:", "playAnimation: start... ");
            AnimRes newRes = framesById.get(animationId);
            // Backward playback starts on the last frame, for example index 9 of 10 frames.
            int startIndex = (MSG_PLAY_PREVIOUS == message) ? newRes.getDrawableIds().length - 1 : 0;
            int imageWidth = target.getWidth();
            int imageHeight = target.getHeight();
            Bitmap bim = BitmapHelper.decodeSampledResource(this.context,
                    newRes.getDrawable(startIndex),
                    imageWidth, imageHeight, 0);

            // In reuse mode, an empty bitmap with the first frame's size and config becomes the
            // decode target for all later frames.
            if (this.reuseBitmap) {
                Bitmap b = Bitmap.createBitmap(bim.getWidth(), bim.getHeight(), bim.getConfig());
                bitmapOptions = new BitmapFactory.Options();
                bitmapOptions.inBitmap = b;
                bitmapOptions.inMutable = true;
                bitmapOptions.inSampleSize = 1;
            }
            ImageView view = target.getView();
            if (null != view) {
                view.setImageBitmap(bim);
            }
            AppLog.debugTagged("BmAnimLog:", "playAnimation: play: " + newRes.getName() + ":" + startIndex);
            animationFrames = newRes;
            currentMessage = message;

            // let's play it...
            if (newRes.isLooping()) {
                if (!reuseBitmap) {
                    // A new decoder is needed because a Thread can be started only once. The start
                    // frame, already decoded, is seeded into it so it is not decoded again.
                    decoder = new BitmapDecodeThread(false);
                    decoder.putBitmap(newRes.getDrawable(startIndex), bim);
                    decoder.addDecodeTask(this.context, newRes.getDrawableIds(), this, imageWidth, imageHeight);
                    decoder.start();
                }
                this.sendEmptyMessage(message);
                playing = true;
                frameIndex = startIndex;
            }
        }
        return true;
    }

    public void resetAnimation() {
        AppLog.debugTagged("BmAnimLog:", "reset:... ");
        stop();
        ImageView view = target.getView();
        if (null != view) {
            view.setImageBitmap(null);
        }
        frameIndex = 0;

        // The view drops its bitmap before releaseBitmaps recycles the decoder's bitmaps;
        // stopDecoding then ends the thread's loop.
        decoder.releaseBitmaps();
        decoder.stopDecoding();
    }

    public void resume() {
        if (playing)
            return;

        AppLog.debugTagged("BmAnimLog:", "resume:... ");
        if (1000 == currentMessage) {
            return;
        }

        sendEmptyMessage(currentMessage);
        playing = true;
    }

    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {
            case MSG_DECODE_COMPLETE:
                AppLog.debugTagged("BmAnimLog:", "MSG_DECODE_COMPLETE... ");
                break;

            case MSG_PLAY_NEXT:
                // Example with 10 frames: indices 0 to 9 are shown and frameIndex reaches 10.
                // Without requestStop, playback then ends. With it, the index steps back to 9 and
                // the reverse pass starts after 300 ms. Reaching -1 on the way back bounces
                // forward again the same way.
                if (animationFrames.getDrawableIds().length > frameIndex) {
                    // Removing before posting keeps at most one pending tick, even when start and
                    // resume have both posted.
                    this.removeMessages(MSG_PLAY_NEXT);
                    this.sendEmptyMessageDelayed(MSG_PLAY_NEXT, 30);

                    showCurrentFrame();
                    frameIndex++;
                } else {
                    if (stopRequested) {
                        frameIndex--;
                        this.removeMessages(MSG_PLAY_NEXT);
                        this.sendEmptyMessageDelayed(MSG_PLAY_PREVIOUS, 300);
                    } else {
                        playing = false;
                    }
                }
                break;
            case MSG_PLAY_PREVIOUS:
                if (0 <= frameIndex) {
                    this.removeMessages(MSG_PLAY_PREVIOUS);
                    this.sendEmptyMessageDelayed(MSG_PLAY_PREVIOUS, 30);

                    showCurrentFrame();
                    frameIndex--;
                } else {
                    if (stopRequested) {
                        frameIndex++;
                        this.removeMessages(MSG_PLAY_PREVIOUS);
                        this.sendEmptyMessageDelayed(MSG_PLAY_NEXT, 30);
                    } else {
                        playing = false;
                    }
                }
                break;
            default:
                super.handleMessage(msg);
        }
    }

    public BitmapAnimPlayer() {
    }

    public void attach(Context context, AnimTarget animTarget) {
        this.context = context;
        this.target = animTarget;
        AppLog.debugTagged("BmAnimLog:", animTarget.getWidth() + ":" + animTarget.getHeight());
    }

    public void stop() {
        // A stopped player keeps frameIndex and currentMessage, so resume continues from the same
        // frame and direction.
        if (!playing) {
            return;
        }

        AppLog.debugTagged("BmAnimLog:", "stop:... ");
        this.removeMessages(MSG_PLAY_NEXT);
        this.removeMessages(MSG_PLAY_PREVIOUS);
        playing = false;
    }
}
