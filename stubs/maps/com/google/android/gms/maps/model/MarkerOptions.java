// Stand-in for Google Maps (Google Play services), which is not served here.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private LatLng m_position;

    public MarkerOptions position(LatLng position) {
        m_position = position;
        return this;
    }

    public LatLng getPosition() {
        return m_position;
    }
}
