// Parked method of battexp/MapDetailFragmentTest (part A): put it back into that class (with the
// imports android.location.Location, com.galmetia.network.maputil.ui.BulletinBoard,
// com.galmetia.smartclient.cache.WebApiCache, com.galmetia.smartclient.util.LocationHelper,
// com.galmetia.smartclient.webapi.model.vm.GetVmMaintenanceOutData, com.google.gson.JsonObject,
// java.util.Locale and org.joda.time.DateTime) once it passes; showSheet is the last four lines of
// openXinyiSheet, split out.
    @Test
    public void aSuspendedStationsSheetShowsItsNoticeBoard() throws Exception {
        MainActivity activity = openXinyiSheet();
        // the service publishes a suspension of Xinyi Station (the seed's is of a station out of
        // service); set after openXinyiSheet, whose pointAppAtServer resets the server's state
        JsonObject suspension = ReplacementServer.state().getAsJsonArray("vmMaintenance").get(0).getAsJsonObject();
        suspension.addProperty("VmGuid", "d1000000-0000-4000-8000-000000000001");
        // Robolectric has no Play services: the phone's fix, which the fused provider hands to the
        // page's listener, is handed on here. The page then fetches the nearby stations and
        // refreshes its data, the suspensions with it (refreshAllData); the sheet reads them when
        // it is made.
        Location fix = new Location("fused");
        fix.setLatitude(25.0339);
        fix.setLongitude(121.5645);
        LocationHelper.LocationListener page = ReflectionHelpers.getField(LocationHelper.getInstance(), "listener");
        page.onLocationChanged(fix);
        waitFor(() -> WebApiCache.getInstance().getCachedResult(GetVmMaintenanceOutData.class) != null);
        MapDetailManager.hideDetailPage();
        shadowOf(Looper.getMainLooper()).idle();
        showSheet(activity, station("Xinyi Station"));

        BulletinBoard notice = find(activity, MapDetailFragment.class).getView().findViewById(R.id.tv_vm_note);
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertEquals(activity.getString(R.string.map_notice_gostaion_maintenance,
                        new DateTime(1709251200000L).toString("yyyy/MM/dd HH:mm", Locale.getDefault()),
                        new DateTime(1709337600000L).toString("yyyy/MM/dd HH:mm", Locale.getDefault())),
                notice.getText().toString());
    }

    /** Hands the station on as a pin tap does and waits for its sheet's view. */
    private static void showSheet(MainActivity activity, MapLocation station) throws InterruptedException {
        MapDetailManager.create(station);
        MapDetailManager.showDetailPage();
        waitFor(() -> find(activity, MapDetailFragment.class) != null
                && find(activity, MapDetailFragment.class).getView() != null);
    }
