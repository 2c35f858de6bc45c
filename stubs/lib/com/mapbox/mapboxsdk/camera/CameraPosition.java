package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;

/** Stand-in for the Mapbox Maps SDK's CameraPosition: the map centre and zoom level. */
public final class CameraPosition {
    /**
     * Unlike the SDK's, this has no bearing or tilt.
     */
    public final LatLng target;
    public final double zoom;

    public CameraPosition(LatLng target, double zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
