/*
 * Keeps the camera, style, markers and polylines in memory and asks the MapView to redraw after
 * each change, passing true for camera, style and polyline changes and false for marker changes. A
 * camera change clamps zoom to 0 to 25.5 and latitude to ±85.051128, and wraps longitude, so 190
 * becomes -170. It then posts one idle notification to the main looper and drops any notification
 * still pending.
 */
package com.mapbox.mapboxsdk.maps;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Mapbox Maps SDK's MapboxMap (the real one drives a native renderer that cannot
 * run here): it keeps the camera, the markers and the polylines that its MapView draws, and calls
 * the camera idle listeners on the main thread once the camera has stopped moving. Camera
 * animations end at once.
 */
public final class MapboxMap {
    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(@NonNull Marker marker);
    }

    static final double MAX_ZOOM = 25.5;
    static final double MAX_LATITUDE = 85.051128;

    private final MapView mapView;
    private final UiSettings uiSettings;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<OnCameraIdleListener> idleListeners = new ArrayList<>();
    private final Runnable notifyIdle = () -> {
        for (OnCameraIdleListener listener : new ArrayList<>(idleListeners)) {
            listener.onCameraIdle();
        }
    };
    private OnMarkerClickListener markerClickListener;
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(), 0);
    private String styleUri;

    MapboxMap(MapView mapView) {
        this.mapView = mapView;
        this.uiSettings = new UiSettings(mapView);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        setCamera(update.getCameraPosition(this), true);
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /** Clamps the position to the map's limits; idle tells that the camera has stopped. */
    void setCamera(CameraPosition position, boolean idle) {
        double latitude = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, position.target.getLatitude()));
        double longitude = position.target.getLongitude();
        longitude = ((longitude + 180) % 360 + 360) % 360 - 180;
        cameraPosition = new CameraPosition(new LatLng(latitude, longitude),
                Math.max(0, Math.min(MAX_ZOOM, position.zoom)));
        mapView.onMapChanged(true);
        if (idle) {
            handler.removeCallbacks(notifyIdle);
            handler.post(notifyIdle);
        }
    }

    /**
     * Only records the URI, so hasStyle turns true at once, whereas the SDK fetches and parses the
     * style asynchronously and draws once it has loaded.
     */
    public void setStyle(String uri) {
        styleUri = uri;
        mapView.onMapChanged(true);
    }

    /** Like the SDK, nothing is drawn before a style is set. */
    boolean hasStyle() {
        return styleUri != null;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = options.getMarker();
        marker.setMapboxMap(this);
        markers.add(marker);
        mapView.onMapChanged(false);
        return marker;
    }

    public void updateMarker(Marker marker) {
        if (markers.contains(marker)) {
            mapView.onMapChanged(false);
        }
    }

    public void removeMarker(Marker marker) {
        if (markers.remove(marker)) {
            marker.setMapboxMap(null);
            mapView.onMapChanged(false);
        }
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = options.getPolyline();
        if (!polylines.contains(polyline)) {
            polylines.add(polyline);
        }
        mapView.onMapChanged(true);
        return polyline;
    }

    public void removePolyline(Polyline polyline) {
        if (polylines.remove(polyline)) {
            mapView.onMapChanged(true);
        }
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public void clear() {
        for (Marker marker : markers) {
            marker.setMapboxMap(null);
        }
        markers.clear();
        polylines.clear();
        mapView.onMapChanged(true);
    }

    public void addOnCameraIdleListener(OnCameraIdleListener listener) {
        idleListeners.add(listener);
    }

    public void removeOnCameraIdleListener(OnCameraIdleListener listener) {
        idleListeners.remove(listener);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** A tap on a marker: the listener handles it, or else the marker's info window opens. */
    void onMarkerTapped(Marker marker) {
        if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
            marker.showInfoWindow(this, mapView);
        }
    }

    void onDestroy() {
        handler.removeCallbacks(notifyIdle);
        idleListeners.clear();
        markerClickListener = null;
    }
}
