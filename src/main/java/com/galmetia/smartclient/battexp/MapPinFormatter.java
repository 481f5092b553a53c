/*
 * Produces Google Maps marker icons for station pins and cluster bubbles, caching them so the same
 * bitmap is not rebuilt on every redraw. Cluster icons are drawn by writing the count into a
 * supplied layout view and rendering that view to a bitmap, cached per count. Resource pins are
 * loaded from drawables and cached only for a fixed set of ids. Data-driven pins go through a
 * marker icon cache that calls makeMarkerIcon on a miss. clearCaches empties all three caches
 * together.
 */
package com.galmetia.smartclient.battexp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.SparseArray;
import android.view.View;

import app.log.AppLog;

import com.galmetia.network.maputil.pin.MapPinData;
import com.galmetia.network.maputil.pin.MarkerIconFactory;
import com.galmetia.network.maputil.pin.SelectMarkerIconFactory;
import com.galmetia.network.maputil.utils.DefaultMarkerIconItemCache;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.battexp.x.PinIconGenerator;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.util.Utils;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

public class MapPinFormatter {

    /**
     * Descriptors for resource pins, keyed by drawable id. Only ids accepted by isSelectedPin are
     * ever stored here.
     */
    private SparseArray<BitmapDescriptor> resourceIcons = new SparseArray<BitmapDescriptor>();
    /**
     * Cluster descriptors keyed by the number shown, so each count is rendered once until
     * clearCaches runs.
     */
    private SparseArray<BitmapDescriptor> clusterIcons = new SparseArray<BitmapDescriptor>();
    private MarkerIconFactory markerIconFactory;
    private SelectMarkerIconFactory selectMarkerIconFactory, altSelectMarkerIconFactory;
    private DefaultMarkerIconItemCache<BitmapDescriptor> markerIconCache;
    private View mapPinLayout, clusterLayout;


    public MapPinFormatter(View mapPinLayout, View clusterLayout) {
        this.mapPinLayout = mapPinLayout;
        this.clusterLayout = clusterLayout;
        Context context = mapPinLayout.getContext();
        markerIconFactory = new MarkerIconFactory(context);
        selectMarkerIconFactory = new SelectMarkerIconFactory(context);
        // An alternate selected-pin factory built from two PinIconGenerator instances. It is used
        // instead of the default one when Utils.isXmasEnabled() returns true.
        altSelectMarkerIconFactory = new SelectMarkerIconFactory(new PinIconGenerator(context), new PinIconGenerator(context));

        // The cache builds missing entries by calling makeMarkerIcon, so getMarkerIcon computes an
        // icon only the first time it sees a given pin data.
        markerIconCache = new DefaultMarkerIconItemCache<>(
                context, this::makeMarkerIcon, null);
    }


    /**
     * Renders a view off screen. The view is measured with UNSPECIFIED specs so it takes its
     * natural size, laid out at that size, then drawn onto a new ARGB_8888 bitmap of the same
     * dimensions.
     */
    private static Bitmap drawViewToBitmap(View v) {
        v.setDrawingCacheEnabled(true);
        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        v.buildDrawingCache(true);
        Bitmap bitmap = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        v.draw(c);
        v.setDrawingCacheEnabled(false);
        return bitmap;
    }

    public void clearCaches() {
        markerIconCache.clearAll();
        resourceIcons.clear();
        clusterIcons.clear();
    }

    /**
     * The single clusterLayout view is reused for every count, so its text is overwritten before
     * each render. For example, num 12 sets "12", draws the view and stores the descriptor under
     * key 12. Any failure is logged and returns null.
     */
    public BitmapDescriptor createClusteringBitmap(int num) {
        try {
            BitmapDescriptor mapPinBitmapDescriptor = clusterIcons.get(num);

            if (mapPinBitmapDescriptor != null) {
                return mapPinBitmapDescriptor;
            }

            FlatButton btn = clusterLayout.findViewById(R.id.num_txt);
            btn.setText(String.valueOf(num));

            Bitmap bmp = drawViewToBitmap(clusterLayout);
            mapPinBitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bmp);
            clusterIcons.put(num, mapPinBitmapDescriptor);

            return mapPinBitmapDescriptor;
        } catch (Exception e) {
            AppLog.errorTagged("MapPinFormat", " createClusteringBitmap:" + e + "," + Utils.getStackTrace(e));
            return null;
        }
    }



    /**
     * Not cached: each call builds a new bitmap. getMarkerIcon is the cached path, and it reaches
     * this method on a miss.
     */
    public BitmapDescriptor makeMarkerIcon(MapPinData mapPinData) {
        return BitmapDescriptorFactory.fromBitmap(markerIconFactory.makeIcon(mapPinData));
    }

    public BitmapDescriptor makeSelectMarkerIcon(MapPinData mapPinData) {
        // The factory is chosen on every call, so a change in the flag applies to the next
        // selected pin without clearing any cache.
        if (Utils.isXmasEnabled())
            return BitmapDescriptorFactory.fromBitmap(altSelectMarkerIconFactory.makeIcon(mapPinData));
        else
            return BitmapDescriptorFactory.fromBitmap(selectMarkerIconFactory.makeIcon(mapPinData));
    }

    /**
     * Looks in resourceIcons only for ids that isSelectedPin accepts. Any other id gets a new
     * descriptor on every call and is never stored. A null mapPinLayout on a cache miss returns
     * null.
     */
    public BitmapDescriptor createVmMapPinBitmapDescriptor(int resourceId) {
        try {
            BitmapDescriptor mapPinBitmapDescriptor = null;
            if ( isSelectedPin(resourceId))
                mapPinBitmapDescriptor = resourceIcons.get(resourceId);
            if (mapPinBitmapDescriptor != null)
                return mapPinBitmapDescriptor;
            if (mapPinLayout == null) {
                AppLog.errorTagged("MapPinFormat", "mMapPinLayout == null");
                return null;
            }

            mapPinBitmapDescriptor = BitmapDescriptorFactory.fromResource(resourceId);
            if(isSelectedPin(resourceId) )
                resourceIcons.put(resourceId, mapPinBitmapDescriptor);

            return mapPinBitmapDescriptor;
        } catch (Exception e) {
            AppLog.error("createVmMapPinBitmapDescriptor:" + e.toString() + "," + Utils.getStackTrace(e));
            return null;
        }
    }


    public BitmapDescriptor getMarkerIcon(MapPinData mapPinData) {
        return markerIconCache.getItem(mapPinData);
    }

    // drawables whose descriptors are kept in resourceIcons
    private static boolean isSelectedPin(int resourceId) {
        // Plain equality checks against a fixed list of drawable ids. Any id not in the list
        // returns false.
        return (resourceId == R.drawable.pin_large_vm_na ||
                resourceId == R.drawable.pin_small_charging ||
                resourceId == 2131231413 ||
                resourceId == R.drawable.map_large_pin_service_building_selected ||
                resourceId == R.drawable.map_large_pin_service_selected ||
                resourceId == R.drawable.map_large_pin_store_building_selected ||
                resourceId == 2131231417 ||
                resourceId == R.drawable.map_medium_pin_gostation ||
                resourceId == R.drawable.map_medium_pin_gostation_building ||
                resourceId == 2131231428 ||
                resourceId == 2131231429 ||
                resourceId == R.drawable.map_medium_pin_service_building ||
                resourceId == 2131231431 ||
                resourceId == R.drawable.map_medium_pin_store_building
                );

    }
}
