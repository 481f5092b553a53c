/*
 * Shows station, service and retailer pins plus zoom-level clusters on a Google Map, with overlays
 * for the user's location, the scooter and ratings. A one-shot fix from LocationHelper reaches
 * locationListener, which starts a reverse geocode and the nearby battery request. That request's
 * callback starts the web refresh tasks, and their callbacks reload rows from local content
 * providers through TaskManager. onTaskResult swaps vmDataList or clusterDataList and posts
 * ShowMarkerRunnable or ShowClusterRunnable, which diff keyed marker maps against the data.
 * filterType and currentZoom, set by the filter panel and onCameraIdle, decide each marker's
 * visibility, while LoadingTimer holds the overlay until ratings arrive.
 */
package com.galmetia.smartclient.battexp;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.galmetia.common.ui.component.SequenceImgTextureView;
import com.galmetia.network.maputil.pin.MapPinData;
import com.galmetia.network.maputil.pin.MapPinDataFactory;
import com.galmetia.network.maputil.utils.MaputilVersion;
import com.galmetia.smartclient.App;
import com.galmetia.smartclient.LocationConstants;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.btservice.ScooterServiceBinder;
import com.galmetia.smartclient.cache.WebResult;
import com.galmetia.smartclient.control.ActionBar;
import com.galmetia.smartclient.control.BaseFragment;
import com.galmetia.smartclient.control.HostedFragment;
import com.galmetia.smartclient.customize.GoogleSignInManager;
import com.galmetia.smartclient.customize.MapDetailManager;
import com.galmetia.smartclient.device.MessageSink;
import com.galmetia.smartclient.model.AppProviderUtils;
import com.galmetia.smartclient.model.SmartClientContract;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.model.r.GoStation;
import com.galmetia.smartclient.model.r.MapLocation;
import com.galmetia.smartclient.tips.TipsHelper;
import com.galmetia.smartclient.tips.TipsManager;
import com.galmetia.smartclient.util.DialogHelper;
import com.galmetia.smartclient.util.LocationHelper;
import com.galmetia.smartclient.util.NaviUtils;
import com.galmetia.smartclient.util.TaskManager;
import com.galmetia.smartclient.util.TrackHelper;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.analytics.AnalyticEventData;
import com.galmetia.smartclient.analytics.AnalyticsEvent;
import com.galmetia.smartclient.analytics.AnalyticsLogger;
import com.galmetia.smartclient.task.GetNearbyBatteryListTask;
import com.galmetia.smartclient.task.GetVmMaintenanceNoticeTask;
import com.galmetia.smartclient.task.MapClusterTask;
import com.galmetia.smartclient.task.MapDataTask;
import com.galmetia.smartclient.task.WebApiTask2;
import com.galmetia.smartclient.webapi.model.ErrorData;
import com.galmetia.smartclient.webapi.model.ScooterData;
import com.galmetia.smartclient.webapi.model.vm.VmRatingV2;
import com.galmetia.uilibgtc.landing.LandingViewModel;
import com.galmetia.uilibgtc.landing.ScooterAbnormalViewModel;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.joda.time.DateTime;

import app.log.AppLog;
import app.maintenance.Location2;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class MapPage extends HostedFragment
    implements GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener, GoogleMap.OnCameraIdleListener
               , TaskManager.TaskListener {

    /**
     * Request codes handed to TaskManager.submit; onTaskResult switches on them, so each
     * background load lands in its own case. The two VM-list loads use different codes because one
     * replaces vmDataList and the other merges into it.
     */
    private static final int TASK_RUN_GET_MAP_ALL_DATA = 1023;
    private static final int TASK_RUN_MAP_QUERY_ADDRESS = 1024;
    private static final int TASK_RUN_LOAD_MAP_AUTO_REFRESH_DATA = 1034;
    private static final int TASK_RUN_GET_MAP_CLUSTER_DATA = 1042;

    // Map control
    private MapContainer mapContainer;
    /**
     * Child map fragment, added in onCreateView under the tag "batt_exp_map_fragment" and looked
     * up by that tag when the view is restored.
     */
    private MapFragment mapFragment;
    private MapPinFormatter pinFormatter;
    /**
     * Null until onMapReady runs. Most map-touching methods return early while it is null;
     * centerCameraAndShowAllMarkers sets pendingMapReady instead.
     */
    private GoogleMap mMap;
    private LandingViewModel landingViewModel;
    private ImageView refreshButton;
    private ImageView filterButton;
    private ViewGroup filterView;
    private ViewGroup btnView;
    private View loadingView;
    private RelativeLayout discountPromoView;
    /**
     * Created in onCreateView. Its isLoading flag blocks the refresh button and marker clicks, and
     * makes a new my-location marker start transparent.
     */
    private LoadingTimer loadingTimer;
    private Circle rangeCircle;
    private SequenceImgTextureView sequenceView;
    private String pageTitle;
    private FilterPanel filterPanel;
    /**
     * Marker currently shown with its selected icon. dismissDetailState and a new click restore
     * its normal icon before replacing it; showMarkers and clearMapMarkers only drop the
     * reference.
     */
    private Marker activeMarker;
    /**
     * Holds the VM markers plus the my-location and scooter markers. removeMarkersInMap scans it
     * by station id, so the untagged markers are never matched there.
     */
    private final ArrayList<Marker> mapMarkers = new ArrayList<>();
    private final ArrayList<Marker> clusterMarkers = new ArrayList<>();
    private Marker scooterMarker = null;
    /**
     * True between onFragmentPaused and onFragmentResumed. The web task callbacks and the
     * cached-rating callback check it and drop results that arrive in between.
     */
    protected boolean fragmentPaused = false;
    private SensorHeadingTracker sensorTracker;
    /**
     * Maps the hash of station id + "type:" + type to the live marker, so updateAllVmMarkers can
     * reuse markers across data reloads instead of recreating them.
     */
    private SparseArray<Marker> vmMarkerMap;
    /**
     * Same scheme for clusters, but the key also holds zoom level and count. A cluster whose count
     * changes is therefore treated as a new marker, and the old one is removed.
     */
    private SparseArray<Marker> clusterMarkerMap;
    private ShowMarkerRunnable showMarkerRunnable;
    private ShowClusterRunnable showClusterRunnable;
    private View mapView;

    // AppLink
    private MapAppLinkParser mapAppLinkParam = new MapAppLinkParser();
    /**
     * Position of the station named by an app link. While it is set, centerCameraAndShowAllMarkers
     * centres on it instead of lastKnownLocation.
     */
    private Location targetLocation = null;
    /**
     * Found by checkAppLinkMarker while markers are created. loadingListener.onHide clicks it once
     * loading ends and then clears it.
     */
    private Marker appLinkMarker = null;

    // Map data
    private Marker myLocationMarker;
    /**
     * Replaced with a shallow clone on each full load. An auto-refresh result instead updates the
     * GoStation objects already in it.
     */
    private ArrayList<MapLocation> vmDataList = new ArrayList<>();
    /**
     * Replaced only while AppConfig clustering is on, and cleared on resume when it is off. While
     * it is empty, isVisibleAtZoom shows every station regardless of zoom.
     */
    private ArrayList<GoStation> clusterDataList = new ArrayList<>();
    /**
     * Cleared by fetchNearbyBatteryList before each request and appended to by
     * NearbyBatteryCallback.onSuccess.
     */
    private final ArrayList<GoStation> nearbyBatteryList = new ArrayList<>();
    /**
     * Created once per instance. The callback objects below get their weak page reference in
     * onCreateView through setPage.
     */
    private final ReverseGeocodeTask reverseGeocodeTask = new ReverseGeocodeTask();
    private final RefreshGoTaskCallback refreshGoCallback = new RefreshGoTaskCallback();
    private final RefreshClusterCallback refreshClusterCallback = new RefreshClusterCallback();
    private final NearbyBatteryCallback nearbyBatteryCallback = new NearbyBatteryCallback();
    private final AutoRefreshDataCallback autoRefreshCallback = new AutoRefreshDataCallback();
    private final MapMarkerUpdateCallback mapMarkerCallback = new MapMarkerUpdateCallback();

    // State
    private boolean pendingMapReady = false;
    /**
     * Pin type shown, compared with MapLocation.getType. Values 0 to 3 come from the filter panel
     * or an app link, -1 from a long press on the gostation button, and any value from the
     * abnormal view model's selected index.
     */
    private int filterType = 0;
    /**
     * Set when filterType changes. showMarkers then leaves the filter panel open, and
     * ShowMarkerRunnable clears the flag after the rebuild.
     */
    private boolean filterChanged = false;
    /**
     * Zoom last seen by onCameraIdle; it drives isVisibleAtZoom and isClusterMode. It starts at
     * 14, the zoom createCameraUpdate uses for filter 0.
     */
    private float currentZoom = 14.0f;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the page. The marker and cluster rebuild runnables and the button animations all
     * go through it.
     */
    private final Handler handler = new Handler();

    /**
     * Seeded from AppConfig in onCreateView and replaced by each fix in locationListener. Null
     * moves the camera to the default view and leaves the range circle off.
     */
    private Location lastKnownLocation;

    /**
     * A null location gives the default view at zoom 5; otherwise the zoom is 14 when filterType
     * is 0 and 13 for other filters, so filterType 2 centres at zoom 13. A failure inside the
     * factory returns null, and every caller skips the move on null.
     */
    private CameraUpdate createCameraUpdate(Location location) {
        CameraUpdate update;

        if (location == null) {
            // default camera position
            update = CameraUpdateFactory.newLatLngZoom(LocationConstants.CENTER_TW, 5.0f);
        }
        else {
            float zoom = (filterType == 0 ? 14.0f : 13.0f);
            LatLng pos = new LatLng(location.getLatitude(), location.getLongitude());
            CameraPosition cp = new CameraPosition.Builder().target(pos).zoom(zoom).build();
            try {
                update = CameraUpdateFactory.newCameraPosition(cp);
            }
            catch (Exception ex) {
                update = null;
                AppLog.warnTagged(TAG, "createCameraUpdate fail in pos " + ex);
            }
        }

        return update;
    }

    /**
     * Centres on the app-link station if one is pending, else on the last fix, and rebuilds
     * markers when the animation ends. onCancel also calls showMarkers, so a gesture that
     * interrupts the animation does not leave markers stale.
     */
    private void centerCameraAndShowAllMarkers() {
        if (mMap == null) {
            AppLog.warnTagged(TAG, "centerCameraAndShowAllMarkers map is null");
            pendingMapReady = true;
            return;
        }
        CameraUpdate update;
        if (targetLocation != null) {
            update = createCameraUpdate(targetLocation);
        }
        else {
            update = createCameraUpdate(lastKnownLocation);
        }

        // With no camera update, markers are still rebuilt right away.
        if (update != null) {
            try {
                mMap.animateCamera(update, new GoogleMap.CancelableCallback() {
                    @Override
                    public void onFinish() {
                        AppLog.warnTagged(TAG, "centerCameraAndShowAllMarkers animateCamera onFinish, call showMarkers()");
                        showMarkers();
                    }

                    @Override
                    public void onCancel() {
                        AppLog.warnTagged(TAG, "centerCameraAndShowAllMarkers animateCamera onCancel, call showMarkers()");
                        showMarkers();
                    }
                });
            }
            catch (Exception ex) {
                AppLog.errorTagged(TAG, "fail to createCameraUpdate " + ex.getMessage());
            }
        }
        else {
            showMarkers();
        }
    }

    /**
     * Diffs vmDataList against vmMarkerMap. Entries are consumed from a clone of the old map:
     * existing markers are reused with refreshed icon and visibility, missing ones are created,
     * and whatever stays in the clone is removed. A second entry with the same id and type finds
     * its key already consumed and gets a new marker; the new map keeps only the last marker for
     * that key.
     */
    private void updateAllVmMarkers() {
        if (mMap == null) return;

        System.currentTimeMillis();
        SparseArray<Marker> newVmMarkerMap = new SparseArray<>();

        SparseArray<Marker> oldMarkers = new SparseArray<>();
        if (vmMarkerMap != null)
            oldMarkers = vmMarkerMap.clone();

        for (MapLocation mapLoc : vmDataList) {
            // Example key: station id "A12" of type 0 hashes the string "A12type:0". The same
            // station under another type gets a different key.
            int hashKey = (mapLoc.getStationId() + "type:" + mapLoc.getType()).hashCode();

            Marker m = oldMarkers.get(hashKey);
            if (m == null) {
                // createVmMarker returns null when no icon could be made. Null is still stored
                // under the key, so the next pass tries to create the marker again.
                m = createVmMarker(mapLoc);
                if (m != null) {
                    mapMarkers.add(m);
                }
            }
            else {
                updateAppLinkMarkerIcon(mapLoc, m);
                updateMarkerVisibility(mapLoc, m);
                oldMarkers.remove(hashKey);
            }

            newVmMarkerMap.put(hashKey, m);
        }

        System.currentTimeMillis();

        // Markers left in the clone match no current data and are taken off the map.
        removeMarkersInMap(oldMarkers);

        // The swap comes last, so the loop only ever modifies the clone and never the previous
        // map.
        vmMarkerMap = newVmMarkerMap;
    }

    /**
     * For each stale marker, removes from the map and from mapMarkers every marker whose
     * MapLocation tag has the same station id. Matching is by id, not identity. Markers without a
     * MapLocation tag, such as my-location and the scooter, are never touched.
     */
    private void removeMarkersInMap(SparseArray<Marker> deletedMarkers) {
        if (deletedMarkers == null)
            return;
        // remove orphan markers in map
        try {
            for (int i = 0; i < deletedMarkers.size(); i++) {
                Marker md = deletedMarkers.valueAt(i);
                if (md == null) {
                    AppLog.debugTagged(TAG, "removeMarkersInMap markers obj is null");
                    continue;
                }
                MapLocation dMarkData = md.getTag() instanceof MapLocation ? (MapLocation) md.getTag() : null;
                if (dMarkData == null || dMarkData.getStationId() == null)
                    continue;
                Iterator<Marker> iterator = mapMarkers.iterator();
                while (iterator.hasNext()) {
                    Marker m = iterator.next();
                    if (m == null) {
                        AppLog.debugTagged(TAG, "removeMarkersInMap mMapMarkers m is null");
                        continue;
                    }
                    MapLocation nMarkData = m.getTag() instanceof MapLocation ? (MapLocation) m.getTag() : null;
                    if (nMarkData != null && nMarkData.getStationId() != null
                        && nMarkData.getStationId().equals(dMarkData.getStationId())) {
                        m.setVisible(false);
                        m.remove();
                        iterator.remove();
                    }
                }
            }
        }
        catch (Exception e) {
            // Any exception ends the whole pass and is logged, so markers after the failing one
            // stay in place.
            AppLog.errorTagged(TAG, "updateAllMarkers:" + e + "," + Utils.getStackTrace(e));
        }
    }

    /**
     * Applies the same reuse-and-diff scheme as updateAllVmMarkers to clusterDataList and
     * clusterMarkerMap. count totals new markers and visible reused ones for the log.
     */
    private void updateAllClusters() {
        if (mMap == null)
            return;

        AppLog.debugTagged(TAG, "updateAllClusters+");
        long s1 = System.currentTimeMillis();
        SparseArray<Marker> newClusterMarkerMap = new SparseArray<>();
        SparseArray<Marker> oldClusterMarkerMap = new SparseArray<>();
        if (clusterMarkerMap != null)
            oldClusterMarkerMap = clusterMarkerMap.clone();

        AppLog.warnTagged(TAG, "cluster list = " + clusterDataList.size());
        int count = 0;
        for (GoStation goStation : clusterDataList) {
            // Example key: id "G7" at zoom 9.5 with 12 members gives "G7zoomLevel:9.5count:12". A
            // count change yields a new key and a new marker.
            String key = goStation.getStationId() + "zoomLevel:" + goStation.getDefaultZoom() + "count:" + goStation.getCount();
            int hashKey = key.hashCode();

            Marker m = oldClusterMarkerMap.get(hashKey);
            if (m == null) {
                m = createClusterMarker(mMap, goStation);
                if (m != null) {
                    clusterMarkers.add(m);
                    ++count;
                }
            }
            else {
                // Reused markers get their visibility recomputed because filterType or currentZoom
                // may have changed since they were drawn. Clusters show only for filterType 0.
                boolean visibility = false;
                if (filterType == 0 && isVisibleAtZoom(goStation.getDefaultZoom()))
                    visibility = true;

                m.setVisible(visibility);

                if (visibility)
                    ++count;

                oldClusterMarkerMap.remove(hashKey);
            }
            newClusterMarkerMap.put(hashKey, m);
        }

        AppLog.debugTagged(TAG, "updateAllClusters-: " + (System.currentTimeMillis() - s1) + "ms, count = " + count);

        removeClustersInMap(oldClusterMarkerMap);

        clusterMarkerMap = newClusterMarkerMap;
    }

    /**
     * Cluster tags are GoStation objects read as MapLocation. Unlike removeMarkersInMap, a marker
     * is removed only if it is the stale marker itself, so other clusters sharing the same id
     * survive.
     */
    private void removeClustersInMap(SparseArray<Marker> deletedClusters) {
        if (deletedClusters == null)
            return;
        // remove orphan clusters in map
        try {
            for (int i = 0; i < deletedClusters.size(); i++) {
                Marker md = deletedClusters.valueAt(i);
                if (md == null)
                    continue;

                MapLocation dClusterData = md.getTag() instanceof MapLocation ? (MapLocation) md.getTag() : null;
                if (dClusterData == null || dClusterData.getStationId() == null) {
                    continue;
                }
                Iterator<Marker> iterator = clusterMarkers.iterator();
                while (iterator.hasNext()) {
                    Marker m = iterator.next();
                    if (m == null)
                        continue;

                    MapLocation nClusterData = m.getTag() instanceof MapLocation ? (MapLocation) m.getTag() : null;
                    if (nClusterData != null && nClusterData.getStationId() != null
                        && nClusterData.getStationId().equals(dClusterData.getStationId()) && m.equals(md)) {
                        m.setVisible(false);
                        m.remove();
                        iterator.remove();
                    }
                }
            }
        }
        catch (Exception e) {
            AppLog.errorTagged(TAG, "removeClustersInMap error: " + Utils.getStackTrace(e));
        }
    }

    private void showLocationRetryDialog() {
        // The dialog's button skips centring on the user and goes straight to loading station and
        // cluster data.
        DialogHelper.showNoDataConnectionDialogWithListener(getActivity(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // instead of showing default current location
                onCameraLocateCurrentCancelled();
            }
        });
    }

    /**
     * Resets the shared parser as well as the local target and marker, so the same link is not
     * handled twice.
     */
    private void clearAppLinkState() {
        MapAppLinkParser.getInstance().reset();
        targetLocation = null;
        appLinkMarker = null;
    }

    /**
     * Consumes the pending app link: copies and resets the shared parser, checks station id and
     * filter, applies the filter, then looks the station up in vmDataList by id, ignoring case. A
     * match sets targetLocation; no match clears the link but keeps any filter change. It must run
     * after vmDataList is loaded and before centerCameraAndShowAllMarkers, as onTaskResult does.
     */
    private void handleAppLinkStation() {
        mapAppLinkParam = MapAppLinkParser.getInstance().copy();
        clearAppLinkState();
        if (mapAppLinkParam == null) {
            AppLog.debug("MapPage getAppLinkStationLocation() skip (mapAppLinkParam is null)");
            return;
        }

        if (mapAppLinkParam.stationStoreId == null || mapAppLinkParam.stationStoreId.length() <= 0) {
            AppLog.debug("MapPage getAppLinkStationLocation() skip (no station_id)");
            return;
        }

        if (mapAppLinkParam.filter == null || mapAppLinkParam.filter.length() <= 0) {
            AppLog.debug("MapPage getAppLinkStationLocation() skip (no filter)");
            return;
        }

        // if filter changed, markers are rebuilt
        if (mapAppLinkParam.filter.equals("0")) {
            if (filterType != 0) {
                filterType = 0;
                filterChanged = true;
            }
        }
        else if (mapAppLinkParam.filter.equals("2")) {
            if (filterType != 1) {
                filterType = 1;
                filterChanged = true;
            }
        }
        else if (mapAppLinkParam.filter.equals("1")) {
            if (filterType != 2) {
                filterType = 2;
                filterChanged = true;
            }
        }
        else if (mapAppLinkParam.filter.equals("3")) {
            if (filterType != 3) {
                filterType = 3;
                filterChanged = true;
            }
        }
        else {
            AppLog.debug("MapPage getAppLinkStationLocation() skip (filter not match)" + mapAppLinkParam.filter);
            return;
        }

        for (int i = 0; i < vmDataList.size(); i++) {
            MapLocation ml = vmDataList.get(i);
            if (mapAppLinkParam.stationStoreId.equalsIgnoreCase(ml.getStationId())) {
                targetLocation = ml.toLocation();
                AppLog.debug("MapPage getAppLinkStationLocation()- (match)" + targetLocation);
                return;
            }
        }

        // No station id matched, so the camera falls back to lastKnownLocation.
        AppLog.debug("MapPage getAppLinkStationLocation()- (no id match)" + mapAppLinkParam.stationStoreId);
        clearAppLinkState();
    }

    /**
     * Redraws the dashed range circle around lastKnownLocation. Removing first keeps at most one
     * circle. Visibility then follows isClusterMode, so the circle shows only for filterType 0 at
     * zoom 11 or more.
     */
    public void updateRangeCircle() {
        AppLog.debugTagged(TAG, "updateRangeCircle mMap is null : " + (mMap == null));
        if (mMap == null)
            return;

        removeRangeCircle();

        AppLog.debugTagged(TAG, "updateRangeCircle mLastKnownLocation is null : " + (lastKnownLocation == null));
        if (lastKnownLocation == null)
            return;

        CircleOptions ops = createRangeCircleOptions(toLatLng(lastKnownLocation));
        AppLog.debugTagged(TAG, "updateRangeCircle CircleOptions is null : " + (ops == null));
        if (ops == null)
            return;

        rangeCircle = mMap.addCircle(ops);
        updateRangeCircleVisibility();
    }

    private void updateRangeCircleVisibility() {
        setRangeCircleVisible(isClusterMode());
    }

    private void removeRangeCircle() {
        if (rangeCircle != null) {
            rangeCircle.setVisible(false);
            rangeCircle.remove();
            rangeCircle = null;
        }
    }

    /**
     * Takes the scooter marker off both the map and mapMarkers, so later scans of that list do not
     * see it.
     */
    private void removeScooterMarker() {
        if (scooterMarker != null) {
            scooterMarker.remove();
            mapMarkers.remove(scooterMarker);
            scooterMarker = null;
        }
    }

    /**
     * Rebuilds the scooter marker from scratch on every update. Nothing is drawn when the map is
     * missing or the view model reports GTU inactive, but the old marker is removed in either
     * case.
     */
    private void updateScooterMarker(Double latitude, Double longitude) {
        removeScooterMarker();

        AppLog.debugTagged(TAG, "updateScooterMarker : <" + latitude + ", " + longitude + ">, map : " + mMap + ", Support Gtu : " + isGtuSupported());

        if (mMap != null && isGtuSupported()) {
            Location updatedScooterLocation = new Location("GTC");
            updatedScooterLocation.setLatitude(latitude);
            updatedScooterLocation.setLongitude(longitude);

            MarkerOptions ops = new MarkerOptions();
            scooterMarker = mMap.addMarker(ops.position(new LatLng(updatedScooterLocation.getLatitude(), updatedScooterLocation.getLongitude()))
                                              .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_radar_scooter_location))
                                              .anchor(.5f, .5f));
            mapMarkers.add(scooterMarker);
        }
    }

    /**
     * A null location, or one at zero coordinates as judged by isZeroCoordinate, removes the
     * marker instead of drawing it.
     */
    private void updateScooterLocation(Location2 location2) {
        if (location2 != null && !app.monitor.LocationHelper.isZeroCoordinate(location2)) {
            updateScooterMarker(location2.getLatitude(), location2.getLongitude());
        }
        else {
            removeScooterMarker();
        }
    }

    /**
     * Type 0 pins get an icon built from buildPinData (distance, battery count, opening state,
     * super station); other types use their own pin resource. A null icon means no marker is added
     * and null is returned. While an app-link target is pending and its marker is not yet found,
     * each new marker is checked against it.
     */
    private Marker createVmMarker(MapLocation ml) {
        BitmapDescriptor markerIcon;
        Marker m = null;

        if (ml.getType() == 0) {
            markerIcon = pinFormatter.getMarkerIcon(buildPinData(ml));
        }
        else {
            markerIcon = pinFormatter.createVmMapPinBitmapDescriptor(ml.getPinIcon());
        }

        if (markerIcon != null) {
            m = addVmMarker(mMap, ml, markerIcon);
        }

        if (targetLocation != null && appLinkMarker == null) {
            checkAppLinkMarker(ml, m);
        }

        return m;
    }

    /**
     * A pin is visible only when its type equals filterType and its default zoom fits the current
     * band. For example, a type 2 pin under filterType 2 is visible at any zoom, since
     * isVisibleAtZoom returns true for non-zero filters.
     */
    private Marker addVmMarker(GoogleMap map, MapLocation ml, BitmapDescriptor markerIcon) {
        MarkerOptions ops = new MarkerOptions();
        ops.icon(markerIcon).position(new LatLng(ml.getLatitude(), ml.getLongitude())).anchor(0.5f, 0.5f);
        // super stations are drawn above the other pins
        boolean isSuperStation = ml instanceof GoStation && ((GoStation) ml).getStationType() == 1;
        ops.zIndex(isSuperStation ? 1.0f : 0.0f);
        Marker m = map.addMarker(ops);
        // The tag carries the MapLocation that clicks, icon resets and removal read back.
        m.setTag(ml);
        m.setVisible(ml.getType() == filterType && isVisibleAtZoom(ml.getDefaultZoom()));
        return m;
    }

    /**
     * Cluster markers show the member count in their icon and are tagged with the GoStation. They
     * start visible only for filterType 0 at a matching zoom band.
     */
    private Marker createClusterMarker(GoogleMap map, GoStation cluster) {
        MarkerOptions ops = new MarkerOptions();
        ops.position(new LatLng(cluster.getLatitude(), cluster.getLongitude()));
        ops.icon(pinFormatter.createClusteringBitmap(cluster.getCount()));
        Marker m = map.addMarker(ops);
        m.setTag(cluster);
        m.setVisible(filterType == 0 && isVisibleAtZoom(cluster.getDefaultZoom()));
        return m;
    }

    /**
     * Records the marker for the linked station id, compared ignoring case. createVmMarker calls
     * this only while appLinkMarker is null, so the first match is kept.
     */
    private void checkAppLinkMarker(MapLocation md, Marker mk) {
        if (mapAppLinkParam != null &&
            mapAppLinkParam.stationStoreId != null && mapAppLinkParam.stationStoreId.length() > 0) {
            if (md != null && mk != null) {
                String id = md.getStationId();
                if (mapAppLinkParam.stationStoreId.equalsIgnoreCase(id)) {
                    appLinkMarker = mk;
                }
                return;
            }
            AppLog.debug("MapPage checkAndGetAppLinkMarker()skip " + md + "," + mk);
        }
    }

    /**
     * Returns the behaviour of the scooterDetail view, or null before the view exists or when the
     * layout has no such view. isDetailSheetShown and setSheetState rely on this null check.
     */
    private BottomSheetBehavior<View> getScooterDetailSheet() {
        final View view = getView();
        final View scooterDetail;

        if (view != null) {
            scooterDetail = view.findViewById(R.id.scooterDetail);

            if (scooterDetail != null) {
                return BottomSheetBehavior.from(scooterDetail);
            }
        }

        return null;
    }

    private void setSheetState(int state) {
        BottomSheetBehavior<View> sheet = getScooterDetailSheet();
        if (sheet != null) {
            sheet.setState(state);
        }
    }

    /**
     * Shows the scooter button and detail only when GTU is active, and then subscribes to the view
     * model's location. The subscription is bound to the view lifecycle, so the observer ends with
     * the view. landingViewModel must already be set; onViewCreated assigns it first.
     */
    private void initScooterDetail(View rootView) {
        final boolean isGtuSupported = isGtuSupported();
        final ImageView scooterButton = (ImageView) rootView.findViewById(R.id.btn_scooter);
        final View scooterDetail = rootView.findViewById(R.id.rootScooterDetail);

        scooterButton.setVisibility(isGtuSupported ? View.VISIBLE : View.GONE);
        scooterDetail.setVisibility(isGtuSupported ? View.VISIBLE : View.GONE);

        if (isGtuSupported) {
            scooterButton.setOnClickListener(v -> {
                onScooterIconClick(v);
            });

            landingViewModel.getLocationLive().observe(getViewLifecycleOwner(), newLocation -> {
                onGtuLocationUpdate(newLocation);
            });

            syncIntervalInfo();
        }
    }

    /**
     * Keeps the screen on while the engine is on; the paused page always passes false.
     */
    private void onEngineStateChanged(boolean on) {
        setKeepScreenOn(on, false);
    }

    /**
     * Runs for every observed scooter location, and once from onMapReady with the current value.
     * The camera jumps to the scooter only while a scooter request is pending.
     */
    private void onGtuLocationUpdate(Location2 location2) {
        AppLog.debugTagged(TAG, "updateGtuLocation : " + location2);
        updateScooterLocation(location2);

        if (shouldShowScooterDirectly()) {
            showScooterByUpdate(location2);
        }
    }

    /**
     * The pending flag is the one setLoadingBarVisible writes. The scooter button sets it;
     * moveButtonsAboveSheet and the pause path clear it.
     */
    private boolean shouldShowScooterDirectly() {
        if (!isGtuSupported()) {
            return false;
        }

        final boolean isRequestPending = landingViewModel.isRequestPending();
        AppLog.debugTagged(TAG, " show scooter directly: " + isRequestPending);
        return isRequestPending;
    }

    private boolean isGtuSupported() {
        return landingViewModel != null && landingViewModel.isGtuActive();
    }

    /**
     * Closes station detail and centres on the scooter marker. It relies on updateScooterLocation
     * having placed the marker just before.
     */
    private void showScooterByUpdate(Location2 location2) {
        if (mMap == null) {
            AppLog.debugTagged(TAG, " showScooterByUpdate:skip (map is null)");
            return;
        }

        dismissDetailState();
        centerScooterMarker();
    }

    /**
     * Stores the flag in the shared view model rather than toggling a view here.
     */
    private void setLoadingBarVisible(boolean visible) {
        landingViewModel.setRequestPending(visible);
    }

    /**
     * Marks a scooter request as pending and asks for a sync. When a new location arrives,
     * onGtuLocationUpdate sees the flag and centres on the scooter.
     */
    private void onScooterIconClick(View v) {
        if (getActivity() == null) return;

        setLoadingBarVisible(true);

        syncIntervalInfo();
    }

    /**
     * Handler that shows and hides the loading view with a one-second minimum display; message
     * 1000 is the delayed hide. It holds the page weakly, so a queued message does not keep the
     * page reachable.
     */
    private static class LoadingTimer extends Handler {
        interface LoadingListener {
            void onHide();

            void onShow();
        }

        private final WeakReference<MapPage> mRef;
        private final LoadingListener listener;
        /**
         * Set only when the loading view is actually shown. If it stays 0, hideLoadingDelayed
         * hides at once.
         */
        private long startTime;
        private boolean loading;

        LoadingTimer(MapPage activity, LoadingListener l) {
            mRef = new WeakReference<>(activity);
            listener = l;
        }

        private void cancelHideMessage() {
            removeMessages(1000);
        }

        /**
         * Clears the flag and any pending hide before touching the page, so isLoading is false
         * even if the page is gone. The view changes only while the fragment is added.
         */
        private void hideLoadingImmediate() {
            AppLog.debugTagged(TAG, "hideLoadingImmediate");
            loading = false;
            cancelHideMessage();

            MapPage activity = mRef.get();
            if (activity == null)
                return;

            //guard real ui
            if (activity.isAdded()) {
                if (activity.loadingView != null) {
                    activity.loadingView.setVisibility(View.GONE);
                }
            }

            if (listener != null) {
                listener.onHide();
            }
        }

        /**
         * Enforces the one-second minimum. Shown 400 ms ago, the hide is posted for 600 ms later;
         * shown 1500 ms ago, it hides now. Any earlier pending hide is cancelled first.
         */
        void hideLoadingDelayed() {
            cancelHideMessage();
            long current = System.currentTimeMillis();
            long elapse = current - startTime;
            if (elapse > 1000) {
                hideLoadingImmediate();
            }
            else {
                sendEmptyMessageDelayed(1000, 1000 - elapse);
            }
        }

        boolean isLoading() {
            return loading;
        }

        /**
         * Sets the flag before the page check, so isLoading becomes true even when the page is
         * gone. When the page exists, the listener then hides the my-location marker and disables
         * gestures.
         */
        void showLoading() {
            loading = true;
            cancelHideMessage();

            MapPage activity = mRef.get();
            if (activity == null)
                return;

            if (activity.isAdded()) {
                if (activity.loadingView != null) {
                    startTime = System.currentTimeMillis();
                    activity.loadingView.setVisibility(View.VISIBLE);
                }
            }

            if (listener != null) {
                listener.onShow();
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // Only message 1000 is handled; other messages are ignored.
            switch (msg.what) {
                case 1000:
                    hideLoadingImmediate();
                    break;
            }
        }
    }

    /**
     * Handles the MapClusterTask result. Success reloads clusters from the database; failure loads
     * the built-in zoom-level points through loadClusterData(false). Both are dropped while the
     * page is paused.
     */
    private static class RefreshClusterCallback implements WebApiTask2.Callback {
        private WeakReference<MapPage> pageRef;

        /**
         * Replaces the weak reference only when it was never set, has been cleared, or points at
         * another page instance.
         */
        public void setPage(MapPage page) {
            MapPage p = pageRef == null ? null : pageRef.get();
            if (p == null || p != page) {
                pageRef = new WeakReference<>(page);
            }
        }

        @Override
        public void onFail(ErrorData errorData) {
            AppLog.errorTagged(TAG, "onRefreshClusterTask onFail");
            MapPage page = pageRef.get();
            if (page == null) return;
            if (page.fragmentPaused) {
                AppLog.warnTagged(TAG, "onRefreshClusterTask:onFail skip (fragment paused)");
                return;
            }

            page.loadClusterData(false);
        }

        @Override
        public void onSuccess(Object data) {
            AppLog.debugTagged(TAG, "onRefreshClusterTask onSuccess");
            MapPage page = pageRef.get();
            if (page == null) return;
            if (page.fragmentPaused) {
                AppLog.warnTagged(TAG, "onRefreshClusterTask:onSuccess skip (fragment paused)");
                return;
            }

            page.loadClusterData(true);
        }
    }

    /**
     * Both outcomes continue with refreshAllData, so the station and cluster refresh runs even
     * when the nearby battery list fails.
     */
    private static class NearbyBatteryCallback implements WebApiTask2.Callback {
        private WeakReference<MapPage> pageRef;

        @Override
        public void onFail(ErrorData errorData) {
            MapPage page = pageRef == null ? null : pageRef.get();
            if (page == null) return;

            AppLog.debugTagged(TAG, "getNearbyBatteryList end onFail");
            page.refreshAllData();
        }

        @Override
        public void onSuccess(Object data) {
            MapPage page = pageRef == null ? null : pageRef.get();
            if (page == null) return;

            // The task result is cast without a check; a null list just adds nothing.
            ArrayList<GoStation> newData = (ArrayList<GoStation>) data;
            if (newData != null) {
                page.nearbyBatteryList.addAll(newData);
            }

            AppLog.debugTagged(TAG, "getNearbyBatteryList end onSuccess");
            page.refreshAllData();
        }

        public void setPage(MapPage page) {
            MapPage p = pageRef == null ? null : pageRef.get();
            if (p == null || p != page) {
                pageRef = new WeakReference<>(page);
            }
        }
    }

    /**
     * When a marker is reused, only stations in nearbyVmIds get their rating-based pin rebuilt;
     * other reused markers keep their icon.
     */
    private void updateAppLinkMarkerIcon(MapLocation ml, Marker markerObj) {
        if (isNearbyVmId(ml.getStationId())) {
            setMarkerPin(buildPinData(ml), markerObj);
        }
    }

    /**
     * Reapplies the addVmMarker visibility rule to reused markers.
     */
    private void updateMarkerVisibility(MapLocation ml, Marker markerObj) {
        boolean visibility = (ml.getType() == filterType && isVisibleAtZoom(ml.getDefaultZoom()));
        markerObj.setVisible(visibility);
    }

    /**
     * nearbyVmIds is refilled by initNearbyLocationVmIdsAndRating and cleared on pause.
     */
    private boolean isNearbyVmId(String stationId) {
        return stationId != null && stationId.length() > 0 && nearbyVmIds.contains(stationId);
    }

    /**
     * With filterType other than 0, or no cluster data, everything passes. Above zoom 11 only
     * items with default zoom 16 show; below 4.5 only items at 4.5 show. In between, an item shows
     * when currentZoom lies in [zoom, zoom + 0.5). At 7.2 an item with zoom 7.0 shows and one with
     * 7.5 does not; at exactly 11, items with zoom 11.0 show but zoom-16 items do not.
     */
    private boolean isVisibleAtZoom(float goStationZoom) {
        boolean visible = true;

        if (filterType != 0) {
            visible = true;
        }
        else if (clusterDataList.size() == 0) {
            visible = true;
        }
        else {
            if (currentZoom > 11.f) {
                if (goStationZoom != 16.0f)
                    visible = false;
            }
            else if (currentZoom < 4.5f) {
                if (goStationZoom != 4.5f)
                    visible = false;
            }
            else if (currentZoom >= goStationZoom && currentZoom < goStationZoom + 0.5) {
                visible = true;
            }
            else
                visible = false;
        }

        return visible;
    }

    /**
     * Filter 0 at zoom 11 or more, where zoom-16 pins replace clusters. The range circle is shown
     * only in this mode.
     */
    private boolean isClusterMode() {
        return (filterType == 0 && currentZoom >= 11.f);
    }

    /**
     * Calls setVisible only when the state actually changes.
     */
    private void setRangeCircleVisible(boolean visible) {
        if (rangeCircle != null && rangeCircle.isVisible() != visible) {
            rangeCircle.setVisible(visible);
        }
    }

    /**
     * Closes the detail page and, unless the filter just changed, the filter panel, then moves the
     * buttons down. It posts the VM rebuild, and the cluster rebuild when cluster data exists.
     * Removing a runnable before posting it collapses repeated calls into one pending run.
     */
    private void showMarkers() {
        if (mMap == null) {
            AppLog.debugTagged(TAG, "showMarkers map is null");
            return;
        }
        AppLog.debugTagged(TAG, "showMarkers()");

        MapDetailManager.hideDetailPage();

        if (!filterChanged) {
            filterPanel.hidePanel();
            filterButton.setSelected(false);
            if (!isDetailSheetShown()) {
                moveButtonsDown();
            }
        }
        activeMarker = null;

        // wait for the sequence animation before rebuilding the markers
        handler.removeCallbacks(showMarkerRunnable);
        if (sequenceView.isPlaying()) {
            handler.postDelayed(showMarkerRunnable, sequenceView.getTotalDuration());
        }
        else {
            handler.post(showMarkerRunnable);
        }

        if (!clusterDataList.isEmpty()) {
            handler.removeCallbacks(showClusterRunnable);
            handler.post(showClusterRunnable);
        }

    }

    /**
     * Replaces the my-location marker at lastKnownLocation. The marker is flat, so
     * azimuthListener's rotation applies relative to the map. It starts transparent while loading,
     * and showMyLocationMarker reveals it when loading ends.
     */
    private void updateMyLocationMarker() {
        if (lastKnownLocation == null || mMap == null) {
            AppLog.warnTagged(TAG, "updateMyLocationMarker:" + lastKnownLocation + "," + mMap);
            return;
        }
        AppLog.debugTagged(TAG, "updateMyLocationMarker " + lastKnownLocation.toString());

        if (myLocationMarker != null) {
            myLocationMarker.remove();
            mapMarkers.remove(myLocationMarker);
            myLocationMarker = null;
        }

        try {
            LatLng latLng = toLatLng(lastKnownLocation);
            MarkerOptions ops = new MarkerOptions();

            myLocationMarker = mMap.addMarker(ops.position(latLng)
                                                 .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_radar_mylocation))
                                                 .flat(true)
                                                 .anchor(.5f, .5f));
            mapMarkers.add(myLocationMarker);

            if (loadingTimer.isLoading()) {
                myLocationMarker.setAlpha(0.f);
            }
        }
        catch (Exception ex) {
            AppLog.error("MapPageupdateMyLocationMarker:" + ex + "," + Utils.getStackTrace(ex));
        }
    }

    /**
     * True only when the scooter sheet exists and is fully expanded.
     */
    private boolean isDetailSheetShown() {
        return (getScooterDetailSheet() != null && getScooterDetailSheet().getState() == BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Centres on the scooter marker at the filter-dependent zoom, then expands the sheet and moves
     * the buttons when the animation finishes. With no scooter marker, a no-data dialog offers
     * performInitialLocate instead. A cancelled animation leaves the sheet and the pending flag as
     * they were.
     */
    private void centerScooterMarker() {
        AppLog.debugTagged(TAG, "centerScooterMarker <" + mMap + ", " + scooterMarker + ">");

        if (mMap == null) return;

        if (scooterMarker == null) {
            showNoDataConnectionDialog();
            return;
        }

        final Location loc = new Location("GTC");
        loc.setLatitude(scooterMarker.getPosition().latitude);
        loc.setLongitude(scooterMarker.getPosition().longitude);
        final CameraUpdate update = createCameraUpdate(loc);

        if (update == null) {
            return;
        }

        mMap.animateCamera(update, new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                moveButtonsAboveSheet();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void resetLoadingBar() {
        setLoadingBarVisible(false);
    }

    /**
     * The buttons move down even when GTU is inactive.
     */
    private void collapseScooterDetail() {
        if (isGtuSupported()) {
            setSheetState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        moveButtonsDown();
    }

    /**
     * Expands the scooter sheet and places the button bar relative to the top of
     * rootScooterDetail, offset by the sheet margin dimension. The pending scooter request is
     * cleared whether or not GTU is active.
     */
    private void moveButtonsAboveSheet() {
        if (isGtuSupported()) {
            setSheetState(BottomSheetBehavior.STATE_EXPANDED);
            AppLog.debugTagged("moveButtonsAbove", "getView : " + getView());

            if (getView() != null) {
                final View rootView = getView().findViewById(R.id.rootScooterDetail);
                final int translate = getResources()
                    .getDimensionPixelSize(R.dimen.map_page_scooter_detail_bg_margin_top);
                postButtonTranslate(rootView, translate);

            }
        }

        resetLoadingBar();
    }

    /**
     * Slides the button bar so its bottom sits margin pixels above the map view's bottom. Example:
     * map top 100, height 1600, bar top 1200, height 200, margin 40 gives offset 1700 - 1400 - 40
     * = 260. Window positions already include the current translation, so the offset is added to
     * it. The promo view is hidden even when the page is not added.
     */
    private void moveButtonsDown() {
        discountPromoView.setVisibility(View.INVISIBLE);

        if (!isAdded()) {
            AppLog.warnTagged(TAG, "moveButtonsDown:skip (isAdded() is false)");
            return;
        }
        int[] btnLoc = new int[2];
        btnView.getLocationInWindow(btnLoc);
        int[] mapLoc = new int[2];
        mapView.getLocationInWindow(mapLoc);
        int margin = getResources().getDimensionPixelOffset(R.dimen.map_refresh_button_margin_bottom);

        int offset = mapLoc[1] + mapView.getMeasuredHeight() - (btnLoc[1] + btnView.getMeasuredHeight()) - margin;

        ObjectAnimator moveAnimator = ObjectAnimator
            .ofFloat(btnView, View.TRANSLATION_Y, btnView.getTranslationY() + offset);

        AnimatorSet aniSet = new AnimatorSet();
        aniSet.setDuration(300);
        aniSet.playTogether(moveAnimator);
        aniSet.start();
    }

    /**
     * Gap in window pixels from the bottom of belowView plus margin down to the top of buttonView.
     * A positive value means buttonView sits lower.
     */
    private int calcButtonOffset(View buttonView, View belowView, int margin) {
        return getViewTopInWindow(buttonView) - (getViewTopInWindow(belowView) + belowView.getMeasuredHeight()) - margin;
    }
    private int getViewTopInWindow(View view) {
        int[] loc = new int[2];
        view.getLocationInWindow(loc);
        return loc[1];
    }

    /**
     * With destDistance 0, the bar ends margin pixels above belowView; the filter button uses this
     * with the filter panel.
     */
    private void moveButtonsToDefault(View belowView) {
        postButtonTranslate(belowView, 0);
    }

    /**
     * Called with the arguments swapped, so the offset is top(belowView) - bottom(btnView) -
     * (margin - destDistance). Adding it puts the bar's bottom at belowView's top minus margin
     * plus destDistance. Example: below top 900, bar bottom 1000, margin 40, dest 0 gives -140,
     * moving the bar up 140 pixels.
     */
    private void translateButtonsBy(View belowView, int destDistance) {
        int offset = calcButtonOffset(belowView, btnView,
                                      getResources().getDimensionPixelOffset(R.dimen.map_refresh_button_margin_bottom) - destDistance);
        ObjectAnimator moveAnimator = ObjectAnimator
            .ofFloat(btnView, View.TRANSLATION_Y, btnView.getTranslationY() + offset);

        AnimatorSet aniSet = new AnimatorSet();
        aniSet.setDuration(300);
        aniSet.playTogether(moveAnimator);
        aniSet.start();
    }

    /**
     * Posted rather than run directly, so window positions are read only after the work already
     * queued on the handler.
     */
    private void postButtonTranslate(View belowView, int destDistance) {
        handler.postDelayed(() -> {
            translateButtonsBy(belowView, destDistance);
        }, 0);
    }

    /**
     * After 100 ms, moves the bar by 2 * margin - barTop - getCurrentPageIndex(). Its top then
     * lands at 2 * margin minus that value in window pixels, since the measured height cancels
     * out.
     */
    private void showDetailAfterDelay(boolean isExpand) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int[] btnLoc = new int[2];
                btnView.getLocationInWindow(btnLoc);
                int actionBarHeight = ((MainActivity) host).getCurrentPageIndex();
                int margin = getResources().getDimensionPixelOffset(R.dimen.map_refresh_button_margin_bottom);

                int off = btnView.getMeasuredHeight() - actionBarHeight - (btnLoc[1] + btnView.getMeasuredHeight()) + margin * 2;
                ObjectAnimator moveAnimator = ObjectAnimator
                    .ofFloat(btnView, View.TRANSLATION_Y, btnView.getTranslationY() + off);

                AnimatorSet aniSet = new AnimatorSet();
                aniSet.setDuration(300);
                aniSet.playTogether(moveAnimator);
                aniSet.start();
            }
        }, 100);

    }

    /**
     * Posted rebuild of the VM markers, then the my-location marker, the range circle and the map
     * pin tip. It reaches the page through the callback's weak reference.
     */
    private static class ShowMarkerRunnable implements Runnable {
        private final WeakReference<MapMarkerUpdateCallback> callbackRef;

        private ShowMarkerRunnable(MapMarkerUpdateCallback callback) {
            callbackRef = new WeakReference<>(callback);
        }

        @Override
        public void run() {
            AppLog.debugTagged(TAG, "ShowMarkerRunnable run+");
            long t1 = System.currentTimeMillis();

            MapMarkerUpdateCallback callback = callbackRef.get();
            // A collected callback ends the run silently.
            if (callback == null) return;

            MapPage page = callback.pageRef.get();
            // updateAllVmMarkers reads filterChanged through nothing; the flag is only read in
            // showMarkers, so resetting it after the rebuild is enough.
            page.updateAllVmMarkers();

            //reset
            page.filterChanged = false;

            //add myLocation marker
            page.updateMyLocationMarker();

            //add range circle
            page.updateRangeCircle();

            long t2 = System.currentTimeMillis();
            AppLog.debugTagged(TAG, "ShowMarkerRunnable run-: " + (t2 - t1) + "ms");

            callback.onUpdateFinished();
        }
    }

    /**
     * Rebuilds cluster markers and then starts waitHideLoading, so in the normal flow the overlay
     * hides after a cluster pass once ratings are ready.
     */
    private static class ShowClusterRunnable implements Runnable {
        private final WeakReference<MapPage> pageRef;


        private ShowClusterRunnable(MapPage pageRef) {
            this.pageRef = new WeakReference<>(pageRef);
        }

        @Override
        public void run() {
            AppLog.debugTagged(TAG, "ShowClusterRunnable run+" + Thread.currentThread().getId());
            long t1 = System.currentTimeMillis();

            MapPage page = pageRef.get();
            if (page == null) return;

            page.updateAllClusters();
            long t2 = System.currentTimeMillis();
            AppLog.debugTagged(TAG, "ShowClusterRunnable run-: " + (t2 - t1) + "ms");
            page.waitHideLoading();
        }
    }

    /**
     * ShowMarkerRunnable calls onUpdateFinished here when a rebuild ends. It shows tip 2 with an
     * image when the page is resumed and TipsManager reports the tip not yet shown.
     */
    private static class MapMarkerUpdateCallback {
        private WeakReference<MapPage> pageRef;

        public void setPage(MapPage page) {
            MapPage p = pageRef == null ? null : pageRef.get();
            if (p == null || p != page) {
                pageRef = new WeakReference<>(page);
            }
        }

        public void onUpdateFinished() {
            AppLog.debugTagged(TAG, "UpdateMapMarkerCallback onFinish");
            final BaseFragment page = pageRef.get();
            if (page == null) return;

            if (page.isFragmentResumed()) {
                showMapPinTips();
            }
        }

        private void showMapPinTips() {
            MapPage page = pageRef.get();
            if (!page.isFragmentResumed()) {
                AppLog.warnTagged(TAG, "showMapPinTips isResumeCalled() is false");
                return;
            }

            if (TipsManager.getInstance().isShown(2)) {
                return;
            }

            TipsManager.getInstance().showTipWithImage(page.getActivity(), 2, null);
        }
    }

    /**
     * Success reloads the VM list for an in-place merge and reloads clusters from the database;
     * failure only logs, leaving current data on screen. Unlike the other web callbacks, it does
     * not check fragmentPaused.
     */
    private static class AutoRefreshDataCallback implements WebApiTask2.Callback {
        private WeakReference<MapPage> pageRef;

        public void setPage(MapPage page) {
            MapPage p = pageRef == null ? null : pageRef.get();
            if (p == null || p != page) {
                pageRef = new WeakReference<>(page);
            }
        }

        @Override
        public void onFail(ErrorData errorData) {
            AppLog.errorTagged(TAG, "AutoRefreshDataCallback onFail");
        }

        @Override
        public void onSuccess(Object data) {
            AppLog.debugTagged(TAG, "AutoRefreshDataCallback onSuccess");
            MapPage page = pageRef.get();
            if (page == null) return;

            page.loadVmDataAutoRefresh(); // VM 地圖圖標
            page.loadClusterData(true);
        }
    }

    /**
     * Handles the MapDataTask result. Success and failure both reload the VM list from the local
     * provider through loadVmDataTask, so the map shows stored rows even when the web refresh
     * fails. Both are dropped while the page is paused.
     */
    private static class RefreshGoTaskCallback implements WebApiTask2.Callback {
        private WeakReference<MapPage> pageRef;

        public void setPage(MapPage page) {
            MapPage p = pageRef == null ? null : pageRef.get();
            if (p == null || p != page) {
                pageRef = new WeakReference<>(page);
            }
        }

        @Override
        public void onFail(ErrorData errorData) {
            AppLog.errorTagged(TAG, "RefreshGoTaskCallback onFail");
            MapPage page = pageRef.get();
            if (page == null) {
                AppLog.errorTagged(TAG, "RefreshGoTaskCallback onFail: skip (page is null)");
                return;
            }
            if (page.fragmentPaused) {
                AppLog.warnTagged(TAG, "RefreshGoTaskCallback onFail: skip (fragment paused)");
                return;
            }

            page.loadVmDataTask();
        }

        @Override
        public void onSuccess(Object data) {
            AppLog.debugTagged(TAG, "RefreshGoTaskCallback onSuccess");

            MapPage page = pageRef.get();
            if (page == null) {
                AppLog.errorTagged(TAG, "RefreshGoTaskCallback onSuccess: skip (page is null)");
                return;
            }
            if (page.fragmentPaused) {
                AppLog.warnTagged(TAG, "RefreshGoTaskCallback onSuccess: skip  (fragment paused)");
                return;
            }
            page.loadVmDataTask();
        }
    }

    /**
     * Run by TaskManager to reverse-geocode the fix held by AppConfig, which locationListener
     * writes just before submitting this. The first result's locality, uppercased with Locale.US,
     * becomes the title. Without network the result has neither data nor code set. Any exception,
     * including an empty list or a null locality, marks the result failed.
     */
    private static class ReverseGeocodeTask implements Callable<Object> {
        @Override
        public Object call() {
            WebResult geoAddr = new WebResult<>();
            Location loc = AppConfig.getInstance().getLastKnownLocation();
            Context ctx = AppConfig.getInstance().getContext();
            Geocoder geocoder = new Geocoder(ctx, Locale.getDefault());
            List<Address> results;
            try {
                if (Utils.isNetworkAvailable(ctx)) {
                    results = geocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
                    Address addr = results.get(0);
                    geoAddr.setData(addr.getLocality().toUpperCase(Locale.US));
                    geoAddr.setErrorCode(WebResult.HTTP_SUCCESS);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                geoAddr.setErrorCode(WebResult.HTTP_FAILED);
            }
            return geoAddr;
        }
    }

    /**
     * Filter popup. Its buttons report types 0, 2, 1 and 3 (gostation, store, service, retailer)
     * to the listener and mark themselves selected; a long press on gostation reports -1.
     */
    private static class FilterPanel {
        private boolean panelShown;
        private FilterListener listener;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final AnimatorSet animatorSet = new AnimatorSet();
        private final ViewGroup panelView;
        private final ViewGroup gostationButton;
        private final ViewGroup storeButton;
        private final ViewGroup serviceButton;
        private final ViewGroup retailerButton;

        public interface FilterListener {
            void onFilterSelected(int type);
        }

        /**
         * Hides the panel at once and cancels a pending show.
         */
        public void hidePanel() {
            panelShown = false;
            panelView.setVisibility(View.INVISIBLE);
            animatorSet.end();
            handler.removeCallbacks(showRunnable);
        }

        public boolean isPanelShown() {
            return panelShown;
        }

        public void setFilterListener(FilterListener l) {
            listener = l;
        }

        /**
         * Keeps the panel invisible and shows it 50 ms later through showRunnable. A repeated call
         * replaces the pending show.
         */
        public void showPanel(int type) {
            panelShown = true;
            updateSelection(type);
            panelView.setVisibility(View.INVISIBLE);
            animatorSet.end();
            handler.removeCallbacks(showRunnable);
            handler.postDelayed(showRunnable, 50);
        }

        /**
         * Uses the same type numbering as logLandingPage: 1 service, 2 store, 3 retailer.
         */
        private void updateSelection(int type) {
            gostationButton.setSelected(type == 0);
            storeButton.setSelected(type == 2);
            serviceButton.setSelected(type == 1);
            retailerButton.setSelected(type == 3);
        }

        /**
         * Reads the panel's current Y and drops it 30 pixels. Over 300 ms it then fades from 0 to
         * 1 and slides back, so a panel at Y 500 animates from 530 to 500.
         */
        private final Runnable showRunnable = new Runnable() {
            @Override
            public void run() {
                AnimatorSet aniSet = new AnimatorSet();
                panelView.setAlpha(0.f);
                float y = panelView.getY();
                panelView.setY(y + 30);
                panelView.setVisibility(View.VISIBLE);

                ObjectAnimator alphaAni = ObjectAnimator.ofFloat(panelView, "Alpha", 1.0f);
                ObjectAnimator yAni = ObjectAnimator.ofFloat(panelView, "Y", y + 30, y);
                aniSet.setDuration(300);
                aniSet.playTogether(alphaAni, yAni);
                aniSet.start();
            }
        };

        private FilterPanel(ViewGroup panel) {
            panelView = panel;
            gostationButton = (ViewGroup) panel.findViewById(R.id.filter_gostation_view);
            gostationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onFilterSelected(0);
                        updateSelection(0);
                    }
                }
            });

            gostationButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        // -1 matches no pin type, so with filterType -1 addVmMarker hides every VM
                        // pin, and clusters stay hidden because they need filterType 0.
                        listener.onFilterSelected(-1);
                        updateSelection(-1);
                    }
                    return true;
                }
            });
            storeButton = (ViewGroup) panel.findViewById(R.id.filter_store_view);
            storeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onFilterSelected(2);
                        updateSelection(2);
                    }
                }
            });
            serviceButton = (ViewGroup) panel.findViewById(R.id.filter_service_view);
            serviceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onFilterSelected(1);
                        updateSelection(1);
                    }
                }
            });
            retailerButton = (ViewGroup) panel.findViewById(R.id.filter_retailer_view);
            retailerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onFilterSelected(3);
                        updateSelection(3);
                    }
                }
            });

            // Returning true consumes every touch on the panel background, so taps there do not
            // fall through.
            panel.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
    }

    /**
     * Gives every marker an info window inflated from empty_info_window, which replaces the
     * default title window. The showInfoWindow calls elsewhere display this layout.
     */
    private static class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        private final WeakReference<Activity> activityRef;

        public MarkerInfoWindowAdapter(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public View getInfoWindow(Marker marker) {
            final Activity activity = activityRef.get();
            if (activity == null) return null;

            return activity.getLayoutInflater()
                           .inflate(R.layout.empty_info_window, null, false);
        }

        @Override
        public View getInfoContents(Marker marker) {
            // The map uses this only when getInfoWindow returns null, which happens once the
            // activity is gone.
            return null;
        }
    }

    private static final String TAG = "MapPage";

    public static MapPage newInstance() {
        return new MapPage();
    }

    /**
     * Sends the page tag as a command to the page manager; onDestroyView later sends it as data.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MessageSink sink = getPageManager();
        if (sink != null) {
            sink.sendCommand(TAG);
        }
    }

    /**
     * Runs after each camera move. It switches the title at zoom 8, closes the panel and details,
     * and posts rebuilds when the zoom crosses a band edge. currentZoom still holds the old zoom
     * during the checks and is updated at the end.
     */
    @Override
    public void onCameraIdle() {
        HostedFragment activePage = NaviUtils.getActivePage();
        boolean isTopAct = activePage instanceof MapPage;

        // mMap is set here, because this listener is registered only in onMapReady.
        float newZoom = mMap.getCameraPosition().zoom;
        AppLog.warnTagged(TAG, "onCameraIdle, zoom level old = " + currentZoom + ", new = " + newZoom + ","+isTopAct+","+activePage);

        if(isTopAct) {
            // At zoom 8 or less the title becomes R.string.map_title_taiwan; above that it shows
            // the geocoded locality.
            if (newZoom <= 8.0f) {
                ActionBar.getInstance().setTitle(getString(R.string.map_title_taiwan));
            } else {
                ActionBar.getInstance().setTitle(pageTitle);
            }
        }
        // At zoom 8 or less with filter 0, the scooter and station details close. Otherwise the
        // buttons move down only when no detail page or sheet is open.
        if (newZoom <= 8.0f && filterType == 0) {
            collapseScooterDetail();
            dismissDetailState();
            filterButton.setSelected(false);
            filterPanel.hidePanel();
        }
        else {
            if (!MapDetailManager.isActive() && !isDetailSheetShown()) {
                moveButtonsDown();
            }
            filterButton.setSelected(false);
            filterPanel.hidePanel();
        }

        // Debug setting: the title shows the zoom with two decimals, for example "cam=12.35".
        if (AppConfig.getInstance().isShowZoomLevel()) {
            ActionBar.getInstance().setTitle(
                "cam=" + String.format(Locale.getDefault(), "%.02f", newZoom)
            );
        }

        if (filterType == 0) {

            // switching between head clusters and set of clusters
            if ((currentZoom >= 4.5f && newZoom < 4.5f)
                || (currentZoom < 4.5f && newZoom >= 4.5f)) {

                handler.removeCallbacks(showClusterRunnable);
                handler.post(showClusterRunnable);
            }
            // inside set of clusters
            else if (currentZoom >= 4.5f && newZoom >= 4.5f && currentZoom < 11.0f && newZoom < 11.0f) {
                // Rebuilds clusters when the zoom changes its half-step bucket. Going from 6.9 to
                // 7.1 gives buckets 13 and 14, so a rebuild runs; going from 7.1 to 7.4 stays in
                // bucket 14, so none does.
                if (Math.abs((int) (currentZoom * 2.0f) - (int) (newZoom * 2.0f)) >= 1) {
                    handler.removeCallbacks(showClusterRunnable);
                    handler.post(showClusterRunnable);
                }
            }
            // switching between clusters and stations
            if ((currentZoom >= 11.0f && newZoom < 11.0f)
                || (currentZoom < 11.0f && newZoom >= 11.0f)) {
                // Crossing zoom 11 swaps between cluster markers and zoom-16 pins, so both marker
                // sets are rebuilt.
                handler.removeCallbacks(showMarkerRunnable);
                handler.post(showMarkerRunnable);

                handler.removeCallbacks(showClusterRunnable);
                handler.post(showClusterRunnable);
            }
        }

        currentZoom = newZoom;

        // The range circle tracks cluster mode, which depends on the zoom just stored.
        updateRangeCircleVisibility();
    }

    /**
     * mMap.clear removes every marker and circle from the map, so all local references are dropped
     * to match. The emptied key maps make the next showMarkers create every marker again.
     */
    private void clearMapMarkers() {

        if (vmMarkerMap != null)
            vmMarkerMap.clear();

        if (clusterMarkerMap != null)
            clusterMarkerMap.clear();

        if (mMap != null) {
            mMap.clear();
        }

        if (mapMarkers != null)
            mapMarkers.clear();

        if (clusterMarkers != null)
            clusterMarkers.clear();

        activeMarker = null;
        myLocationMarker = null;

        rangeCircle = null;
    }

    /**
     * Clears the formatter's caches and stops receiving task results before the view is torn down.
     */
    @Override
    public void onDestroyView() {
        pinFormatter.clearCaches();
        TaskManager.getInstance().removeListener(this);
        MessageSink sink = getPageManager();
        if (sink != null) {
            sink.sendData(TAG);
        }
        super.onDestroyView();
    }

    /**
     * Registers for task results, marks this page active, attaches or finds the map fragment, and
     * wires views and callbacks. loadingTimer, showMarkerRunnable and showClusterRunnable are all
     * created here before anything can post them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        TaskManager.getInstance().addListener(this);
        AppLog.debugTagged(TAG, "maputil version " + MaputilVersion.getLibraryVersion());

        NaviUtils.setActivePage(this);

        // On restore, the child fragment manager has already re-added the map fragment, so it is
        // looked up by tag instead of adding a second one. Either way the ready listener is
        // attached again.
        if (savedInstanceState == null) {
            mapFragment = MapFragment.newInstance();
            mapFragment.setOnMapReadyListener(mapReadyListener);
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.replace(R.id.map, mapFragment, "batt_exp_map_fragment");
            ft.commitAllowingStateLoss();
        }
        else {
            mapFragment = (MapFragment) getChildFragmentManager().findFragmentByTag("batt_exp_map_fragment");
            mapFragment.setOnMapReadyListener(mapReadyListener);
        }

        View v = inflater.inflate(R.layout.page_batt_exp_map, container, false);
        mapContainer = (MapContainer) v;
        loadingView = v.findViewById(R.id.map_loading);
        filterView = (ViewGroup) v.findViewById(R.id.filter_view);
        filterPanel = new FilterPanel(filterView);
        btnView = (ViewGroup) v.findViewById(R.id.btn_view);
        discountPromoView = (RelativeLayout) v.findViewById(R.id.map_discount_promote);
        discountPromoView.setOnClickListener(this::openRidingPlans);
        refreshButton = (ImageView) v.findViewById(R.id.btn_refresh);
        mapView = v.findViewById(R.id.map);
        loadingTimer = new LoadingTimer(this, loadingListener);

        refreshGoCallback.setPage(this);
        refreshClusterCallback.setPage(this);
        nearbyBatteryCallback.setPage(this);
        autoRefreshCallback.setPage(this);
        mapMarkerCallback.setPage(this);
        showMarkerRunnable = new ShowMarkerRunnable(mapMarkerCallback);
        showClusterRunnable = new ShowClusterRunnable(this);

        // Template views that MapPinFormatter uses for pin and cluster icons.
        View pinView = inflater.inflate(R.layout.map_pin_gostation, container, false);
        View clusterView = inflater.inflate(R.layout.map_clustering_circle, container, false);
        pinFormatter = new MapPinFormatter(pinView, clusterView);

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performRefreshButton();
            }
        });

        filterButton = (ImageView) v.findViewById(R.id.btn_filter);
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the filter panel. Opening it closes scooter and station detail and moves
                // the buttons next to the panel; closing it moves them back down.
                discountPromoView.setVisibility(View.INVISIBLE);
                boolean showPanel = !filterPanel.isPanelShown();
                if (showPanel) {
                    filterButton.setSelected(true);
                    filterPanel.showPanel(filterType);
                    collapseScooterDetail();
                    dismissDetailState();
                    moveButtonsToDefault(filterView);
                }
                else {
                    filterPanel.hidePanel();
                    filterButton.setSelected(false);
                    moveButtonsDown();
                }
            }
        });

        // Only a real change triggers a rebuild and a landing log; selecting the current type
        // again does nothing.
        filterPanel.setFilterListener(new FilterPanel.FilterListener() {
            @Override
            public void onFilterSelected(int type) {
                if (filterType != type) {
                    filterType = type;
                    filterChanged = true;

                    showMarkers();

                    logLandingPage(filterType);
                }
            }
        });

        lastKnownLocation = AppConfig.getInstance().getLastKnownLocation();
        // Registered with azimuthListener on resume and unregistered on pause.
        sensorTracker = SensorHeadingTracker.getInstance(getActivity());
        sequenceView = (SequenceImgTextureView) v.findViewById(R.id.iv_sequence);
        return v;
    }

    /**
     * Logs one landing event for each type 0 to 3; -1 and any other value only log an error.
     */
    private void logLandingPage(int type) {
        if (type == 0) {
            AnalyticsLogger.logPageLanding(AnalyticsEvent.MAP_GOSTATION);
        }
        else if (type == 1) {
            AnalyticsLogger.logPageLanding(AnalyticsEvent.MAP_SERVICE_CENTER);
        }
        else if (type == 2) {
            AnalyticsLogger.logPageLanding(AnalyticsEvent.MAP_RETAIL_STORE);
        }
        else if (type == 3) {
            AnalyticsLogger.logPageLanding(AnalyticsEvent.MAP_AUTHORIZED_RETAILER);
        }
        else {
            AppLog.error("MapPage logPageLandingOn:skip," + type);
        }
    }

    /**
     * Ignored while loading or detached. It needs an enabled location provider, else a settings
     * dialog appears, and network, else a retry dialog appears. It then shows loading and asks for
     * one fix, which arrives in locationListener.
     */
    private void performRefreshButton() {
        AppLog.debugTagged(TAG, "performRefreshBtn");
        FragmentActivity activity = getActivity();
        if (activity == null || loadingTimer.isLoading())
            return;

        // Located by GPS module
        if (LocationHelper.getInstance().isLocationProviderEnabled()) {
            if (!Utils.isNetworkAvailable(activity)) {
                showLocationRetryDialog();
            }
            else {
                TrackHelper.logTrackScreen("gostation_page", "current_location_btn");
                collapseScooterDetail();
                dismissDetailState();
                setLoadingState(true);
                LocationHelper.getInstance().updateLocationOnce();

            }
        }
        else {
            DialogHelper.showLocationSourceDialog(activity);
        }
    }

    private void setLoadingState(boolean isLoading) {
        if (isLoading) {
            loadingTimer.showLoading();
        }
        else {
            loadingTimer.hideLoadingDelayed();
        }
    }

    /**
     * Checks network before the provider, the reverse of performRefreshButton. With no provider,
     * the overlay is hidden and the settings dialog shown, and this path starts no data load.
     */
    private void performInitialLocate() {
        if (!Utils.isNetworkAvailable(getActivity())) {
            showLocationRetryDialog();
        }
        else {
            // Located by GPS module
            if (LocationHelper.getInstance().isLocationProviderEnabled()) {
                collapseScooterDetail();
                dismissDetailState();
                setLoadingState(true);
                LocationHelper.getInstance().updateLocationOnce();
            }
            else {
                setLoadingState(false);
                DialogHelper.showLocationSourceDialog(getActivity());
            }
        }
    }

    /**
     * A tap on empty map closes the filter panel, the station detail and the scooter sheet.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        filterPanel.hidePanel();
        filterButton.setSelected(false);
        dismissDetailState();
        collapseScooterDetail();
    }

    /**
     * Closes station detail, restores the selected marker's normal icon and shows the my-location
     * info window. The buttons stay where they are while the filter panel is open.
     */
    private void dismissDetailState() {
        if (!isAdded()) {
            return;
        }
        MapDetailManager.hideDetailPage();
        if (!filterPanel.isPanelShown()) {
            moveButtonsDown();
        }
        if (activeMarker != null) {
            resetMarkerIcon(activeMarker);
            activeMarker = null;
        }
        if (myLocationMarker != null) {
            myLocationMarker.showInfoWindow();
        }
    }

    /**
     * Rebuilds the normal icon for the marker's type and anchors it at its centre. Markers without
     * a MapLocation tag are left alone.
     */
    private void resetMarkerIcon(Marker marker) {
        if (marker == null) return;

        MapLocation markerData = marker.getTag() instanceof MapLocation ? (MapLocation) marker.getTag() : null;
        if (markerData == null)
            return;
        if (markerData.getType() == 0) {
            MapPinData pinData = buildPinData(markerData);
            setMarkerPin(pinData, marker);
        }
        else {
            BitmapDescriptor icon = pinFormatter.createVmMapPinBitmapDescriptor(markerData.getPinIcon());
            marker.setIcon(icon);
        }
        marker.setAnchor(0.5f, 0.5f);
    }

    /**
     * Null pin data leaves the icon unchanged.
     */
    private void setMarkerPin(MapPinData pinData, Marker marker) {
        if (pinData != null) {
            BitmapDescriptor markerIcon = pinFormatter.getMarkerIcon(pinData);
            marker.setIcon(markerIcon);
        }
    }

    /**
     * Swaps in the selected icon and anchors it at bottom centre, so the pin's tip rests on the
     * location.
     */
    private void selectVmMarker(Marker marker, int rating, boolean isRequestRating, int batteryCount) {
        //update marker icon
        if (marker == null) {
            AppLog.debugTagged(TAG, " selectVmMarker:skip (marker is null)");
            return;
        }

        MapLocation markerData = marker.getTag() instanceof MapLocation ? (MapLocation) marker.getTag() : null;
        if (markerData == null)
            return;
        MapPinData pinData = buildPinData(markerData);
        BitmapDescriptor icon = pinFormatter.makeSelectMarkerIcon(pinData);
        if (icon != null) {
            marker.setIcon(icon);
        }
        marker.setAnchor(0.5f, 1.f);
    }

    /**
     * Returns true whenever it handles the click, which stops the map's default camera move and
     * info window. Guards run in order: page not added, repeat click on the open marker, loading,
     * hidden marker. After them, clusters zoom in, untagged markers show an info window again, and
     * station pins become the active marker with detail shown.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if (!isAdded()) {
            AppLog.warnTagged(TAG, " onMarkerClick:skip (isAdded() is false)");
            return false;
        }
        if (marker.equals(activeMarker) && MapDetailManager.isActive()) {
            AppLog.warnTagged(TAG, " onMarkerClick:skip (isDetailActive is true, and marker is activeMarker");
            return true;
        }
        if ((marker.equals(activeMarker) && MapDetailManager.isActive()) || loadingTimer.isLoading()) {
            AppLog.warnTagged(TAG, " onMarkerClick:skip (isLoading is true)");
            return true;
        }
        if (!marker.isVisible()) {
            AppLog.warnTagged(TAG, " onMarkerClick:skip (marker is not visible)");
            return true;// inactive
        }

        MapLocation markerData = marker.getTag() instanceof MapLocation ? (MapLocation) marker.getTag() : null;

        // A GoStation with default zoom below 16 is a cluster. A one-member cluster zooms to 16;
        // larger ones step up by 2, or by 1, capped at 16. From zoom 9 the camera goes to 11, from
        // 14.5 to 15.5, and from 15.2 to 16.
        if (markerData instanceof GoStation && markerData.getDefaultZoom() < 16.0f) {
            AppLog.warnTagged(TAG, "data: " + markerData.getStationId() + ", (" + markerData.getLatitude() + ", " + markerData.getLongitude() + ")");
            if (((GoStation) markerData).getCount() == 1) {
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(markerData.getLatitude(), markerData.getLongitude()), 16.0f));
            }
            else {
                if (currentZoom + 2.f < 16.0f)
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(markerData.getLatitude(), markerData.getLongitude()), currentZoom + 2.f));
                else if (currentZoom + 1.f < 16.0f)
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(markerData.getLatitude(), markerData.getLongitude()), currentZoom + 1.f));
                else
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(markerData.getLatitude(), markerData.getLongitude()), 16.0f));
            }
            return true;
        }

        // Untagged markers, such as my-location or the scooter, only bring back an info window.
        if (markerData == null) {
            if (activeMarker != null) {
                activeMarker.showInfoWindow();
            }
            else {
                if (myLocationMarker != null) {
                    myLocationMarker.showInfoWindow();
                }
            }

            return true;
        }

        if (myLocationMarker != null && activeMarker == null) {
            myLocationMarker.showInfoWindow();
        }

        TrackHelper.logTrackScreen("gostation_page", markerData.getStationId());
        if (activeMarker != null) {
            resetMarkerIcon(activeMarker);
        }

        activeMarker = marker;
        if (!(marker.getTag() instanceof MapLocation)) {
            AppLog.debugTagged(TAG, "onMarkerClick wrong marker data");
            return true;
        }
        if (discountPromoView != null) {
            discountPromoView.setVisibility(View.INVISIBLE);
        }
        MapLocation markerData2 = (MapLocation) marker.getTag();
        // Type 0 stations request ratings for stations within 2000 of the marker, then log detail
        // and navigation events.
        if (markerData2.getType() == 0) {
            Location target = new Location("vm");
            target.setLongitude(markerData2.getLongitude());
            target.setLatitude(markerData2.getLatitude());

            refreshNearbyVmIds(target, vmDataList);
            logVmDetail(markerData2);
        }
        // Creates a fresh MapDetailManager for this marker before showDetailPage is called.
        refreshActiveMarkerDetail(false);

        filterPanel.hidePanel();
        filterButton.setSelected(false);

        marker.showInfoWindow();

        MapDetailManager.showDetailPage();
        showDetailAfterDelay(false);

        return true;
    }

    private void logVmDetail(MapLocation markerData2) {
        MapPinData pinData2 = buildPinData(markerData2);
        AnalyticsLogger.sendEvent(AnalyticEventData.MapPin.detailEvent(pinData2));
        AnalyticsLogger.sendEvent(AnalyticEventData.MapPin.navigationEvent(pinData2));
    }

    /**
     * Returns the battery count from the cached rating for type 0 pins, or 0 when there is no
     * rating or for other types. Types 1 to 3 get their selected static pin.
     */
    private int updateActiveMarker(MapLocation markerData, boolean isRequestRating) {
        int availability = 0;
        if (markerData == null) {
            AppLog.warnTagged(TAG, "updateActiveMarker:skip (markerData is null)");
            return 0;
        }

        if (markerData.getType() == 0) {
            VmRatingV2 item = MapRatingManager.getInstance().getVmRatingV2(markerData);
            int rating = 0;
            if (item != null) {
                rating = item.Rating;
                availability = item.BatteryCount;
            }

            AppLog.debugTagged(TAG, "updateActiveMarker:moveButtonsUp(VM)" + true + ","
                                    + ((item != null) ? item.Rating : null) + "," + isRequestRating);

            if (isRequestRating) {
                isRequestRating = GoogleSignInManager.isAvailable();
            }

            selectVmMarker(activeMarker, rating, isRequestRating, availability);
        }
        else if (markerData.getType() == 1 || markerData.getType() == 2 || markerData.getType() == 3) {
            setVmPinIcon(activeMarker);
        }
        return availability;
    }

    /**
     * Updates the active marker's icon and computes the distance in km from lastKnownLocation. It
     * then discards the previous detail manager and creates a new one carrying that distance and
     * the battery count.
     */
    private void refreshActiveMarkerDetail(boolean isRequestRating) {
        if (activeMarker == null)
            return;

        if (!(activeMarker.getTag() instanceof MapLocation))
            return;

        MapLocation markerData = (MapLocation) activeMarker.getTag();

        int batteryCount = updateActiveMarker(markerData, isRequestRating);

        double distanceKm = Utils.getDistanceKm(markerData.getLatitude(), markerData.getLongitude(), lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());

        if (MapDetailManager.getInstance() != null)
            MapDetailManager.getInstance().clear();

        collapseScooterDetail();
        MapDetailManager.hideDetailPage();
        MapDetailManager detailManager = MapDetailManager.create((MapLocation) activeMarker.getTag());
        detailManager.setZoom(distanceKm);
        detailManager.setRating(batteryCount);
    }

    /**
     * Uses the tagged location's selected pin resource, or pin_large_vm when the tag is missing,
     * and anchors it at bottom centre.
     */
    private void setVmPinIcon(Marker marker) {
        MapLocation markerData = marker.getTag() instanceof MapLocation ? (MapLocation) marker.getTag() : null;
        BitmapDescriptor icon;
        int resId = markerData == null ? R.drawable.pin_large_vm : markerData.getPinIconSelected();
        icon = pinFormatter.createVmMapPinBitmapDescriptor(resId);
        if (icon != null)
            marker.setIcon(icon);
        marker.setAnchor(0.5f, 1.f);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppLog.debugTagged(TAG, "onPause");
        // Auto sign-in is switched off whenever the page pauses.
        GoogleSignInManager.setAutoSignIn(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLog.debugTagged(TAG, "onResume");
        sendAbnormalMessage();
    }

    private void onPauseCleanup() {
    }

    /**
     * Marks the page active and resumed, starts heading updates and logs the landing. With
     * clustering off, cluster data is dropped so every station shows. If Google sign-in is neither
     * available nor signed in, it signs out and skips locating and loading entirely.
     */
    @Override
    public void onFragmentResumed() {
        super.onFragmentResumed();
        fragmentPaused = false;
        NaviUtils.setActivePage(this);
        sendAbnormalMessage();
        sensorTracker.register(azimuthListener);

        TrackHelper.openTrackUrl(getActivity(), "MAPS");
        logLandingPage(filterType);

        if (!AppConfig.getInstance().isMapClustering()) {
            clusterDataList.clear();
        }

        if (!GoogleSignInManager.isAvailable() && !GoogleSignInManager.isSignedIn()) {
            MapDetailManager.hideDetailPage();

            GoogleSignInManager.signOut();

        }
        else {
            doFragmentResumedTask();
        }

    }

    /**
     * Runs the resume work in order: engine receiver, current engine state, preference listener
     * once, location listener, then the initial fix and a scooter sync. A SecurityException passes
     * the fine-location permission to Utils.sendToMainActivity; other exceptions are logged.
     */
    private void doFragmentResumedTask() {
        AppLog.debugTagged(TAG, "doFragmentResumedTask");
        try {
            registerEngineReceiver();

            boolean isEngineON = ScooterServiceBinder.getInstance().isScooterEngineOn();
            onEngineStateChanged(isEngineON);

            //for update from other page
            if (!sharedPrefRegistered) {
                AppConfig.getInstance().regPrefListener(prefListener);
                sharedPrefRegistered = true;
            }

            //request current location with waiting UI.
            LocationHelper.getInstance().setListener(locationListener);

            AppLog.debugTagged(TAG, "doFragmentResumedTask " + shouldShowScooterDirectly());

            performInitialLocate();

            syncIntervalInfo();

        }
        catch (SecurityException e) {
            AppLog.error("MapPage.onFragmentResumed:" + e + "," + Utils.getStackTrace(e));
            Utils.sendToMainActivity(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        catch (Exception e) {
            AppLog.error("MapPage.onFragmentResumed:" + e + "," + Utils.getStackTrace(e));
        }
    }

    private void syncIntervalInfo() {
        if (isGtuSupported()) {
            App.getDIComponent().getIntervalInfoSyncManager().sync();
        }
    }

    /**
     * When the abnormal view model's selection is not -1, posts message 1111 after 500 ms,
     * replacing one still pending. The handler then resets the selection and uses the index as
     * filterType.
     */
    private void sendAbnormalMessage() {
        ScooterAbnormalViewModel viewModel = getAbnormalViewModel();

        if (viewModel == null) {
            return;
        }

        if (viewModel.getSelectedIndex() != -1) {
            Message msg = createAbnormalMessage(viewModel.getSelectedIndex(), true);
            abnormalHandler.removeMessages(msg.what);
            abnormalHandler.sendMessageDelayed(msg, 500);
        }
    }

    private int getMessageArg(@NonNull Message message) {
        return message.arg1;
    }

    /**
     * Scoped to the activity, so this page shares the instance with others in it; returns null
     * once detached.
     */
    private ScooterAbnormalViewModel getAbnormalViewModel() {
        return getActivity() != null ?
               new ViewModelProvider(
                   getActivity(),
                   App.getDIComponent()
                      .provideScooterAbnormalViewModelProvider()).get(
                   ScooterAbnormalViewModel.class) : null;
    }

    /**
     * arg1 carries the index the handler reads; arg2 holds callSBC as 1 or 0.
     */
    private Message createAbnormalMessage(int selectedIndex, boolean callSBC) {
        Message msg = new Message();
        msg.what = 1111;
        msg.arg1 = selectedIndex;
        msg.arg2 = callSBC ? 1 : 0;
        return msg;
    }
    /**
     * Registered on each resume through doFragmentResumedTask and unregistered in
     * onFragmentPaused.
     */
    private void registerEngineReceiver() {
        IntentFilter engIF = new IntentFilter();
        engIF.addAction("com.galmetia.smartclient.egnine.act");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(engineReceiver, engIF);
    }

    private void unregisterEngineReceiver() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(engineReceiver);
    }

    /**
     * Success and cancellation of the locate animation lead to the same reload of stations and
     * clusters.
     */
    private void onCameraLocateCurrentComplete() {
        AppLog.debugTagged(TAG, "onCameraLocateCurrentComplete");
        loadVmDataTask();
        loadClusterData(true);
    }

    private void onCameraLocateCurrentCancelled() {
        AppLog.debugTagged(TAG, "onCameraLocateCurrentCancelled");
        loadVmDataTask();
        loadClusterData(true);
    }

    /**
     * Loads VM rows from the provider, then appends the type two, type one and type four
     * locations, and returns them in a WebResult marked success. onTaskResult replaces vmDataList
     * with the result under TASK_RUN_GET_MAP_ALL_DATA.
     */
    private void loadVmDataTask() {
        Callable<Object> getMapData = new Callable<Object>() {
            @Override
            public Object call() {
                WebResult wireStationPair = new WebResult<>();
                ArrayList<MapLocation> dataList = new ArrayList<>();
                HashMap<String, MapLocation> stationIdMap = new HashMap<>();
                loadVmList(dataList, stationIdMap);
                AppProviderUtils.loadTypeTwoLocations(dataList);
                AppProviderUtils.loadTypeOneLocations(dataList);
                AppProviderUtils.loadTypeFourLocations(dataList);

                wireStationPair.setData(dataList);
                wireStationPair.setErrorCode(WebResult.HTTP_SUCCESS);
                return wireStationPair;
            }
        };
        TaskManager.getInstance().submit(TASK_RUN_GET_MAP_ALL_DATA, getMapData, true);
    }

    /**
     * true reads the CVM provider; false expands CamZoomLevel.getAllPoints into one GoStation per
     * point at that level's zoom. Either way the result reaches onTaskResult under
     * TASK_RUN_GET_MAP_CLUSTER_DATA.
     */
    public void loadClusterData(final boolean fromDatabase) {
        Callable<Object> getClusterData = new Callable<Object>() {
            @Override
            public Object call() {
                WebResult cluster = new WebResult<>();
                // Built on a worker thread into a local list. The field clusterDataList is only
                // replaced in onTaskResult.
                ArrayList<GoStation> clusterDataList = new ArrayList<>();

                if (fromDatabase) {
                    //load from database
                    loadAllClusterVms(clusterDataList);
                }
                else {
                    for (CamZoomLevel jsonData : CamZoomLevel.getAllPoints()) {
                        ZoomLevelItem[] items = jsonData.ClusterPoints;
                        int count = 0;
                        for (ZoomLevelItem clusterItem : items) {
                            clusterDataList.add(new GoStation(clusterItem, jsonData.getZoomLevel()));
                            ++count;
                        }
                        AppLog.debugTagged(TAG, "level " + jsonData.getZoomLevel() + " count = " + count);
                    }
                }

                cluster.setData(clusterDataList);
                cluster.setErrorCode(WebResult.HTTP_SUCCESS);
                return cluster;
            }
        };
        TaskManager.getInstance().submit(TASK_RUN_GET_MAP_CLUSTER_DATA, getClusterData, true);
    }

    /**
     * Starts three web refreshes. MapDataTask and MapClusterTask report to callbacks that reload
     * local data; the maintenance notice task gets no callback here.
     */
    private void refreshAllData() {
        AppLog.debugTagged(TAG, "refreshAllData");
        new MapDataTask(Utils.getDIComponent(AppConfig.getInstance().getContext()),
                        refreshGoCallback).execute();
        new MapClusterTask(Utils.getDIComponent(AppConfig.getInstance().getContext()),
                           refreshClusterCallback).execute();
        new GetVmMaintenanceNoticeTask(Utils.getDIComponent(AppConfig.getInstance().getContext())).execute();
    }

    /**
     * Undoes the resume work: stops heading, receiver and keep-screen-on, hides loading, and
     * clears all markers and nearby ratings. It also drops the preference and location listeners,
     * turns off the map's my-location layer, closes tips, dialogs and detail, and clears the
     * scooter request.
     */
    @Override
    public void onFragmentPaused() {
        super.onFragmentPaused();
        AppLog.debugTagged(TAG, "onFragmentPaused");
        SensorHeadingTracker.getInstance(getActivity()).unregister();

        fragmentPaused = true;
        unregisterEngineReceiver();
        onEngineStateChanged(false);
        setLoadingState(false);
        clearMapMarkers();
        deInitNearByLocationVmIdsAndRating();


        if (sharedPrefRegistered) {
            sharedPrefRegistered = false;
            AppConfig.getInstance().unregPrefListener(prefListener);
        }
        LocationHelper.getInstance().cancel();
        LocationHelper.getInstance().setListener(null);
        if (mMap != null) {
            try {
                mMap.setMyLocationEnabled(false);
            }
            catch (SecurityException e) {
                AppLog.errorTagged(TAG, "user does not grant permission" + Utils.getStackTrace(e));
            }

        }
        onPauseCleanup();
        TipsHelper.dismissCurrent();
        DialogHelper.dismissAllDialogs();

        MapDetailManager.hideDetailPage();
        resetLoadingBar();
    }

    /**
     * The activity-scoped landing view model must be assigned before initScooterDetail, which
     * observes it.
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        landingViewModel = new ViewModelProvider(
            getActivity(),
            App.getDIComponent().getLandingViewModelProvider())
                       .get(LandingViewModel.class);

        initScooterDetail(view);
    }

    /**
     * Hides loading only once ratingInitialized is true, which the rating callback sets, or which
     * is set at once when sign-in is unavailable. Until then it checks again every 300 ms for as
     * long as the flag stays false.
     */
    protected void waitHideLoading() {
        AppLog.debugTagged(TAG, "waitHideLoading run+: " + ratingInitialized + ",tid=" + Thread.currentThread().getId());
        if (ratingInitialized) {
            setLoadingState(false);
        }
        else {
            handler.postDelayed(() -> {
                    retryWaitHideLoading();
                }, 300);
        }
    }
    private void retryWaitHideLoading() {
        waitHideLoading();
    }

    /**
     * Same load as loadVmDataTask, but under TASK_RUN_LOAD_MAP_AUTO_REFRESH_DATA, so onTaskResult
     * merges it into the existing objects instead of replacing the list.
     */
    private void loadVmDataAutoRefresh() {
        Callable<Object> getMapData = new Callable<Object>() {
            @Override
            public Object call() {
                WebResult wireStationPair = new WebResult<>();
                ArrayList<MapLocation> dataList = new ArrayList<>();
                HashMap<String, MapLocation> stationIdMap = new HashMap<>();
                loadVmList(dataList, stationIdMap);
                AppProviderUtils.loadTypeTwoLocations(dataList);
                AppProviderUtils.loadTypeOneLocations(dataList);
                AppProviderUtils.loadTypeFourLocations(dataList);

                wireStationPair.setData(dataList);
                wireStationPair.setErrorCode(WebResult.HTTP_SUCCESS);
                return wireStationPair;
            }
        };
        TaskManager.getInstance().submit(TASK_RUN_LOAD_MAP_AUTO_REFRESH_DATA, getMapData, true);
    }

    @Override
    public void onTaskResult(final int requestCode, final Object result) {
        switch (requestCode) {
            case TASK_RUN_GET_MAP_ALL_DATA: {
                AppLog.debugTagged(TAG, "TASK_RUN_GET_MAP_ALL_DATA");
                if (result != null) {
                    // A shallow clone: a new list holding the same MapLocation objects. A null
                    // result keeps the previous list.
                    vmDataList = (ArrayList<MapLocation>) ((ArrayList<MapLocation>) ((WebResult) result).getData()).clone();
                }
                if (filterType == 0) {
                    updateIncomingPanel(vmDataList);
                }

                // The app link is resolved before centring, so the camera can go to the linked
                // station. Centring is skipped while a scooter request is pending, so the scooter
                // view stays in place. Nearby ids and ratings are set up last, and their callback
                // triggers another marker rebuild.
                handleAppLinkStation();
                if (!shouldShowScooterDirectly()) {
                    centerCameraAndShowAllMarkers();
                }
                onMarkerDataReady();

                initNearbyLocationVmIdsAndRating(lastKnownLocation, vmDataList);
            }

            break;
            // Copies availability, update time and status onto matching type 0 stations, comparing
            // ids while ignoring case; unmatched rows are ignored. Icons change at the next
            // rebuild, while the active detail refreshes now with ratings requested.
            case TASK_RUN_LOAD_MAP_AUTO_REFRESH_DATA: {
                AppLog.debugTagged(TAG, "TASK_RUN_LOAD_MAP_AUTO_REFRESH_DATA");
                ArrayList<MapLocation> refreshDataList = (ArrayList<MapLocation>) ((WebResult) result).getData();
                for (MapLocation md : refreshDataList) {
                    if (md.getType() != 0)
                        continue;
                    for (MapLocation item : vmDataList) {
                        if (item.getStationId().equalsIgnoreCase(md.getStationId())) {
                            GoStation goStation = (GoStation) item;
                            GoStation newGoStation = (GoStation) md;
                            goStation.setAvailability(newGoStation.getAvailability());
                            goStation.setUpdatedAt(newGoStation.getUpdatedAt());
                            goStation.setStatus(newGoStation.getStatus());
                            break;
                        }
                    }
                }
                refreshActiveMarkerDetail(true);
                onMarkerDataReady();
            }
            break;

            // The geocoded locality becomes the title only while this page is the active one.
            case TASK_RUN_MAP_QUERY_ADDRESS: {
                HostedFragment activePage = NaviUtils.getActivePage();
                boolean isTopMapPage = activePage instanceof MapPage;

                AppLog.debugTagged(TAG, "TASK_RUN_MAP_QUERY_ADDRESS:" + isTopMapPage + "," + activePage);

                if (!isTopMapPage) {// when map page is not the foreground, ignore
                    AppLog.debugTagged(TAG, "TASK_RUN_MAP_QUERY_ADDRESS:skip");
                }
                else if (result != null) {
                    WebResult reverseGeocodedresult = (WebResult) result;
                    pageTitle = (String) reverseGeocodedresult.getData();
                    ActionBar.getInstance().setTitle(pageTitle);
                }
            }
            break;
            // With clustering off, the list is left as it is, but the rebuild is still posted, so
            // waitHideLoading runs and the overlay can hide.
            case TASK_RUN_GET_MAP_CLUSTER_DATA: {
                if (AppConfig.getInstance().isMapClustering()) {
                    WebResult clusters = (WebResult) result;
                    clusterDataList = (ArrayList<GoStation>) ((ArrayList<GoStation>) clusters.getData()).clone();
                }

                handler.removeCallbacks(showClusterRunnable);
                handler.post(showClusterRunnable);
            }
            break;
        }
    }

    private void showNoDataConnectionDialog() {
        DialogHelper.showInfoDialog(getActivity(), R.string.db_no_data_connection_title, R.string.db_no_data_connection_msg, () -> performInitialLocate());
    }

    /**
     * Opens a fixed web address in an external viewer through the host. Failures, such as no
     * matching activity, are logged.
     */
    private void openRidingPlans(View v) {
        try {
            Uri uri = Uri.parse("https://plans.example/tw/riding-plans/");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            host.startActivity(intent);
        }
        catch (Exception e) {
            AppLog.errorTagged(TAG, "MapPage: " + e + "," + Utils.getStackTrace(e));
        }
    }

    /**
     * Kept so a new outdated-rating warning cancels the previous toast instead of queuing behind
     * it.
     */
    private Toast toast;

    /**
     * Only logs counts. Stations are counted when they are GoStation pins at zoom 16 with a remote
     * id ending in "A". States 99 and 100 count as invalid; valid ones within 5 km also count as
     * close. With no lastKnownLocation, none counts as close.
     */
    private void updateIncomingPanel(ArrayList<MapLocation> mapData) {
        AppLog.debug(TAG + ":UpdateIncomingPanel+" + Thread.currentThread().getId());

        if (mapData.isEmpty()) {
            AppLog.error(TAG + ":UpdateIncomingPanel- (list is empty)");
            return;
        }
        int closeStation, validStation, invalidStation;
        closeStation = validStation = invalidStation = 0;
        int vmMarkData = 0;

        for (MapLocation mapLoc : mapData) {
            if (mapLoc.getType() != 0) continue;
            if (mapLoc.getDefaultZoom() == 16.0f) {
                ++vmMarkData;
                GoStation vmStation = (GoStation) mapLoc;
                String key = vmStation.getStationId();
                int availability = vmStation.getAvailability();
                DateTime serverUpdateTime = vmStation.getUpdatedAt();
                Pair<Integer, DateTime> dataPair = new Pair<>(availability, serverUpdateTime);

                // Calculate distance in kilometers
                double distanceKm = lastKnownLocation == null ? Double.MAX_VALUE
                                    : Utils.getDistanceKm(lastKnownLocation.getLatitude(),
                                                        lastKnownLocation.getLongitude(),
                                                        vmStation.getLatitude(),
                                                        vmStation.getLongitude());

                //get validStation
                if (vmStation.getRemoteId().toUpperCase().endsWith("A")) {
                    if (vmStation.getState() != 99 && vmStation.getState() != 100) {
                        ++validStation;
                        if (distanceKm <= 5) {
                            ++closeStation;
                        }

                        // Valid stations in any state other than 1 are only logged.
                        if (vmStation.getState() != 1) {
                            AppLog.debugTagged(TAG, "UpdateIncomingPanel: markdata1=" + vmStation.getState() + "," + vmStation.getName() + "," + vmStation.getStatus());
                        }
                    }
                    else {
                        ++invalidStation;
                    }
                }
            }
        }

        AppLog.debug(TAG + ":UpdateIncomingPanel-" + closeStation + "," + validStation + "," + invalidStation + ", vmMarkData=" + vmMarkData);
    }

    /**
     * Without Google sign-in, marks ratings ready at once so loading can hide. Otherwise it
     * registers mRatingCallback and collects station ids within radius 5000 of the fix, or none
     * without a fix. It resets ratingInitialized until onRatingsLoaded, then passes the ids and
     * the default scooter id to cancelRatingRequest.
     */
    private void initNearbyLocationVmIdsAndRating(Location mMyLocation, ArrayList<MapLocation> vmDataList) {
        if (!GoogleSignInManager.isAvailable()) {
            AppLog.debugTagged(TAG, "initNearByLocationVmIdsAndRating():skip (google signIn is false");
            ratingInitialized = true;
            return;
        }

        MapRatingManager.getInstance().registerCallback(mRatingCallback);

        ScooterData scooter = AppConfig.getInstance().getDefScooter();
        //filter geoLocation by circle
        nearbyVmIds = mMyLocation == null ? new ArrayList<>()
                      : MapRatingManager.getInstance().getInsideCircleVmIds(mMyLocation, vmDataList, 5000L);
        ratingInitialized = false;
        MapRatingManager.getInstance().cancelRatingRequest(scooter.getId().toString(), nearbyVmIds);

    }

    /**
     * Unregisters the rating callback and empties nearbyVmIds, so reused markers stop rebuilding
     * rating icons.
     */
    private void deInitNearByLocationVmIdsAndRating() {
        AppLog.debugTagged(TAG, "deInitNearByLocationVmIdsAndRating()");
        MapRatingManager.getInstance().unregisterCallback(mRatingCallback);

        nearbyVmIds.clear();
    }

    /**
     * Wires the listeners and style, and turns every gesture off, re-enabling scroll, zoom and
     * rotate unless loading. It then jumps the camera without animation, hands the pin height to
     * mapContainer and applies the current scooter location.
     */
    private void onMapReady(GoogleMap googleMap) {
        AppLog.debugTagged(TAG, "setUpMap");
        mMap = googleMap;
        googleMap.setOnMarkerClickListener(this);
        mMap.setOnMapClickListener(this);
        mMap.setOnCameraIdleListener(this);
        mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getContext(), R.raw.galmetia_map));
        UiSettings uiSettings = mMap.getUiSettings();
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setCompassEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setAllGesturesEnabled(false);
        if (loadingTimer.isLoading()) {
            disableMapGestures(googleMap);
        }
        else {
            enableMapGestures(googleMap);
        }

        CameraUpdate update = createCameraUpdate(lastKnownLocation);
        if (update != null) {
            try {
                mMap.moveCamera(update);
            }
            catch (Exception ex) {
                AppLog.errorTagged(TAG, "fail to moveCamera " + ex.getMessage());
            }
        }

        //Pin Height
        int pinSpace = ContextCompat.getDrawable(
            AppConfig.getInstance().getContext(),
            R.drawable.map_medium_pin_gostation).getIntrinsicHeight();
        mapContainer.bindMap(mMap, pinSpace);
        googleMap.setInfoWindowAdapter(new MarkerInfoWindowAdapter(getActivity()));

        onGtuLocationUpdate(landingViewModel.getLocationLive().getValue());
    }

    /**
     * Clears the list before the request so NearbyBatteryCallback appends to an empty list.
     * AppConfig must have a default scooter, whose id goes into the request.
     */
    private void fetchNearbyBatteryList() {
        AppLog.debugTagged(TAG, "getNearbyBatteryList start");
        nearbyBatteryList.clear();
        new GetNearbyBatteryListTask(Utils.getDIComponent(AppConfig.getInstance().getContext()),
                                     GetNearbyBatteryListTask.NearbyBatteryListParams.of(
                                         AppConfig.getInstance().getDefScooter().getId(), lastKnownLocation),
                                     nearbyBatteryCallback).execute();
    }

    /**
     * Tolerates a null map, so loadingListener can call it before the map is ready.
     */
    public static void disableMapGestures(final GoogleMap map) {
        if (map == null) return;
        map.getUiSettings().setScrollGesturesEnabled(false);
        map.getUiSettings().setZoomGesturesEnabled(false);
        map.getUiSettings().setRotateGesturesEnabled(false);
    }

    public static void enableMapGestures(final GoogleMap map) {
        if (map == null) return;
        map.getUiSettings().setScrollGesturesEnabled(true);
        map.getUiSettings().setZoomGesturesEnabled(true);
        map.getUiSettings().setRotateGesturesEnabled(true);
    }

    /**
     * A deferred centre request is served by starting fetchNearbyBatteryList, which leads back
     * through the data reload to centring. It also plays the frame sequence when
     * Utils.isXmasEnabled, and showMarkers waits for that sequence.
     */
    private final MapFragment.MapReadyListener mapReadyListener = new MapFragment.MapReadyListener() {
        @Override
        public void onMapReady(GoogleMap googleMap) {
            AppLog.debugTagged(TAG, "onMapReady");
            MapPage.this.onMapReady(googleMap);

            if (pendingMapReady) {
                fetchNearbyBatteryList();
                pendingMapReady = false;
            }

            if (Utils.isXmasEnabled()) {
                sequenceView.play(XmasSequence.Frames.getImages(), 20, null);
            }
        }
    };

    private final BroadcastReceiver engineReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) return;

            final String action = intent.getAction();
            // The engine counts as on only for state 2; a missing extra reads as -1 and counts as
            // off.
            final int enginState = intent.getIntExtra("egine_state", -1);
            if ("com.galmetia.smartclient.egnine.act".equalsIgnoreCase(action)) {
                boolean isEnginOn2 = enginState == 2;
                onEngineStateChanged(isEnginOn2);
            }
        }
    };

    /**
     * onShow hides the my-location marker and locks gestures; onHide restores both. If an app-link
     * marker is waiting, onHide first clicks it after 1 s and clears the link, checking the state
     * again because it can change during the wait.
     */
    private final LoadingTimer.LoadingListener loadingListener = new LoadingTimer.LoadingListener() {
        @Override
        public void onShow() {
            hideMyLocationMarker();
            disableMapGestures(mMap);
        }

        @Override
        public void onHide() {
            if (targetLocation != null && appLinkMarker != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (targetLocation != null && appLinkMarker != null) {
                            AppLog.debugTagged(TAG, " LoadingViewListener:onHide.onMarkerClick+");
                            onMarkerClick(appLinkMarker);
                            clearAppLinkState();
                        }
                        showMyLocationMarker();
                        enableMapGestures(mMap);
                    }
                }, 1000);
            }
            else {
                showMyLocationMarker();
                enableMapGestures(mMap);
            }

        }
    };

    private void showMyLocationMarker() {
        if (myLocationMarker != null) {
            myLocationMarker.setAlpha(1.0f);
            if (activeMarker == null) {
                myLocationMarker.showInfoWindow();
            }
        }
    }

    private void hideMyLocationMarker() {
        if (myLocationMarker != null) {
            myLocationMarker.setAlpha(0.f);
        }
    }

    /**
     * A fix is saved locally and in AppConfig before the geocode is submitted, because
     * ReverseGeocodeTask reads it from AppConfig; the nearby battery request then starts the data
     * chain. A null fix only hides loading.
     */
    private final LocationHelper.LocationListener locationListener = new LocationHelper.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            AppLog.debugTagged(TAG, "onLocationChanged: " + location);
            if (location != null) {
                lastKnownLocation = location;
                AppConfig.getInstance().setLastKnownLocation(location);

                TaskManager.getInstance().submit(TASK_RUN_MAP_QUERY_ADDRESS, reverseGeocodeTask, false);
                fetchNearbyBatteryList();
            }
            else {
                AppLog.errorTagged(TAG, "can't get current location");
                setLoadingState(false);
            }
        }

        // Hides loading. With a provider enabled, confirming the dialog recentres on the stored
        // location and then loads data whether the animation finishes or is cancelled. Without a
        // provider, or with no camera update, nothing is loaded.
        @Override
        public void onTimeout() {
            AppLog.debugTagged(TAG, "onTimeout");
            setLoadingState(false);

            if (LocationHelper.getInstance().isLocationProviderEnabled()) {
                DialogHelper.showCannotFixLocationDialog(getActivity(), new DialogHelper.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        lastKnownLocation = AppConfig.getInstance().getLastKnownLocation();
                        CameraUpdate update = createCameraUpdate(lastKnownLocation);
                        if (update != null) {
                            mMap.animateCamera(update, new GoogleMap.CancelableCallback() {
                                @Override
                                public void onFinish() {
                                    onCameraLocateCurrentComplete();
                                }

                                @Override
                                public void onCancel() {
                                    onCameraLocateCurrentCancelled();
                                }
                            });
                        }
                    }
                });
            }
        }

        @Override
        public void onCancelled() {
            AppLog.debugTagged(TAG, "onCancelled");
            setLoadingState(false);

            if (LocationHelper.getInstance().isLocationProviderEnabled()) {
                DialogHelper.showCannotFixLocationDialog(getActivity(), new DialogHelper.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        lastKnownLocation = AppConfig.getInstance().getLastKnownLocation();
                        CameraUpdate update = createCameraUpdate(lastKnownLocation);
                        if (update != null) {
                            mMap.animateCamera(update, new GoogleMap.CancelableCallback() {
                                @Override
                                public void onFinish() {
                                    onCameraLocateCurrentComplete();
                                }

                                @Override
                                public void onCancel() {
                                    onCameraLocateCurrentCancelled();
                                }
                            });
                        }
                    }
                });
            }
        }
    };

    /**
     * Guards against registering prefListener twice across resumes.
     */
    private boolean sharedPrefRegistered = false;
    private final SharedPreferences.OnSharedPreferenceChangeListener prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        }
    };

    /**
     * Reads every cluster row, highest zoom first. Zoom_Level is stored times 10, so 95 becomes
     * 9.5. Latitude, longitude and count are read with getInt and stored as they are. A null
     * cursor returns before logging; an exception keeps the rows read so far, and the cursor is
     * closed afterwards.
     */
    private static void loadAllClusterVms(@NonNull ArrayList<GoStation> clusterDataList) {
        int countBeforeQuery = clusterDataList.size();
        Cursor cursor = null;
        try {
            cursor = AppConfig.getInstance().getContext().getContentResolver()
                                       .query(SmartClientContract.CvmContract.CVM_URI,
                                              new String[]{"GROUP_ID", "Zoom_Level", "Latitude", "Longitude", "Count"},
                                              null, null, "Zoom_Level DESC");
            if (cursor == null)
                return;

            int COL_GROUP_ID = cursor.getColumnIndex("GROUP_ID");
            int COL_ZOOM_LEVEL = cursor.getColumnIndex("Zoom_Level");
            int COL_LATITUDE = cursor.getColumnIndex("Latitude");
            int COL_LONGITUDE = cursor.getColumnIndex("Longitude");
            int COL_COUNT = cursor.getColumnIndex("Count");

            while (cursor.moveToNext()) {
                GoStation clusterData = new GoStation();
                clusterData.setStationId(cursor.getString(COL_GROUP_ID));
                clusterData.setZoom(cursor.getInt(COL_ZOOM_LEVEL) / 10f);
                clusterData.setLatitude(cursor.getInt(COL_LATITUDE));
                clusterData.setLongitude(cursor.getInt(COL_LONGITUDE));
                clusterData.setCount(cursor.getInt(COL_COUNT));

                clusterDataList.add(clusterData);
            }
        }
        catch (Exception ex) {
            AppLog.errorTagged(TAG, "loadAllClusterVmFromDb:" + ex);
        }

        AppLog.debugTagged(TAG, "all layer cluster vm count: " + (clusterDataList.size() - countBeforeQuery));
        if (cursor != null)
            cursor.close();
    }

    /**
     * Reads stations with State 1, 100, 99 or 98 whose LocName does not match the given pattern.
     * Rows without a remote id are dropped, and kept rows with a station id are indexed in
     * stationIdMap. Coordinates are read with getInt and stored as they are; state 98 rows are
     * logged.
     */
    private static void loadVmList(@NonNull ArrayList<MapLocation> dataList, @NonNull HashMap<String, MapLocation> stationIdMap) {
        int countBeforeQuery = dataList.size();
        Cursor cursor = null;

        try {
            cursor = AppConfig.getInstance().getContext().getContentResolver()
                                       .query(SmartClientContract.VmContract.VM_URI,
                                              new String[]{
                                                  "VMID",
                                                  "LocName",
                                                  "City",
                                                  "District",
                                                  "Address",
                                                  "Latitude",
                                                  "Longitude",
                                                  "RId",
                                                  "AvailableTime",
                                                  "State",
                                                  "StationType"},
                                              "(State=1 or State=100 or State=99 or State=98) and LocName not like '%\u6e2c\u8a66%'",
                                              null, null);
            if (cursor == null)
                return;

            int COL_STATION_ID = cursor.getColumnIndex("VMID");
            int COL_NAME = cursor.getColumnIndex("LocName");
            int COL_CITY = cursor.getColumnIndex("City");
            int COL_DISTRICT = cursor.getColumnIndex("District");
            int COL_ADDRESS = cursor.getColumnIndex("Address");
            int COL_LATITUDE = cursor.getColumnIndex("Latitude");
            int COL_LONGITUDE = cursor.getColumnIndex("Longitude");
            int COL_REMOTE_ID = cursor.getColumnIndex("RId");
            int COL_AVAILABLETIME = cursor.getColumnIndex("AvailableTime");
            int COL_STATE = cursor.getColumnIndex("State");
            int COL_STATIONTYPE = cursor.getColumnIndex("StationType");

            while (cursor.moveToNext()) {
                GoStation data = new GoStation();
                data.setStationId(cursor.getString(COL_STATION_ID));
                data.setName(cursor.getString(COL_NAME));
                data.setCity(cursor.getString(COL_CITY));
                data.setDistrict(cursor.getString(COL_DISTRICT));
                data.setAddress(cursor.getString(COL_ADDRESS));
                data.setLatitude(cursor.getInt(COL_LATITUDE));
                data.setLongitude(cursor.getInt(COL_LONGITUDE));
                data.setRemoteId(cursor.getString(COL_REMOTE_ID));
                data.setWeekBitmap(cursor.getBlob(COL_AVAILABLETIME));
                data.setState(cursor.getInt(COL_STATE));
                data.setStationType(cursor.getInt(COL_STATIONTYPE));
                if (data.getState() == 98) {
                    AppLog.debugTagged(TAG, "maintenance=" + data.getName() + "," + data.getStationId() + "," + data.getRemoteId());

                }

                String remoteId = data.getRemoteId();
                if (remoteId != null && remoteId.length() > 0) {
                    dataList.add(data);

                    if (data.getStationId() != null) {
                        stationIdMap.put(data.getStationId(), data);
                    }
                }
            }
        }
        catch (Exception ex) {
            // stop reading, the rows read so far are kept
            AppLog.errorTagged(TAG, "loadVmList:" + ex);
        }

        AppLog.debugTagged(TAG, "all vm count: " + (dataList.size() - countBeforeQuery));
        if (cursor != null)
            cursor.close();
    }

    private void onMarkerDataReady() {
    }

    /**
     * A rating counts as outdated when it is missing, has UpdateTime 0, or is more than 30 minutes
     * old; UpdateTime is in seconds, hence the times 1000. For example, a rating updated at 11:20
     * and checked at 12:00 gives a cut-off of 11:30, which is after it, so it is outdated. An
     * outdated rating shows a toast and sets outDated[0].
     */
    private void checkRatingOutdated(VmRatingV2 item, boolean[] outDated) {
        boolean isTimeOut;

        if (item != null && item.UpdateTime != 0L) {
            DateTime now = new DateTime();
            DateTime time = new DateTime(item.UpdateTime * 1000L);

            DateTime timeLine = now.minusMinutes(30);
            if (timeLine.isAfter(time)) {
                isTimeOut = true;
                AppLog.debugTagged(TAG, "BC:toast because time is over 30 min (compare now - 30 min)" + timeLine + "," + time);
            }
            else {
                isTimeOut = false;
            }
        }
        else {
            isTimeOut = true;
            AppLog.debugTagged(TAG, "BC:toast (time is null or updateTime=0)" + ((item == null) ? null : 0));
        }
        if (isTimeOut) {
            if (toast != null) {
                toast.cancel();
            }
            toast = Toast.makeText(AppConfig.getInstance().getContext(),
                                   R.string.map_vm_available_battery_count_unknown, Toast.LENGTH_SHORT);
            toast.show();
        }
        if (outDated != null) {
            outDated[0] = isTimeOut;
        }
    }

    /**
     * Requests ratings for the stations within 2000 of the tapped station, for the default
     * scooter.
     */
    private static void refreshNearbyVmIds(Location target, ArrayList<MapLocation> vmDataList) {
        ScooterData scooter = AppConfig.getInstance().getDefScooter();
        //filter geoLocation by circle
        ArrayList<String> nearByVmIds = MapRatingManager.getInstance().getInsideCircleVmIds(target, vmDataList, 2000L);

        //request RatingData
        MapRatingManager.getInstance().postGetNearbyRatingData(scooter.getId().toString(), nearByVmIds);

    }

    private MapPinData buildPinData(MapLocation ml) {
        VmRatingV2 item = MapRatingManager.getNearbyRating(ml);
        boolean isOpening = Utils.isOpening(ml);
        boolean isClosed = ml.isSpecialState();
        // Distance goes in as metres, so 1.25 km becomes 1250. Without lastKnownLocation it is null.
        // The pin shows as open only when the station is opening and not closed.
        Float distanceMeter = lastKnownLocation == null ? null : (float) Utils.getDistanceKm(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude(),
                                                          ml.getLatitude(), ml.getLongitude()) * 1000.0f;
        // Super stations are GoStation entries with station type 1.
        boolean isSuperGoStation = ml instanceof GoStation && ((GoStation) ml).getStationType() == 1;
        if (isSuperGoStation) {
            AppLog.debugTagged("isSuperGoStation", ml.toString());
        }
        // Battery count and rating validity both come from the nearby rating, which may be absent.
        return MapPinDataFactory.INSTANCE.createMapPinData(distanceMeter, MapRatingManager.getBatteryCount(item),
                                                           !isClosed && isOpening, MapRatingManager.isRatingInvalid(item),
                                                           isSuperGoStation);
    }

    /**
     * The location must not be null.
     */
    @NonNull
    private LatLng toLatLng(Location location) {
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    /**
     * Builds a circle of radius 5000 metres with a 4-pixel stroke, dashed 16 on and 16 off, at
     * z-index 500. Returns null when detached, which makes updateRangeCircle skip drawing.
     */
    private CircleOptions createRangeCircleOptions(LatLng center) {
        if (getContext() == null) {
            return null;
        }
        CircleOptions ops = new CircleOptions();
        List<PatternItem> pattern = Arrays.asList(new PatternItem[]{new Dash(16.0f), new Gap(16.0f)});
        return ops.center(center).radius(5000.0).strokeWidth(4.0f)
                  .strokeColor(ContextCompat.getColor(getContext(), R.color.range_circle))
                  .strokePattern(pattern).zIndex(500.0f);
    }

    /**
     * onRatingsLoaded rebuilds all markers, except while an app-link marker is waiting, and sets
     * ratingInitialized for waitHideLoading. onRatingsFromCache refreshes only the active marker
     * and the detail page, and skips the marker icon update when the rating is outdated.
     */
    private MapRatingThread.RatingCallback mRatingCallback = new MapRatingThread.RatingCallback() {
        @Override
        public void onRatingsLoaded(DateTime time, VmRatingV2[] ratings, boolean isDone) {
            if (targetLocation != null && appLinkMarker != null) {
                AppLog.debugTagged(TAG, "onRatingDataInitNearby:" + time + "," + ratingInitialized + ", skip call showMarkers()");
            }
            else {
                AppLog.debugTagged(TAG, "onRatingDataInitNearby:" + time + "," + ratingInitialized + ", call showMarkers()");
                showMarkers();
            }
            ratingInitialized = true;
        }

        @Override
        public void onRatingsFromCache(DateTime time, VmRatingV2[] ratings, boolean isDone) {
            AppLog.debugTagged(TAG, "onRatingData:" + time);
            if (fragmentPaused) {
                AppLog.warnTagged(TAG, "onRatingData: skip (fragment paused)");
                return;
            }
            if (activeMarker == null) {
                AppLog.debugTagged(TAG, "onRatingData- skip (mActiveMarker is null)");
                return;
            }
            Object tag = activeMarker.getTag();
            if (!(tag instanceof MapLocation)) {
                AppLog.debugTagged(TAG, "onRatingData2-skip (os is not MarkerData)" + tag);
                return;
            }
            MapLocation markerData = (MapLocation) activeMarker.getTag();
            VmRatingV2 item = MapRatingManager.getInstance().getVmRatingV2(markerData);
            // The age check needs sign-in to be available, and stations in states 98, 99 or 100
            // skip it.
            boolean checkOutdated = GoogleSignInManager.isAvailable() && markerData.getState() != 98
                                    && markerData.getState() != 99 && markerData.getState() != 100;
            AppLog.debugTagged(TAG, "onRatingData:" + checkOutdated + "," + GoogleSignInManager.isAvailable() + "," + markerData.getState());
            boolean[] outDated = {false};
            if (checkOutdated) {
                checkRatingOutdated(item, outDated);
            }
            if (!outDated[0]) {
                updateActiveMarker(markerData, true);
            }
            else {
                AppLog.debugTagged(TAG, "onRatingData: skip show count (outOfDate is true)");
            }
            if (item != null) {
                MapDetailManager.updateRating(item.Rating, item.BatteryCount);
            }
            else {
                AppLog.debugTagged(TAG, "onRatingData.updateRating:skip(item is null)");
            }
        }
    };
    /**
     * Ids of stations near the last fix, whose icons are rebuilt when their markers are reused.
     */
    private ArrayList<String> nearbyVmIds = new ArrayList<>();
    /**
     * False between initNearbyLocationVmIdsAndRating and the first onRatingsLoaded;
     * waitHideLoading polls it.
     */
    private boolean ratingInitialized = false;

    /**
     * Turns the flat my-location marker to the sensor heading.
     */
    private SensorHeadingTracker.AzimuthListener azimuthListener = new SensorHeadingTracker.AzimuthListener() {
        @Override
        public void onAzimuthChanged(double azimuth) {
            if (myLocationMarker != null) {
                myLocationMarker.setRotation((float) azimuth);
            }
        }
    };
    /**
     * Bound to the main looper. Message 1111 clears the view model's selection and sets filterType
     * to its arg1, without rebuilding markers itself.
     */
    private final Handler abnormalHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 1111:
                    removeMessages(msg.what);
                    final ScooterAbnormalViewModel viewModel = getAbnormalViewModel();

                    if (viewModel != null) {
                        viewModel.resetSelectedIndex();
                    }
                    filterType = getMessageArg(msg);
                    break;
            }
        }
    };

}
