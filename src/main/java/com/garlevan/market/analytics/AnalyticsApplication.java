package com.garlevan.market.analytics;

import android.app.Application;

import com.garlevan.market.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * An {@link android.app.Application} class that provides access to analytics application contexts
 * and objects.
 */
public class AnalyticsApplication extends Application {

    private Tracker tracker;

    /**
     * Returns the {@link Tracker} used for collecting analytics data.
     */
    synchronized public Tracker getTracker() {
        // Built on the first call only; synchronized so concurrent callers all get the same
        // tracker rather than each creating one.
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker(R.xml.global_tracker);
        }
        return tracker;
    }
}
