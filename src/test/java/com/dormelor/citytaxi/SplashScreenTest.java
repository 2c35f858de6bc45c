/*
 * Robolectric tests of where the app lands from launch: Inicio when no email is stored, otherwise
 * Principal with Mapa in its main content.
 */
package com.dormelor.citytaxi;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import Fragmentos.Fragmentos_menu.Mapa;
import Objetos.Usuario;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Test
    public void withoutStoredEmailLandsOnInicio() {
        assertTrue(AppRunner.launch() instanceof Inicio);
    }

    @Test
    public void withStoredEmailLandsOnPrincipalShowingMapa() {
        // The email is stored before launch, since the stored value decides the landing screen.
        new Usuario().guardar("email", "pasajero@citytaxi.example", AppRunner.context());
        FragmentActivity principal = (FragmentActivity) AppRunner.launch();
        assertTrue(principal instanceof Principal);
        assertTrue(principal.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof Mapa);
    }
}
