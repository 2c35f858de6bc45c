package com.dormelor.citytaxi;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Test
    public void withoutStoredEmailLandsOnInicio() {
        assertTrue(AppRunner.launch() instanceof Inicio);
    }
}
