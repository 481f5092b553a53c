/*
 * ImageView that plays a frame sequence, from resource ids or file paths, on the main thread. play
 * resets to frame 0 and posts frameRunnable. Each run counts how many frame durations have passed
 * since the last run, advances frameIndex by that count plus one (clamped to the last frame),
 * shows that frame and reposts itself until the last frame. At the end, if a listener is set, it
 * resets state and calls onFinished. stop and detaching from the window remove pending runs, and
 * resource ids win over paths when both are set.
 */
package com.galmetia.smartclient.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import app.log.AppLog;

public class ImagePlayer extends ImageView
{
    public interface OnFinishListener
    {
        void onFinished();
    }

    private static final int    STATE_NONE   = 0;
    private static final int    STATE_PLAYED = 1;

    private int                 state;
    private Handler             handler = new Handler(Looper.getMainLooper());
    private OnFinishListener    listener;
    private int                 frameCount;
    private int[]               resIds;
    private int                 frameDuration;
    private int                 frameIndex;
    private long                lastFrameTime;
    private String[]            pathList;
    private boolean             attached;
    private Runnable            frameRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // After detach the run ends without rescheduling.
            if(!attached)
            {
                state = STATE_NONE;
                return;
            }
            if((resIds == null && pathList == null) || (frameIndex >= frameCount))
            {
                state = STATE_NONE;
                return;
            }
            // stop sets STATE_NONE, so a run already taken off the queue ends here.
            if(state == STATE_NONE)
            {
                return;
            }
            // Integer division plus one always moves at least one frame; for example, with
            // duration 33 and 70 ms elapsed, 2 + 1 = 3 frames. A run right after play gives 1, so
            // the first frame shown is index 1.
            long delta = (SystemClock.elapsedRealtime() - lastFrameTime) / frameDuration;
            ++delta;
            lastFrameTime = SystemClock.elapsedRealtime();
            if(delta > 0)
            {
                frameIndex += delta;
                if(frameIndex >= frameCount)
                {
                    // Clamping keeps skipped frames from running past the end.
                    frameIndex = frameCount - 1;
                }
                if(resIds != null)
                {
                    setImageResource(resIds[frameIndex]);
                }
                else
                {
                    // Each file frame is decoded on the main thread at every step.
                    Bitmap b = BitmapFactory.decodeFile(pathList[frameIndex]);
                    setImageBitmap(b);
                }
            }
            if(frameIndex < (frameCount - 1))
            {
                handler.postDelayed(this, frameDuration);
            }
            else if(frameIndex == (frameCount - 1))
            {
                if(listener != null)
                {
                    state = STATE_NONE;
                    listener.onFinished();
                }
            }
        }
    };

    public ImagePlayer(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public int getState()
    {
        return state;
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        setScaleType(ScaleType.FIT_START);
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    protected void onDetachedFromWindow()
    {
        attached = false;
        stop();
        super.onDetachedFromWindow();
    }

    public void play(int duration)
    {
        frameIndex = 0;
        if(duration <= 0)
        {
            // A duration of zero or less falls back to 33 ms per frame.
            duration = 33;
        }
        frameDuration = duration;
        lastFrameTime = SystemClock.elapsedRealtime();
        // Removing any pending run before posting keeps two loops from running at once.
        handler.removeCallbacks(frameRunnable);
        state = STATE_PLAYED;
        AppLog.warn("[ImagePlayer] play");
        handler.post(frameRunnable);
    }

    /**
     * length becomes the frame count and may be smaller than the array, which plays only a prefix.
     */
    public void setResourceFrames(int[] resIds, int length)
    {
        this.resIds = resIds;
        this.frameCount = length;
    }

    public void stop()
    {
        AppLog.warn("[ImagePlayer] stop");
        state = STATE_NONE;
        handler.removeCallbacks(frameRunnable);
    }

    public void setListener(OnFinishListener value)
    {
        this.listener = value;
    }

    public void setPathList(String[] list)
    {
        this.pathList = list;
        // Also sets frameCount, so whichever frame setter ran last decides the count.
        this.frameCount = list.length;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // Consumes every touch, so none reach views behind the player.
        return true;
    }
}
