/*
 * Shows visited and not-visited stations as two marker collections on a map, with a bottom sheet
 * holding the selected station's details. onViewCreated wires the binding and view models and adds
 * a VisitedRecordsFragment child that calls onMapReady back on this page. onMapReady builds the
 * collections, caches icons and starts loadRecords, whose callback stores the records in the
 * shared view model, adds markers and recenters the camera. Selecting a marker hides it behind a
 * separate selected-style marker and shows the detail, and deselecting reverses each step. Two
 * disposable handles keep record and location requests from overlapping.
 */
package com.galmetia.smartclient.battexp.visited;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;

import b4.ImageLoader;

import com.galmetia.network.maputil.ui.ImagesSliderRecyclerView;
import com.galmetia.shared.logger.LifecycleLogger;
import com.galmetia.smartclient.AppConstants;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.battexp.MapPage;
import com.galmetia.smartclient.battexp.MarkerInfoWindowAdapter;
import com.galmetia.smartclient.battexp.OrientationSensor;
import com.galmetia.smartclient.battexp.VisitedRecordsFragment;
import com.galmetia.smartclient.battexp.greenhour.GreenHourView;
import com.galmetia.smartclient.fragments.BaseFragment2;
import com.galmetia.smartclient.helper.analystic.Analytics;
import com.galmetia.smartclient.helper.analystic.AnalyticsScreen;
import com.galmetia.smartclient.model.AppSession;
import com.galmetia.smartclient.view.ToolbarHelper;
import com.galmetia.smartclient.viewmodel.ScooterViewModel;
import com.galmetia.smartclient.viewmodel.StationDetailViewModel;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.chip.ChipGroup;
import com.google.maps.android.collections.MarkerManager;

import e4.DecodeFormat;

import e8.PageVisitedBinding;

import j7.LatLngWrapper;
import j7.VisitRecord;

import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import m9.MapStyles;

import nc.LoadResult;

import o5.VisibilityUtils;

import logging.Logger;

import vb.SingleCallback;

import xb.PairingStateMachine;

/**
 * The marker and map click callbacks are registered in onMapReady, which itself arrives through
 * the VisitedRecordsFragment listener set in onViewCreated.
 */
public class PageVisited extends Fragment implements VisitedRecordsFragment.Listener, GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener {

    public interface RecordsCallback extends SingleCallback<List<VisitRecord>> {}

    private static final String TAG = "PAGE_VISITED";

    @Nullable
    private StationDetailViewModel detailViewModel;
    @Nullable
    private ScooterViewModel mapViewModel;
    private PageVisitedBinding binding;
    @Nullable
    private GreenHourView greenHourView;
    /**
     * One converter serves both the normal and the selected marker, so a selected copy sits
     * exactly where the hidden original was.
     */
    private final LatLngWrapper latLngWrapper = new LatLngWrapper();

    /**
     * Keyed by drawable resource id and filled by cacheIcons in onMapReady before any record is
     * loaded; getIconDescriptor only reads it, so SparseArray.get gives null for an id that was
     * never cached.
     */
    private final SparseArray<BitmapDescriptor> iconCache = new SparseArray<>();
    @Nullable
    private GoogleMap googleMap;
    @Nullable
    private MarkerManager markerManager;
    /**
     * Both collections stay null until onMapReady, which setCollectionVisible tolerates.
     */
    @Nullable
    private MarkerManager.Collection visitedCollection;
    @Nullable
    private MarkerManager.Collection notVisitedCollection;
    @Nullable
    private MarkerInfoWindowAdapter infoWindowAdapter;

    /**
     * Rotated by the orientation sensor bearing and rebuilt only when the current location
     * changes.
     */
    @Nullable
    private Marker currentLocationMarker;

    /**
     * Created disabled; onResume and onPause toggle it, so system back reaches this page only
     * while it is resumed.
     */
    private final OnBackPressedCallback backCallback = new OnBackPressedCallback(false) {
        @Override
        public void handleOnBackPressed() {
            onBackPressed();
        }
    };

    /**
     * Maps station id to marker so showOrUpdateMarker can find a record's existing marker. A soft
     * reference the garbage collector has cleared reads as a miss, and a fresh marker is then
     * added.
     */
    private final HashMap<String, SoftReference<Marker>> markerCache = new HashMap<>();
    /**
     * A separate marker added straight to the map, outside both collections, shown while the
     * clicked marker is hidden.
     */
    @Nullable
    private Marker selectedMarker;
    /**
     * Set in the records callback's onSubscribe; while it is not disposed loadRecords returns
     * early, so only one fetch runs at a time. locationDisposable plays the same role for
     * onLocateClick.
     */
    @Nullable
    private PairingStateMachine dataDisposable;
    @Nullable
    private PairingStateMachine locationDisposable;

    private final RecordsCallback recordsCallback = new RecordsCallback() {

        @Override
        public void onSubscribe(PairingStateMachine d) {
            dataDisposable = d;
        }

        @Override
        public void onSuccess(List<VisitRecord> records) {
            // Stores the records in the activity-scoped view model, then builds markers from what
            // it returns, recenters with animation and hides the loading view.
            mapViewModel.setRecords(records);

            addMarkers(mapViewModel.getRecords());
            refreshMap(true);
            setLoadingVisible(false);
        }

        @Override
        public void onError(Throwable e) {
            setLoadingVisible(false);
        }
    };

    /**
     * Recomputes the peek height on every global layout of the detail view; onDestroyView removes
     * it again.
     */
    @Nullable
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = () -> updateBottomSheetPeek();

    /**
     * Registered only while a marker is selected: selectMarker adds it and deselectMarker removes
     * it.
     */
    private final BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        private int lastState;

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            // Repeated notifications with the same state do not redraw the toggle icon.
            if (lastState != newState) {
                lastState = newState;
                updateSheetIcon();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            // Keeps the green hour view in step with the sheet while it is dragged.
            if (greenHourView != null) {
                greenHourView.update();
            }
        }

        private void updateSheetIcon() {
            // Reads the live state from the behavior, so only expanded shows the after-scroll
            // icon; collapsed, dragging or settling show the other one.
            boolean isSelected = BottomSheetBehavior.STATE_EXPANDED == getBottomSheet().getState();
            binding.detail.toggleButton.setImageResource(isSelected
                    ? R.drawable.map_detail_after_scroll
                    : R.drawable.map_detail_before_scroll);
        }
    };

    /**
     * The one bearing listener, so onDetach removes the same instance that onAttach added.
     */
    private final OrientationSensor.Listener bearingListener = bearing -> rotateCurrentMarker(bearing);

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Logger.log(TAG, "onAttach");
        // The sensor is started here and stopped in onDetach, so bearings arrive while the page is
        // attached; each one rotates the current location marker.
        OrientationSensor
                .getInstance(getActivity())
                .addListener(bearingListener);
        OrientationSensor
                .getInstance(getActivity())
                .start();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The binding created here stays attached to the root view, which is how onViewCreated
        // gets it back through DataBindingUtil.getBinding.
        return PageVisitedBinding.inflate(inflater, container, false).getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Analytics.logScreen(AnalyticsScreen.MAP_CKECK_IN);

        final ComponentActivity activity = getActivity();
        if (activity != null) {
            // Tied to the view lifecycle; onResume and onPause also enable and disable it.
            activity.getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), backCallback);

            // Activity scope shares this view model with other fragments of the same activity,
            // while detailViewModel below is scoped to this page only.
            mapViewModel = new ViewModelProvider(requireActivity()).get(ScooterViewModel.class);
            infoWindowAdapter = new MarkerInfoWindowAdapter(requireActivity());
        }
        detailViewModel = new ViewModelProvider(this).get(StationDetailViewModel.class);

        getViewLifecycleOwner().getLifecycle().addObserver(new LifecycleLogger(TAG + "_V"));
        getLifecycle().addObserver(new LifecycleLogger(TAG + "_F"));

        binding = DataBindingUtil.getBinding(view);
        if (binding != null) {
            // Stays visible until records or a location result arrive.
            setLoadingVisible(true);
            binding.setMapViewModel(mapViewModel);

            ToolbarHelper.setupToolbar(binding.header.getRoot(),
                    BaseFragment2.BackgroundStyle.DARK_GREY_WHITE,
                    BaseFragment2.NavigationType.BACK,
                    getString(R.string.map_checkin_header),
                    this::onBackClick,
                    null);

            binding.filterGroup.setOnCheckedChangeListener(this::onFilterChanged);
            // Setup detail view and bottom sheet.
            binding.detail.setViewModel(detailViewModel);
            binding.detail.getRoot().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            binding.detail.toggleButton.setOnClickListener(this::toggleBottomSheet);
            // Only starts the view model's own loading; the visit records are fetched later, once
            // the map is ready.
            mapViewModel.loadData();

            // Needed so LiveData used in the layout bindings updates with this fragment's
            // lifecycle.
            binding.setLifecycleOwner(this);
            binding.locateButton.setOnClickListener(this::onLocateClick);
        }
        setupImageAdapter();


        greenHourView = new GreenHourView(binding.getRoot());

        final VisitedRecordsFragment fragment;
        // On a first start the map child fragment is added under a tag; after recreation the
        // fragment manager restores it, so it is looked up by that tag instead. The listener is
        // set in both cases so the child calls this page back.
        if (savedInstanceState == null) {
            fragment = VisitedRecordsFragment.newInstance();
            FragmentManager manager = getChildFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.map, fragment, "map_visited_record_page");
            transaction.commit();
        } else {
            fragment = (VisitedRecordsFragment) getChildFragmentManager()
                    .findFragmentByTag("map_visited_record_page");
        }
        if (fragment != null) {
            fragment.setListener(this);
        }
    }

    private void onLocateClick(View view) {
        // While a location request is still running, repeated taps do nothing.
        if (isNotDisposed(locationDisposable)) {
            return;
        }

        setLoadingVisible(true);
        locationDisposable = mapViewModel
                .getCurrentLocation().subscribe(this::onLocationResult);

        // Also refreshes the records; loadRecords has its own guard, so an unfinished fetch is not
        // started twice.
        loadRecords();
    }

    /**
     * Both arguments are ignored: success and failure alike hide the loader and recenter, and
     * refreshMap reads the position from AppSession rather than from this result.
     */
    private void onLocationResult(@Nullable Location location, @Nullable Throwable throwable) {
        setLoadingVisible(false);
        refreshMap(true);
    }

    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
        // A map callback that arrives after the view is gone is dropped.
        if (getView() == null ) {
            return;
        }
        this.googleMap = googleMap;

        if (getContext() != null) {
            googleMap.setMapStyle(MapStyles.getMapStyle(getContext()));
        }
        MapStyles.applyMapSettings(googleMap);
        // The first positioning jumps without animation; later refreshes animate.
        refreshMap(false);
        googleMap.setOnCameraIdleListener(PageVisited::onCameraIdle);

        // Each collection dispatches clicks and info windows for its own markers; both share one
        // info window adapter and this page as click listener.
        markerManager = new MarkerManager(googleMap);
        visitedCollection = markerManager.newCollection("visited");
        notVisitedCollection = markerManager.newCollection("not_visited");

        visitedCollection.setInfoWindowAdapter(infoWindowAdapter);
        notVisitedCollection.setInfoWindowAdapter(infoWindowAdapter);

        visitedCollection.setOnMarkerClickListener(this);
        notVisitedCollection.setOnMarkerClickListener(this);

        googleMap.setOnMapClickListener(this);

        // Icons must be cached before loadRecords, because marker options read their icons from
        // iconCache.
        cacheIcons();
        loadRecords();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // The previous selection is cleared first, so at most one selected marker exists.
        if (selectedMarker != null) {
            deselectMarker(selectedMarker);
        }
        selectMarker(marker);
        // Returning true consumes the click, so the map does not also run its default marker
        // behavior.
        return true;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // A tap on empty map clears any selection; deselectMarker accepts null when nothing is
        // selected.
        deselectMarker(selectedMarker);
    }

    @Override
    public void onResume() {
        super.onResume();
        backCallback.setEnabled(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        backCallback.setEnabled(false);
    }

    @Override
    public void onDetach() {
        Logger.log(TAG, "onDetach");
        super.onDetach();
        OrientationSensor
                .getInstance(getActivity())
                .removeListener(bearingListener);
        // Stops the sensor started in onAttach.
        OrientationSensor
                .getInstance(getActivity())
                .stop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the layout listener added in onViewCreated so it no longer fires for this view.
        binding.detail.getRoot().getViewTreeObserver()
                .removeOnGlobalLayoutListener(layoutListener);
    }

    private static void onCameraIdle() {

    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Each chip shows or hides whole collections; an id matching no chip, such as when no chip is
     * checked, leaves visibility as it was.
     */
    private void onFilterChanged(ChipGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.chip_all:
                setCollectionVisible(visitedCollection, true);
                setCollectionVisible(notVisitedCollection, true);
                break;

            case R.id.chip_not_visited:
                setCollectionVisible(visitedCollection, false);
                setCollectionVisible(notVisitedCollection, true);
                break;

            case R.id.chip_visited:
                setCollectionVisible(visitedCollection, true);
                setCollectionVisible(notVisitedCollection, false);
                break;
        }
    }

    private void rotateCurrentMarker(double bearing) {
        // Does nothing until refreshMap has created the location marker.
        if (currentLocationMarker != null) {
            currentLocationMarker.setRotation((float) bearing);
        }
    }

    private void toggleBottomSheet(View view) {
        // Any state other than collapsed, including expanded or dragging, collapses; only
        // collapsed expands.
        if (BottomSheetBehavior.STATE_COLLAPSED != getBottomSheet().getState()) {
            getBottomSheet().setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            getBottomSheet().setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    // Pin drawables for every visited / selected combination.
    private void cacheIcons() {
        // These four ids must match the ones getIconResId returns; an id returned there but not
        // cached here makes getIconDescriptor return null.
        cacheIcon(2131232226);
        cacheIcon(2131232219);
        cacheIcon(2131231724);
        cacheIcon(2131231723);
    }

    private void cacheIcon(@DrawableRes int id) {
        // Runs only through cacheIcons from onMapReady, after the map exists.
        iconCache.put(id, BitmapDescriptorFactory.fromResource(id));
    }

    private void setupImageAdapter() {
        ImagesSliderRecyclerView.UrlAdapter adapter = binding.detail.imageSlider.getAdapter();
        if (adapter == null) {
            Logger.log(TAG, "ImagesSliderView adapter is null.");
            return;
        }
        // Every slider image bind goes through loadImage; with no adapter the method logs and
        // returns, and no images are loaded.
        adapter.setMOnBindAction(this::loadImage);
    }

    @SuppressWarnings("LambdaLast")
    @Nullable
    private LoadResult loadImage(View view, @Nullable URL url) {
        // Only ImageView targets with a URL are loaded; anything else is logged and skipped.
        if (!(view instanceof ImageView) || url == null) {
            Logger.log(TAG, "View is not instanceof ImageView or url is null.");
            return null;
        }
        // Loads asynchronously into ImageTarget, which sets the bitmap or a placeholder; the
        // method returns null right away either way.
        ImageLoader.with(view.getContext())
                .load(url.toString())
                .asBitmap()
                .format(DecodeFormat.PREFER_ARGB_8888)
                .into(new ImageTarget(this, view));
        return null;
    }


    private boolean isNotDisposed(@Nullable PairingStateMachine dataDisposable) {
        // True only for a non-null handle not yet disposed; the parameter shadows the field, so
        // either handle can be passed.
        return !(dataDisposable == null || dataDisposable.isDisposed());
    }

    private BottomSheetBehavior<View> getBottomSheet() {
        // Looked up from the view on each call rather than stored.
        return BottomSheetBehavior.from(binding.bottomSheet);
    }

    private void updateBottomSheetPeek() {
        boolean isDetailVisible = binding.detail.getRoot().getVisibility() == View.VISIBLE;
        Logger.log(TAG, "visitRecordDetail OnGlobalLayout => " + isDetailVisible);
        // With the detail shown, the collapsed sheet reaches the top of the detail container,
        // otherwise the bottom of the empty view. Example: a container top of 120 while the peek
        // is 200 sets 120 and collapses; the next layout pass with 120 changes nothing, so
        // collapse runs only on real changes.
        int peekHeight = isDetailVisible
                ? binding.detail.container.getTop()
                : binding.emptyView.getRoot().getBottom();
        Logger.log(TAG, "peekHeight : " + peekHeight);
        boolean needUpdate = getBottomSheet().getPeekHeight() != peekHeight;
        if (needUpdate) {
            setPeekHeight2(peekHeight);
            collapseBottomSheet();
        }
    }

    private void loadRecords() {
        if (isNotDisposed(dataDisposable) || visitedCollection == null) {
            return;
        }
        // The result goes to recordsCallback, whose onSubscribe stores the handle the guard above
        // checks.
        mapViewModel.fetchRecords(false).subscribe(recordsCallback);
    }

    private void addMarkers(List<VisitRecord> records) {
        for(VisitRecord record: records) {
            showOrUpdateMarker(record);
        }
    }

    private void showOrUpdateMarker(VisitRecord record) {
        // An existing marker is removed and re-added, so it lands in the collection matching the
        // record's current visited flag, with a matching icon.
        Marker marker = findMarker(record);
        if (marker != null) {
            replaceMarker(marker, record);
        } else {
            addMarker2(record);
        }
    }

    private void addMarker2(VisitRecord record) {
        MarkerOptions options = createMarkerOptions(record);
        // Needs the collections created in onMapReady.
        Marker marker = getCollection(record.isVisited()).addMarker(options);
        // The tag carries the record so click handlers recover it through getVisitFromMarker.
        marker.setTag(record);
        // Overwrites any earlier entry for the same station id, so with duplicate ids only the
        // newest marker is cached.
        markerCache.put(record.station.getId(), new SoftReference<>(marker));
    }

    private MarkerOptions createMarkerOptions(VisitRecord record) {
        // Normal markers are centered on the position and carry the station id as their snippet.
        return new MarkerOptions()
                .snippet(record.station.getId())
                .position(latLngWrapper.wrap(record))
                .icon(getIconDescriptor(record.isVisited(), false))
                .anchor(0.5f, 0.5f);
    }

    private void replaceMarker(Marker marker, VisitRecord record) {
        markerManager.remove(marker);
        addMarker2(record);
    }

    @Nullable
    private Marker findMarker(VisitRecord visitRecord) {
        SoftReference<Marker> ref = markerCache.get(visitRecord.station.getId());
        // A missing key or a cleared reference both give null, and the caller then adds a new
        // marker.
        return ref != null ? ref.get() : null;
    }

    private void deselectMarker(@Nullable Marker marker) {

        if (marker != null) {
            // The hidden original is found again by the station id in the selected marker's record
            // and made visible.
            Marker marker2 = findMarker(getVisitFromMarker(marker));
            if (marker2 != null) {
                marker2.setVisible(true);
            }
            selectedMarker.remove();
            selectedMarker = null;

            binding.detail.setRecord(null);
            detailViewModel.setSelectedStation(null);
            greenHourView.setSelectedId(null);
        }
        // Runs even when nothing was selected, so the sheet callback is dropped and the views
        // return to the empty state.
        getBottomSheet().removeBottomSheetCallback(sheetCallback);
        updateViewVisibility();
    }

    private void selectMarker(Marker marker) {
        // Hidden so only the selected-style copy shows at this position.
        marker.setVisible(false);
        VisitRecord record = getVisitFromMarker(marker);
        if (record == null) {
            return;
        }
        greenHourView.setSelectedId(record.station.getId());

        selectedMarker = googleMap.addMarker(createSelectedMarkerOptions(record));
        // The copy carries the same record, which deselectMarker uses to find the original.
        selectedMarker.setTag(record);

        binding.detail.setRecord(record);
        detailViewModel.setSelectedStation(record.station);
        getBottomSheet().addBottomSheetCallback(sheetCallback);
        updateViewVisibility();
    }

    private MarkerOptions createSelectedMarkerOptions(VisitRecord record) {
        // Anchored at bottom center so the pin's tip marks the position, unlike the centered
        // normal marker.
        return new MarkerOptions()
                .position(latLngWrapper.wrap(record))
                .icon(getIconDescriptor(record.isVisited(), true))
                .anchor(0.5f, 1f);
    }

    private void updateViewVisibility() {
        // Empty view, header and filter chips show only without a selection, the detail only with
        // one. The sheet is collapsed first, then sized to match parent with a selection so
        // expanding can fill the screen, and to wrap content without.
        boolean hasSelectedMarker = selectedMarker != null;
        int emptyViewVisibility = toVisibility(!hasSelectedMarker);
        int detailViewVisibility = toVisibility(hasSelectedMarker);
        collapseBottomSheet();
        setBottomSheetHeight(hasSelectedMarker);
        binding.emptyView.getRoot().setVisibility(emptyViewVisibility);
        binding.detail.getRoot().setVisibility(detailViewVisibility);
        binding.header.getRoot().setVisibility(emptyViewVisibility);
        binding.filterGroup.setVisibility(emptyViewVisibility);
    }

    private int toVisibility(boolean visible) {
        return VisibilityUtils.toVisibility(visible);
    }

    private void setLoadingVisible(boolean visible) {
        binding.loadingView.setVisibility(toVisibility(visible));
    }

    private BitmapDescriptor getIconDescriptor(boolean isVisited, boolean isSelected) {
        int resId = getIconResId(isVisited, isSelected);
        return iconCache.get(resId);
    }

    @DrawableRes
    private int getIconResId(boolean isVisited, boolean isSelected) {
        // Maps the four visited and selected combinations to the ids cached in cacheIcons; a
        // visited, unselected record takes the first branch, and a not-visited, selected one falls
        // through to the last.
        if (!isSelected && isVisited) {
            return 2131232226;
        } else if (!isSelected && !isVisited) {
            return 2131232219;
        } else if (isSelected && isVisited) {
            return 2131231724;
        } else {
            return 2131231723;
        }
    }

    private void collapseBottomSheet() {
        getBottomSheet().setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    public LatLng getCurrentLatLng() {
        LatLng userLatLng = toLatLng(AppSession.getInstance().getLastLocation());
        // Falls back to AppConstants.DEFAULT_LOCATION when AppSession has no last location yet.
        return userLatLng != null ? userLatLng : AppConstants.DEFAULT_LOCATION;
    }

    @Nullable
    public LatLng toLatLng(@Nullable Location location) {
        if (location == null) {
            return null;
        }
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    private void refreshMap(boolean animated) {
        updateCurrentLocationMarker();
        moveCamera(animated);
    }

    private void updateCurrentLocationMarker() {
        LatLng latLng = getCurrentLatLng();
        // LatLng equality is exact, so any change in position replaces the marker; an unchanged
        // position keeps the existing marker and its current rotation.
        if (currentLocationMarker != null && !currentLocationMarker.getPosition().equals(latLng)) {
            currentLocationMarker.remove();
            currentLocationMarker = null;
        }
        if (currentLocationMarker == null && googleMap != null) {
            currentLocationMarker = googleMap
                    .addMarker(MapPage.createMyLocationMarkerOptions(latLng));
        }
    }

    public void moveCamera(boolean animated) {
        // Before onMapReady there is no map, so the call does nothing.
        if (googleMap == null) {
            return;
        }
        // Centers on the current or default position at zoom 14.
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(getCurrentLatLng(), 14.0f);
        if (animated) {
            googleMap.animateCamera(update);
        } else {
            googleMap.moveCamera(update);
        }
    }

    private void setBottomSheetHeight(boolean isDetailVisible) {
        // The cast holds because the bottom sheet's parent is a CoordinatorLayout, which
        // BottomSheetBehavior.from needs as well.
        ViewGroup.MarginLayoutParams params = (CoordinatorLayout.LayoutParams) binding.bottomSheet.getLayoutParams();
        params.height = isDetailVisible ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        binding.bottomSheet.setLayoutParams(params);
    }

    private void setPeekHeight2(int peekHeight) {
        getBottomSheet().setPeekHeight(peekHeight);
    }

    @Nullable
    public MarkerManager.Collection getCollection(boolean visited) {
        // Gives null for either flag before onMapReady.
        return visited ? visitedCollection : notVisitedCollection;
    }

    private void setCollectionVisible(@Nullable MarkerManager.Collection collection, boolean visible) {
        if (collection == null) {
            return;
        }
        if (visible) {
            collection.showAll();
        } else {
            collection.hideAll();
        }
    }

    @Nullable
    private VisitRecord getVisitFromMarker(@Nullable Marker marker) {
        if (marker != null) {
            Object tag = marker.getTag();
            if (tag instanceof VisitRecord) {
                return (VisitRecord) tag;
            }
        }
        return null;
    }


    public void onBackPressed() {
        Logger.log(TAG, "handleBackPressed view state : " + getViewLifecycleOwner().getLifecycle().getCurrentState());
        Logger.log(TAG, "handleBackPressed fragment state : " + getLifecycle().getCurrentState());
        // Serves both system back and the toolbar back button; pops the navigation back stack
        // found from the root view.
        Navigation.findNavController(binding.getRoot()).popBackStack();
    }
}
