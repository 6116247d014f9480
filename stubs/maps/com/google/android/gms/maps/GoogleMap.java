// Stand-in for the Google Maps client's GoogleMap (see SupportMapFragment): it keeps the camera
// and the markers, reports camera moves to the listener as the real map does after a move or a
// drag, and writes them into the placeholder view.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    private CameraPosition camera;
    private final List<LatLng> markers = new ArrayList<>();
    private OnCameraChangeListener listener;
    private TextView view;

    GoogleMap() {
    }

    void show(TextView placeholder) {
        view = placeholder;
        draw();
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    /**
     * The camera looks at the new target at once; the listener hears of it on the main thread
     * once this frame is done, so one set just after the move hears it too.
     */
    public void moveCamera(CameraUpdate update) {
        final CameraPosition moved = new CameraPosition(update.target, update.zoom);
        camera = moved;
        draw();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onCameraChange(moved);
                }
            }
        });
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        this.listener = listener;
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options.getPosition());
        draw();
    }

    private void draw() {
        if (view == null) {
            return;
        }
        StringBuilder text = new StringBuilder("지도");
        if (camera != null) {
            text.append("\n").append(camera.target);
        }
        for (LatLng marker : markers) {
            text.append("\n마커 ").append(marker);
        }
        view.setText(text);
    }
}
