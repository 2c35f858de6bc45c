package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

/** Stand-in for the Mapbox Maps SDK's MarkerOptions: what a new marker is made of. */
public final class MarkerOptions {
    LatLng position;
    String title;
    Icon icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions icon(Icon icon) {
        this.icon = icon;
        return this;
    }

    /** A new marker each call, as MapboxMap.addMarker needs. */
    public Marker getMarker() {
        // Unlike the SDK, this accepts a null position.
        return new Marker(this);
    }
}
