/*
 * Drives fade show/hide, rotation and vertical translation of contentView. setShown fades in or
 * out only when the requested state changes. holdShow and releaseHide toggle a lock and replay the
 * fade-in or fade-out while shown is true. Rotation and translation either jump directly or run a
 * 50 ms decelerating ObjectAnimator. Each animator is created on first use, then cancelled and
 * restarted from the current value on later calls. HasAnimator lets a host hand its helper to
 * children.
 */
package com.galmetia.smartclient.dashboard2;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;

import com.galmetia.smartclient.control.AnimGraphViewDataDisplay;
import com.galmetia.smartclient.model.AppConfig;

public class AnimationHelper {

    public View hostView;
    public View contentView;
    public View panelView;
    public AnimGraphViewDataDisplay graphView;
    /**
     * Created lazily on the first animated call and reused afterwards.
     */
    private ObjectAnimator rotationAnimator;
    private ObjectAnimator translationAnimator;

    /**
     * shown is the state last requested through setShown. locked is toggled only by holdShow and
     * releaseHide.
     */
    private boolean shown = false;
    private boolean locked = false;

    public AnimationHelper(View frg, View root, AnimGraphViewDataDisplay g, View panel, View status) {
        this.contentView = root;
        this.graphView = g;
        this.panelView = panel;
    }

    /**
     * Loads the platform fade-in through the AppConfig context and uses a positive delay as the
     * start offset. fillBefore keeps the first frame, which is transparent, applied during that
     * offset. The view is made VISIBLE before starting so the fade is drawn.
     */
    private static void fadeIn(View v, long delay) {
        final Animation animation = AnimationUtils.loadAnimation(
                AppConfig.getInstance().getContext(), android.R.anim.fade_in);
        if (delay > 0) {
            animation.setStartOffset(delay);
        }
        animation.setFillBefore(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationStart(Animation arg0) {
            }
        });
        v.setVisibility(View.VISIBLE);
        v.startAnimation(animation);
    }

    /**
     * Unlike fadeIn, this changes visibility only when the animation ends, to GONE, so the view
     * stays drawn while it fades.
     */
    private static void fadeOut(View v, long delay) {
        final Animation animation = AnimationUtils.loadAnimation(
                AppConfig.getInstance().getContext(), android.R.anim.fade_out);
        if (delay > 0) {
            animation.setStartOffset(delay);
        }
        animation.setFillBefore(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {
                v.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationStart(Animation arg0) {
            }
        });

        v.startAnimation(animation);
    }


    public void setShown(boolean b) {
        // A repeated call with the same value returns early, so no fade restarts.
        if (shown == b) {
            return;
        } else {
            shown = b;

            if (b) {
                fadeIn(this.contentView, 0);
            } else {
                fadeOut(this.contentView, 0);
            }
        }
    }

    public void holdShow() {
        // A second holdShow before releaseHide is ignored. When shown is false, only the lock is
        // set.
        if (locked) {
            return;
        } else {
            locked = true;

            if (shown) {
                fadeIn(this.contentView, 0);
            }
        }
    }


    public void releaseHide() {
        if (!locked) {
            return;
        } else {
            locked = false;

            // shown stays true after this fade-out, so a later setShown(true) returns early
            // without fading back in.
            if (shown) {
                fadeOut(this.contentView, 0);
            }
        }
    }


    public void setPivotX(float value) {
        // Only positive pivots are applied. 0 or a negative value keeps the current pivot.
        if (0.0f < value) {
            this.contentView.setPivotX(value);
        }
    }

    public void setPivotY(float value) {
        if (0.0f < value) {
            this.contentView.setPivotY(value);
        }
    }

    public void setRotation(float tar) {
        this.animateRotation(tar, false);
    }

    public void animateRotation(float tar, boolean ani) {
        if (ani) {
            // Example: with rotation at 10 and tar 40, the view animates from 10 to 40 over 50 ms.
            // A call arriving mid-way cancels and restarts from the angle reached.
            if (this.rotationAnimator == null) {
                this.rotationAnimator = ObjectAnimator.ofFloat(this.contentView, "rotation", this.contentView.getRotation(), tar);
                this.rotationAnimator.setInterpolator(new DecelerateInterpolator());
                this.rotationAnimator.setDuration(50);
            } else {
                this.rotationAnimator.cancel();
                this.rotationAnimator.setFloatValues(this.contentView.getRotation(), tar);
            }
            this.rotationAnimator.start();
        } else {
            // The non-animated path sets rotation directly and does not touch rotationAnimator.
            this.contentView.setRotation(tar);
        }
    }

    public void setTranslationY(float y) {
        this.contentView.setTranslationY(y);
    }

    public void animateTranslationY(float targetY, boolean animate) {
        if (animate) {
            // Same scheme as animateRotation, applied to the translationY property.
            if (this.translationAnimator == null) {
                this.translationAnimator = ObjectAnimator.ofFloat(this.contentView, "translationY", this.contentView.getTranslationY(), targetY);
                this.translationAnimator.setInterpolator(new DecelerateInterpolator());
                this.translationAnimator.setDuration(50);
            } else {
                this.translationAnimator.cancel();
                this.translationAnimator.setFloatValues(this.contentView.getTranslationY(), targetY);
            }
            this.translationAnimator.start();
        } else {
            this.contentView.setTranslationY(targetY);
        }
    }

    public interface HasAnimator {
        AnimationHelper getAnimator();
    }
}
