package com.galmetia.smartclient.setup.tuner;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Handler;

import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.control.KnobSelector;

import java.lang.ref.WeakReference;

/**
 * Blinks the label of one knob position by pulsing its text alpha, then colours it active if the
 * knob still points at it, or inactive otherwise. The same blink as the tuners' own blinkers,
 * for pages that share it.
 */
public class ToggleAnimator implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
    private final ValueAnimator animator;
    private final WeakReference<FlatButton> buttonRef;
    private final KnobSelector knobSelector;
    private final Handler handler;
    private final int index;
    private final int activeColor;
    private final int inactiveColor;
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            FlatButton button = buttonRef.get();
            if (button == null) return;

            // Runs 260 ms after the blink ends; a knob moved meanwhile leaves the label inactive.
            if (knobSelector.getPosition() == index) {
                button.setTextColor(activeColor);
            } else {
                button.setTextColor(inactiveColor);
            }
        }
    };

    public ToggleAnimator(int index, FlatButton[] labels, KnobSelector knobSelector, Handler handler,
                          int activeColor, int inactiveColor) {
        this.index = index;
        this.buttonRef = new WeakReference<>(labels[index]);
        this.knobSelector = knobSelector;
        this.handler = handler;
        this.activeColor = activeColor;
        this.inactiveColor = inactiveColor;

        // Alpha 255, 60, 255, 60, 255 over 520 ms: two dips.
        animator = ValueAnimator.ofInt(0xff, 60, 0xff, 60, 0xff);
        animator.addUpdateListener(this);
        animator.addListener(this);
        animator.setDuration(520);
    }

    public void start() {
        animator.start();
    }

    public void cancel() {
        animator.cancel();
    }

    @Override
    public void onAnimationStart(Animator animation) {
        FlatButton button = buttonRef.get();
        if (button == null) return;
        button.setTextColor(inactiveColor);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, 260);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        FlatButton button = buttonRef.get();
        if (button == null) return;
        button.setTextColor(inactiveColor);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        FlatButton button = buttonRef.get();
        if (button == null) return;
        button.setTextColor(button.getTextColors().withAlpha((Integer) valueAnimator.getAnimatedValue()));
    }
}
