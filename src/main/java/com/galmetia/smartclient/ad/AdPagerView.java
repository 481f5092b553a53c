/*
 * Hosts the ad carousel: a ViewPager fed by an AdPagerAdapter that exists only while the view is
 * attached, a page indicator, and an AutoSlideTask on the main-thread handler that moves pages
 * back and forth. Touches cancel the auto slide on press and reschedule it on release, and
 * page-change callbacks pause or start video pages through AdItemView. A confirmed single tap logs
 * analytics for the current ad. When a default scooter is configured, it also runs a
 * GetByUuidsTask and opens the ad URL as an app link, a deep link or a view intent. The first
 * laid-out size is stored once in AppConfig.
 */
package com.galmetia.smartclient.ad;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.control.ViewPagerIndicator;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.NaviUtils;
import com.galmetia.smartclient.util.TrackHelper;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.analytics.AnalyticsCategory;
import com.galmetia.smartclient.analytics.AnalyticsLogger;
import com.galmetia.smartclient.task.GetByUuidsTask;
import com.galmetia.smartclient.webapi.model.ScooterData;
import app.log.AppLog;

import java.lang.reflect.Field;

public class AdPagerView extends RelativeLayout
        implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

    /**
     * Makes onLayout write the container size to AppConfig only once, on the first layout.
     */
    private boolean sizeReported = false;

    private RelativeLayout container;
    private ViewPager viewPager;
    private ViewPagerIndicator indicator;
    private AdPagerAdapter adapter;

    private GestureDetectorCompat gestureDetector;

    private Handler handler = new Handler(Looper.getMainLooper());
    private AutoSlideTask autoSlideTask = new AutoSlideTask();

    /**
     * Set in onAttachedToWindow and cleared at the end of onDetachedFromWindow; touches, data
     * changes and auto-slide runs do nothing while it is false.
     */
    private boolean attached = false;

    /**
     * Each data change restarts the slide cycle: started is reset so the next run handles the
     * first page's video, and that run comes 1000 ms later.
     */
    private AdPagerAdapter.OnDataChangedListener adapterObserver = new AdPagerAdapter.OnDataChangedListener() {
        @Override
        public void onDataChanged() {

            handler.removeCallbacks(autoSlideTask);
            if (isAttached() == false) {
                return;
            }

            autoSlideTask.started = false;
            adapter.notifyDataSetChanged();
            indicator.requestLayout();
            handler.postDelayed(autoSlideTask, 1000);
        }
    };

    public AdPagerView(@NonNull Context context) {
        super(context);
        init(context, null, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {

        gestureDetector = new GestureDetectorCompat(context, this);
        gestureDetector.setOnDoubleTapListener(this);

        // inflate with this as root attaches the layout and returns the root, so container is this
        // view itself.
        container = (RelativeLayout) inflate(context, R.layout.ad_pager, this);

        viewPager = container.findViewById(R.id.pager);
        viewPager.setPageMargin(0);

        viewPager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (isAttached() == false) {
                    return false;
                }

                // Events go to the gesture detector for tap detection, and false is returned so
                // the ViewPager still handles paging.
                gestureDetector.onTouchEvent(event);

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    handler.removeCallbacks(autoSlideTask);
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // Lifting the finger restarts the countdown with the one-time extra delay,
                    // which is then cleared; for example, after setExtraDelay(3000) the next slide
                    // comes 8000 ms after release.
                    handler.postDelayed(autoSlideTask, 5000 + extraDelay);
                    extraDelay = 0;
                }
                return false;
            }
        });


        // Sets the ViewPager's private field q to a FixedScroller by reflection; if the field is
        // missing or cannot be set, a warning is logged and the pager keeps its current value.
        try {
            Field field = ViewPager.class.getDeclaredField("q");
            field.setAccessible(true);
            FixedScroller scroller = new FixedScroller(viewPager.getContext());
            field.set(viewPager, scroller);
        } catch (Exception ex) {
            AppLog.warn("[AdPager] AdPager onCreateView fail. " + ex);
        }

        indicator = container.findViewById(R.id.indicator);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Page the current drag began on; it is compared at idle to tell whether the drag
            // settled back on the same page.
            private int dragStartPage = -1;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                int cur = viewPager.getCurrentItem();
                AdItemView itemView = getItemView(cur);
                if (itemView == null) {
                    return;
                }

                // Marking the cycle as started keeps AutoSlideTask's first-run branch from
                // starting the same video again.
                if (itemView.isVideo()) {
                    if (autoSlideTask != null) {
                        autoSlideTask.started = true;
                    }
                    itemView.play(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

                int cur = viewPager.getCurrentItem();
                AdItemView itemView = getItemView(cur);
                if (itemView == null) {
                    return;
                }

                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    if (itemView.isVideo()) {
                        itemView.pause();
                    }
                    dragStartPage = cur;
                } else if (state == ViewPager.SCROLL_STATE_IDLE) {

                    // The paused video resumes, without the initial seek, only when the drag
                    // settled on its starting page; a new page is handled by onPageSelected.
                    if (dragStartPage == cur) {
                        if (itemView.isVideo()) {
                            itemView.play(false);
                        }
                    }
                }
            }
        });

    }


    private boolean isAttached() {
        return this.attached;
    }

    /**
     * Extra delay added once to the next auto slide.
     */
    private long extraDelay = 0;

    /**
     * The value is read by whichever comes first, the next touch release or the next AutoSlideTask
     * reschedule, and then reset to 0.
     */
    public void setExtraDelay(int extraDelay) {
        this.extraDelay = extraDelay;
    }

    /**
     * Searches only the live children for a tag equal to index, so it returns null for pages the
     * ViewPager has not created or has already removed.
     */
    public @Nullable
    AdItemView getItemView(int index) {

        if (viewPager == null) {
            return null;
        }

        for (int i = 0; i < viewPager.getChildCount(); ++i) {
            View v = viewPager.getChildAt(i);
            if (v instanceof AdItemView) {
                if ((int) (v.getTag()) == index) {
                    return (AdItemView) v;
                }
            }
        }
        return null;
    }

    public void reload() {
        if (viewPager == null) {
            return;
        }

        AdPagerAdapter adapter = (AdPagerAdapter) viewPager.getAdapter();
        if (adapter == null) {
            return;
        }

        // Loads data and queues an auto-slide run; changes the adapter reports later restart the
        // cycle through adapterObserver.
        adapter.loadData();
        handler.post(autoSlideTask);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        AppLog.warn("[AdPagerView] onAttach");

        attached = true;
        // A new adapter is made on every attach and released on detach, so no adapter state
        // survives a detach.
        adapter = new AdPagerAdapter(adapterObserver);
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);

        reload();
        handler.post(autoSlideTask);
    }

    @Override
    protected void onDetachedFromWindow() {

        AppLog.warn("[AdPagerView] onDettach");

        // Callbacks are removed before the adapter is released, since AutoSlideTask reads the
        // adapter.
        handler.removeCallbacks(autoSlideTask);

        viewPager.setAdapter(null);
        adapter.release();

        super.onDetachedFromWindow();
        attached = false;
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (sizeReported == true) {
            return;
        }
        if (container == null) {
            return;
        }

        // The first layout's size is stored even if it is 0 x 0; later size changes are not
        // reported.
        int w = container.getWidth();
        int h = container.getHeight();
        AppLog.debug("[AdPager] Ad view size: " + w + ", " + h);

        AppConfig.getInstance().setAdViewWidth(w);
        AppConfig.getInstance().setAdViewHeight(h);

        sizeReported = true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }


    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {

        // With no ads the tap is not consumed.
        if (adapter.getCount() == 0) {
            return false;
        }

        try {
            int cur = viewPager.getCurrentItem();
            AdItemView itemView = getItemView(cur);
            if (itemView == null) {
                return false;
            }

            // From here on the tap counts as consumed, even if data is null or a later step
            // throws.
            AnalyticsLogger.logAppLandingProceed(AnalyticsCategory.AD_BANNER);

            MobAdData data = itemView.getData();

            if (data == null) {
                return true;
            }
            AnalyticsLogger.logClickAdBanner(data.Name);

            String adUrl = data.Url;
            if (adUrl != null && adUrl.length() > 0) {
                String label1 = "home_page";
                String label2 = data.Id.toString();

                TrackHelper.logTrackScreen(label1, label2);

                // Both navigation and the GetByUuidsTask depend on a default scooter; without one,
                // only the analytics and track logs are written.
                ScooterData defScooter = AppConfig.getInstance().getDefScooter();
                if (defScooter != null) {
                    Context context = AppConfig.getInstance().getContext();
                    GetByUuidsTask.UuidPairParams params = GetByUuidsTask.UuidPairParams.of(defScooter.getId(), data.Id);
                    GetByUuidsTask task = new GetByUuidsTask(Utils.getDIComponent(context), params, null);
                    task.execute();

                    FragmentActivity activity = getContext() instanceof FragmentActivity
                            ? (FragmentActivity) getContext() : null;
                    Uri uri = Uri.parse(data.Url);

                    // A host that occurs within this URL string goes to MainActivity's app-link
                    // handling; other URLs fall through to the deep-link or view-intent branch.
                    if (uri.getHost() != null && "https://app.vendor.example/".contains(uri.getHost())) {
                        MainActivity.handleAppLinkUri(AppConfig.getInstance().getMainActivity(), uri);
                    } else {
                        // App-scheme URLs open through NaviUtils, but only when the context is a
                        // FragmentActivity; otherwise nothing is opened.
                        if (data.Url.contains("appscheme://")) {

                            if (getContext() instanceof FragmentActivity) {
                                NaviUtils.openDeepLink(activity, data.Url);
                            }
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data.Url));
                            // NEW_TASK is needed for startActivity when the AppConfig context is
                            // not an activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            AppLog.warn("[AdPager] onSingleTap exception " + ex);
        }
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    // Class AutoSlideTask
    private class AutoSlideTask implements Runnable {

        /**
         * False means the next run is the first of a cycle: it starts a video page and schedules
         * the following run without sliding.
         */
        public boolean started = false;

        /**
         * Direction of travel; pages go 0, 1, 2, 1, 0, 1 and so on, bouncing at each end.
         */
        private boolean forward = true;

        @Override
        public void run() {

            if (isAttached() == false) {
                return;
            }

            if (adapter == null || viewPager == null) return;

            int count = adapter.getCount();
            if (count == 0) return;

            int cur = viewPager.getCurrentItem();
            AdItemView itemView = getItemView(cur);
            // If the current page has no live view, the run ends without rescheduling, which stops
            // the cycle.
            if (itemView == null) {
                return;
            }

            if (started == false) {

                if (itemView.isVideo()) {
                    AppLog.warn("[AdPager] play in init");
                    itemView.play(true);
                }
                started = true;

                handler.postDelayed(this, 5000 + extraDelay);
                extraDelay = 0;
                return;
            }

            // With one page the task stops rescheduling itself; a data change, reload or
            // setAutoSlide(true) starts it again.
            if (count <= 1) {
                return;
            }

            int nextIndex = cur + (forward ? 1 : -1);
            // At the ends the step reverses. With 3 pages, cur 2 going forward gives 3, so forward
            // turns false and the next page is 1. Cur 0 going backward gives -1, so forward turns
            // true, the next page is 1 and the adapter is refreshed.
            if (nextIndex >= adapter.getCount()) {
                forward = false;
                nextIndex -= 2;
            } else if (nextIndex < 0) {
                forward = true;
                nextIndex += 2;

                if (adapter != null) {
                    adapter.refresh();
                }
            }

            // wait while the current video is not playing or ready yet
            if (itemView.isVideo() && !itemView.isPlayingOrReady()) {
                // The video page is checked again every second without moving, and the direction
                // just chosen is kept.
                handler.postDelayed(this, 1000);
            } else {
                viewPager.setCurrentItem(nextIndex, true);
                // The next slide is due 5000 ms plus any one-time extra delay after this smooth
                // scroll starts.
                handler.postDelayed(this, 5000 + extraDelay);
                extraDelay = 0;
            }
        }
    }

    /**
     * Enabling restarts the cycle from its first-run branch; removing callbacks before posting
     * leaves a single queued run.
     */
    public void setAutoSlide(boolean enabled) {

        if (enabled == false) {
            handler.removeCallbacks(autoSlideTask);
        } else {
            autoSlideTask.started = false;
            handler.removeCallbacks(autoSlideTask);
            handler.post(autoSlideTask);
        }
    }

    /**
     * Scroller that ignores any requested duration and always animates over durationMs, which is
     * 1000 ms.
     */
    public class FixedScroller extends Scroller {
        private int durationMs = 1000;

        public FixedScroller(Context context) {
            super(context);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, durationMs);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, durationMs);
        }
    }

}
