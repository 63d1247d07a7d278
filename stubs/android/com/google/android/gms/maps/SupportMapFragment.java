/*
 * Stand-in for Google Maps' SupportMapFragment: a fragment that shows the stand-in map's surface
 * and hands the map to its callbacks once that surface exists.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private GoogleMap map;
    private boolean ready;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map = new GoogleMap(inflater.getContext());
        map.view.post(new Runnable() {
            @Override
            public void run() {
                for (OnMapReadyCallback callback : waiting) {
                    callback.onMapReady(map);
                }
                waiting.clear();
                ready = true;
            }
        });
        return map.view;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        if (ready) {
            callback.onMapReady(map);
        } else {
            waiting.add(callback);
        }
    }
}
