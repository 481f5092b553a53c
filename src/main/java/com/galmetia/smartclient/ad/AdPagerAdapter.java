/*
 * Pager adapter that shows one AdItemView per ad held by its AdManager. It forwards the manager's
 * change notices to its own listener so the owner can refresh the pager. loadData first publishes
 * what is already cached, then asks the web API for the current list. Success stores that list
 * through updateAds, and failure falls back to checking downloads for the stored rows.
 */
package com.galmetia.smartclient.ad;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;

import app.log.AppLog;

import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.task.GetAdTask;
import com.galmetia.smartclient.task.WebApiTask2;
import com.galmetia.smartclient.webapi.model.ErrorData;

public class AdPagerAdapter extends PagerAdapter {
    public interface OnDataChangedListener {
        void onDataChanged();
    }

    /**
     * The manager is created with the adapter, so its table observer is registered from then on.
     * The callback reads listener when a notice arrives, not when this field is initialised, so it
     * sees the value the constructor set.
     */
    private AdManager adManager = new AdManager(new AdManager.OnAdsChangedListener() {
        @Override
        public void onAdsChanged() {
            listener.onDataChanged();
        }
    });

    private OnDataChangedListener listener;


    public AdPagerAdapter(OnDataChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view returned by instantiateItem, so releasing it here frees what it
        // holds once it leaves the pager.
        AdItemView adView = (AdItemView) object;
        container.removeView(adView);
        adView.release();
    }

    @Override
    public int getCount() {
        return adManager.getAdCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // position indexes the manager's current list, so this and getCount must see the same
        // list; both run on the UI thread.
        AdItemView view = new AdItemView(AppConfig.getInstance().getContext(), adManager.getAd(position));
        view.setTag(position);
        view.setupView();
        container.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    public void loadData() {
        adManager.loadCache();

        AppLog.warn("[AdPagerAdapter] loadData");
        GetAdTask task = new GetAdTask(Utils.getDIComponent(AppConfig.getInstance().getContext()), new WebApiTask2.Callback() {
            @Override
            public void onFail(ErrorData error) {
                AppLog.warn("[AdPagerAdapter] get ad fail");
                adManager.refreshList();
            }

            @Override
            public void onSuccess(Object result) {
                AppLog.warn("[AdPagerAdapter] get ad success");
                GetAdOutData getAdOutData = (GetAdOutData) result;
                adManager.updateAds(getAdOutData.AdList);
            }
        });

        task.execute();
    }

    /**
     * Stops the manager's table observer; call this when the pager is discarded.
     */
    public void release() {
        adManager.unregisterObserver();
    }

    /**
     * Reloads only from the local table, without contacting the web API.
     */
    public void refresh() {
        adManager.loadCache();
    }
}
