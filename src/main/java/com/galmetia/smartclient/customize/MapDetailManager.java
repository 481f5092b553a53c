/*
 * Holds the map location whose detail sheet is open as one shared instance, and drives the sheet
 * through local broadcasts whose action strings the page's receivers listen for. create makes the
 * instance only when none exists. hideDetailPage and onBack drop it through clear, and isActive
 * reports whether one is held. The static show, hide, expand, collapse and update calls need no
 * instance, and only hide also clears it. findMaintenanceByGuid reads maintenance entries from the
 * web API cache rather than the network.
 */
package com.galmetia.smartclient.customize;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galmetia.smartclient.cache.WebApiCache;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.model.r.MapLocation;
import com.galmetia.smartclient.webapi.model.vm.GetVmMaintenanceOutData;
import com.galmetia.smartclient.webapi.model.vm.VmMaintenance;

import app.log.AppLog;

import java.util.ArrayList;
import java.util.Arrays;

public class MapDetailManager
{
    /**
     * Null whenever no detail page is active; set only by create and reset only by clear, which
     * hideDetailPage and onBack reach.
     */
    private static MapDetailManager instance = null;

    private MapLocation mState;

    /**
     * Rating and zoom start at zero and change only through their setters; a new instance created
     * after clear starts at zero again.
     */
    private int mRating;

    private double mZoom;

    private MapDetailManager(MapLocation state)
    {
        mState = state;
    }

    public static void collapseDetailPage()
    {
        Intent intent = new Intent("com.galmetia.action.local.collapse_map_detail_page");
        LocalBroadcastManager.getInstance(AppConfig.getInstance().getContext()).sendBroadcast(intent);
    }

    public static void expandDetailPage()
    {
        Intent intent = new Intent("com.galmetia.action.local.expand_map_detail_page");
        LocalBroadcastManager.getInstance(AppConfig.getInstance().getContext()).sendBroadcast(intent);
    }

    public static MapDetailManager getInstance()
    {
        return instance;
    }

    /**
     * Broadcasts first, then clears, so after this call getInstance returns null and isActive is
     * false whether or not any receiver handled the broadcast.
     */
    public static void hideDetailPage()
    {
        AppLog.warnTagged("MapDetailDataManager", "hideDetailPage");
        Intent intent = new Intent("com.galmetia.action.local.hide_map_detail_page");
        LocalBroadcastManager.getInstance(AppConfig.getInstance().getContext()).sendBroadcast(intent);

        if (null != instance)
            instance.clear();
    }

    public static boolean isActive()
    {
        return (null != instance);
    }

    /**
     * If an instance already exists the given state is ignored and the old one is returned, so
     * switching to another location needs hideDetailPage, onBack or clear first.
     */
    public static MapDetailManager create(MapLocation state)
    {
        if (null == instance)
            instance = new MapDetailManager(state);

        return instance;
    }

    public static void showDetailPage()
    {
        Intent intent = new Intent("com.galmetia.action.local.show_map_detail_page");
        LocalBroadcastManager.getInstance(AppConfig.getInstance().getContext()).sendBroadcast(intent);
    }

    /**
     * The receiver reads the values from the extras "rating" and "bat_count".
     */
    public static void updateDetailPage(int rating, int batCount)
    {
        Intent intent = new Intent("com.galmetia.action.local.update_dp_map_detail_page");
        intent.putExtra("rating", rating);
        intent.putExtra("bat_count", batCount);
        LocalBroadcastManager.getInstance(AppConfig.getInstance().getContext()).sendBroadcast(intent);
    }

    public static void notifyCollapsed()
    {
        collapseDetailPage();
    }

    public static void notifyExpanded()
    {
        expandDetailPage();
    }

    /**
     * The sign-in tip opens the Google sign-in overlay, which MainActivity lays over the page on
     * this broadcast; the sheet itself keeps its state.
     */
    public static void notifySignInTipClicked()
    {
        AppLog.debugTagged("MapDetailDataManager", "notifySignInTipClicked");
        Intent intent = new Intent("com.galmetia.action.local.show_google_sign_in");
        LocalBroadcastManager.getInstance(AppConfig.getInstance().getContext()).sendBroadcast(intent);
    }

    public static void updateRating(int rating, int batCount)
    {
        updateDetailPage(rating, batCount);
    }

    /**
     * Back on the collapsed sheet closes the detail, so the held location is dropped as hideDetailPage
     * does.
     */
    public void onBack()
    {
        clear();
    }

    /**
     * Only locations of type 0 are searched; any other type returns null without touching the
     * cache. The scan stops at the first entry whose getVmGuid value equals the argument, so a
     * null argument never matches.
     */
    public VmMaintenance findMaintenanceByGuid(String guid)
    {
        VmMaintenance result = null;

        if (0 == mState.getType())
        {
            //get maintenance data from cache
            final GetVmMaintenanceOutData data = WebApiCache.getInstance().getCachedResult(GetVmMaintenanceOutData.class);

            // A missing cached maintenance response means no match; nothing is fetched here.
            if (null == data)
                return null;

            //convert from array to list
            final ArrayList<VmMaintenance> dataList = new ArrayList<VmMaintenance>(Arrays.asList(data.getMaintenanceList()));

            for (final VmMaintenance maintenance : dataList)
            {
                if (maintenance.getVmGuid().equals(guid))
                {
                    result = maintenance;
                    break;
                }
            }
        }

        return result;
    }

    public MapLocation getState()
    {
        return mState;
    }

    public int getRating()
    {
        return mRating;
    }

    public double getZoom()
    {
        return mZoom;
    }

    /**
     * Drops the static reference too, so this object can outlive clear, but getState on it then
     * returns null.
     */
    public void clear()
    {
        mState = null;
        instance = null;
    }

    public void setRating(int rating)
    {
        mRating = rating;
    }

    public void setZoom(double zoom)
    {
        mZoom = zoom;
    }
}
