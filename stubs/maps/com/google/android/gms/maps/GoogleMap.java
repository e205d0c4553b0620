// Stand-in for Google Maps (Google Play services), which is not served here: a map that draws
// nothing and keeps where its camera was moved and the markers it was given.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private CameraUpdate m_camera;
    private final List<MarkerOptions> m_markers = new ArrayList<>();

    public void moveCamera(CameraUpdate update) {
        m_camera = update;
    }

    public void addMarker(MarkerOptions options) {
        m_markers.add(options);
    }

    public CameraUpdate getCamera() {
        return m_camera;
    }

    public List<MarkerOptions> getMarkers() {
        return m_markers;
    }
}
