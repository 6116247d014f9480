// Stand-in for the Google Maps client's SupportMapFragment. The real map is drawn by Google Play
// services, which Robolectric does not have; this fragment shows a plain grey placeholder that
// names the camera target and the markers, and hands its GoogleMap to the screens.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView placeholder = new TextView(inflater.getContext());
        placeholder.setBackgroundColor(Color.rgb(0xCF, 0xD8, 0xDC));
        placeholder.setTextColor(Color.rgb(0x26, 0x32, 0x38));
        placeholder.setGravity(Gravity.CENTER);
        map.show(placeholder);
        return placeholder;
    }

    /**
     * Like the real one, the map reaches the callback later on the main thread, never inside
     * this call.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
