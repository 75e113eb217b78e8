/* Stand-in for Google Play services' SupportMapFragment: a real androidx Fragment with a plain
 * (empty) view; getMapAsync hands its GoogleMap to the callback on the main looper once the
 * fragment's view exists. */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private GoogleMap map;

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setContentDescription("map");
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<OnMapReadyCallback> waiting = new ArrayList<>(pending);
        pending.clear();
        for (OnMapReadyCallback callback : waiting) {
            deliver(callback);
        }
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("getMapAsync() must be called on the main thread");
        }
        if (callback == null) {
            throw new NullPointerException("Callback must not be null.");
        }
        if (getView() == null) {
            pending.add(callback);
        } else {
            deliver(callback);
        }
    }

    private void deliver(final OnMapReadyCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (getContext() == null) {
                    return; // the fragment went away before the map came up
                }
                callback.onMapReady(getMapForTesting());
            }
        });
    }

    /** Test hook: this fragment's map (the one given to onMapReady), or null before the fragment is attached. */
    public GoogleMap getMapForTesting() {
        if (map == null && getContext() != null) {
            map = new GoogleMap(getContext());
        }
        return map;
    }
}
