package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the Play services maps class MapFragment (the Play services program, renderer and
 * host are not here). Shows a plain view that takes touches, as a map's does, and hands out one
 * GoogleMap for as long as it lives.
 */
public class MapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map.view = new View(inflater.getContext());
        map.view.setClickable(true);
        return map.view;
    }

    /**
     * Calls back on the UI thread once the current work there is done.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        // Calls back even before onCreateView has made a view; the real fragment waits until its
        // map is ready.
        map.handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    /**
     * The map of this fragment, for tests and the start script.
     */
    public GoogleMap getMap() {
        return map;
    }
}
