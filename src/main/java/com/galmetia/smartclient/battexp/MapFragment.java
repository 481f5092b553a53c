/*
 * Map fragment that passes its asynchronously created GoogleMap to a single registered listener.
 * The listener must be set through setOnMapReadyListener before the map becomes ready, because the
 * callback calls it directly with no check.
 */
package com.galmetia.smartclient.battexp;

import android.os.Bundle;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

public class MapFragment extends SupportMapFragment {

    private MapReadyListener readyListener;

    public interface MapReadyListener {
        public void onMapReady(GoogleMap map);
    }

    public static MapFragment newInstance() {
        return new MapFragment();
    }

    public void setOnMapReadyListener(MapReadyListener listener) {
        readyListener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Map loading starts once the activity is created, and the map arrives later on the
        // callback, not during this call.
        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                readyListener.onMapReady(map);
            }
        });
    }
}
