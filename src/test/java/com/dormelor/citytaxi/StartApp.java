package com.dormelor.citytaxi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The README's start command: launches the app from SplashScreen and prints where it lands. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // Only prints; it asserts nothing.
        System.out.println("Landed on " + AppRunner.describe(AppRunner.launch()));
    }
}
