/*
 * A hue selector built from two HueColorPicker views with a switch button between them, working in
 * one of two modes held in the mode field. In mode 0 only the left picker is visible, slid
 * sideways by offset, and the right picker copies its hue; in mode 1 both sit in place with
 * separate hues. Hue changes from either picker, and the end of each mode transition, are reported
 * through ColorChangeListener as a left and right hue. setHues and applyHues choose the mode from
 * whether the two hues are equal, and onLayout recomputes offset and reapplies the hues on each
 * layout pass.
 */
package com.galmetia.smartclient.setup;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.RelativeLayout;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.customize.CustomizeMgr;

public class DashboardColorPicker extends RelativeLayout {

    public interface ColorChangeListener {
        void onColorChanged(float leftHue, float rightHue);
        void onPickerReleased();
        void onModeChanged(int mode);
    }

    /**
     * 0 when one hue is shown with the right picker hidden, 1 when both pickers show their own
     * hues.
     */
    private int mode;
    /**
     * Horizontal slide distance in pixels, set in onLayout; 0 until the first layout pass.
     */
    private int offset;
    private HueColorPicker leftPicker;
    private HueColorPicker rightPicker;
    private FlatButton switchButton;
    /**
     * The mode transition in flight, if any; cancelled before a new one starts and checked by
     * applyHues so its layout is not overridden mid-way.
     */
    private AnimatorSet animation;
    private ColorChangeListener colorListener;

    public DashboardColorPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DashboardColorPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View v = inflater.inflate(R.layout.dashboard_color_picker, this, true);

        switchButton = (FlatButton)v.findViewById(R.id.switch_button);
        leftPicker = (HueColorPicker)v.findViewById(R.id.left);
        rightPicker = (HueColorPicker)v.findViewById(R.id.right);

        switchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch does nothing until commitSelection() has given it a tag.
                if (v.getTag() == null)
                    return;

                // mode flips at once while the transition is still running, so getMode() reports
                // the target mode during it.
                if (mode == 0) {
                    animateToSingleMode();
                    mode = 1;
                    colorListener.onModeChanged(mode);
                } else {
                    animateToDualMode();
                    mode = 0;
                    colorListener.onModeChanged(mode);

                }
            }
        });

        leftPicker.setOnColorChangedListener(new HueColorPicker.OnColorChangedListener() {
            @Override
            public void onHueChanged(float hue) {
                // In mode 0 the hidden right picker is kept equal to the left, so the same hue is
                // reported twice; in mode 1 the right picker keeps its own hue.
                if (mode == 0) {
                    rightPicker.setHue(hue);
                    colorListener.onColorChanged(hue, hue);
                } else
                    colorListener.onColorChanged(hue, rightPicker.getHue());
            }

            @Override
            public void onTouchReleased() {
                if (colorListener != null)
                    colorListener.onPickerReleased();
            }
        });

        rightPicker.setOnColorChangedListener(new HueColorPicker.OnColorChangedListener() {
            @Override
            public void onHueChanged(float hue) {
                colorListener.onColorChanged(leftPicker.getHue(), hue);
            }

            @Override
            public void onTouchReleased() {
                if (colorListener != null)
                    colorListener.onPickerReleased();
            }
        });
    }

    /**
     * Goes from two pickers to one: the switch fades out while the pickers slide together, then
     * the right picker takes the left hue and is hidden, and the switch returns labelled
     * color_switch_dual.
     */
    private void animateToDualMode() {

        final ValueAnimator fadeOut = ValueAnimator.ofFloat(0f, 1f);
        fadeOut.setDuration(100);
        fadeOut.setInterpolator(new DecelerateInterpolator());
        fadeOut.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = 1 - animation.getAnimatedFraction();
                switchButton.setAlpha(f);
                switchButton.setScaleX(f);
                switchButton.setScaleY(f);
            }
        });

        final ValueAnimator mergeColor = ValueAnimator.ofFloat(0f, 1f);
        mergeColor.setDuration(300);
        mergeColor.setInterpolator(new DecelerateInterpolator());
        mergeColor.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                rightPicker.setHue(leftPicker.getHue());
                rightPicker.setVisibility(INVISIBLE);
                colorListener.onColorChanged(leftPicker.getHue(), rightPicker.getHue());
                switchButton.setText(R.string.color_switch_dual);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        mergeColor.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Left shifts by +f and right by -f; with offset 156 at fraction 0.5 that is 78
                // and -78.
                float f = offset * animation.getAnimatedFraction();
                leftPicker.setTranslationX(f);
                rightPicker.setTranslationX(-f);
            }
        });

        final ValueAnimator fadeIn = ValueAnimator.ofFloat(0f, 1f);
        fadeIn.setDuration(100);
        fadeIn.setInterpolator(new OvershootInterpolator());
        fadeIn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = animation.getAnimatedFraction();
                switchButton.setAlpha(f);
                switchButton.setScaleX(f);
                switchButton.setScaleY(f);
            }
        });

        // Stops an earlier set so it no longer drives these views.
        if (animation != null)
            animation.cancel();

        animation = new AnimatorSet();
        // With this Builder, fadeIn waits for both mergeColor and fadeOut, which have no order
        // between them, so they start together and fadeIn follows the 300 ms merge.
        animation.play(fadeIn).after(mergeColor).after(fadeOut);
        animation.start();
    }

    /**
     * Reverse transition; playSequentially runs fade-out, slide and fade-in strictly one after
     * another, 500 ms in total, revealing the right picker as the slide starts.
     */
    private void animateToSingleMode() {

        final ValueAnimator fadeOut = ValueAnimator.ofFloat(0f, 1f);
        fadeOut.setDuration(100);
        fadeOut.setInterpolator(new DecelerateInterpolator());
        fadeOut.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = 1 - animation.getAnimatedFraction();
                switchButton.setAlpha(f);
                switchButton.setScaleX(f);
                switchButton.setScaleY(f);
            }
        });

        final ValueAnimator startColor = ValueAnimator.ofFloat(0f, 1f);
        startColor.setDuration(300);
        startColor.setInterpolator(new OvershootInterpolator());
        startColor.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                rightPicker.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                colorListener.onColorChanged(leftPicker.getHue(), rightPicker.getHue());
                switchButton.setText(R.string.color_switch_single);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        startColor.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // f goes from offset down to 0; the OvershootInterpolator takes the fraction
                // briefly past 1, so f turns negative and the pickers pass their resting place
                // before settling.
                float f = offset * (1 - animation.getAnimatedFraction());
                leftPicker.setTranslationX(f);
                rightPicker.setTranslationX(-f);
            }
        });

        final ValueAnimator fadeIn = ValueAnimator.ofFloat(0f, 1f);
        fadeIn.setDuration(100);
        fadeIn.setInterpolator(new OvershootInterpolator());
        fadeIn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = animation.getAnimatedFraction();
                switchButton.setAlpha(f);
                switchButton.setScaleX(f);
                switchButton.setScaleY(f);
            }
        });

        if (animation != null)
            animation.cancel();

        animation = new AnimatorSet();
        animation.playSequentially(fadeOut, startColor, fadeIn);
        animation.start();
    }

    /**
     * Mode 1 resting layout without animation: both pickers visible in place and the switch at
     * full size.
     */
    private void layoutSplit() {
        rightPicker.setVisibility(VISIBLE);
        switchButton.setAlpha(1f);
        switchButton.setScaleX(1f);
        switchButton.setScaleY(1f);

        leftPicker.setTranslationX(0);
        rightPicker.setTranslationX(0);

        if (colorListener != null)
            colorListener.onColorChanged(leftPicker.getHue(), rightPicker.getHue());
    }

    /**
     * Mode 0 resting layout: the right picker is hidden and given the left hue, and both are
     * shifted by offset.
     */
    private void layoutDual() {
        rightPicker.setVisibility(INVISIBLE);
        rightPicker.setHue(leftPicker.getHue());
        switchButton.setAlpha(1f);
        switchButton.setScaleX(1f);
        switchButton.setScaleY(1f);

        leftPicker.setTranslationX(offset);
        rightPicker.setTranslationX(offset);

        if (colorListener != null)
            colorListener.onColorChanged(leftPicker.getHue(), rightPicker.getHue());
    }

    public int getMode() {
        return mode;
    }

    /**
     * Reapplies the current hues, then gives the switch the tag its click handler requires and
     * calls lock() on both pickers.
     */
    public void commitSelection() {
        applyHues(leftPicker.getHue(), rightPicker.getHue());
        switchButton.setTag(1);
        leftPicker.lock();
        rightPicker.lock();
    }

    /**
     * Sets both hues and lays the pickers out for the resulting mode,
     * notifying the listener if one is set.
     */
    public void setHues(float leftHue, float rightHue) {

        // For the B customization the stored hues are reduced modulo 360, e.g. 370 becomes 10; the
        // mode below is still chosen from the hues as passed.
        if (CustomizeMgr.getInstance().isTypeB()) {
            leftPicker.setHue(leftHue % 360);
            rightPicker.setHue(rightHue % 360);
        } else {
            leftPicker.setHue(leftHue);
            rightPicker.setHue(rightHue);
        }

        // Unlike applyHues, this path also resets the switch's alpha and scale and notifies the
        // listener, but leaves the switch text unchanged.
        if (leftHue != rightHue) {
            layoutSplit();
            mode = 1;
        } else {
            layoutDual();
            mode = 0;
        }
    }

    /**
     * Stores both hues and, unless a transition is running, snaps layout, mode and switch text to
     * match them; the listener is not notified here.
     */
    public void applyHues(float leftHue, float rightHue) {

        setVisibility(VISIBLE);
        leftPicker.setHue(leftHue);
        rightPicker.setHue(rightHue);

        // If animation is running now, let it go
        if (animation != null && animation.isRunning())
            return;

        if (leftHue == rightHue) {

            mode = 0;

            // Only the left picker is moved; the right one is hidden, so its translation stays as
            // it was.
            leftPicker.setTranslationX(offset);
            rightPicker.setVisibility(INVISIBLE);
            switchButton.setText(R.string.color_switch_dual);

        } else {

            mode = 1;

            leftPicker.setTranslationX(0);
            rightPicker.setTranslationX(0);
            rightPicker.setVisibility(VISIBLE);
            switchButton.setText(R.string.color_switch_single);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // super.onLayout runs first so getWidth() below returns the children's new widths.
        super.onLayout(changed, l, t, r, b);

        int margin = getResources().getDimensionPixelSize(R.dimen.color_picker_spacing);
        // Example: a 200 px picker, an 80 px switch and a 16 px margin give (200 + 80) / 2 + 16 =
        // 156 px.
        offset = (leftPicker.getWidth() + switchButton.getWidth()) / 2 + margin;
        // Runs on every layout pass so the translation picks up the new offset. This also resets
        // the mode from the current hues, except that split mode with equal hues, as the switch
        // leaves it, is kept.
        if (mode == 0 || leftPicker.getHue() != rightPicker.getHue())
            applyHues(leftPicker.getHue(), rightPicker.getHue());
    }

    /**
     * Set this before hues change or the switch is used, since several callbacks call it without a
     * null check.
     */
    public void setOnColorChangedListener(ColorChangeListener listener) {
        colorListener = listener;
    }
}
