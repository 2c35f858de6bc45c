package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

/**
 * Stand-in for the Mapbox Maps SDK's Marker: an icon at a position, with a title shown in an info
 * window. Changes are redrawn by the map it was added to.
 */
public class Marker {
    private LatLng position;
    private String title;
    private Icon icon;
    private boolean infoWindowShown;
    private MapboxMap mapboxMap;

    Marker(MarkerOptions options) {
        position = copy(options.position);
        title = options.title;
        icon = options.icon;
    }

    private static LatLng copy(LatLng latLng) {
        return latLng == null ? new LatLng() : new LatLng(latLng.getLatitude(), latLng.getLongitude());
    }

    public LatLng getPosition() {
        return position;
    }

    /** Keeps a copy, so a caller may go on changing the LatLng it passed (as animators do). */
    public void setPosition(LatLng position) {
        this.position = copy(position);
        update();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        update();
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
        update();
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    /** Shows this marker's title; the map shows one info window at a time. */
    public void showInfoWindow(MapboxMap mapboxMap, MapView mapView) {
        for (Marker marker : mapboxMap.getMarkers()) {
            marker.infoWindowShown = false;
        }
        infoWindowShown = title != null && !title.isEmpty();
        mapView.invalidate();
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        update();
    }

    public void setMapboxMap(MapboxMap mapboxMap) {
        this.mapboxMap = mapboxMap;
    }

    public void remove() {
        if (mapboxMap != null) {
            mapboxMap.removeMarker(this);
        }
    }

    private void update() {
        if (mapboxMap != null) {
            mapboxMap.updateMarker(this);
        }
    }
}
