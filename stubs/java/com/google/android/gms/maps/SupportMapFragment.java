// Stand-in for Google Maps' SupportMapFragment: a support Fragment (so layouts can hold it with
// <fragment class=...>) whose view is a plain FrameLayout, and whose getMapAsync hands its one
// GoogleMap to the callback on the main thread (at once when its view exists).
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(0xffe8e4da);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && map != null) {
                    map.click(event.getX(), event.getY());
                }
                return true;
            }
        });
        return view;
    }

    /** A map whose view exists is ready at once; otherwise it is handed over once the main thread gets to it. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        Runnable ready = new Runnable() {
            @Override
            public void run() {
                if (map == null) {
                    map = new GoogleMap(SupportMapFragment.this);
                }
                callback.onMapReady(map);
            }
        };
        if (getView() != null) {
            ready.run();
        } else {
            mainHandler.post(ready);
        }
    }
}
