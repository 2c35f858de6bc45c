/*
 * Robolectric tests for Principal's navigation drawer and two of its menu screens, each starting
 * from the home screen that MapaTest.home(false) returns. choose() fires entries through the
 * NavigationView's menu and then waits out any progress dialog, while shown() reads the fragment
 * in the main_content container. One test walks every drawer entry; the others pick a favourite as
 * the pickup and draw a stroke on the Lucky screen.
 */
package com.dormelor.citytaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import Fragmentos.Fragmentos_menu.Mapa;
import draw.PaintView;

/** Principal's drawer and the menu screens of the home screen: Favoritos and Lucky. */
@RunWith(RobolectricTestRunner.class)
public class PrincipalTest {

    /**
     * Returns null when the container holds no fragment, so callers that chain getClass() or
     * getView() fail with a NullPointerException.
     */
    private static Fragment shown(Principal principal) {
        return principal.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    /** Chooses a drawer entry and waits, as a person does, while a progress dialog covers the screen. */
    private static void choose(Principal principal, int item) {
        ((NavigationView) principal.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // The second of idling lets the chosen entry show its progress dialog first; waiting at
        // once could pass before any dialog exists.
        AppRunner.idle(Duration.ofSeconds(1));
        // Dismissed dialogs stay in Robolectric's shown list, so only a ProgressDialog still
        // showing holds the wait.
        AppRunner.waitFor(() -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    @Test
    public void drawerOpensEachEntry() {
        Principal principal = MapaTest.home(false);
        Toolbar toolbar = principal.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick(); // the drawer button
        }
        DrawerLayout drawer = principal.findViewById(R.id.drawer_layout);
        // Three steps of 300 ms give the drawer 900 ms of clock, and each computeScroll() call
        // lets its settle move on to the time reached.
        for (int frame = 0; frame < 3; frame++) { // the host draws no frames: the slide is stepped here
            AppRunner.idle(Duration.ofMillis(300));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // Each row pairs a menu id with the simple class name of the fragment it must show; the
        // last row returns to Mapa.
        Object[][] fragments = {{R.id.perfil, "Perfil"}, {R.id.historial_servicios, "HistorialServicios"},
                {R.id.adicionar_tarjeta, "AdicionarTarjeta"}, {R.id.payment_history, "PaymentsHistory"},
                {R.id.my_bookings, "MyBooks"}, {R.id.my_citypoints, "MyCityPoints"}, {R.id.codes, "PromoCodes"},
                {R.id.favoritos, "Favoritos"}, {R.id.lucky, "Lucky"}, {R.id.solicitud, "Mapa"}};
        for (Object[] entry : fragments) {
            choose(principal, (Integer) entry[0]);
            assertEquals(entry[1], shown(principal).getClass().getSimpleName());
            assertTrue(shown(principal).getView().isShown());
            assertEquals(((NavigationView) principal.findViewById(R.id.nav_view)).getMenu()
                    .findItem((Integer) entry[0]).getTitle(), toolbar.getTitle());
        }
        // These entries start an activity instead of swapping the fragment, so the check reads the
        // intent Principal started.
        Object[][] screens = {{R.id.near, NearestCars.class}, {R.id.book, BookService.class},
                {R.id.benefits, Benefits.class}, {R.id.scan, ScanQr.class}, {R.id.lugares, LugaresCercanos.class}};
        for (Object[] entry : screens) {
            choose(principal, (Integer) entry[0]);
            // getNextStartedActivity() takes the intent off the queue, so each pass sees the one
            // its own entry started; no start gives null and a NullPointerException.
            assertEquals(((Class<?>) entry[1]).getName(),
                    shadowOf(principal).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aFavouriteFromTheMenuBecomesThePickup() {
        Principal principal = MapaTest.home(false);
        choose(principal, R.id.favoritos);
        ListView list = principal.findViewById(R.id.lista_favoritos);
        // With three rows this is index 2; an empty list would give -1 and make getView fail.
        int last = list.getAdapter().getCount() - 1; // the oldest trip's pickup
        assertEquals("Carrera 33 # 15-22", MapaTest.text(list.getAdapter().getView(last, null, list), R.id.direccion_favorito));
        MapaTest.pick(list, last);
        // Waits until Mapa is the shown fragment and its mas_cercano view is visible before
        // reading the address.
        AppRunner.waitFor(() -> shown(principal) instanceof Mapa && principal.findViewById(R.id.mas_cercano).isShown());
        assertEquals("Carrera 33 # 15-22", MapaTest.text(principal, R.id.direccion));
        assertEquals(4.6097, MapaTest.map(principal).getCameraPosition().target.getLatitude(), 1e-6);
        assertEquals("4.6097", MapaTest.usuario.obtener("latitud", principal));
    }

    /**
     * NATIVE graphics mode makes the Canvas really rasterise, so drawing into the bitmap below
     * leaves pixels to read.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void luckyDrawsWhereItIsTouched() {
        Principal principal = MapaTest.home(false);
        choose(principal, R.id.lucky);
        View paint = ((ViewGroup) principal.findViewById(R.id.lucky)).getChildAt(0);
        assertTrue(paint instanceof PaintView && paint.isShown());
        // The stroke runs right along y = 30 from x = 20 to 200, then down along x = 200 to y =
        // 300.
        float[][] stroke = {{20, 30}, {200, 30}, {200, 300}}; // down, move, up
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            paint.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], stroke[i][0], stroke[i][1], 0));
        }
        Bitmap drawn = Bitmap.createBitmap(paint.getWidth(), paint.getHeight(), Bitmap.Config.ARGB_8888);
        paint.draw(new Canvas(drawn));
        // (100, 30) lies on the horizontal leg and (200, 150) on the vertical one, so both are
        // painted; (100, 150) sits inside the corner, off the path, and must stay fully
        // transparent.
        assertNotEquals(0, drawn.getPixel(100, 30));
        assertNotEquals(0, drawn.getPixel(200, 150));
        assertEquals(0, drawn.getPixel(100, 150));
    }
}
