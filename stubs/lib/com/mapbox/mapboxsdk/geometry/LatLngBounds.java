package com.mapbox.mapboxsdk.geometry;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Mapbox Maps SDK's LatLngBounds: the box around a set of positions. */
public class LatLngBounds {
    private final double north;
    private final double east;
    private final double south;
    private final double west;

    private LatLngBounds(double north, double east, double south, double west) {
        this.north = north;
        this.east = east;
        this.south = south;
        this.west = west;
    }

    public LatLng getCenter() {
        return new LatLng((north + south) / 2, (east + west) / 2);
    }

    public static final class Builder {
        private final List<LatLng> positions = new ArrayList<>();

        public Builder includes(List<LatLng> latLngs) {
            positions.addAll(latLngs);
            return this;
        }

        /** Like the SDK, refuses to build from fewer than two positions. */
        public LatLngBounds build() {
            // The SDK throws its InvalidLatLngBoundsException here; this stub throws
            // IllegalStateException with the same message.
            if (positions.size() < 2) {
                throw new IllegalStateException("Cannot create a LatLngBounds from " + positions.size() + " items");
            }
            double north = -90, south = 90, east = -180, west = 180;
            for (LatLng p : positions) {
                north = Math.max(north, p.getLatitude());
                south = Math.min(south, p.getLatitude());
                east = Math.max(east, p.getLongitude());
                west = Math.min(west, p.getLongitude());
            }
            return new LatLngBounds(north, east, south, west);
        }
    }
}
