package com.mapbox.mapboxsdk.maps;

/** Stand-in for the Mapbox Maps SDK's UiSettings: whether MapView draws the logo and attribution. */
public final class UiSettings {
    private final MapView mapView;
    private boolean logoEnabled = true;
    private boolean attributionEnabled = true;

    UiSettings(MapView mapView) {
        this.mapView = mapView;
    }

    public boolean isLogoEnabled() {
        return logoEnabled;
    }

    public void setLogoEnabled(boolean enabled) {
        logoEnabled = enabled;
        mapView.invalidate();
    }

    public boolean isAttributionEnabled() {
        return attributionEnabled;
    }

    public void setAttributionEnabled(boolean enabled) {
        attributionEnabled = enabled;
        mapView.invalidate();
    }
}
