package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.Collections;

/**
 * Stand-in for the Mapbox Maps SDK's PolylineOptions: builds one Polyline, the object that
 * MapboxMap.addPolyline adds and removePolyline takes back.
 */
public final class PolylineOptions {
    private final Polyline polyline = new Polyline();

    public PolylineOptions add(LatLng... points) {
        Collections.addAll(polyline.getPoints(), points);
        return this;
    }

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            polyline.getPoints().add(point);
        }
        return this;
    }

    public PolylineOptions width(float width) {
        polyline.setWidth(width);
        return this;
    }

    public PolylineOptions color(int color) {
        polyline.setColor(color);
        return this;
    }

    public Polyline getPolyline() {
        return polyline;
    }
}
