/*
 * Hosts the main content area, the toolbar and the side menu, and swaps fragments into the content
 * area as menu options are chosen. The static principal field points at the instance set in
 * onCreate or onResume until that same instance is destroyed; the static selectMenu uses it to
 * update the title and marked option from other screens. A menu option either replaces the
 * fragment and sets the toolbar title, opens a separate activity, or asks to log out. On a fresh
 * start the map is shown, and when no favorites are stored they are rebuilt from the service
 * history.
 */
package com.dormelor.citytaxi;

import Fragmentos.Fragmentos_menu.AdicionarTarjeta;
import Fragmentos.Fragmentos_menu.Favoritos;
import Fragmentos.Fragmentos_menu.HistorialServicios;
import Fragmentos.Fragmentos_menu.Lucky;
import Fragmentos.Fragmentos_menu.Mapa;
import Fragmentos.Fragmentos_menu.MyBooks;
import Fragmentos.Fragmentos_menu.MyCityPoints;
import Fragmentos.Fragmentos_menu.PaymentsHistory;
import Fragmentos.Fragmentos_menu.Perfil;
import Fragmentos.Fragmentos_menu.PromoCodes;
import Objetos.AnalyticsEvent;
import Objetos.Favorito;
import Objetos.Requests;
import Objetos.Usuario;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Pantalla principal: aloja Mapa y, desde el menú lateral, los fragmentos del menú y las
 * pantallas que solo se abren desde aquí. principal apunta a la instancia viva para que los
 * fragmentos cambien el contenido o la opción marcada.
 */
public class Principal extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    public static Principal principal;

    private Context context;
    private Usuario usuario;
    private DrawerLayout drawer;
    private NavigationView navigationView;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_principal);
        // It is set here and again in onResume so that other code reaches the instance shown most
        // recently.
        principal = this;
        context = this;
        usuario = new Usuario();
        toolbar = findViewById(R.id.toolbar);
        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
        // Only on a fresh start: after recreation, the fragment manager restores the previous
        // fragment, and adding the map again would replace it.
        if (savedInstanceState == null) {
            abrirMapa();
        }
        // The history is fetched only while the stored favorites list is empty, so a user with
        // saved favorites causes no request here.
        if (usuario.obtenerFavoritos(context).isEmpty()) {
            getFavs(context);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        principal = this;
        AnalyticsEvent.getInstance(context).addEventContent("Principal");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is cleared only if it still points at this instance, so destroying an older
        // instance does not erase a newer one that already replaced it.
        if (principal == this) {
            principal = null;
        }
    }

    private void abrirMapa() {
        cambiarDeFragmento(Mapa.newInstance(getString(R.string.solicitud_titulo)));
        selectMenu(getString(R.string.solicitud));
    }

    public void cambiarDeFragmento(Fragment fragment) {
        // replace is used without addToBackStack, so menu switches do not stack up and
        // onBackPressed decides what Back does.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_content, fragment)
                .commit();
    }

    /**
     * Pone el título en la barra y marca la opción del menú que tiene ese mismo título.
     */
    public static void selectMenu(String title) {
        // Called from other screens, possibly when no instance is alive; in that case it does
        // nothing.
        if (principal == null) {
            return;
        }
        principal.toolbar.setTitle(title);
        Menu menu = principal.navigationView.getMenu();
        // Matching is by exact title text, so every item with that title is checked. If none
        // matches, only the toolbar title changes.
        for (int i = 0; i < menu.size(); i++) {
            if (title.equals(String.valueOf(menu.getItem(i).getTitle()))) {
                menu.getItem(i).setChecked(true);
            }
        }
    }

    public void checkedCityPoints() {
        // Unlike selectMenu, the option is found by id and the title comes from the string
        // resource.
        navigationView.setCheckedItem(R.id.my_citypoints);
        toolbar.setTitle(getString(R.string.my_city_points));
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        drawer.closeDrawer(GravityCompat.START);
        int id = item.getItemId();
        // Each fragment receives the menu title, which is also set on the toolbar. The map
        // fragment instead receives the request title string.
        String title = String.valueOf(item.getTitle());
        Fragment fragment = null;
        if (id == R.id.solicitud) {
            fragment = Mapa.newInstance(getString(R.string.solicitud_titulo));
        } else if (id == R.id.perfil) {
            fragment = Perfil.newInstance(title);
        } else if (id == R.id.historial_servicios) {
            fragment = HistorialServicios.newInstance(title);
        } else if (id == R.id.adicionar_tarjeta) {
            fragment = AdicionarTarjeta.newInstance(title);
        } else if (id == R.id.payment_history) {
            fragment = PaymentsHistory.newInstance(title);
        } else if (id == R.id.my_bookings) {
            fragment = MyBooks.newInstance(title);
        } else if (id == R.id.my_citypoints) {
            fragment = MyCityPoints.newInstance(title);
        } else if (id == R.id.codes) {
            fragment = PromoCodes.newInstance(title);
        } else if (id == R.id.favoritos) {
            fragment = Favoritos.newInstance(title);
        } else if (id == R.id.lucky) {
            fragment = Lucky.newInstance(title);
        } else if (id == R.id.near) {
            startActivity(new Intent(context, NearestCars.class));
        } else if (id == R.id.book) {
            startActivity(new Intent(context, BookService.class));
        } else if (id == R.id.benefits) {
            startActivity(new Intent(context, Benefits.class));
        } else if (id == R.id.scan) {
            startActivity(new Intent(context, ScanQr.class));
        } else if (id == R.id.lugares) {
            startActivity(new Intent(context, LugaresCercanos.class));
        } else if (id == R.id.salir) {
            alertaSalir();
        }
        // Returning false for options that open an activity or the logout dialog leaves the menu
        // selection as it was, so the current fragment's option stays marked.
        if (fragment == null) {
            return false;
        }
        cambiarDeFragmento(fragment);
        toolbar.setTitle(title);
        return true;
    }

    /**
     * Atrás cierra primero el menú, luego deshace lo apilado (p. ej. Favoritos -> Mapa) y desde
     * otro fragmento vuelve al mapa; solo en el mapa sale de la aplicación.
     */
    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else if (!(getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof Mapa)) {
            abrirMapa();
        } else {
            super.onBackPressed();
        }
    }

    private void alertaSalir() {
        final Dialog d = new Dialog(context);
        // With no title and a transparent window background, only the layout's own shape shows.
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        d.setContentView(R.layout.alerta_confirmacion);
        d.setCancelable(true);
        TextView texto = d.findViewById(R.id.texto_alerta_confirmacion);
        texto.setText(getString(R.string.cerrar_sesion_pregunta));
        d.show();
        Button aceptar = d.findViewById(R.id.aceptar_confirmacion);
        aceptar.setOnClickListener(v -> {
            d.dismiss();
            cerrarSesion();
        });
        Button cancelar = d.findViewById(R.id.cancelar_confirmacion);
        cancelar.setOnClickListener(v -> d.dismiss());
    }

    /**
     * Igual que el cierre de sesión de Perfil: borra favoritos y los datos del usuario y vuelve a
     * Inicio.
     */
    private void cerrarSesion() {
        // Favorites are removed first, and then the profile fields are overwritten with empty
        // strings.
        usuario.removeFavs(context);
        usuario.guardar("email", "", context);
        usuario.guardar("nombre", "", context);
        usuario.guardar("telefono", "", context);
        usuario.guardar("user_photo", "", context);
        Intent intent = new Intent(context, Inicio.class);
        // CLEAR_TOP closes any activities above an existing Inicio in the task, and finish() ends
        // this one as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Recupera los favoritos desde el historial de servicios: cada dirección de recogida que aún
     * no está guardada se agrega, como hace Preferences tras cada solicitud. No usa el estado de
     * la actividad, así sirve también en una instancia creada con new.
     */
    public void getFavs(Context ctx) {
        final Usuario user = new Usuario();
        Requests requests = new Requests(ctx);
        // Only the first page of the service history is read, so services beyond it add no
        // favorites.
        requests.get(user.getApiUrl(ctx) + "/services/new?page=1", user.getHeadersAPI(user, ctx), response -> {
            try {
                // If the body is not JSON or a field is missing, processing stops there, but
                // favorites added before the failure stay stored. Network errors are ignored.
                JSONArray data = new JSONObject(response).getJSONArray("data");
                // A working copy of the stored favorites that grows as new ones are added, so a
                // repeated address in the same response is skipped too. For example, two services
                // from the same address and hint add only one favorite.
                List<Favorito> favoritos = new ArrayList<>(user.obtenerFavoritos(ctx));
                for (int i = 0; i < data.length(); i++) {
                    JSONObject service = data.getJSONObject(i);
                    // A JSON null hint comes back from getString as the text "null". It is stored
                    // as an empty string so it matches a missing hint when favorites are compared.
                    String hint = service.getString("hint").equals("null") ? "" : service.getString("hint");
                    Favorito favorito = new Favorito(service.getString("address"), hint,
                            service.getString("lat"), service.getString("city"), service.getString("lgt"));
                    if (!existeFavorito(favoritos, favorito)) {
                        user.adicionarFavorito(ctx, favorito);
                        favoritos.add(favorito);
                    }
                }
            } catch (Exception e) {
            }
        }, error -> {
        });
    }

    /**
     * Two favorites count as the same when both address and hint match; coordinates and city are
     * not compared.
     */
    private boolean existeFavorito(List<Favorito> favoritos, Favorito favorito) {
        for (Favorito f : favoritos) {
            if (f.getDireccion().equals(favorito.getDireccion())
                    && f.getReferencia().equals(favorito.getReferencia())) {
                return true;
            }
        }
        return false;
    }
}
