/*
 * Shows a power summary panel with an efficiency figure, peak output and regen power read from the
 * dashboard provider's mount statistics, and a scrolling graph of thinned energy-efficiency
 * entries, or a fallback image when there are fewer than five entries. onCreateView binds, styles
 * and fills the texts, then configures the graph. onActivityCreated runs the entrance action for
 * this panel's index, registers the provider listener, loads the graph and marks the view ready.
 * Pause and destroy unregister the listener and clear the graph, while resume registers it again.
 * getActionButton hands out two nested receivers, chosen by index, that animate the panel in or
 * out.
 */
package com.galmetia.smartclient.dashboard2;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.log.AppLog;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.analytics.AnalyticsEvent;
import com.galmetia.smartclient.analytics.AnalyticsLogger;
import com.galmetia.smartclient.btservice.DashboardTripData;
import com.galmetia.smartclient.btservice.MountDataStatistics;
import com.galmetia.smartclient.control.AnimGraphViewDataDisplay;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.control.graph.BitmapOptions;
import com.galmetia.smartclient.control.graph.FadeOptions;
import com.galmetia.smartclient.control.graph.ImageOptions;
import com.galmetia.smartclient.control.graph.OptionsBuilder;
import com.galmetia.smartclient.control.graph.PaintOptions;
import com.galmetia.smartclient.control.graph.ScaleOptions;
import com.galmetia.smartclient.control.graph.ScrollOptions;
import com.galmetia.smartclient.model.DashboardDataProvider;
import com.galmetia.smartclient.model.EfficiencyTracker;
import com.galmetia.smartclient.util.LocaleTypefaces;
import com.galmetia.smartclient.util.TrackHelper;

import java.util.ArrayList;

public class PowerSummaryFragment extends PanelFragment {
    private View                        rootView;
    private ImageView                   defaultImage;
    private AnimGraphViewDataDisplay    graphView;
    private View                        summarySection;
    private View                        graphSection;
    private FlatButton                  mainValue;
    private TextView                    mainUnit;
    private TextView                    leftHeader;
    private TextView                    leftValue;
    private TextView                    leftUnit;
    private TextView                    rightHeader;
    private TextView                    rightValue;
    private TextView                    rightUnit;
    /**
     * Set in onActivityCreated; getActionButton reads its root view, so the receivers can only be
     * built after that point.
     */
    private SummaryPanelViews  layoutHelper;
    /**
     * True from the end of onActivityCreated until onDestroyView; pause and resume skip their work
     * while it is false, because stopRefresh and refreshContent use views bound in onCreateView.
     */
    private boolean viewReady;
    /**
     * Runs after a layout pass and lets the graph section make room for the fallback image when
     * the image is taller than the section.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Unregisters first so the margin adjustment runs only once per registration.
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            if (!isAdded()) return;

            Drawable srcImg = defaultImage.getDrawable();
            // Example: an image with intrinsic height 300 px in a section measured at 240 px gives
            // a shortage of 60, so a bottom margin of 0 becomes -60.
            if (srcImg.getIntrinsicHeight() > graphSection.getMeasuredHeight()) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) graphSection.getLayoutParams();
                int shortage = srcImg.getIntrinsicHeight() - graphSection.getMeasuredHeight();
                lp.bottomMargin -= shortage;
                graphSection.setLayoutParams(lp);
            }
        }
    };
    /**
     * Registered under key 10 by refreshContent and removed under the same key by stopRefresh.
     * Only statistics and clear events are acted on; the other callbacks do nothing.
     */
    private DashboardDataProvider.DashboardListener modelListener = new DashboardDataProvider.DashboardListener() {

        @Override
        public void onStatistics(MountDataStatistics statistics) {
            updateSummaryData(statistics);
        }

        @Override
        public void onCleared() {
            // A clear reloads the graph from the provider, and refreshContent adds this listener
            // again under the same key before reading the data.
            refreshContent();
        }

        @Override
        public void onMountChanged(DashboardTripData data) {
        }

        @Override
        public void onMountUpdated(DashboardTripData data) {
        }

        @Override
        public void onStatusChanged(int status, int reason) {
        }

        @Override
        public void onEnergyUpdate(float energy, float dCharge, float dDischarge) {
        }
    };

    /**
     * Detaches from the provider when there is one and clears the graph in every case, so
     * graphView must already be bound.
     */
    private void stopRefresh() {
        DashboardDataProvider model = getProvider();
        if (model != null) {
            model.removeListener(10);
        }
        graphView.clearData(true);
    }

    /**
     * Draws a solid background, then a left-to-right gradient over the top fraction of rows given
     * by peak. With peak 0.5 the gradient band ends at row 240 and the lower half keeps the
     * background colour; onCreateView passes 1.0, so the gradient fills the whole bitmap.
     */
    private static Bitmap createGradientBitmap(Context context, float peak) {
        // The width is fixed to maximum, and height is to as per given percent
        final int width = 800;
        final int height = 480;

        // RGB_565 has no alpha channel, so the bitmap is fully opaque.
        Bitmap bitmap = Bitmap.createBitmap(width , height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        Rect rect = new Rect();

        // background fill
        paint.setColor(context.getResources().getColor(R.color.meter_regen_gradient_2));
        rect.left = 0;
        rect.top = 0;
        rect.right = width;
        rect.bottom = height;
        canvas.drawRect(rect, paint);

        paint.setShader(new LinearGradient(0, 0, width, 0,
                new int[]{context.getResources().getColor(R.color.meter_sum_power_gradient_1),
                        context.getResources().getColor(R.color.meter_regen_gradient_1)
                },
                new float[]{ 0,1} , Shader.TileMode.CLAMP));

        rect.left = 0;
        rect.top = 0;
        rect.right = width;
        // peak works as a fraction rather than a percent: 1.0 covers all 480 rows, and the cast
        // truncates any partial row.
        rect.bottom = (int)(height * peak);
        canvas.drawRect(rect, paint);

        return bitmap;
    }

    /**
     * Waits 300 ms after the points are added, then animates the graph's data range over 600 ms;
     * the listener callbacks are empty.
     */
    private void playIntroAnimation() {
        graphView.postDelayed(new Runnable() {
            @Override
            public void run() {
                graphView.animateDataRange(-1,
                        600L, new AnimGraphViewDataDisplay.DataDisplayListener() {
                            @Override
                            public void onAnimationResult(float min, float max, float lower, float upper) {

                            }

                            @Override
                            public void onAnimationBegin() {
                            }
                        });
            }
        }, 300L);
    }


    /**
     * This expects getProvider() to return non-null here, unlike refreshSummary, which checks
     * for null.
     */
    private void refreshContent() {
        // The listener is registered before the data is read so later statistics and clear events
        // reach this panel.
        DashboardDataProvider model = getProvider();
        model.addListener(10, modelListener);
        ArrayList<EfficiencyTracker.EfficiencyEntry> data = model.getThinnedEnergy();
        // With fewer than five entries the graph is hidden and not rebuilt; with five or more it
        // is cleared and replotted. For example, 4 entries show the fallback image and 5 entries
        // are drawn.
        boolean thinned = (data.size() < 5);
        if (thinned) {
            defaultImage.setVisibility(View.VISIBLE);
            graphView.setVisibility(View.GONE);
        } else {
            defaultImage.setVisibility(View.GONE);
            graphView.setVisibility(View.VISIBLE);
            updateGraphData(data);
        }
    }

    public static PowerSummaryFragment newInstance(String tag) {
        PowerSummaryFragment fragment = new PowerSummaryFragment();
        fragment.setTag(tag);
        return fragment;
    }



    /**
     * Rebuilds the graph from scratch: it clears existing points, picks a vertical scale, adds
     * each entry in list order, then starts the delayed intro animation.
     */
    private void updateGraphData(ArrayList<EfficiencyTracker.EfficiencyEntry> data) {
        if (data == null) {
            AppLog.error("PowerSummary updateGraphData param is null");
            return;
        }
        graphView.clearData(true);

        // find max scale value here.
        long realMax = 0;
        long dataValue;
        for (int index = 0; index < data.size(); ++index) {
            dataValue = data.get(index).efficiency;
            if (dataValue > realMax) {
                realMax = dataValue;
            }
        }
        // The scale is the largest efficiency when it lies in 1..100, otherwise 100. Example: 40,
        // 75 and 60 give 75; a peak of 130 gives 100; if every value is zero or negative the scale
        // is also 100.
        final long maxScale = (realMax > 0 && realMax <=100) ? realMax : 100;

        // add data to the graph view
        for (int index = 0; index< data.size(); ++index) {
            dataValue = data.get(index).efficiency;
            // Negative efficiencies are plotted as 0 but still add a point, so the number of
            // points matches the list size.
            if (dataValue <= 0) dataValue = 0;
            graphView.addTimedPoint((float)dataValue, 0f, maxScale, 0, true);
        }

        playIntroAnimation();
    }

    @Override
    public void onFragmentPaused() {
        super.onFragmentPaused();
        if (!viewReady) return;
        stopRefresh();
        if (graphView != null) {
            graphView.animated = false;
        }
    }

    @Override
    public void onFragmentResumed() {
        TrackHelper.openTrackUrl(getActivity(), "DASHBOARD_POWER");
        AnalyticsLogger.logPageLanding(AnalyticsEvent.DASHBOARD_POWER);
        super.onFragmentResumed();
        if (!viewReady) return;
        refreshContent();
    }

    /**
     * Unlike refreshContent, this returns quietly when there is no provider; onCreateView calls it
     * to fill the texts straight away.
     */
    public void refreshSummary() {
        DashboardDataProvider model = getProvider();
        if (model == null) return;
        MountDataStatistics stat = model.getMountStatistics();
        updateSummaryData(stat);
    }

    /**
     * The power fields are scaled by 0.1 before display, so a maxOutPower of 253 shows as 25.3.
     * String.format uses the default locale, so the decimal separator follows it. Efficiency is
     * shown as a whole number, and the unit texts set in onCreateView are left unchanged.
     */
    public void updateSummaryData(MountDataStatistics stat) {
        if (stat == null) {
            AppLog.error("PowerSummary updateSummaryData data is null");
            return;
        }

        float peakPower = stat.maxOutPower * 0.1f;
        float peakRegen = stat.maxRegenPower * 0.1f;
        int   efficiency = stat.avgEnergyEfficiency;

        mainValue.setText(String.format("%d", efficiency));

        leftValue.setText(String.format("%.1f", peakPower));
        rightValue.setText(String.format("%.1f", peakRegen));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must come before getActionButton, since both receivers read layoutHelper.getRoot().
        layoutHelper = getSummaryPanel();

        // run the action for this panel's index, if any
        ActionHost.ActionReceiver receiver = getActionButton(index);
        // Null callbacks mean the scale-out receiver notifies nobody when it finishes.
        if (receiver != null) receiver.onAction(null);

        // refreshContent needs the views from onCreateView and a non-null provider; viewReady is
        // set only afterwards, so pause and resume know that setup is complete.
        refreshContent();
        viewReady = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The summary texts are bound and given defaults first, so refreshSummary can fill them
        // before the graph section is looked up.
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.dashboard_summary, container, false);
        Resources res = inflater.getContext().getResources();

        summarySection = root.findViewById(R.id.info_single);
        summarySection.setVisibility(View.VISIBLE);
        mainValue   = (FlatButton) summarySection.findViewById(R.id.main_text);
        mainUnit    = (TextView) summarySection.findViewById(R.id.main_unit);
        leftHeader  = (TextView) summarySection.findViewById(R.id.desc_left_header);
        leftValue   = (TextView) summarySection.findViewById(R.id.desc_left_value);
        leftUnit    = (TextView) summarySection.findViewById(R.id.desc_left_unit);
        rightHeader = (TextView) summarySection.findViewById(R.id.desc_right_header);
        rightValue  = (TextView) summarySection.findViewById(R.id.desc_right_value);
        rightUnit   = (TextView) summarySection.findViewById(R.id.desc_right_unit);

        LocaleTypefaces.applyRegularFontFallback(inflater.getContext(), mainValue);

        LocaleTypefaces.applyBoldFont(inflater.getContext(), mainUnit);
        LocaleTypefaces.applyBoldFont(inflater.getContext(), leftHeader);
        LocaleTypefaces.applyBoldFont(inflater.getContext(), leftValue);
        LocaleTypefaces.applyBoldFont(inflater.getContext(), leftUnit);
        LocaleTypefaces.applyBoldFont(inflater.getContext(), rightHeader);
        LocaleTypefaces.applyBoldFont(inflater.getContext(), rightValue);
        LocaleTypefaces.applyBoldFont(inflater.getContext(), rightUnit);

        mainValue.setText("0");
        mainUnit.setText(R.string.second_dashboard_efficiency_unit);
        leftHeader.setText(R.string.second_dashboard_stationary_power_out);
        leftValue.setText("0");
        leftUnit.setText(R.string.second_dashboard_power_unit);
        rightHeader.setText(R.string.second_dashboard_stationary_power_in);
        rightValue.setText("0");
        rightUnit.setText(R.string.second_dashboard_power_unit);

        // Works at this point because updateSummaryData only uses the text views bound above.
        refreshSummary();

        graphSection = root.findViewById(R.id.graph_single);
        graphSection.setVisibility(View.VISIBLE);
        graphView = (AnimGraphViewDataDisplay) graphSection.findViewById(R.id.graph);
        graphView.setBezierCurve(true);
        graphView.setDrawCenterLine(false);
        defaultImage = (ImageView) graphSection.findViewById(R.id.single_def_img);

        ScrollOptions rightToLeft = new ScrollOptions();
        rightToLeft.speed = res.getDimensionPixelSize(R.dimen.dashboard_graph_stroke_size);
        rightToLeft.mode = -1;

        FadeOptions fadeOut = new FadeOptions();
        fadeOut.alpha = 0.6f;
        fadeOut.animated = false;

        BitmapOptions gradientBody = new BitmapOptions();
        gradientBody.index = 2;
        gradientBody.bitmap = createGradientBitmap(getContext(), 1.0f);

        ImageOptions decentGradient = new ImageOptions();
        decentGradient.colors = new int[]{
                res.getColor(R.color.meter_power_out_gradient_1_20p_opacity),
                res.getColor(R.color.meter_regen_gradient_2_0p_opacity)};
        decentGradient.positions = new float[]{0, 0.9f};
        decentGradient.smooth = false;

        PaintOptions noBottom = new PaintOptions();
        noBottom.filled = true;
        noBottom.endColor = getResources().getColor(R.color.color_white_10p_opacity);
        noBottom.strokeWidth = getResources().getDimensionPixelSize(R.dimen.dashboard_meter_axis_center_line);

        ScaleOptions center = new ScaleOptions();
        center.size = 20;

        OptionsBuilder builder = new OptionsBuilder();
        builder.setScrollOptions(rightToLeft);
        builder.setFadeOptions(fadeOut);
        builder.setScaleOptions(center);
        builder.setImageOptions(decentGradient);
        builder.setBitmapOptions(gradientBody);
        builder.setPaintOptions(noBottom);
        // The builder gathers the six option objects, and setAttribute applies the built result to
        // the graph in one call.
        graphView.setAttribute(builder.build());
        graphView.setCenterPos(1.0f);

        // rootView is assigned before the listener is added, because the listener uses it to
        // unregister itself and getActionButton passes it to both receivers.
        rootView = root;
        root.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        return root;
    }

    @Override
    public void onDestroyView() {
        // Unregisters from the provider and clears the graph; viewReady goes false so any later
        // pause or resume skips the view work.
        super.onDestroyView();
        stopRefresh();
        viewReady = false;
    }

    @Override
    public ActionHost.ActionReceiver getActionButton(int index) {
        switch(index){
            case 0:
                return new FadeInAnimator(rootView, layoutHelper.getRoot());
            case 1:
                return new ScaleOutAnimator(rootView, layoutHelper.getRoot());
            default:
                return null;
        }
    }


    @Override
    public String getTitle() {
        return "PowerSummary ";
    }


    /**
     * Fades both views from transparent to opaque together over 300 ms on a decelerating curve;
     * the callbacks argument is not used, so nothing is notified when the fade ends.
     */
    private static final class FadeInAnimator implements ActionHost.ActionReceiver{

        private View graphView;
        private View summaryView;

        public FadeInAnimator(View graphView, View summaryView){
            this.summaryView = graphView;
            this.graphView = summaryView;
        }

        @Override
        public void onAction(ActionHost.ActionCallbacks callbacks) {
            ObjectAnimator summaryAnim = ObjectAnimator.ofFloat(summaryView, View.ALPHA.getName(),0f,1f);
            summaryAnim.setDuration(300);

            ObjectAnimator graphAnim = ObjectAnimator.ofFloat(graphView,View.ALPHA.getName(),0f,1f);
            graphAnim.setDuration(300);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setInterpolator(new DecelerateInterpolator(1.5f));
            animatorSet.playTogether(
                    summaryAnim,graphAnim
            );

            animatorSet.start();
        }
    }

    /**
     * Plays two animation sets at once: the first view grows to 2.5 times its size while fading
     * out, and the second does the same but is returned to normal size and full opacity when its
     * set ends.
     */
    private static final class ScaleOutAnimator implements ActionHost.ActionReceiver {

        private View graphView;
        private View summaryView;

        /**
         * Following the argument order in getActionButton, summaryView receives the fragment root
         * and graphView receives the summary panel root.
         */
        public ScaleOutAnimator(View summaryView, View graphView){
            this.summaryView = summaryView;
            View resource = summaryView.findViewById(R.id.info_single);
            AnimGraphViewDataDisplay summary = (AnimGraphViewDataDisplay) summaryView.findViewById(R.id.graph);
            this.graphView = graphView;
        }


        /**
         * Runs over 350 ms on an accelerating curve. onSecondary fires when the set ends, and
         * Android also reports an end after a cancel, so a waiting caller is still notified.
         */
        private void animateOut(final ActionHost.ActionCallbacks callbacks){

            ObjectAnimator summaryXAnim = ObjectAnimator.ofFloat(summaryView, View.SCALE_X.getName(),1f,2.5f);
            summaryXAnim.setDuration(350);

            ObjectAnimator summaryYAnim = ObjectAnimator.ofFloat(summaryView,View.SCALE_Y.getName(),1f,2.5f);
            summaryYAnim.setDuration(350);

            ObjectAnimator summaryAlphaAnim = ObjectAnimator.ofFloat(summaryView,View.ALPHA.getName(),1f,0f);
            summaryAlphaAnim.setDuration(350);


            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setInterpolator(new AccelerateInterpolator(1.5f));
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (callbacks != null)
                        callbacks.onSecondary();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animatorSet.playTogether(
                    summaryXAnim,
                    summaryYAnim,
                    summaryAlphaAnim
            );

            animatorSet.start();
        }

        // Scales and fades out the graph view, then restores it
        private void animateReset(){
            ObjectAnimator graphXAnim = ObjectAnimator.ofFloat(graphView,View.SCALE_X.getName(),1f,2.5f);
            graphXAnim.setDuration(350);

            ObjectAnimator graphYAnim = ObjectAnimator.ofFloat(graphView,View.SCALE_Y.getName(),1f,2.5f);
            graphYAnim.setDuration(350);

            ObjectAnimator graphAlphaAnim = ObjectAnimator.ofFloat(graphView,View.ALPHA.getName(),1f,0f);
            // The alpha animation finishes 50 ms before the scale animations, so the view is
            // already transparent for the last part of the growth.
            graphAlphaAnim.setDuration(300);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setInterpolator(new DecelerateInterpolator(1.5f));
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                // Restoring scale and alpha puts the view back in its resting state once the fade
                // has made it invisible.
                @Override
                public void onAnimationEnd(Animator animation) {
                    graphView.setScaleX(1f);
                    graphView.setScaleY(1f);
                    graphView.setAlpha(1f);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animatorSet.playTogether(graphXAnim,graphYAnim,graphAlphaAnim);
            animatorSet.start();

        }
        @Override
        public void onAction(ActionHost.ActionCallbacks callbacks) {
            animateOut(callbacks);
            animateReset();
        }
    }
}
