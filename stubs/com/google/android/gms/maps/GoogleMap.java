/* Stand-in for Google Maps' GoogleMap: keeps the camera and the markers it is given, draws nothing. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public LatLng cameraTarget;
    public float cameraZoom;
    public final List<MarkerOptions> markers = new ArrayList<>();

    public void animateCamera(CameraUpdate update) {
        cameraTarget = update.target;
        if (update.zoom != null) {
            cameraZoom = update.zoom;
        }
    }

    /**
     * Unlike Google Maps, this returns no Marker.
     */
    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }
}
