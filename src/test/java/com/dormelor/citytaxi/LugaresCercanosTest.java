package com.dormelor.citytaxi;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TabHost;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The places screen of the drawer: favourites, places near the pickup and recent addresses. */
@RunWith(RobolectricTestRunner.class)
public class LugaresCercanosTest {

    /**
     * Tab 0 lists favourites, 1 places near the pickup, 2 recent addresses. Each row reads
     * "direccion | referencia | ciudad". The wait covers lists that fill only after the server
     * answers.
     */
    private static List<String> rows(LugaresCercanos screen, int tab, int list) {
        // Under Robolectric TabHost is a shadow that draws no tab labels: the tab is chosen on it.
        ((TabHost) screen.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
        AppRunner.waitFor(() -> screen.findViewById(list) != null
                && ((ListView) screen.findViewById(list)).getCount() > 0);
        ListView view = screen.findViewById(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < view.getCount(); i++) {
            Map<?, ?> row = (Map<?, ?>) view.getItemAtPosition(i);
            rows.add(row.get("direccion") + " | " + row.get("referencia") + " | " + row.get("ciudad"));
        }
        return rows;
    }

    @Test
    public void tabsListThePlacesAndOneBecomesThePickup() {
        Principal principal = MapaTest.home(true);
        ((NavigationView) principal.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.lugares, 0);
        LugaresCercanos screen = (LugaresCercanos) MapaTest.open(principal);

        // The rider's past trips (the seeded ones, after those that earlier tests finished).
        List<String> seeded = List.of("Calle 69 # 3-44 | Portería principal | Bogotá", "Carrera 33 # 15-22 |  | Bogotá");
        List<String> favourites = rows(screen, 0, R.id.lista_favoritos), recent = rows(screen, 2, R.id.lista_recientes);
        assertEquals(seeded, favourites.subList(favourites.size() - 2, favourites.size()));
        assertEquals(seeded, recent.subList(recent.size() - 2, recent.size()));
        // On the near tab the third column holds the distance in metres, and rows come nearest
        // first. Only the first three are checked.
        assertEquals(List.of("Centro Andino | Carrera 11 # 82-71 | 1554 metros",
                        "Zona T | Calle 82 # 12-15 | 1564 metros", "Parque El Virrey | Calle 88 # 15-10 | 2272 metros"),
                rows(screen, 1, R.id.lista_cercanos).subList(0, 3));

        MapaTest.pick(screen.findViewById(R.id.lista_cercanos), 1);
        MapaTest.back(principal);
        // The map moves to the place, which becomes the pickup with the address found there.
        AppRunner.waitFor(() -> MapaTest.text(principal, R.id.direccion).equals("Calle 79 # 2-22"));
        // Both the camera and the stored pickup latitude move to the place, at 4.6670.
        assertEquals(4.6670, MapaTest.map(principal).getCameraPosition().target.getLatitude(), 1e-6);
        assertEquals(4.6670, Double.parseDouble(MapaTest.usuario.obtener("latitud", principal)), 1e-6);
    }
}
