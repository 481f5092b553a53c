/*
 * Draws a dashboard overlay made of a horizontal color strip, a background image laid over it and,
 * when the customization allows, five level images tinted along a hue arc. The strip lives in an
 * RGB_565 bitmap built on the first onDraw. setHues paints a bright left-to-right gradient into it
 * and retints the levels, setLeftHue and setRightHue add two color-to-black gradients into it, and
 * a chain of ColorStep animations repaints it through setGradientColors. Images load
 * asynchronously through Glide from assets, with drawable-resource fallbacks, and every load
 * callback refreshes bounds and tint. The shown flag decides whether drawables get full view
 * bounds or empty ones, and onDraw paints nothing while the background has zero width.
 */
package com.galmetia.smartclient.setup;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.glide.UrlModel;
import com.galmetia.smartclient.infrastructure.scooterres.ScooterResourceProvider;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.customize.CustomizeMgr;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public class DashboardMask extends View{
    /** 背景圖 */
    private Drawable backgroundDrawable;
    /**
     * True between show() and hide(); the bounds helpers give drawables the full view size when it
     * is set and an empty rectangle otherwise, and the empty rectangle is what hides them.
     */
    private boolean shown;

    /**
     * Offscreen strip the gradients are painted into. It is created once in the first onDraw with
     * the size measured then, and every hue or gradient setter dereferences it, so those setters
     * need the view to have drawn at least once.
     */
    private Bitmap colorBitmap;
    /**
     * Wraps colorBitmap and carries its on-screen position; its bounds are the only area
     * invalidated after a strip repaint.
     */
    private Drawable colorDrawable;
    private Canvas colorCanvas;
    /**
     * Last left-anchored and right-anchored gradients read back from colorBitmap, each of
     * width*height pixels, so one side can be recombined with the other's latest state. A side
     * never painted stays all zero (black) and adds nothing to the sum.
     */
    private int[] leftPixels;
    private int[] rightPixels;
    /**
     * Scratch output of the per-channel sum, written back into colorBitmap.
     */
    private int[] blendPixels;
    /**
     * Hues as last passed to the setters; updateLevels truncates them to whole degrees.
     */
    private float leftHue;
    private float rightHue;
    /**
     * Saturation and value are both 1, so HSVToColor gives the fully bright color of the hue.
     */
    private float[] leftHsv = { 0f, 1f, 1f };
    /**
     * Value 0, so whatever hue is set this converts to opaque black, the far end of each blended
     * gradient.
     */
    private float[] rightHsv = { 0f, 1f, 0f };
    /**
     * Reused two-entry array handed to the gradient drawable by every strip repaint.
     */
    private int[] gradientColors = {
            Color.TRANSPARENT,
            Color.TRANSPARENT
    };
    /**
     * Single drawable reused for all strip repaints; its orientation, colors and bounds are reset
     * before each draw.
     */
    private GradientDrawable gradient = new GradientDrawable();
    /**
     * Run when the ColorStep chain ends, either by running out of steps or by cancellation.
     */
    private Runnable onFinished;
    /**
     * Index into steps of the animation currently running; it is advanced in onAnimationEnd.
     */
    private int stepIndex;
    private ColorStep[] steps;
    private ValueAnimator animator;

    /**
     * Five tinted level images, allocated only when level display is enabled at construction; null
     * means the feature is off. Each entry stays null until its load finishes.
     */
    private Drawable[] levelDrawables = null;

    /**
     * Same bounds rule as updateBackgroundBounds, but this one also invalidates, so a level that
     * finishes loading after show() appears at once.
     */
    private void setDrawableBounds(Drawable drawable) {
        if (drawable == null) {
            return;
        }
        if (shown) {
            drawable.setBounds(0, 0, getWidth(), getHeight());
        } else {
            drawable.setBounds(0, 0, 0, 0);
        }
        invalidate();
    }

    /**
     * Called after every level load and from setHues. The tint is applied only once all five
     * drawables exist, so whichever load finishes last tints the whole set.
     */
    private void updateLevels() {
        if (levelDrawables != null) {
            tintLevels((int )leftHue, (int )rightHue);
        }
        invalidate();
    }

    /**
     * Spreads five hues from fromHue to toHue along the shorter arc of the color wheel and tints
     * the level drawables with them in order. Example: from 350 to 10 the raw difference is -340,
     * which becomes 340 and then the shorter 20, walking upward with step 5, giving 350, 355, 0,
     * 5, 10.
     */
    private void tintLevels(int fromHue, int toHue) {
        if (levelDrawables[0] == null || levelDrawables[1] == null || levelDrawables[2] == null || levelDrawables[3] == null || levelDrawables[4] == null) {
            return;
        }
        // The sign of the difference picks the direction: multiplier ends as 1 to walk up from
        // fromHue and -1 to walk down.
        int huePlan = toHue - fromHue; // 決定漸層方向
        int multiplier = 1;
        if (huePlan < 0) {
            huePlan *= -1;
            multiplier = -1;
        }
        if (huePlan > 180) { // 採用較短的弧來漸層
            huePlan = 360 - huePlan;
            multiplier *= -1;
        }
        // Integer division: a spread of 10 gives step 2, so the middle hues sit at +2, +4 and +6,
        // and the last gap to toHue is 4.
        int hueStep = huePlan / 4; // 分成5格染色
        int[] hues = new int[3];

        // When walking down, the intermediates are counted back from toHue so the array still runs
        // from fromHue toward toHue; for example, from 50 to 10 gives 40, 30, 20.
        if (multiplier < 0) {
            hues[0] = (toHue + hueStep * 3) % 360;
            hues[1] = (toHue + hueStep * 2) % 360;
            hues[2] = (toHue + hueStep) % 360;
        } else {
            hues[0] = (fromHue + hueStep) % 360;
            hues[1] = (fromHue + hueStep * 2) % 360;
            hues[2] = (fromHue + hueStep * 3) % 360;
        }

        // colors[0] and colors[4] are the exact end hues and indexes 1 to 3 take the
        // intermediates, so level drawable i receives the i-th color of the arc.
        int[] colors = new int[5];
        float[] hsv = { 0f, 1f, 1f };
        hsv[0] = hues[0];
        colors[1] = Color.HSVToColor(hsv);
        hsv[0] = hues[1];
        colors[2] = Color.HSVToColor(hsv);
        hsv[0] = hues[2];
        colors[3] = Color.HSVToColor(hsv);
        hsv[0] = fromHue % 360;
        colors[0] = Color.HSVToColor(hsv);
        hsv[0] = toHue % 360;
        colors[4] = Color.HSVToColor(hsv);
        // SRC_ATOP paints the solid color only where the drawable already has pixels and keeps
        // their alpha, so each level keeps its shape and takes on the new hue.
        levelDrawables[0].setColorFilter(colors[0], PorterDuff.Mode.SRC_ATOP);
        levelDrawables[1].setColorFilter(colors[1], PorterDuff.Mode.SRC_ATOP);
        levelDrawables[2].setColorFilter(colors[2], PorterDuff.Mode.SRC_ATOP);
        levelDrawables[3].setColorFilter(colors[3], PorterDuff.Mode.SRC_ATOP);
        levelDrawables[4].setColorFilter(colors[4], PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Uses the PNG base name when either customization flag asks for it, otherwise the JPG one. An
     * asset file that exists is decoded asynchronously as ARGB_8888. A missing asset or a failed
     * decode falls back to the drawable the customization manager maps to setup_v5_base. Either
     * way the bounds follow shown, so a load finished while hidden gives an invisible background.
     */
    private void loadBackground() {
        String imgUrl = ScooterResourceProvider.getSetupV5BaseJpgName();
        if (CustomizeMgr.getInstance().usesPngBase() || CustomizeMgr.getInstance().usesPngBaseVariant()) {
            imgUrl = ScooterResourceProvider.getSetupV5BasePngName();
        }
        if (ScooterResourceProvider.hasAssetFileResource(imgUrl)) {

            BitmapTypeRequest builder = Glide.with(getContext()).load(new UrlModel(imgUrl)).asBitmap();

            builder.format(DecodeFormat.PREFER_ARGB_8888);

            builder.into(new SimpleTarget<Bitmap>() {
                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    int imgId = CustomizeMgr.getInstance().getDrawableId("setup_v5_base");
                    backgroundDrawable = ContextCompat.getDrawable(getContext(), imgId);
                    updateBackgroundBounds();
                    invalidate();
                }

                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                    backgroundDrawable = new BitmapDrawable(getResources(), resource);
                    updateBackgroundBounds();
                    invalidate();
                }
            });
        } else {
            // This synchronous path sets bounds but does not invalidate; show() invalidates right
            // after calling loadBackground.
            int imgId = CustomizeMgr.getInstance().getDrawableId("setup_v5_base");
            backgroundDrawable = ContextCompat.getDrawable(getContext(), imgId);
            updateBackgroundBounds();
        }
    }

    /**
     * Repeats the loadBackground pattern for one fixed asset name and its fallback drawable,
     * stores the result in slot 0, then retries the tint. Does nothing when level display is off.
     */
    private void loadLevel1() {
        if (levelDrawables == null) {
            return;
        }
        String imgUrl = "setup_v5_lev1.png";
        if (ScooterResourceProvider.hasAssetFileResource(imgUrl)) {

            BitmapTypeRequest builder = Glide.with(getContext()).load(new UrlModel(imgUrl)).asBitmap();

            builder.format(DecodeFormat.PREFER_ARGB_8888);

            builder.into(new SimpleTarget<Bitmap>() {
                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    levelDrawables[0] = ContextCompat.getDrawable(getContext(), R.drawable.setup_v5_lev1);
                    setDrawableBounds(levelDrawables[0]);
                    updateLevels();
                }

                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                    levelDrawables[0] = new BitmapDrawable(getResources(), resource);
                    setDrawableBounds(levelDrawables[0]);
                    updateLevels();
                }
            });
        } else {
            levelDrawables[0] = ContextCompat.getDrawable(getContext(), R.drawable.setup_v5_lev1);
            setDrawableBounds(levelDrawables[0]);
            updateLevels();
        }
    }

    /**
     * Same as loadLevel1, for slot 1.
     */
    private void loadLevel2() {
        if (levelDrawables == null) {
            return;
        }
        String imgUrl = "setup_v5_lev2.png";
        if (ScooterResourceProvider.hasAssetFileResource(imgUrl)) {

            BitmapTypeRequest builder = Glide.with(getContext()).load(new UrlModel(imgUrl)).asBitmap();

            builder.format(DecodeFormat.PREFER_ARGB_8888);

            builder.into(new SimpleTarget<Bitmap>() {
                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    levelDrawables[1] = ContextCompat.getDrawable(getContext(), R.drawable.setup_v5_lev2);
                    setDrawableBounds(levelDrawables[1]);
                    updateLevels();
                }

                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                    levelDrawables[1] = new BitmapDrawable(getResources(), resource);
                    setDrawableBounds(levelDrawables[1]);
                    updateLevels();
                }
            });
        } else {
            levelDrawables[1] = ContextCompat.getDrawable(getContext(), R.drawable.setup_v5_lev2);
            setDrawableBounds(levelDrawables[1]);
            updateLevels();
        }
    }

    /**
     * Same as loadLevel1, for slot 2.
     */
    private void loadLevel3() {
        if (levelDrawables == null) {
            return;
        }
        String imgUrl = "setup_v5_lev3.png";
        if (ScooterResourceProvider.hasAssetFileResource(imgUrl)) {

            BitmapTypeRequest builder = Glide.with(getContext()).load(new UrlModel(imgUrl)).asBitmap();

            builder.format(DecodeFormat.PREFER_ARGB_8888);

            builder.into(new SimpleTarget<Bitmap>() {
                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    levelDrawables[2] = ContextCompat.getDrawable(getContext(), R.drawable.setup_v5_lev3);
                    setDrawableBounds(levelDrawables[2]);
                    updateLevels();
                }

                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                    levelDrawables[2] = new BitmapDrawable(getResources(), resource);
                    setDrawableBounds(levelDrawables[2]);
                    updateLevels();
                }
            });
        } else {
            levelDrawables[2] = ContextCompat.getDrawable(getContext(), R.drawable.setup_v5_lev3);
            setDrawableBounds(levelDrawables[2]);
            updateLevels();
        }
    }

    /**
     * Same as loadLevel1, for slot 3.
     */
    private void loadLevel4() {
        if (levelDrawables == null) {
            return;
        }
        String imgUrl = "setup_v5_lev4.png";
        if (ScooterResourceProvider.hasAssetFileResource(imgUrl)) {

            BitmapTypeRequest builder = Glide.with(getContext()).load(new UrlModel(imgUrl)).asBitmap();

            builder.format(DecodeFormat.PREFER_ARGB_8888);

            builder.into(new SimpleTarget<Bitmap>() {
                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    levelDrawables[3] = ContextCompat.getDrawable(getContext(), R.drawable.setup_v5_lev4);
                    setDrawableBounds(levelDrawables[3]);
                    updateLevels();
                }

                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                    levelDrawables[3] = new BitmapDrawable(getResources(), resource);
                    setDrawableBounds(levelDrawables[3]);
                    updateLevels();
                }
            });
        } else {
            levelDrawables[3] = ContextCompat.getDrawable(getContext(), R.drawable.setup_v5_lev4);
            setDrawableBounds(levelDrawables[3]);
            updateLevels();
        }
    }

    /**
     * Same as loadLevel1, for slot 4.
     */
    private void loadLevel5() {
        if (levelDrawables == null) {
            return;
        }
        String imgUrl = "setup_v5_lev5.png";
        if (ScooterResourceProvider.hasAssetFileResource(imgUrl)) {

            BitmapTypeRequest builder = Glide.with(getContext()).load(new UrlModel(imgUrl)).asBitmap();

            builder.format(DecodeFormat.PREFER_ARGB_8888);

            builder.into(new SimpleTarget<Bitmap>() {
                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    levelDrawables[4] = ContextCompat.getDrawable(getContext(), R.drawable.setup_v5_lev5);
                    setDrawableBounds(levelDrawables[4]);
                    updateLevels();
                }

                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                    levelDrawables[4] = new BitmapDrawable(getResources(), resource);
                    setDrawableBounds(levelDrawables[4]);
                    updateLevels();
                }
            });
        } else {
            levelDrawables[4] = ContextCompat.getDrawable(getContext(), R.drawable.setup_v5_lev5);
            setDrawableBounds(levelDrawables[4]);
            updateLevels();
        }
    }

    /**
     * Direction 0 redraws the left-anchored gradient (bright hue at the left edge fading to black
     * at the right) and stores it in leftPixels. Any other value draws the mirror image and stores
     * it in rightPixels. Both hsv arrays receive the hue, so the gradient always runs from the
     * bright color to black. The two stored gradients are then summed and written back, so
     * changing one side keeps the other side's last gradient.
     */
    private void blendHue(int direction, float hue) {
        int leftColor, rightColor;
        rightHsv[0] = hue;
        leftHsv[0] = hue;
        leftColor = Color.HSVToColor(leftHsv);
        rightColor = Color.HSVToColor(rightHsv);

        int width = colorBitmap.getWidth();
        int height = colorBitmap.getHeight();

        gradientColors[0] = leftColor;
        gradientColors[1] = rightColor;
        if (direction == 0) {
            gradient.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
            gradient.setColors(gradientColors);
            gradient.setBounds(0, 0, width, height);
            gradient.draw(colorCanvas);
            colorBitmap.getPixels(leftPixels, 0, width, 0, 0, width, height);
        } else {
            gradient.setOrientation(GradientDrawable.Orientation.RIGHT_LEFT);
            gradient.setColors(gradientColors);
            gradient.setBounds(0, 0, width, height);
            gradient.draw(colorCanvas);
            colorBitmap.getPixels(rightPixels, 0, width, 0, 0, width, height);
        }

        // Add both gradients channel by channel, saturating at 0xff
        for (int i = 0; i < leftPixels.length; i++) {
            int r1 = (leftPixels[i] & 0xff0000) >> 16;
            int r2 = (rightPixels[i] & 0xff0000) >> 16;
            int rr = r1 + r2;
            // Example: red 200 on the left plus 100 on the right gives 300, which is above 0xff,
            // so the channel clamps to 0xff0000; 100 plus 50 would give 150 shifted into place.
            rr = (rr > 0xff) ? 0xff0000 : (rr << 16 & 0xff0000);

            int g1 = (leftPixels[i] & 0xff00) >> 8;
            int g2 = (rightPixels[i] & 0xff00) >> 8;
            int rg = g1 + g2;
            rg = (rg > 0xff) ? 0xff00 : (rg << 8 & 0xff00);

            int b1 = (leftPixels[i] & 0xff);
            int b2 = (rightPixels[i] & 0xff);
            int rb = b1 + b2;
            rb = (rb > 0xff) ? 0xff : rb;

            // Alpha is forced opaque. The bitmap is RGB_565, so the values read back are already
            // reduced to that format's precision.
            int ra = 0xFF000000;

            blendPixels[i] = ra | rr | rg | rb;
        }
        colorBitmap.setPixels(
                blendPixels,
                0,
                width,
                0,
                0,
                width,
                height);

        // Only the strip's on-screen rectangle is redrawn.
        invalidate(colorDrawable.getBounds());
    }

    /**
     * Unlike setDrawableBounds, this does not invalidate; its callers do.
     */
    private void updateBackgroundBounds() {
        if (backgroundDrawable == null) {
            return;
        }
        if (shown) {
            backgroundDrawable.setBounds(0, 0, getWidth(), getHeight());
        } else {
            backgroundDrawable.setBounds(0, 0, 0, 0);
        }
    }

    public DashboardMask(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Image loading starts here while shown is still false, so images arrive with empty bounds and
     * nothing draws until show().
     */
    public DashboardMask(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        loadBackground();
        if (CustomizeMgr.getInstance().isLevelDisplayEnabled()) {
            levelDrawables = new Drawable[5];
            loadLevel1();
            loadLevel2();
            loadLevel3();
            loadLevel4();
            loadLevel5();
        }
    }

    /**
     * Level bounds are set directly here because those levels may already be loaded; levels still
     * loading get full bounds from setDrawableBounds when they arrive. The background is reloaded
     * after shown becomes true so that its callback applies full bounds.
     */
    public void show() {
        if (levelDrawables != null && CustomizeMgr.getInstance().isLevelDisplayEnabled()) {
            for (int i = 0; i < levelDrawables.length; i++) {
                if (levelDrawables[i] != null) {
                    levelDrawables[i].setBounds(0, 0, getWidth(), getHeight());
                }
            }
        }
        shown = true;
        loadBackground();
        invalidate();
    }

    /**
     * One segment of a color animation: both ends of the strip move from their from-colors to
     * their to-colors over duration milliseconds.
     */
    public static class ColorStep {
        public int toLeftColor;
        public int fromLeftColor;
        public int toRightColor;
        public int fromRightColor;
        public int duration;
    }
    /**
     * On each frame, blends the current step's end colors channel by channel using the animated
     * fraction (0 to 1) and repaints the strip with a plain left-to-right gradient. Example: red 0
     * to 200 at fraction 0.5 gives 100; values truncate toward zero. Alpha is always 255, so any
     * alpha in the step colors is ignored.
     */
    private ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Frames that arrive with no valid step are ignored.
            if (steps == null || stepIndex < 0 || stepIndex >= steps.length) {
                return;
            }

            ColorStep step = steps[stepIndex];

            float index = (float )animation.getAnimatedValue();

            int beginLeftRed = Color.red(step.fromLeftColor);
            int beginLeftGreen = Color.green(step.fromLeftColor);
            int beginLeftBlue = Color.blue(step.fromLeftColor);

            int beginRightRed = Color.red(step.fromRightColor);
            int beginRightGreen = Color.green(step.fromRightColor);
            int beginRightBlue = Color.blue(step.fromRightColor);

            int endLeftRed = Color.red(step.toLeftColor);
            int endLeftGreen = Color.green(step.toLeftColor);
            int endLeftBlue = Color.blue(step.toLeftColor);

            int endRightRed = Color.red(step.toRightColor);
            int endRightGreen = Color.green(step.toRightColor);
            int endRightBlue = Color.blue(step.toRightColor);

            int itermediateLeftRed = beginLeftRed + (int)((endLeftRed - beginLeftRed) * index);
            int itermediateLeftGreen = beginLeftGreen + (int)((endLeftGreen - beginLeftGreen) * index);
            int itermediateLeftBlue = beginLeftBlue + (int)((endLeftBlue - beginLeftBlue) * index);

            int itermediateRightRed = beginRightRed + (int)((endRightRed - beginRightRed) * index);
            int itermediateRightGreen = beginRightGreen + (int)((endRightGreen - beginRightGreen) * index);
            int itermediateRightBlue = beginRightBlue + (int)((endRightBlue - beginRightBlue) * index);

            int leftColor = Color.argb(255, itermediateLeftRed, itermediateLeftGreen, itermediateLeftBlue);
            int rightColor = Color.argb(255, itermediateRightRed, itermediateRightGreen, itermediateRightBlue);
            setGradientColors(leftColor, rightColor);
        }
    };
    /**
     * One listener instance is shared by every animator in the chain, so cancelled is reset at
     * each start.
     */
    private Animator.AnimatorListener animationListener = new Animator.AnimatorListener() {
        private boolean cancelled;

        @Override
        public void onAnimationStart(Animator animation) {
            cancelled = false;
        }

        @Override
        public void onAnimationEnd(Animator animation) {

            // ValueAnimator.cancel() fires onAnimationCancel before onAnimationEnd. A cancelled
            // chain therefore advances the index once more and ends here, running onFinished
            // instead of starting the next step.
            stepIndex++;
            if (cancelled || steps == null || stepIndex < 0 || stepIndex >= steps.length) {
                if (onFinished != null) {
                    onFinished.run();
                }
                return;
            }

            ColorStep step = steps[stepIndex];

            // Each step gets a new animator that reuses both listeners, so the chain continues
            // until the steps run out. animator always refers to the one now running, which is
            // what stopAnimation cancels.
            animator = new ValueAnimator();
            animator.setDuration(step.duration);
            animator.setFloatValues(0.0f, 1.0f);
            animator.addUpdateListener(updateListener);
            animator.addListener(animationListener);
            animator.start();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            cancelled = true;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {}
    };
    /**
     * Cancelling ends the chain through animationListener, which still runs onFinished.
     */
    public void stopAnimation() {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }

    public float getLeftHue() {
        return leftHue;
    }

    public float getRightHue() {
        return rightHue;
    }

    /**
     * Builds the strip on the first draw from the measured size. The bitmap spans the width minus
     * a margin on each side, takes its height from a dimension resource, and has its top at 32% of
     * the measured height. Example: width 1080, margin 40 and height 1000 give a strip 1000 pixels
     * wide starting at y 320.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (colorBitmap == null) {
            Resources resources = getContext().getResources();

            int centerH = resources.getDimensionPixelSize(R.dimen.dashboard_mask_color_height);

            int margin = resources.getDimensionPixelSize(R.dimen.dashboard_mask_color_margin_left);

            int centerTop = (int )((AppConfig.getInstance().isSoftwareFootBar() ? getMeasuredHeight() * 0.32f : getMeasuredHeight() * 0.32f));

            int centerW = (getMeasuredWidth() - (margin * 2));

            colorBitmap = Bitmap.createBitmap(centerW, centerH, Bitmap.Config.RGB_565);
            colorCanvas = new Canvas(colorBitmap);

            colorDrawable = new BitmapDrawable(resources, colorBitmap);
            colorDrawable.setBounds(
                    margin,
                    centerTop,
                    margin + centerW,
                    centerTop + centerH);

            // The pixel arrays match the bitmap exactly, because getPixels and setPixels read and
            // write all width*height entries.
            int length = centerW * centerH;
            leftPixels = new int[length];
            rightPixels = new int[length];
            blendPixels = new int[length];
        }

        // A background width of zero means hidden or not yet loaded, and then nothing at all is
        // drawn. The strip is drawn first, the background over it, and the levels on top.
        if (backgroundDrawable != null && backgroundDrawable.getBounds().width() > 0) {

            if (colorDrawable != null) {
                colorDrawable.draw(canvas);
            }

            backgroundDrawable.draw(canvas);

            if (levelDrawables != null && CustomizeMgr.getInstance().isLevelDisplayEnabled()) {
                for (int i = 0; i < levelDrawables.length; i++) {
                    if (levelDrawables[i] != null) {
                        levelDrawables[i].draw(canvas);
                    }
                }
            }
        }
    }

    /**
     * With suggestion 0, an EXACTLY spec gives the spec size, while AT_MOST and UNSPECIFIED both
     * give 0, so the view gets a nonzero size only from an exact spec.
     */
    private int measureWidth(int suggestion, int measureSpec) {
        int mode = View.MeasureSpec.getMode(measureSpec);
        int size = View.MeasureSpec.getSize(measureSpec);
        int result = suggestion;

        if (backgroundDrawable != null) {
            backgroundDrawable.getIntrinsicWidth();
        }

        if (mode == View.MeasureSpec.EXACTLY) {
            result = size;
        } else if (mode == View.MeasureSpec.AT_MOST) {
            result = Math.min(result, size);
        }

        return result;
    }

    /**
     * Same rule as measureWidth, applied to the vertical spec.
     */
    private int measureHeight(int suggestion, int measureSpec) {
        int mode = View.MeasureSpec.getMode(measureSpec);
        int size = View.MeasureSpec.getSize(measureSpec);
        int result = suggestion;

        if (backgroundDrawable != null) {
            backgroundDrawable.getIntrinsicHeight();
        }

        if (mode == View.MeasureSpec.EXACTLY) {
            result = size;
        } else if (mode == View.MeasureSpec.AT_MOST) {
            result = Math.min(result, size);
        }

        return result;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(
                measureWidth(0, widthMeasureSpec),
                measureHeight(0, heightMeasureSpec));
    }

    /**
     * Consumes touches inside the background's bounds. When hidden, those bounds are empty,
     * contains returns false, and touches pass to the views beneath.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (backgroundDrawable == null) {
            return false;
        }
        return backgroundDrawable.getBounds().contains((int )event.getX(), (int )event.getY());
    }

    /**
     * Repaints only the left side of the blended strip and, unlike setHues, leaves the level tints
     * as they are.
     */
    public void setLeftHue(float hue) {
        leftHue = hue;
        blendHue(0, hue);
    }

    /**
     * Mirror of setLeftHue for the right-anchored gradient.
     */
    public void setRightHue(float hue) {
        rightHue = hue;
        blendHue(1, hue);
    }

    /**
     * Collapses background and level bounds to empty, which also stops onDraw from painting the
     * strip.
     */
    public void hide() {
        shown = false;
        updateBackgroundBounds();
        if (levelDrawables != null && CustomizeMgr.getInstance().isLevelDisplayEnabled()) {
            for (int i = 0; i < levelDrawables.length; i++) {
                if (levelDrawables[i] != null) {
                    levelDrawables[i].setBounds(0, 0, 0, 0);
                }
            }
        }
        invalidate();
    }

    /**
     * True once the background has loaded and show() has given it non-empty bounds.
     */
    public boolean isMaskVisible() {
        if (backgroundDrawable == null) {
            return false;
        }
        return backgroundDrawable.getBounds().width() > 0;
    }

    /**
     * Overwrites the whole strip with a two-color left-to-right gradient. The stored pixel arrays
     * and hues are left untouched, so a later blendHue sums the old arrays again.
     */
    public void setGradientColors(int leftColor, int rightColor) {
        gradientColors[0] = leftColor;
        gradientColors[1] = rightColor;

        int width = colorBitmap.getWidth();
        int height = colorBitmap.getHeight();

        gradient.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        gradient.setColors(gradientColors);
        gradient.setBounds(0, 0, width, height);
        gradient.draw(colorCanvas);
        invalidate(colorDrawable.getBounds());
    }

    /**
     * Both colors come from leftHsv, whose value is 1, so both ends are bright hues rather than
     * fading to black. The strip is replaced and the levels are retinted with the same two hues.
     * leftHsv keeps rightHue afterwards until blendHue resets it.
     */
    public void setHues(float leftHue, float rightHue) {

        this.leftHue = leftHue;
        this.rightHue = rightHue;

        int leftColor, rightColor;

        leftHsv[0] = leftHue;
        leftColor = Color.HSVToColor(leftHsv);

        leftHsv[0] = rightHue;
        rightColor = Color.HSVToColor(leftHsv);

        int width = colorBitmap.getWidth();
        int height = colorBitmap.getHeight();

        gradientColors[0] = leftColor;
        gradientColors[1] = rightColor;

        gradient.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        gradient.setColors(gradientColors);
        gradient.setBounds(0, 0, width, height);
        gradient.draw(colorCanvas);

        invalidate(colorDrawable.getBounds());

        updateLevels();
    }
}
