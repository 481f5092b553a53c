/*
 * Draws a translucent press overlay for a view and fades it out on release, driven either by raw
 * touch events or by direct press actions. A press arms a 100 ms delayed runnable on the main
 * looper, which raises alpha to the full level only if the press is still held. Release cancels
 * that runnable and animates alpha to 0 over 200 ms, invalidating the view on each frame so the
 * next draw pass picks up the new alpha. The view is held weakly, and the variant picks a dark
 * overlay (0) or a light one (any other value).
 */
package com.galmetia.smartclient.control;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;

public class PressHighlight {
    private boolean pressed;
    private Handler handler = new Handler(Looper.getMainLooper());
    private WeakReference<View> viewRef;
    private int alpha;
    private int variant;
    private boolean enabled;

    /**
     * Only the RGB parts of these colors are used; their alpha values (38 and 26) match the full
     * alpha levels set on press.
     */
    private static final int DARK_OVERLAY_COLOR = Color.argb(38, 0, 0, 0);
    private static final int LIGHT_OVERLAY_COLOR = Color.argb(26, 255, 255, 255);

    public PressHighlight(View view) {
        viewRef = new WeakReference<View>(view);

        pressed = false;
    }

    private Runnable pressRunnable = new Runnable() {
        @Override
        public void run() {
            if (pressed) {
                alpha = variant == 0 ? 38 : 26;
                View target = viewRef.get();
                if (target != null) {
                    target.invalidate();
                }
            }
        }
    };

    public boolean isEnabled() {
        return enabled;
    }

    public void draw(Canvas canvas) {
        // Builds the color by putting alpha in the top byte over the chosen RGB: alpha 38 with
        // variant 0 gives 0x26000000, and alpha 26 with variant 1 gives 0x1AFFFFFF.
        if (enabled && alpha > 0) canvas.drawColor(((alpha & 0xFF) << 24)
                | ((variant == 0 ? DARK_OVERLAY_COLOR : LIGHT_OVERLAY_COLOR) & 0x00FFFFFF));
    }

    public boolean onTouchEvent(MotionEvent event)
    {
        // While disabled, events are not consumed and the highlight state is left untouched.
        if (!enabled) return false;

        int action = event.getAction();
        final View target = viewRef.get();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;

                handler.postDelayed(pressRunnable, 100);

                if (target == null) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // An up or cancel with no matching press is not consumed.
                if (!pressed) return false;

                pressed = false;
                handler.removeCallbacks(pressRunnable);

                // Finger lifted - animate highlight out of view
                if (action == MotionEvent.ACTION_UP) alpha = variant == 0 ? 38 : 26;
                // A cancel keeps the current alpha, so if the 100 ms had not yet passed it
                // animates from 0 to 0 and nothing shows. An up always starts from full alpha, so
                // even a quick tap flashes.
                final ValueAnimator valueAnimator = ValueAnimator.ofFloat(alpha, 0);
                valueAnimator.setDuration(200);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        alpha = (int) (float) ((Float) animation.getAnimatedValue());
                        if (target != null) {
                            target.invalidate();
                        }
                    }
                });
                valueAnimator.start();
                break;
            default:
                // Moves and all other actions are left unconsumed for the view to handle.
                return false;
        }

        return true;
    }

    public void setEnabled(boolean v) {
        enabled = v;
    }

    /**
     * Unlike onTouchEvent, this ignores the enabled flag, although draw still paints nothing while
     * disabled.
     */
    public void handlePressAction(int action)
    {
        final View target = viewRef.get();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            	{
                    pressed = true;

                    handler.postDelayed(pressRunnable, 100);

                    if (target == null) {
                        return;
                    }

                    target.invalidate();
                }
            	break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            	{
	                // Cancel clears the overlay at once, since the fade then runs from 0 to 0,
	                // while up starts the fade from full alpha.
	                alpha = action == MotionEvent.ACTION_CANCEL ? 0 : variant == 0 ? 38 : 26;
                    pressed = false;
	                handler.removeCallbacks(pressRunnable);

	                final ValueAnimator valueAnimator = ValueAnimator.ofFloat(alpha, 0);
	                valueAnimator.setDuration(200);
	                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
	                    @Override
	                    public void onAnimationUpdate(ValueAnimator animation) {
	                        alpha = (int) (float) ((Float) animation.getAnimatedValue());

	                        if (target != null) {
	                            target.invalidate();
	                        }
	                    }
	                });
	                valueAnimator.start();
            	}
                break;
            default:
                break;
        }
    }

    public void setVariant(int variant){
        this.variant = variant;
    }
}
