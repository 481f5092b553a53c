/*
 * Keeps a cache of VM ratings keyed by id and passes rating results on to registered listeners.
 * Requests go through a MapRatingThread created in the constructor, which reports back through the
 * inner callback. That callback posts to the main looper, where the cache is updated and, once a
 * batch is marked finished, each registered listener is called. postGetNearbyRatingData asks the
 * thread only for ids that are missing or stale, and static helpers read the shared instance's
 * cache and pick ids inside a radius.
 */
package com.galmetia.smartclient.battexp;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import app.log.AppLog;

import com.galmetia.smartclient.model.r.MapLocation;
import com.galmetia.smartclient.webapi.model.vm.VmRatingV2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.joda.time.DateTime;

public class MapRatingManager {

    /**
     * One cached rating together with the time that arrived with its batch. An entry is
     * overwritten in place when a later batch carries the same id.
     */
    public class RatingEntry {
        public DateTime time;
        public VmRatingV2 rating;
    }
    private static MapRatingManager instance;

    /**
     * The callback path uses this handler to apply cache and listener updates on the main thread.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());
    protected HashMap<String, RatingEntry> ratingCache = new HashMap<String, RatingEntry>();
    /**
     * Listeners are keyed by hashCode. Registering the same object again replaces it, and two
     * objects with equal hash codes cannot both be kept.
     */
    protected HashMap<Integer, MapRatingThread.RatingCallback> callbacks = new HashMap<>();
    private MapRatingThread ratingTask;

    private MapRatingThread.RatingCallback callback = new MapRatingThread.RatingCallback() {


        // Runs on the main thread. The cache is updated for every batch, but listeners are told
        // only when isFinish is true.
        private void onNearbyRatingInit(boolean isFinish, DateTime dt, VmRatingV2[] vmRatingV2) {
            AppLog.debugTagged("MapRating", "onInitNearbyRatingData, isFinish=" + isFinish + "," + dt);
            updateRatingCache(dt, vmRatingV2);
            if (isFinish) {
                for (Integer k : callbacks.keySet()) {
                    MapRatingThread.RatingCallback cb = callbacks.get(k);
                    cb.onRatingsLoaded(dt, vmRatingV2, isFinish);
                }
            }
        }

        private void onRatingUpdate(boolean isFinish, DateTime dt, VmRatingV2[] vmRatingV2) {
            AppLog.debugTagged("MapRating", "onRatingData, isFinish=" + isFinish + "," + dt);
            updateRatingCache(dt, vmRatingV2);

            if (isFinish) {

                for (Integer k : callbacks.keySet()) {
                    AppLog.warnTagged("MapRating","do we have any registered callback?");
                    MapRatingThread.RatingCallback cb = callbacks.get(k);
                    cb.onRatingsFromCache(dt, vmRatingV2, isFinish);
                }
            }
        }


        // A null time or a null array skips the update entirely. Otherwise each rating is stored
        // under VmId.toString(), replacing any earlier entry for that id.
        private void updateRatingCache(DateTime dt, VmRatingV2[] vmRatingV2) {
            if (dt == null) {
                AppLog.debugTagged("MapRating", "updateRatingHashData:skip(dt is null)");
                return;
            }

            if (vmRatingV2 == null) {
                AppLog.debugTagged("MapRating", "updateRatingHashData:skip(ratings is null)");
                return;
            }

            for (VmRatingV2 v : vmRatingV2) {
                String key = v.VmId.toString();
                RatingEntry re = ratingCache.get(key);
                if (re != null) {
                    re.time = dt;
                    re.rating = v;
                } else {
                    re = new RatingEntry();
                    re.time = dt;
                    re.rating = v;
                    ratingCache.put(key, re);
                }
            }
        }

        @Override
        public void onRatingsLoaded(DateTime dt, VmRatingV2[] vmRatingV2, boolean isFinish) {
            // Null data is logged but still posted, so listeners waiting on a finished batch are
            // notified even when nothing arrived. updateRatingCache then ignores the null data.
            if (vmRatingV2 == null || dt == null) {
                AppLog.debugTagged("MapRating", "onDataCallBack:skip(ratings or dt is null), still pass for update UI," + dt + "," + vmRatingV2);

            }
            final DateTime final_dt = dt;
            final VmRatingV2[] final_vmRatingV2 = vmRatingV2;
            final boolean final_finished = isFinish;
            mainHandler.post(() -> {
                onNearbyRatingInit(final_finished, final_dt, final_vmRatingV2);
            });
        }

        @Override
        public void onRatingsFromCache(DateTime dt, VmRatingV2[] vmRatingV2, boolean isFinish) {

            if (vmRatingV2 == null || dt == null) {

                AppLog.debugTagged("MapRating", "onRatingData:(ratings or dt is null), still pass for update UI," + dt + "," + vmRatingV2);

            }

            final DateTime final_dt = dt;
            final VmRatingV2[] final_vmRatingV2 = vmRatingV2;
            final boolean final_finished = isFinish;
            mainHandler.post(() -> {
                onRatingUpdate(final_finished, final_dt, final_vmRatingV2);
            });
        }

    };

    /**
     * Created lazily on the first call. The static helpers below read this shared instance's
     * cache.
     */
    public static MapRatingManager getInstance() {
        if (instance == null) {
            instance = new MapRatingManager();
        }
        return instance;
    }

    /**
     * Returns -1 when there is no rating, so callers can tell missing data apart from a count of
     * zero.
     */
    public static int getBatteryCount(VmRatingV2 mMapRating) {
        return mMapRating == null ? -1 : mMapRating.BatteryCount;
    }

    /**
     * Looks up the station id in the shared cache. Null input, a null id or no cached entry each
     * return null.
     */
    public static VmRatingV2 getNearbyRating(MapLocation md) {
        if (md == null) {
            AppLog.errorTagged("MapRating", "getNearbyLocationRatingData:skip (markerData is null)");
            return null;
        }
        VmRatingV2 mMapRating = null;
        String id = md.getStationId();
        if (id == null) {
            AppLog.errorTagged("MapRating", "getNearbyLocationRatingData:skip (id is null)");
            return null;
        }
        MapRatingManager.RatingEntry re = MapRatingManager.getInstance().getRatingEntry(id);

        if (re != null) {
            mMapRating = re.rating;
        } else {
            AppLog.debugTagged("MapRating", "getNearbyLocationRatingData:skip (RatingData is null) id:" + id);
        }
        return mMapRating;
    }


    public void registerCallback(MapRatingThread.RatingCallback callback) {
        int hash = callback.hashCode();
        MapRatingThread.RatingCallback cb = callbacks.get(hash);
        if (cb != null) {
            callbacks.remove(hash);
        }
        callbacks.put(hash, callback);
    }

    /**
     * Keeps only markers of type 0 whose distance from centerLoc is at most circleMeter, and
     * returns their station ids nearest first. Example: type 0 markers at 300 m, 100 m and 800 m
     * with circleMeter 500 give the ids of the 100 m and 300 m markers, in that order.
     */
    public static ArrayList<String> getInsideCircleVmIds(Location centerLoc, ArrayList<MapLocation> allMarker, long circleMeter) {
        ArrayList<Pair<Float, MapLocation>> pairs = new ArrayList<Pair<Float, MapLocation>>();
        int markerSize = allMarker.size();

        for (int i = 0; i < markerSize; i++) {
            MapLocation md = allMarker.get(i);
            int t = md.getType();
            if (t == 0) {
                Location loc = new Location("vm");
                loc.setLatitude(md.getLatitude());
                loc.setLongitude(md.getLongitude());
                float distanceM = centerLoc.distanceTo(loc);
                if (distanceM <= circleMeter) {
                    pairs.add(new Pair(distanceM, md));
                }
            }
        }

        ArrayList<String> ids = new ArrayList<String>();

        if (pairs.size() > 0) {
            // Compares the Float distances in first for ascending order. Because Collections.sort
            // is stable, markers at equal distances keep their input order.
            Collections.sort(pairs, (o1, o2) -> (o1.first.compareTo(o2.first)));
            int s = pairs.size();
            for (int i = 0; i < s; i++) {
                MapLocation md = pairs.get(i).second;
                ids.add(md.getStationId());
            }
        } else {
            AppLog.warnTagged("MapRating", "insideCircleVmIds (no candicate vm)");
        }

        return ids;
    }

    /**
     * True only for a non-null rating whose Rating is -1 or lower. A null rating is not reported
     * as invalid here.
     */
    public static boolean isRatingInvalid(VmRatingV2 mMapRating) {
        return mMapRating != null && mMapRating.Rating <= -1;
    }


    public RatingEntry getRatingEntry(String id) {
        return ratingCache.get(id);
    }


    public MapRatingManager() {
        ratingTask = new MapRatingThread("GetVmRating", callback);
    }

    public VmRatingV2 getVmRatingV2(MapLocation md) {
        if (md == null) {
            AppLog.warnTagged("MapRating", "getVmRatingV2:null (MarkerData is null)");
            return null;
        }
        VmRatingV2 v = getNearbyRating(md);
        if (v == null) {
            AppLog.warnTagged("MapRating", "getVmRatingV2:null (VmRatingV2 is null) id=" + md.getStationId());
            return null;
        }

        return v;
    }

    /**
     * Only ids missing from the cache, or whose stored time is before now, are sent to the thread.
     * When no id qualifies, a finished empty batch is posted through the callback. After a second
     * post it reaches listeners as onRatingsFromCache(null, null, true), so they still learn that
     * the request completed.
     */
    public void postGetNearbyRatingData(String jobId, ArrayList<String> vmIds) {
        ArrayList<String> ids = new ArrayList<String>();
        for (String id : vmIds) {
            MapRatingManager.RatingEntry re = ratingCache.get(id);

            // not in cache or out of time
            boolean notInCache = re == null;
            if (notInCache) {
                ids.add(id);
            } else {
                boolean outOfTime = new DateTime().isAfter(re.time);

                if (outOfTime) {
                    ids.add(id);
                }
            }

        }
        if (ids.size() > 0) {
            AppLog.debugTagged("MapRating", "postGetNearbyRatingData: goto postGetNearbyRatingData " + vmIds.size() + "," + ids.size());
            AppLog.debugTagged("MapRating", "ids=" + ids.toString());
            ratingTask.requestRatingsCached(jobId, ids);
        } else {
            AppLog.debugTagged("MapRating", "postGetNearbyRatingData: goto onRatingData() directly (all data is in time)" + vmIds.size());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onRatingsFromCache(null, null, true);
                }
            });
        }


    }


    public void cancelRatingRequest(String jobId, ArrayList<String> vmIds) {
        ratingTask.requestRatings(jobId, vmIds);
    }


    /**
     * Removes by hashCode, so whatever listener is stored under that hash is dropped, even if it
     * is a different object.
     */
    public void unregisterCallback(MapRatingThread.RatingCallback callback) {
        int hash = callback.hashCode();
        MapRatingThread.RatingCallback cb = callbacks.get(hash);
        if (cb != null) {
            callbacks.remove(hash);
        }
    }
}
