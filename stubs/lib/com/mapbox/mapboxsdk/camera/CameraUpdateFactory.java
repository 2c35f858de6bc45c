package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;

/** Stand-in for the Mapbox Maps SDK's CameraUpdateFactory. */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, double zoom) {
        final LatLng target = new LatLng(latLng.getLatitude(), latLng.getLongitude());
        return mapboxMap -> new CameraPosition(target, zoom);
    }
}
