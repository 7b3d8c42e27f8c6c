/*
 * Drives the app under Robolectric the way a device would. start builds the loading screen and
 * sizes its surface so the load runs, then waits for the loading thread. next runs the main looper
 * and builds whatever activity the app asked to start. Each activity built by next keeps its
 * controller in a shared map, which returnTo and destroy use to move it through its lifecycle.
 */
package com.garlevan.market;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;

import com.garlevan.market.activities.LoadingActivity;
import com.garlevan.market.utils.GameLoopView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

/**
 * The host's part that a device plays: it launches activities, sizes surfaces and runs the main
 * looper. Everything else is the app's own code.
 */
public class AppHost {

    public static LoadingActivity loadingActivity;
    /**
     * Only activities opened by next are stored here, so returnTo and destroy work only for those.
     */
    private static final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

    /** Launches the app as the launcher does and returns the screen it opens after loading. */
    public static Activity start() throws InterruptedException {
        // The map is static, so it is emptied at each start to drop the activities of an earlier
        // run.
        controllers.clear();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        loadingActivity = Robolectric.buildActivity(LoadingActivity.class, launch).setup().get();
        GameLoopView loadingView = loadingActivity.findViewById(R.id.loadingview);
        sizeSurface(loadingView);
        // Waits up to a minute for the loading thread to finish. The start of the welcome screen
        // is then waiting on the main looper, which next runs.
        loadingView.renderThread.join(60000);
        return next();
    }

    /** Gives the view's surface its size, as a device does once the view is laid out. */
    public static void sizeSurface(GameLoopView view) {
        // Uses the view's laid-out width and height.
        shadowOf(view).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
    }

    /** Brings a screen back to the front, as closing the screen above it does. */
    public static void returnTo(Activity activity) {
        controllers.get(activity).pause().resume();
    }

    /** Closes a screen for good, as the system does once it is finished. */
    public static void destroy(Activity activity) {
        controllers.get(activity).pause().stop().destroy();
    }

    /** Runs the main looper, then takes the next intent that the app started an activity with. */
    public static Intent nextIntent() {
        shadowOf(Looper.getMainLooper()).idle();
        // Each call takes one intent off the recorded list, so the same start is never returned
        // twice; the result is null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Runs the main looper, then opens the activity that the app last asked for, or null. */
    public static Activity next() {
        Intent intent = nextIntent();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        try {
            // The class comes from the intent's component name, and the activity is built with the
            // very intent the app sent.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            Activity activity = controller.get();
            controllers.put(activity, controller);
            // Only a launcher's root activity outlives Back; the screens that the app opens are finished.
            shadowOf(activity).setIsTaskRoot(false);
            return activity;
        } catch (ClassNotFoundException e) {
            // A component naming no loadable class fails the test as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }
}
