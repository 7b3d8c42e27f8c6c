/*
 * Prints the simple class name of the screen that AppHost.start() returns, or "nothing" when it
 * returns null.
 */
package com.garlevan.market;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app on Robolectric as a user does, and prints the screen that shows.
 * Run it with: mvn -B -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        Activity screen = AppHost.start();
        System.out.println("Showing: " + (screen == null ? "nothing" : screen.getClass().getSimpleName()));
    }
}
