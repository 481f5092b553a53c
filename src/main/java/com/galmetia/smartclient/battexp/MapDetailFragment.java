/*
 * Builds and drives the detail page shown inside a bottom sheet for one map marker, taken from the
 * MapDetailManager singleton when the view is created. onCreateView inflates the layout, attaches
 * a BottomSheetBehavior to the container view chosen by newInstance, and fills the text, buttons
 * and click handlers per marker type (0 to 3). For type 0 markers it also fetches station images
 * through GetVmImageListTask and shows any maintenance notice. Rating views start hidden and
 * change only when updateRating is called with an Intent carrying a rating. The sign-in tip fades
 * in and out on main-looper runnables, and every height change is pushed into the sheet's peek
 * height.
 */
package com.galmetia.smartclient.battexp;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;
import com.galmetia.network.maputil.ui.BulletinBoard;
import com.galmetia.network.maputil.ui.ImagesSliderView;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.battexp.greenhour.ScrollHintHelper;
import com.galmetia.smartclient.control.ActionBar;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.control.HostedFragment;
import com.galmetia.smartclient.customize.CustomizeMgr;
import com.galmetia.smartclient.customize.GoogleSignInManager;
import com.galmetia.smartclient.customize.MapDetailManager;
import com.galmetia.smartclient.analytics.AnalyticsLogger;
import com.galmetia.smartclient.analytics.VmEventType;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.model.r.GoStation;
import com.galmetia.smartclient.model.r.MapLocation;
import com.galmetia.smartclient.model.r.ServiceCenter;
import com.galmetia.smartclient.task.GetVmImageListTask;
import com.galmetia.smartclient.task.WebApiTask2;
import com.galmetia.smartclient.util.NaviUtils;
import com.galmetia.smartclient.util.TrackHelper;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.webapi.model.ErrorData;
import com.galmetia.smartclient.webapi.model.vm.GetVmImageListOutData;
import com.galmetia.smartclient.webapi.model.vm.VmImage;
import com.galmetia.smartclient.webapi.model.vm.VmImageList;
import com.galmetia.smartclient.webapi.model.vm.VmMaintenance;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import app.log.AppLog;
import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public class MapDetailFragment extends HostedFragment {

    /**
     * View id looked up inside the parent container in onCreateView; the BottomSheetBehavior is
     * taken from that view, so it must be a bottom-sheet child of the container.
     */
    private int containerId;
    private MapDetailManager markerManager;
    /**
     * Marker shown by this page, read from markerManager.getState() in onCreateView; click
     * handlers and the sheet callback read it later, so it stays null only when the manager is
     * null.
     */
    private MapLocation markerData;
    private View rootView;
    private View mainPanel;
    private ImageView afterScrollView;
    /**
     * Null when the container has no view with containerId; updatePeekHeight, collapseSheet and
     * expandSheet check for that before using it.
     */
    private BottomSheetBehavior bottomSheetBehavior;
    /**
     * Main-looper handler that queues the show and hide runnables for the sign-in tip, so each
     * fade starts from the UI thread after the current sheet callback returns.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private ViewGroup googleSignInTip;
    /**
     * Each animator set is reused across runs; callers end() one before posting the other's
     * runnable, so a fade-in and a fade-out never run on the tip at once.
     */
    private AnimatorSet showAnimator = new AnimatorSet();
    private AnimatorSet hideAnimator = new AnimatorSet();
    /**
     * Height the collapsed sheet shows: mainPanel height, plus the sign-in tip height while the
     * tip is not GONE.
     */
    private int peekHeight;
    /**
     * Fade-out length for hideRunnable in milliseconds; the drag handler sets it to 500 and the
     * arrow click sets it to 200 before posting.
     */
    private int hideDuration = 500;
    /**
     * Created with the fragment so the image task callback can reach it through a weak reference.
     */
    private VmImageListCallback vmImageCallback = new VmImageListCallback(this);
    /**
     * Created in onCreateView only for type 0 markers; the slide callback checks it for null
     * before forwarding.
     */
    ScrollHintHelper scrollHintHelper;

    /**
     * Stores the container view id on the new instance; onCreateView needs it to find the view
     * that carries the bottom-sheet behavior.
     */
    public static MapDetailFragment newInstance(int containerId) {
        MapDetailFragment f = new MapDetailFragment();
        f.containerId = containerId;
        return f;
    }

    /**
     * Runs after every layout pass, so the peek height follows changes in panel or tip size; it is
     * registered in onCreateView and removed in onDestroyView.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The tip's height is counted only when it is not GONE. For example, a 400 px
                    // panel with a visible 60 px tip gives a peek of 460, and 400 once the tip is
                    // GONE.
                    peekHeight = mainPanel.getHeight() + (googleSignInTip.getVisibility() == View.GONE ? 0 : googleSignInTip.getHeight());
                    updatePeekHeight();
                    // The root is shown only after the first measured layout, so the sheet does
                    // not appear before its peek height is set.
                    rootView.setVisibility(View.VISIBLE);
                }
            };

    /**
     * Makes the tip visible at alpha 0 first so it takes part in layout and its height can be
     * added to the peek before the 300 ms fade to full alpha.
     */
    private final Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            AppLog.warnTagged("MapDetailPage", "Show runnable");
            googleSignInTip.setAlpha(0);
            googleSignInTip.setVisibility(View.VISIBLE);
            // The tip height is added even though the tip was just made visible; the layout
            // listener corrects the peek if the tip is not measured yet.
            peekHeight = mainPanel.getHeight() +  googleSignInTip.getHeight();
            updatePeekHeight();
            ObjectAnimator hideAnim = ObjectAnimator.ofFloat(googleSignInTip, "Alpha", 1);
            showAnimator.setDuration(300);
            showAnimator.play(hideAnim);
            showAnimator.start();
        }
    };

    /**
     * Fades the tip out, then on animation end marks it GONE and shrinks the peek back to the
     * panel height alone.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            AppLog.warnTagged("MapDetailPage", "Hide runnable");
            // Resets alpha to 1 so the fade always starts from fully opaque, even if an earlier
            // show was ended early.
            googleSignInTip.setAlpha(1f);
            ObjectAnimator hideAnim = ObjectAnimator.ofFloat(googleSignInTip, "Alpha", 0);
            // The listener is added only on the first run because hideAnimator is reused;
            // otherwise each run would add another listener and onAnimationEnd would run once per
            // listener.
            if (hideAnimator.getListeners() == null || hideAnimator.getListeners().size() == 0) {
                hideAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        AppLog.warnTagged("MapDetailPage", "on hide animation end");
                        // Runs also when hideAnimator.end() is called from the collapse handler,
                        // so ending a fade still hides the tip and resets the peek.
                        googleSignInTip.setVisibility(View.GONE);
                        peekHeight = mainPanel.getHeight();
                        updatePeekHeight();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        AppLog.warnTagged("MapDetailPage", "on hide animation canceled");
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }
            // The duration is read at run time, so the value the caller sets just before posting
            // is the one used.
            hideAnimator.setDuration(hideDuration);
            hideAnimator.play(hideAnim);
            hideAnimator.start();
        }
    };

    /**
     * Integer.MIN_VALUE means no rating received yet; updateRating replaces it and logNavigation
     * reads it when logging station navigation.
     */
    protected int ratingValue = Integer.MIN_VALUE;

    /**
     * Fills the contact row, the status line and the route views for marker types 1 to 3;
     * onCreateView calls it after it sets the category.
     */
    private void bindMarkerDetails(View view) {
        FlatButton vButton = view.findViewById(R.id.type_and_distance);
        // The contact row is shown only when a phone number exists; its click listener below is
        // attached either way.
        if (!TextUtils.isEmpty(markerData.getPhone())) {
            view.findViewById(R.id.detail_view_contact).setVisibility(View.VISIBLE);
            ((FlatButton)view.findViewById(R.id.detail_text_contact)).setText(markerData.getPhone());
        }

        // An open marker shows its distance in black; a closed one shows the closed-hours text
        // built from the same marker.
        boolean isBusinessOpen = Utils.isBusinessOpen(markerData);
        double distance = markerManager.getZoom();
        if (isBusinessOpen)
        {
            getContext().getResources().getString(markerData.getTypeLabelRes());

            // The distance is formatted with one decimal and the default locale, then followed by
            // the map_distance_km string; for example 3.24 becomes "3.2 " and the label.
            String vAppendStr = getContext().getResources().getString(R.string.map_distance_km);
            vButton.setText(String.format(Locale.getDefault(), "%.1f %s", new Object[]{distance, vAppendStr}));
            vButton.setTextColor(Color.BLACK);
        }else {
            vButton.setText(Utils.buildClosedHourText(markerData).build());
        }

        // The route button, its indicator and its description are enabled only while the business
        // is open.
        view.findViewById(R.id.direction_view).setEnabled(isBusinessOpen);
        view.findViewById(R.id.route_indicator).setEnabled(isBusinessOpen);
        view.findViewById(R.id.route_description).setEnabled(isBusinessOpen);

        // Types 1 to 3 never show the sign-in tip, so the layout listener leaves its height out of
        // the peek.
        googleSignInTip.setVisibility(View.GONE);
        view.findViewById(R.id.address_view).setEnabled(true);
        view.findViewById(R.id.address_view).setVisibility(View.VISIBLE);

        // Dials through Utils.makeCall with a "tel:" URI built from the marker's phone number at
        // click time.
        view.findViewById(R.id.detail_view_contact).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utils.makeCall(getContext(), Uri.parse("tel:" +markerData.getPhone()));
            }
        });
    }

    /**
     * Pushes the cached peekHeight into the behavior; when no behavior exists the value stays in
     * the field for getPeekHeight.
     */
    private void updatePeekHeight() {
        if (bottomSheetBehavior != null) {
            bottomSheetBehavior.setPeekHeight(peekHeight);
        }
    }

    /**
     * Turns the image list returned for this station into URLs and hands them to the slider
     * adapter; VmImageListCallback.onSuccess calls it with the first list only.
     */
    private void updateVmImageList(VmImageList vmImageList) {
        AppLog.debugTagged("MapDetailPage", "updateVmImageList, size:" + vmImageList.getImages().length);

        List<VmImage> vmImageArrayList = new ArrayList<>(Arrays.asList(vmImageList.getImages()));

        // With no images the slider keeps its placeholder.
        if (vmImageArrayList.isEmpty()) {
            return;
        }

        ArrayList<URL> urls = new ArrayList<>();

        for (VmImage vmImage : vmImageArrayList) {
            try {
                String url = vmImage.getUrl();
                // The first URL containing "#" ends the loop, so it and all later entries are
                // dropped; for [a, b#, c] only a is shown.
                if (!url.contains("#")) {
                    urls.add(new URL(vmImage.getUrl()));
                } else {
                    AppLog.debugTagged("MapDetailPage", "Filter url contains \"#\"");
                    break;
                }
            } catch (MalformedURLException e) {
                // A malformed URL is logged and skipped, and the loop moves on to the next image.
                AppLog.debugTagged("MapDetailPage", "add url fail : " + e.getMessage());
            }

        }

        // The response can arrive after the fragment's view is gone; in that case there is nothing
        // to update.
        if (getView() == null) {
            return;
        }
        ImagesSliderView imageSliderView = getView().findViewById(R.id.image_slider_view);
        // The placeholder is hidden only when at least one URL survived filtering, so a list of
        // only bad or filtered URLs keeps it.
        if (imageSliderView != null && imageSliderView.getAdapter() != null && urls.size() > 0) {
            imageSliderView.findViewById(R.id.place_holder).setVisibility(View.GONE);
            imageSliderView.getAdapter().setData(urls.toArray(new URL[0]));
        }
    }

    /**
     * Hides the dynamic-price image, title, announcement and loading bar, and shows the info list;
     * a null root is logged and ignored.
     */
    private void disableRatingUi(View rootView) {
        if (null == rootView) {
            AppLog.warn("MapDetailPage disableRatingUi:skip (view is null)");
            return;
        }

        rootView.findViewById(R.id.dynamic_price_img).setVisibility(View.GONE);
        rootView.findViewById(R.id.dynamic_price_title).setVisibility(View.GONE);
        rootView.findViewById(R.id.flex_announce).setVisibility(View.GONE);
        ((LottieAnimationView) rootView.findViewById(R.id.dynamic_price_gradient_bar)).setVisibility(View.GONE);
        ((FlatButton) rootView.findViewById(R.id.dynamic_price_title)).setVisibility(View.GONE);
        LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.vm_info_list);
        linearLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Chooses the rating title, text color and announcement text from ratingLevel and batCount;
     * feature flag 102 from CustomizeMgr switches some of the strings.
     */
    private void enableRatingUi(View rootView, int ratingLevel, int batCount) {
        LottieAnimationView dynamicPriceLoadingBar = ((LottieAnimationView) rootView.findViewById(R.id.dynamic_price_gradient_bar));
        FlatButton dynamicPriceTitle =  ((FlatButton) rootView.findViewById(R.id.dynamic_price_title));
        LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.vm_info_list);
        // Read once here and used for the image, the announcement text and the title text.
        boolean hasDynamicPricing = CustomizeMgr.getInstance().isFeatureEnabled(102);

        if (hasDynamicPricing){
            if (ratingLevel == -1) {
                rootView.findViewById(R.id.dynamic_price_img).setVisibility(View.GONE);
            } else {
                rootView.findViewById(R.id.dynamic_price_img).setVisibility(View.GONE);
            }
        } else {
            rootView.findViewById(R.id.dynamic_price_img).setVisibility(View.GONE);
        }

        rootView.findViewById(R.id.dynamic_price_title).setVisibility(View.VISIBLE);

        // The announcement view is looked up first so a layout without it skips this block.
        if (rootView.findViewById(R.id.flex_announce) != null) {
            FlatButton flexAnnounce = (FlatButton) rootView.findViewById(R.id.flex_announce);
            flexAnnounce.setVisibility(View.VISIBLE);
            // Announcement choice, traced: flag on with level -1 gives dp_is_subject_to_station;
            // otherwise batCount 0 gives charging_station_details; otherwise level -1 gives the
            // high-battery-supply text and level 0 gives normal_rate_station_details. Any other
            // level keeps the previous text.
            if (hasDynamicPricing && ratingLevel == -1) {
                flexAnnounce.setText(R.string.dp_is_subject_to_station);
            } else if (batCount == 0) {
                flexAnnounce.setText(R.string.charging_station_details);
            } else {
                if(ratingLevel == -1) {
                    flexAnnounce.setText(R.string.dp_and_high_battery_supply_station_details);
                } else if (ratingLevel == 0) {
                    flexAnnounce.setText(R.string.normal_rate_station_details);
                }
            }
        }

        // Levels -1, 0 and 1 show the info list and stop the loading bar; level 0 picks its title
        // from batCount, so 0 batteries shows the charging-station title.
        if (ratingLevel == -1) {
            linearLayout.setVisibility(View.VISIBLE);
            dynamicPriceLoadingBar.setVisibility(View.GONE);
            dynamicPriceLoadingBar.cancelAnimation();

            dynamicPriceTitle.setVisibility(View.VISIBLE);
            if (hasDynamicPricing) {
                dynamicPriceTitle.setText(R.string.dp_state_l);
            } else {
                dynamicPriceTitle.setText(R.string.dp_and_high_battery_supply_station);
            }

            // Opaque ARGB color literal; each level sets its own title color.
            dynamicPriceTitle.setTextColor(0xFF00D250);
        } else if (ratingLevel == 0) {
            linearLayout.setVisibility(View.VISIBLE);
            dynamicPriceLoadingBar.setVisibility(View.GONE);
            dynamicPriceLoadingBar.cancelAnimation();

            dynamicPriceTitle.setVisibility(View.VISIBLE);
            if (batCount == 0) {
                dynamicPriceTitle.setText(R.string.charging_station_title);
            } else {
                dynamicPriceTitle.setText(R.string.normal_rate_station_title);
            }
            dynamicPriceTitle.setTextColor(0xFF323237);
        } else if (ratingLevel == 1 ) {
            linearLayout.setVisibility(View.VISIBLE);
            dynamicPriceLoadingBar.setVisibility(View.GONE);
            dynamicPriceLoadingBar.cancelAnimation();

            dynamicPriceTitle.setVisibility(View.VISIBLE);
            dynamicPriceTitle.setText(R.string.dp_state_h);
            dynamicPriceTitle.setTextColor(0xFFFFA200);
        } else {
            // Any level other than -1, 0 or 1 hides the info list and plays the Lottie loading bar
            // in its place.
            linearLayout.setVisibility(View.GONE);
            dynamicPriceLoadingBar.setVisibility(View.VISIBLE);
            dynamicPriceLoadingBar.playAnimation();
        }
    }

    /**
     * Every branch, including the exception path, ends in disableRatingUi. The page therefore
     * starts with the rating views hidden until updateRating supplies a level.
     */
    private void initRatingUi(View rootView) {
        try {

            boolean isOperating = isOperating(markerData);

            if (true == isOperating) {
                if (GoogleSignInManager.isSignedIn()) {
                    AppLog.debug("MapDetailPage MapDetailPage.initRatingUI():enableRatingUI (RATINGLEVLE_UNKNOWN)");
                    disableRatingUi(rootView);
                } else {
                    AppLog.debug("MapDetailPage MapDetailPage.initRatingUI():disableRatingUi(hasSignIn is false)");
                    disableRatingUi(rootView);
                }

            } else {
                AppLog.debug("MapDetailPage MapDetailPage.initRatingUI():disableRatingUi(hasDynamicPricing is false) isOperating=" + isOperating + ", hasDynamicPricing=" + true);
                disableRatingUi(rootView);
            }
        } catch (Exception e){
            AppLog.error("MapDetailPage MapDetailPage.initRatingUI:" + e + "," + Utils.getStackTrace(e));
            disableRatingUi(rootView);
        }
    }

    /**
     * Binds the slider adapter to loadImage and starts the image request for this station; without
     * an adapter neither happens.
     */
    private void initImageSlider(View rootView) {
        ImagesSliderView sliderView = rootView.findViewById(R.id.image_slider_view);
        sliderView.setVisibility(View.VISIBLE);

        if (sliderView.getAdapter() == null) {
            AppLog.debugTagged("MapDetailPage", "ImagesSliderView adapter is null.");
            return;
        }

        // The adapter calls loadImage for each slide view and URL, so images load only when a
        // slide is bound.
        sliderView.getAdapter().setMOnBindAction((view, url) -> loadImage(view, url));

        // The request carries only this marker's station id, which is why the callback reads just
        // the first returned list.
        new GetVmImageListTask(
                Utils.getDIComponent(AppConfig.getInstance().getContext()),
                GetVmImageListTask.ImageListParams.of(new String[]{markerData.getStationId()}), vmImageCallback
        ).execute();
    }

    /**
     * Shows a notice built from the maintenance window found for this station id; with no window
     * the note keeps its layout state.
     */
    private void showMaintenanceNotice(View rootView) {
        VmMaintenance vmMaintenance = markerManager.findMaintenanceByGuid(markerData.getStationId());
        if (vmMaintenance != null) {
            // Start and end times are formatted with the pattern "yyyy/MM/dd HH:mm" and the
            // default locale, then put into the notice string.
            String notice = rootView.getContext().getString(
                    R.string.map_notice_gostaion_maintenance,
                    vmMaintenance.getStartTime().toString("yyyy/MM/dd HH:mm", Locale.getDefault()),
                    vmMaintenance.getEndTime().toString("yyyy/MM/dd HH:mm", Locale.getDefault())
            );

            BulletinBoard bulletinBoard = rootView.findViewById(R.id.tv_vm_note);
            bulletinBoard.findViewById(R.id.tv_vm_note).setVisibility(View.VISIBLE);
            bulletinBoard.setText(notice);
        }
    }

    /**
     * A null marker counts as not operating; states 98, 99 and 100 are not operating and every
     * other state is.
     */
    private static boolean isOperating(MapLocation markerData) {
        if(markerData == null){
            AppLog.warn("MapDetailPage isOperating: skip (markerData is null)");
            return false;
        }
        return markerData.getState() != 99 &&
                markerData.getState() != 100 &&
                markerData.getState() != 98;
    }

    /**
     * Returns kotlin.Unit so it can serve as the adapter's bind action; the Java method just
     * returns null.
     */
    private kotlin.Unit loadImage(View view, URL url) {
        if (view instanceof ImageView && url != null) {
            BitmapTypeRequest<String> request = Glide.with(view.getContext())
                    .load(url.toString())
                    .asBitmap();

            // Glide decodes the bitmap as ARGB_8888; a failed load sets the station placeholder
            // and a good one is shown with CENTER_CROP.
            request.format(DecodeFormat.PREFER_ARGB_8888);
            request.into(new SimpleTarget<Bitmap>() {
                @Override
                public void onLoadFailed(Exception exception, Drawable errorDrawable) {
                    ((ImageView) view).setImageResource(R.drawable.placeholder_gostation);
                }

                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    ((ImageView) view).setImageBitmap(resource);
                    ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            });
        } else {
            AppLog.debugTagged("MapDetailPage", "View is not instanceof ImageView or url is null.");
        }
        return null;
    }

    /**
     * Applies a rating delivered by Intent; the "rating" and "bat_count" extras default to
     * Integer.MIN_VALUE when absent.
     */
    public void updateRating(Intent intent){
        int vmRating = intent.getIntExtra("rating", Integer.MIN_VALUE);
        int vmBatCount = intent.getIntExtra("bat_count", Integer.MIN_VALUE);
        boolean isOperating = true;
        boolean isSpecialState = true;
        // Without a marker, both flags stay true, and because a special state is required to be
        // false, the UI is then disabled.
        if (this.markerData != null){
            isOperating = Utils.isBusinessOpen(this.markerData);
            isSpecialState = this.markerData.isSpecialState();
        }

        // A missing rating extra leaves ratingValue and the views unchanged.
        if (vmRating != Integer.MIN_VALUE ) {
            AppLog.debug("MapDetailPage updateRating: call enableRatingUI(TAG_RATING=" + vmRating + "," + ratingValue + "," + isOperating + "," + isSpecialState);
            this.ratingValue = vmRating;

            boolean isDpBh = false;
            if (!CustomizeMgr.getInstance().isFeatureEnabled(102)) {
                if (this.ratingValue == -1 || this.ratingValue == 0) {
                    isDpBh = true;
                }
            } else {
                if (this.ratingValue == -1 || this.ratingValue == 0) {
                    isDpBh = true;
                }
            }

            // The rating views show only for levels -1 or 0 on an open, non-special marker. For
            // example, rating 0 with open hours and no special state calls enableRatingUi, while
            // rating 1 disables it. A missing bat_count arrives as MIN_VALUE and so is not treated
            // as 0.
            if (isDpBh && isOperating && !isSpecialState){
                enableRatingUi(rootView, this.ratingValue, vmBatCount);
            } else {
                disableRatingUi(rootView);
            }
        } else{
            AppLog.debug("MapDetailPage updateRating:skip (hasDynamicPricing is true, but TAG_RATING is def val)");
        }
    }

    /**
     * An expanded sheet uses up the back press: the action bar resets and listeners hear a
     * collapse. Otherwise the manager's onBack runs before the default handling.
     */
    @Override
    public boolean shouldSkipBack() {
        if(this.bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            ActionBar.getInstance().reset();
            MapDetailManager.notifyCollapsed();
            return true;
        }
        if(this.markerManager != null){
            markerManager.onBack();
        }

        return super.shouldSkipBack();
    }

    /**
     * Collapses the sheet if a behavior exists; the state callback then handles the tip and the
     * arrow image.
     */
    public void collapseSheet(){
        if (bottomSheetBehavior != null ){
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * The container must be non-null here, since the sheet view is looked up inside it. Marker
     * data comes from the MapDetailManager singleton, not from fragment arguments.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NaviUtils.setActivePage(this);

        rootView = inflater.inflate(R.layout.page_map_detail, container, false);
        // Registered before any child lookups so the first layout pass already sets the peek
        // height and shows the root.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        mainPanel = rootView.findViewById(R.id.main_panel);

        View sheetContainerView = container.findViewById(containerId);
        if (sheetContainerView != null) {
            // The callback installed here handles tip fades and arrow images for the whole time
            // this fragment's view exists.
            bottomSheetBehavior = BottomSheetBehavior.from(sheetContainerView);
            bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                    if (slideOffset < 0.9) {
                        onSheetCollapsed();
                    }
                    if (scrollHintHelper != null) {
                        scrollHintHelper.onSheetSlide();
                    }
                }

                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    // On collapse, a signed-out user on a type 0 marker gets the tip back. The
                    // hide fade is ended first, so its end listener hides the tip and resets the
                    // peek before showRunnable makes the tip visible again.
                    if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                        AppLog.debugTagged("MapDetailPage", "STATE_COLLAPSED");
                        onSheetCollapsed();
                        afterScrollView.setImageResource(R.drawable.map_detail_before_scroll);
                        if(!GoogleSignInManager.isSignedIn()
                                && markerData.getType() == 0){
                            hideAnimator.end();
                            handler.removeCallbacks(showRunnable);
                            // Removing a pending copy before posting keeps at most one queued show
                            // run.
                            handler.post(showRunnable);
                        }
                    } else if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                        AppLog.debugTagged("MapDetailPage", "STATE_EXPANDED");
                        onSheetExpanded();
                        afterScrollView.setImageResource(R.drawable.map_detail_after_scroll);
                        AnalyticsLogger.logMapGoStationDetailView();
                    } else if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        AppLog.debugTagged("MapDetailPage", "STATE_HIDDEN");
                        onSheetCollapsed();
                        afterScrollView.setImageResource(R.drawable.map_detail_before_scroll);
                    } else if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                        AppLog.debugTagged("MapDetailPage", "STATE_DRAGGING");
                        if(!GoogleSignInManager.isSignedIn()
                                && markerData.getType() == 0) {
                            showAnimator.end();
                            hideDuration = 500;
                            handler.removeCallbacks(hideRunnable);
                            handler.post(hideRunnable);
                        }
                    }

                }
            });
        }

        // The arrow image toggles the sheet: when expanded it reports a collapse, otherwise it
        // reports an expansion and fades the tip out.
        afterScrollView = rootView.findViewById(R.id.after_scroll);
        afterScrollView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    onSheetCollapsed();
                    ActionBar.getInstance().reset();
                    MapDetailManager.notifyCollapsed();
                } else {
                    // The expand path uses a 200 ms fade so the tip clears faster than the 500 ms
                    // used when dragging.
                    onSheetExpanded();
                    if(!GoogleSignInManager.isSignedIn()
                            && markerData.getType() == 0) {
                        showAnimator.end();
                        hideDuration = 200;
                        handler.removeCallbacks(hideRunnable);
                        handler.post(hideRunnable);
                    }
                    // Listeners hear the expansion on click; the sheet state change itself is not
                    // set here.
                    MapDetailManager.notifyExpanded();
                }
            }
        });

        googleSignInTip = rootView.findViewById(R.id.google_sign_in_tip);
        googleSignInTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts sign-in and then tells the manager the tip was clicked.
                GoogleSignInManager.signIn();
                MapDetailManager.notifySignInTipClicked();
            }
        });
        TextView categoryView = rootView.findViewById(R.id.tv_category);
        ImageView categoryImageView = rootView.findViewById(R.id.iv_category);
        FlatButton vButton = rootView.findViewById(R.id.title);
        FlatButton distance = rootView.findViewById(R.id.type_and_distance);
        ViewGroup directionView = rootView.findViewById(R.id.direction_view);
        ImageView routeIndicator = rootView.findViewById(R.id.route_indicator);
        FlatButton routeDescription = rootView.findViewById(R.id.route_description);
        ViewGroup reservationView = rootView.findViewById(R.id.reserve_view);
        ViewGroup addressView = rootView.findViewById(R.id.address_view);
        FlatButton addressTextView = rootView.findViewById(R.id.detail_text_address);
        FlatButton timeTextView = rootView.findViewById(R.id.detail_text_time);
        FlatButton tvMemo = rootView.findViewById(R.id.tv_memo);

        // With no manager instance, markerData stays null and only the rating reset in the else
        // branch runs.
        markerManager = MapDetailManager.getInstance();
        if (markerManager != null) {
            markerData = markerManager.getState();

            // Runs before the per-type setup, so rating views are hidden until updateRating
            // supplies a level.
            initRatingUi(this.rootView);

            AppLog.debugTagged("MapDetailPage",markerData.toString());

            vButton.setText(Utils.getLocalizedValue(markerData.getName()));
            // Only station markers (type 0) get the scroll hint, keyed by their station id.
            if(markerData.getType() == 0){
                scrollHintHelper = new ScrollHintHelper(rootView, markerData.getStationId());
            }
            // The route button logs tracking and analytics, then opens navigation to the marker's
            // coordinates, with a toast string for when that fails.
            directionView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    TrackHelper.logTrackScreen("gostation_page", "route_btn");

                    // Analytics run first; logNavigation catches its own exceptions, so a logging
                    // failure cannot stop the navigation call.
                    logNavigation();

                    Utils.navigateToLocation(MapDetailFragment.this.getContext(), markerData.getLatitude(), markerData.getLongitude(), R.string.map_direction_client_error_toast);
                }

                // Logs one event per marker type for types 1 to 3, and one station event chosen by
                // rating and distance for type 0.
                private void logNavigation() {
                    try{

                        // Type 0 gets no type-specific event here; it is handled by the station
                        // block below.
                        if( markerData != null){
                            if(markerData.getType() == 0) {
                                // 不處理
                                AppLog.debugTagged("MapDetailPage"," AnalyticEventLogger. logNavigation skip(vm)");
                            } else if(markerData.getType() == 1){
                                AnalyticsLogger.logServiceCenterNavigation();
                            } else if(markerData.getType() == 2){
                                AnalyticsLogger.logRetailStoreNavigation();
                            } else if(markerData.getType() == 3){
                                AnalyticsLogger.logAuthorizedRetailerNavigation();
                            }
                        } else {
                            AppLog.warnTagged("MapDetailPage"," AnalyticEventLogger. logNavigation skip(markerData is null)");
                        }

                        // getZoom is multiplied by 1000 before the 5000 threshold. For example,
                        // 3.2 becomes 3200, and with rating -1 this logs the highlighted
                        // low-demand event. This block runs only for station (type 0) markers.
                        if (markerData != null && markerData.getType() != 0) {
                            return;
                        }
                        // When markerData is null the early return above is skipped, so this
                        // station block still runs.
                        double distance = markerManager.getZoom();
                        int vmLevel = ratingValue;
                        distance = distance * 1000;
                        AppLog.debugTagged("MapDetailPage"," AnalyticEvent(firebase), onClick:" + vmLevel + "," + distance + "," + markerManager.getRating());

                        if (ratingValue == -1) {
                            if (distance <= 5000) {
                                AnalyticsLogger.logVmNavigation(VmEventType.HIGHLIGHTED_LOW_DEMAND_VM);
                            } else {
                                AnalyticsLogger.logVmNavigation(VmEventType.LOW_DEMAND_VM);
                            }
                        } else {
                            // Any rating other than -1 falls back to the manager's rating: above 0
                            // logs STANDARD_VM, and 0 or below logs CHARGING_VM.
                            if (markerManager.getRating() > 0) {
                                AnalyticsLogger.logVmNavigation(VmEventType.STANDARD_VM);
                            } else {
                                AnalyticsLogger.logVmNavigation(VmEventType.CHARGING_VM);
                            }
                        }

                    } catch (Exception e) {
                        AppLog.debugTagged("MapDetailPage"," updateAnalyticEvent:" + e + "," + Utils.getStackTrace(e));
                    }
                }
            });

            // Reservation only acts for ServiceCenter markers, which it opens in ride detail
            // before logging the reservation.
            reservationView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (markerData instanceof ServiceCenter) {
                        NaviUtils.openRideDetail(getActivity(), (ServiceCenter) markerData);
                        AnalyticsLogger.logServiceCenterReservation();
                    }
                }
            });

            addressTextView.setText(Utils.getLocalizedValue(markerData.getAddress()));

            addressView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TrackHelper.logTrackScreen("gostation_page", "route_btn");

                    Utils.navigateToLocation(MapDetailFragment.this.getContext(), markerData.getLatitude(), markerData.getLongitude(), R.string.map_direction_client_error_toast);
                }
            });

            // Business hours are set for every marker type before the per-type switch.
            timeTextView.setText(Utils.buildBusinessHourText(markerData).build());

            // The same manager value is formatted as the distance shown on the status line.
            double distanceValue = markerManager.getZoom();

            boolean isBusinessOpen = Utils.isBusinessOpen(markerData);
            // Types 0 to 3 each set a category label and icon; any other type value leaves them as
            // the layout defines them.
            switch (markerData.getType()) {

                case 0:
                    // The cast assumes every type 0 marker is a GoStation; station type 1 gets the
                    // super-station label and icon.
                    if (((GoStation)markerData).getStationType() == 1) {
                        categoryView.setText(R.string.map_filter_selection_super_gostation);
                        categoryImageView.setImageDrawable(getContext().getDrawable(R.drawable.map_detail_category_vm_super));
                    } else {
                        categoryView.setText(R.string.map_filter_selection_vm);
                        categoryImageView.setImageDrawable(getContext().getDrawable(R.drawable.map_detail_category_vm));
                    }
                    boolean isOperating = isOperating(markerData);

                    // The tip starts visible only for signed-out users, and the layout listener
                    // then includes its height in the peek.
                    googleSignInTip.setVisibility(GoogleSignInManager.isSignedIn() ? View.GONE : View.VISIBLE);
                    // State 98 shows the under-maintenance text and other non-operating states
                    // show the coming-soon text, both in color_base_8.
                    if (!isOperating){
                        if (markerData.getState() == 98) {
                            distance.setText(R.string.gostation_status_under_maintenance);
                        } else {
                            distance.setText(R.string.vm_coming_soon);
                        }
                        distance.setTextColor(getResources().getColor(R.color.color_base_8));
                    } else {
                        if (isBusinessOpen) {
                            String vTypeStr = getContext().getResources().getString(markerData.getTypeLabelRes());
                            String vAppendStr = getContext().getResources().getString(R.string.map_distance_km);
                            // The status line joins the type label, distance and unit; for example
                            // a distance of 2.46 becomes "label / 2.5 " plus the unit string.
                            distance.setText(String.format(Locale.getDefault(), "%s / %.1f %s", new Object[]{vTypeStr, distanceValue, vAppendStr}));
                            distance.setTextColor(Color.BLACK);
                        } else {
                            distance.setText(Utils.buildClosedHourText(markerData).build());
                        }
                    }

                    // Route controls need both an operating state and open business hours.
                    directionView.setEnabled(isOperating && isBusinessOpen);
                    routeIndicator.setEnabled(isOperating && isBusinessOpen);
                    routeDescription.setEnabled(isOperating && isBusinessOpen);

                    // Stations never offer reservation.
                    reservationView.setVisibility(View.GONE);

                    // Both calls run only for stations; the image slider then starts its own
                    // network request.
                    showMaintenanceNotice(rootView);

                    initImageSlider(rootView);
                    break;

                // Service centers keep the reservation row visible, and they are the only type
                // that does.
                case 1:
                    categoryView.setText(R.string.map_filter_selection_cs_type);
                    categoryImageView.setImageDrawable(getContext().getDrawable(R.drawable.map_detail_category_sc));
                    bindMarkerDetails(rootView);
                    break;

                case 2:
                    categoryView.setText(R.string.map_filter_selection_rs);
                    categoryImageView.setImageDrawable(getContext().getDrawable(R.drawable.map_detail_category_rs));
                    reservationView.setVisibility(View.GONE);
                    bindMarkerDetails(rootView);
                    break;

                case 3:
                    // Only authorized retailers show the memo field.
                    tvMemo.setVisibility(View.VISIBLE);
                    reservationView.setVisibility(View.GONE);
                    categoryView.setText(R.string.map_filter_selection_ar);
                    categoryImageView.setImageDrawable(getContext().getDrawable(R.drawable.map_detail_category_ar));
                    bindMarkerDetails(rootView);
                    break;
            }
        } else {
            // Hides the rating views even without a marker; markerData is null here, so
            // isOperating returns false.
            initRatingUi(rootView);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the layout listener added in onCreateView so it cannot run against a destroyed
        // view.
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Expands the sheet if a behavior exists; the state callback then swaps the arrow image and
     * logs the detail view.
     */
    public void expandSheet(){
        if (bottomSheetBehavior != null) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    /**
     * Returns the last computed peek height, which is 0 until the first layout or tip change sets
     * it.
     */
    public int getPeekHeight() {
        return peekHeight;
    }

    private void onSheetCollapsed() {

    }

    private void onSheetExpanded() {

    }

    /**
     * Static, and holds the fragment weakly, so a pending image request does not keep a closed
     * page in memory.
     */
    private static class VmImageListCallback implements WebApiTask2.Callback {

        private WeakReference<MapDetailFragment> fragmentRef;

        public VmImageListCallback(MapDetailFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onFail(ErrorData errorData) {
            // A failure is only logged, so the slider keeps its placeholder.
            AppLog.errorTagged("MapDetailPage", "GetVmImageListCB onFail, msg: " + errorData.getMessage());
        }

        @Override
        public void onSuccess(Object o) {
            MapDetailFragment fragment = fragmentRef.get();
            // The result is dropped if the fragment was collected or is paused.
            if (fragment != null && !fragment.isPaused()) {
                GetVmImageListOutData outData = (GetVmImageListOutData)o;
                VmImageList[] vmImageLists = outData.getMultipleVmImageList();
                // Only the first list is used because the request names a single station; a null,
                // empty or null-first array is logged and ignored.
                if (vmImageLists != null && vmImageLists.length > 0 && vmImageLists[0] != null) {
                    fragment.updateVmImageList(vmImageLists[0]);
                } else {
                    AppLog.debugTagged("MapDetailPage", "GetVmImageListTask image list is empty or null.");
                }
            } else {
                AppLog.errorTagged("MapDetailPage", "GetVmImageListTask MapDetailPage is null or onFragmentPaused");
            }
        }
    }
}
