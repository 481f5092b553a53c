/*
 * Plays a cycle of square background scenes for the setup screens, crossfading between images and
 * toggling a dashboard mask over them. Pager positions map to scene ids 1 to 4 by counting only
 * the groups the customization shows, through sceneAt and indexOfScene. Each scene image is loaded
 * with Glide from an asset file when one exists and from a default resource otherwise, then faded
 * out and in at 200 ms each. load must be called first, because it is the only place the listener
 * is set and every transition reports to it. While a scene change runs, mIsAnimating makes
 * showNext, showPrevious and gotoPage return at once.
 */
package com.galmetia.smartclient.setup;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.customize.CustomizeMgr;
import com.galmetia.smartclient.vehicle.setup.SetupItemGroups;
import com.galmetia.smartclient.glide.UrlModel;
import com.galmetia.smartclient.infrastructure.scooterres.ScooterResourceProvider;
import com.galmetia.smartclient.util.Utils;

import app.log.AppLog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public class ScenePlayer {

    private Context context;
    /**
     * Decode size for scene bitmaps; the constructor replaces these defaults with the screen width
     * capped at 1080.
     */
    private int sceneWidth = 1080;
    private int sceneHeight = 1080;

    /**
     * Pager position of the scene now shown, not a scene id; sceneAt converts it for the listener.
     */
    private int sceneIndex;
    private ImageView backgroundImage;
    private DashboardMask dashboardMask;
    private SceneListener listener;
    /**
     * Set when showScene starts and when each fade starts; cleared when the fade-in ends or when a
     * default image fails to load during a scene change.
     */
    private boolean mIsAnimating;

    public ScenePlayer(Context context, View view, int width, int height) {
        this.context = context;

        // scenes are square, capped at 1080 pixels
        int size = Utils.getScreenWidth(context);
        // Bitmaps decode at the screen width capped at 1080: a 720 px screen gives 720 and a 1440
        // px screen gives 1080. The two views below are sized to the uncapped screen width, which
        // is 1440 in the second case.
        if (1080 > size) {
            this.sceneWidth = size;
            this.sceneHeight = size;
        } else {
            this.sceneWidth = 1080;
            this.sceneHeight = 1080;
        }

        this.dashboardMask = (DashboardMask) view.findViewById(R.id.dashboard_mask);
        this.backgroundImage = (ImageView) view.findViewById(R.id.background_image);
        this.backgroundImage.setVisibility(View.VISIBLE);

        ViewGroup.LayoutParams imgParams = backgroundImage.getLayoutParams();
        imgParams.width = size;
        imgParams.height = size;
        this.backgroundImage.setLayoutParams(imgParams);

        ViewGroup.LayoutParams layoutParams = dashboardMask.getLayoutParams();
        layoutParams.width = size;
        layoutParams.height = size;
        this.dashboardMask.setLayoutParams(layoutParams);
    }

    public interface SceneListener {
        void onSceneStart(int sceneIndex);
        void onSceneEnd(int sceneIndex);
    }

    /**
     * Returns the pager position of scene id sceneIndex by counting the shown groups that come
     * before it. For example, with security hidden and the other three shown, scene 3 is at 1 and
     * scene 4 at 2. An id whose group is hidden, or any other id, gives 0, the same as the first
     * position.
     */
    public static int indexOfScene(int sceneIndex) {
        //  sceneIndex : scene id
        //  index : position in pager
        int index = 0;

        if (CustomizeMgr.getInstance().isLightGroupShown()) {
            if (1 == sceneIndex) {
                return index;
            }
            index++;
        }
        if (CustomizeMgr.getInstance().isSecurityGroupShown()) {
            if (2 == sceneIndex) {
                return index;
            }
            index++;
        }
        if (CustomizeMgr.getInstance().isSpeedGroupShown()) {
            if (3 == sceneIndex) {
                return index;
            }
            index++;
        }
        if (CustomizeMgr.getInstance().isRideGroupShown()) {
            if (4 == sceneIndex) {
                return index;
            }
        }
        return 0;
    }
    /**
     * Inverse of indexOfScene: walks the groups in the order light, security, speed, ride, and
     * steps index down past each shown one. With security hidden, positions 0, 1 and 2 give scenes
     * 1, 3 and 4; a position past the last shown group gives -1.
     */
    public static int sceneAt(int index) {
        if (CustomizeMgr.getInstance().isLightGroupShown()) {
            if (index == 0) {
                return 1;
            }
            index--;
        }
        if (CustomizeMgr.getInstance().isSecurityGroupShown()) {
            if (index == 0) {
                return 2;
            }
            index--;
        }
        if (CustomizeMgr.getInstance().isSpeedGroupShown()) {
            if (index == 0) {
                return 3;
            }
            index--;
        }
        if (CustomizeMgr.getInstance().isRideGroupShown()) {
            if (index == 0) {
                return 4;
            }
        }
        return -1;
    }

    /**
     * Fallback image for the current sceneIndex, looked up by pager position and set directly
     * without a fade. A failed load is only logged and leaves the view unchanged.
     */
    private void loadDefaultAsset() {
        SetupItemGroups setGp = CustomizeMgr.getInstance().getSceneSet();
        Glide.with(context)
                .load(setGp.getTitleResId(sceneIndex))
                .asBitmap()
                .format(DecodeFormat.PREFER_ARGB_8888)
                .override(sceneWidth, sceneHeight)
                .into(new SimpleTarget<Bitmap>() {
            @Override
            public void onLoadFailed(Exception e, Drawable drawable) {
                AppLog.debugTagged("ScenePlayer", "loadDefaultAsset:loadDefaultAsset default asset");
            }

            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                backgroundImage.setImageBitmap(resource);
            }
        });
    }

    /**
     * Fallback for a scene change: loads the default resource for the pager position and
     * crossfades to it. On failure it clears mIsAnimating, because no fade will run to clear it,
     * and navigation would otherwise stay blocked.
     */
    private void loadNextDefaultAsset(int pageIndex) {
        SetupItemGroups setGp = CustomizeMgr.getInstance().getSceneSet();
        Glide.with(context)
                .load(setGp.getTitleResId(pageIndex))
                .asBitmap()
                .format(DecodeFormat.PREFER_ARGB_8888)
                .override(sceneWidth, sceneHeight)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onLoadFailed(Exception e, Drawable drawable) {
                        AppLog.debugTagged("ScenePlayer", "nextDefaultAsset:onLoadFailed");
                        mIsAnimating = false;
                    }

                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        crossFadeBitmap(resource);
                    }
                });
    }

    /**
     * Sets the transition flag before loading, so further navigation calls return early even while
     * the image is still loading. The asset name comes from the scene id at this position. The
     * asset file is tried first, and if it fails the code falls back to the default resource,
     * which then either crossfades or clears the flag.
     */
    private void showScene(int index) {
        mIsAnimating = true;
        int sceneInfoId = sceneAt(index);
        String assetName = ScooterResourceProvider.getSetupImageName(sceneInfoId);
        if(!ScooterResourceProvider.hasAssetFileResource(assetName)) {
            AppLog.debugTagged("ScenePlayer", "nextScene: use default asset " + sceneInfoId);
            loadNextDefaultAsset(index);
        } else {
            AppLog.debugTagged("ScenePlayer", "nextScene: use asset from obb " + sceneInfoId);
            Glide.with(context)
                    .load(new UrlModel(assetName))
                    .asBitmap()
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .override(sceneWidth, sceneHeight)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onLoadFailed(Exception e, Drawable drawable) {
                            AppLog.debugTagged("ScenePlayer", "nextScene:onLoadFailed");
                            loadNextDefaultAsset(index);
                        }

                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            crossFadeBitmap(resource);
                        }
                    });
        }

        // sceneIndex is set right after the loads are requested, not when the image arrives; the
        // crossfade listeners read it to report the scene id.
        sceneIndex = index;
    }

    /**
     * Fades the current image out over 200 ms, swaps in the new bitmap at the end, then fades it
     * back in over 200 ms with deceleration. onSceneStart fires when the fade-out starts and
     * onSceneEnd when the fade-in ends, both with the scene id from sceneAt.
     */
    private void crossFadeBitmap(Bitmap resource) {
        int durationMillis = 200;
        ObjectAnimator animator = ObjectAnimator.ofFloat(backgroundImage, View.ALPHA.getName(), 1.0f, 0.0f);
        animator.setDuration(durationMillis);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                mIsAnimating = true;
                listener.onSceneStart(sceneAt(sceneIndex));
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                backgroundImage.setImageBitmap(resource);

                ObjectAnimator animator = ObjectAnimator.ofFloat(backgroundImage, View.ALPHA.getName(), 0.0f, 1.0f);
                animator.setDuration(200);
                animator.setInterpolator(new DecelerateInterpolator());
                animator.addListener(new Animator.AnimatorListener() {
                    @Override public void onAnimationStart(Animator animator) { }
                    @Override public void onAnimationCancel(Animator animator) { }
                    @Override public void onAnimationRepeat(Animator animator) { }
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        mIsAnimating = false;
                        listener.onSceneEnd(sceneAt(sceneIndex));
                    }
                });
                animator.start();
            }

            @Override public void onAnimationCancel(Animator animator) { }
            @Override public void onAnimationRepeat(Animator animator) { }
        });
        animator.start();
    }

    /**
     * Steps back one position and wraps from 0 to the last group: with 4 groups, position 0 goes
     * to 3.
     */
    public void showPrevious() {
        if(mIsAnimating) return;

        int sceneCount = CustomizeMgr.getInstance().getGroupCount();
        int nextIndex = sceneIndex - 1;
        if(nextIndex < 0) {
            nextIndex = sceneCount - 1;
        }
        showScene(nextIndex);
    }

    /**
     * Steps forward one position and wraps past the end: with 4 groups, position 3 gives 4, which
     * is not below the count, so 0 is shown.
     */
    public void showNext() {
        if(mIsAnimating) return;

        int sceneCount = CustomizeMgr.getInstance().getGroupCount();
        int nextIndex = sceneIndex + 1;
        if(sceneCount <= nextIndex) {
            nextIndex = 0;
        }
        showScene(nextIndex);
    }

    public int getSceneIndex() { return sceneIndex; }

    public View getBackgroundView() { return backgroundImage; }

    /**
     * Jumps to a pager position. A position at or beyond the group count is remapped by
     * adjustIndexForGroups and kept only if the result lies in 0 to count-1; otherwise position 0
     * is shown. For example, with 3 groups and a request for position 3, a remapped result of 5
     * falls back to 0.
     */
    public void gotoPage(int pageIndex) {

        if(mIsAnimating) {
            AppLog.error("ScenePlayer gotoPageIndex:skip (mIsAnimating is true)" + pageIndex);
            return;
        };

        int sceneCount = CustomizeMgr.getInstance().getGroupCount();
        if (pageIndex >= sceneCount) {
            int nextIndex = CustomizeMgr.getInstance().adjustIndexForGroups(pageIndex);
            AppLog.warn("ScenePlayer gotoPageIndex:0 (pageIndex >= sceneCount) sceneCount=" + sceneCount + ", pageIndex=" + pageIndex + "," + nextIndex);
            if (nextIndex < sceneCount && nextIndex >= 0) {
                pageIndex = nextIndex;
            } else {
                pageIndex = 0;
            }
        }
        showScene(pageIndex);
    }

    /**
     * Resets to position 0, stores the listener and sets the first scene's image directly without
     * a fade. It uses the asset file when present and the default resource otherwise or on
     * failure. onSceneEnd is called at once with the first scene id, before the image has loaded,
     * and mIsAnimating is not changed.
     */
    public void load(SceneListener listener) {
        int pageIndex = 0;
        this.sceneIndex = pageIndex;
        this.listener = listener;

        int sceneIndex = sceneAt(0);
        String assetName = ScooterResourceProvider.getSetupImageName(sceneIndex);
        if(!ScooterResourceProvider.hasAssetFileResource(assetName)) {
            AppLog.debugTagged("ScenePlayer", "loadScene: use default asset " + sceneIndex);
            this.loadDefaultAsset();
        } else {
            AppLog.debugTagged("ScenePlayer", "loadScene: use asset from obb " + sceneIndex);
            Glide.with(this.context)
                    .load(new UrlModel(assetName))
                    .asBitmap()
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .override(this.sceneWidth, this.sceneHeight)
                    .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onLoadFailed(Exception e, Drawable drawable) {
                        AppLog.debugTagged("ScenePlayer", "loadScene:onLoadFailed obb asset");
                        loadDefaultAsset();
                    }

                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        backgroundImage.setImageBitmap(resource);
                    }
                });
        }

        listener.onSceneEnd(sceneAt(this.sceneIndex));
    }

    /**
     * Fades the mask out over 200 ms, hides it, then fades the background in, reporting the fixed
     * id 6 to onSceneStart and onSceneEnd in place of a sceneAt value. Unlike the navigation
     * methods it does not check mIsAnimating first, though it sets and clears it.
     */
    public void fadeMaskThenShowBackground() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(dashboardMask, View.ALPHA.getName(), 1.0f, 0.0f);
        animator.setDuration(200);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                mIsAnimating = true;
                listener.onSceneStart(6);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                dashboardMask.hide();

                ObjectAnimator animator = ObjectAnimator.ofFloat(backgroundImage, View.ALPHA.getName(), 0.0f, 1.0f);
                animator.setDuration(200);
                animator.setInterpolator(new DecelerateInterpolator());
                animator.addListener(new Animator.AnimatorListener() {
                    @Override public void onAnimationStart(Animator animator) { }
                    @Override public void onAnimationCancel(Animator animator) { }
                    @Override public void onAnimationRepeat(Animator animator) { }
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        mIsAnimating = false;
                        listener.onSceneEnd(6);
                    }
                });
                animator.start();
            }

            @Override public void onAnimationCancel(Animator animator) { }
            @Override public void onAnimationRepeat(Animator animator) { }
        });
        animator.start();
    }

    /**
     * Mirror of fadeMaskThenShowBackground: fades the background out, shows the mask and fades it
     * in, reporting the fixed id 5 to both callbacks.
     */
    public void fadeBackgroundThenShowMask() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(backgroundImage, View.ALPHA.getName(), 1.0f, 0.0f);
        animator.setDuration(200);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                mIsAnimating = true;
                listener.onSceneStart(5);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                dashboardMask.show();

                ObjectAnimator animator = ObjectAnimator.ofFloat(dashboardMask, View.ALPHA.getName(), 0.0f, 1.0f);
                animator.setDuration(200);
                animator.setInterpolator(new DecelerateInterpolator());
                animator.addListener(new Animator.AnimatorListener() {
                    @Override public void onAnimationStart(Animator animator) { }
                    @Override public void onAnimationCancel(Animator animator) { }
                    @Override public void onAnimationRepeat(Animator animator) { }
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        mIsAnimating = false;
                        listener.onSceneEnd(5);
                    }
                });
                animator.start();
            }

            @Override public void onAnimationCancel(Animator animator) { }
            @Override public void onAnimationRepeat(Animator animator) { }
        });
        animator.start();
    }

    /**
     * Applies the top margin to the background image, and also to the mask unless
     * onlyForBackground is true. Both views' layout params are cast to MarginLayoutParams, so
     * their parent must supply margin-capable params or the cast throws.
     */
    public void setTopMargin(int topMargin, boolean onlyForBackground) {
        ViewGroup.MarginLayoutParams layoutParams;

        layoutParams = (ViewGroup.MarginLayoutParams) backgroundImage.getLayoutParams();
        layoutParams.topMargin = topMargin;
        backgroundImage.setLayoutParams(layoutParams);

        if (!onlyForBackground) {
            layoutParams = (ViewGroup.MarginLayoutParams) dashboardMask.getLayoutParams();
            layoutParams.topMargin = topMargin;
            dashboardMask.setLayoutParams(layoutParams);
        }
    }
}
