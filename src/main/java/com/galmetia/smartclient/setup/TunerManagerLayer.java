/*
 * Hosts one tuner page view at a time inside this FrameLayout and switches between registered
 * pages by id. addTuner stores a page without a view. activateTuner releases and removes the
 * current page's view, then builds the new page's view, adds it at full size and resumes the page.
 * Each page view may hold a disable overlay. Showing or hiding it calls the page's onHide or
 * onShow, and while it is visible it swallows touches. Pages must be added before they are
 * activated, because an unknown id leaves no page active.
 */
package com.galmetia.smartclient.setup;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.setup.tuner.TunerPage;

public class TunerManagerLayer extends FrameLayout {

    /**
     * Set to this layer itself, so page views become direct children of it.
     */
    private FrameLayout container;
    private SparseArray<TunerEntry> tuners;
    private TunerEntry activeTuner;

    // swallows all touches on the disable overlay
    private OnTouchListener blockTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };

    public TunerManagerLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        tuners = new SparseArray<>();
        container = this;
    }

    public void addTuner(TunerPage tuner) {
        TunerEntry entry = TunerEntry.create(tuner, null);
        // SparseArray.append replaces the entry when the id is already present, so a second page
        // with the same id overrides the first.
        tuners.append(tuner.getPageId(), entry);
    }

    /**
     * With no active page this is always false; otherwise the active page's canShow decides.
     */
    public boolean canActivate(int pageId) {
        if (activeTuner == null) {
            return false;
        }
        return activeTuner.page.canShow(pageId);
    }

    public void showActiveDisable() {
        if (activeTuner == null) {
            return;
        }
        showDisable(activeTuner.page.getPageId());
    }

    public void showDisable(int pageId) {
        TunerEntry tuner = tuners.get(pageId);
        if (tuner == null) {
            return;
        }
        // Only the active entry holds a view, since activateTuner sets it and clears it when
        // switching, so ids of inactive pages do nothing here.
        if (tuner.view == null) {
            return;
        }

        View disableView = tuner.view.findViewById(R.id.disable_view);
        if (disableView == null) {
            return;
        }
        disableView.setVisibility(View.VISIBLE);
        // onHide is called only when the overlay was actually shown.
        tuner.page.onHide();
    }

    public void hideActiveDisable() {
        if (activeTuner == null) {
            return;
        }
        hideDisable(activeTuner.page.getPageId());
    }

    public void hideDisable(int pageId) {
        TunerEntry tuner = tuners.get(pageId);
        if (tuner == null) {
            return;
        }
        if (tuner.view == null) {
            return;
        }

        View disableView = tuner.view.findViewById(R.id.disable_view);
        if (disableView == null) {
            return;
        }
        disableView.setVisibility(GONE);
        // This mirrors showDisable: the overlay is hidden and then the page's onShow runs.
        tuner.page.onShow();
    }

    public TunerEntry getActivateTuner() {
        return activeTuner;
    }

    public void removeAll() {
        if (activeTuner != null) {
            // Only the active page is asked to release its view; the other entries never had one.
            activeTuner.page.releaseView();
        }
        container.removeAllViews();
        tuners.clear();
    }

    public void activateTuner(int pageId) {
        // The outgoing page releases its view before the view is detached and the entry's
        // reference is cleared.
        if (activeTuner != null) {
            activeTuner.page.releaseView();
            if (activeTuner.view != null) {
                container.removeView(activeTuner.view);
                activeTuner.view = null;
            }
        }

        // An unregistered id leaves activeTuner null, and with the previous view already removed
        // the layer is then empty.
        activeTuner = tuners.get(pageId);
        if (activeTuner != null) {
            TunerPage page = activeTuner.page;
            View tunerView = page.createView(this);
            // A page that returns no view is not added and does not get onResume.
            if (tunerView != null) {
                activeTuner.view = tunerView;
                View disableView = tunerView.findViewById(R.id.disable_view);
                if (disableView != null) {
                    // The overlay consumes every touch, so while it is visible the page controls
                    // beneath it get no input.
                    disableView.setOnTouchListener(blockTouchListener);
                }
                container.addView(tunerView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                page.onResume();
            }
        }
    }

    public void pauseActiveTuner() {
        if (activeTuner == null) {
            return;
        }
        // This calls onRefresh on the active page and does nothing when no page is active.
        activeTuner.page.onRefresh();
    }

    /**
     * Pairs a page with its current view, which stays null while the page is not active.
     */
    public static class TunerEntry {
        TunerPage page;
        View view;

        public static TunerEntry create(TunerPage page, View view) {
            TunerEntry entry = new TunerEntry();
            entry.page = page;
            entry.view = view;
            return entry;
        }
    }

}
