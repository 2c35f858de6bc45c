package com.dormelor.citytaxi;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The partners' benefits near the point the rider has put under the map's pin. */
@RunWith(RobolectricTestRunner.class)
public class BenefitsTest {

    @Test
    public void listsTheBenefitsNearTheMapsPoint() {
        Principal p = Drawer.logIn("pasajero@citytaxi.example", "secreto1"); // the map runs then
        ((MapView) p.findViewById(R.id.mapView)).getMapAsync(map ->
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(4.6668, -74.0531), 16))); // Centro Andino
        // Lets the camera move settle, so the benefits are looked up around the new centre.
        AppRunner.idle(Duration.ofSeconds(1));
        Activity benefits = Drawer.open(p, R.id.benefits);
        RecyclerView list = benefits.findViewById(R.id.recycler_benefits);
        AppRunner.waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount()); // the car wash downtown is 7 km away
        // The item count is set before the rows are laid out, so the row views are awaited
        // separately.
        AppRunner.waitFor(() -> list.getChildCount() == 2);
        assertEquals("2x1 en capuchino", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
    }
}
