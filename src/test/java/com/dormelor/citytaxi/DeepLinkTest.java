package com.dormelor.citytaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;

import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** A friend follows the rider's trip from the shared link, then stops following. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    @Test
    public void followASharedTripThenStop() throws Exception {
        Push.token();
        EsperandoAsignacion waiting = Trip.request(Trip.preferences());
        String id = Trip.user.obtenerIdServicio(waiting);
        Push.deliver(Push.event(id, "confirm"));
        AsignacionServicio trip = (AsignacionServicio) AppRunner.follow(waiting);
        trip.findViewById(R.id.llego_asignacion).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.aceptar_llego).performClick();
        AppRunner.waitFor(() -> trip.findViewById(R.id.compartir).getVisibility() == View.VISIBLE);
        Push.event(id, "destination", "code", Trip.user.obtenerServicio(trip).getChangeCode(), // the rider tells the driver
                "latitude", "4.6584", "longitude", "-74.0551", "address", "Carrera 11 # 93-20");
        trip.findViewById(R.id.compartir).performClick();
        String text = ((Intent) shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(text.substring(text.indexOf("https://"))))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        ActivityInfo app = AppRunner.context().getPackageManager().resolveActivity(link, 0).activityInfo;
        DeepLink follow = (DeepLink) AppRunner.start(link.setClassName(app.packageName, app.name));
        MapboxMap map = Trip.map(follow);
        // The car's way is drawn a piece per fix as the car moves (in real time) to the new destination.
        AppRunner.waitFor(() -> map.getPolylines().size() >= 2 && latitude(map, -1, 1) != latitude(map, 0, 0), 60000);
        assertTrue(AppRunner.describe(follow).contains("Diana Torres\n  1590 - SZK764\n  Kia - Picanto"));
        assertEquals(latitude(map, -1, 1), map.getMarkers().get(0).getPosition().getLatitude(), 0);

        follow.findViewById(R.id.terminar_amigo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.aceptar_confirmacion).performClick();
        assertTrue(AppRunner.follow(follow) instanceof Principal);
        int drawn = map.getPolylines().size();
        for (int i = 0; i < 40; i++) { // 40 s of the poll's clock
            AppRunner.idle(java.time.Duration.ofSeconds(1));
            Thread.sleep(50);
        }
        assertEquals(drawn, map.getPolylines().size());

        // The system ends the screen while a location request is on its way.
        follow.posicionVehiculo("105");
        AppRunner.destroy(follow);
        Trip.pollStaysStopped(follow);
    }

    /** The latitude of a point of a piece of the drawn way (piece -1: the last). */
    private static double latitude(MapboxMap map, int piece, int point) {
        List<Polyline> way = map.getPolylines();
        return way.get(piece < 0 ? way.size() - 1 : piece).getPoints().get(point).getLatitude();
    }
}
