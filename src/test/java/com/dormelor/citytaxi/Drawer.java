package com.dormelor.citytaxi;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.robolectric.RuntimeEnvironment;

/** Test helper: the rider logged in at Trip's pickup in Bogotá, with its address on the map, taps a drawer entry. */
final class Drawer {
    private Drawer() {}

    static Principal principal() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
        LocationManager gps = AppRunner.context().getSystemService(LocationManager.class);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(Trip.LAT);
        fix.setLongitude(Trip.LNG);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(gps).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Principal principal = AppRunner.logIn();
        shadowOf(gps).simulateLocation(fix);
        AppRunner.waitFor(() -> ((TextView) principal.findViewById(R.id.direccion)).getText().toString().contains("#"));
        return principal;
    }

    static Activity open(Principal principal, int item) {
        ((NavigationView) principal.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return AppRunner.follow(principal);
    }
}
