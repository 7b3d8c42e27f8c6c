/*
 * Keeps three saved values: the time counting started, the number of launches since then, and a
 * done flag. recordLaunch updates the first two on each start. maybeShowRateDialog reads all three
 * and compares them with the thresholds in the stored RateConfig. setConfig must run before
 * maybeShowRateDialog, because config starts null.
 */
package com.garlevan.market.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.garlevan.market.R;

/**
 * Asks the player to rate the app once enough days and launches have passed since the first
 * recorded launch. The prompt can be put off, which starts the count again, or declined for good.
 */
public class RateAppHelper {

    private static final String FIRST_LAUNCH_KEY = "rateFirstLaunch";
    private static final String LAUNCHES_KEY = "rateLaunches";
    private static final String DONE_KEY = "rateDone";
    /**
     * 86,400,000 ms, computed as a long.
     */
    private static final long DAY_MILLIS = 24L * 3600 * 1000;

    private static RateConfig config;

    public static class RateConfig {
        private final int days;
        private final int launches;

        public RateConfig(int days, int launches) {
            this.days = days;
            this.launches = launches;
        }
    }

    public static void setConfig(RateConfig rateConfig) {
        config = rateConfig;
    }

    public static void recordLaunch(Activity activity) {
        // A value of 0 means no start time is recorded, so only the first recorded launch sets it.
        if (PrefsStore.getLongPref(activity, FIRST_LAUNCH_KEY, 0) == 0) {
            PrefsStore.putLongPref(activity, FIRST_LAUNCH_KEY, System.currentTimeMillis());
        }
        PrefsStore.putIntPref(activity, LAUNCHES_KEY, PrefsStore.getIntPref(activity, LAUNCHES_KEY, 0) + 1);
    }

    public static void maybeShowRateDialog(final Activity activity) {
        long firstLaunch = PrefsStore.getLongPref(activity, FIRST_LAUNCH_KEY, 0);
        // Counts whole days, rounded down, so 47 hours since the first launch count as 1.
        long days = (System.currentTimeMillis() - firstLaunch) / DAY_MILLIS;
        int launches = PrefsStore.getIntPref(activity, LAUNCHES_KEY, 0);
        // Both thresholds must be met. With a config of 3 days and 5 launches, four launches over
        // a week still show nothing.
        if (PrefsStore.getIntPref(activity, DONE_KEY, 0) == 1 || days < config.days || launches < config.launches) {
            return;
        }

        new AlertDialog.Builder(activity)
                .setTitle(R.string.rateTitle)
                .setMessage(R.string.rateMessage)
                .setPositiveButton(R.string.rateNow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Saving the done flag means the prompt never shows again.
                        PrefsStore.putIntPref(activity, DONE_KEY, 1);
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                "https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                    }
                })
                .setNeutralButton(R.string.rateLater, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Putting the prompt off restarts both counts, so the full days and
                        // launches must pass again before the next prompt.
                        PrefsStore.putLongPref(activity, FIRST_LAUNCH_KEY, System.currentTimeMillis());
                        PrefsStore.putIntPref(activity, LAUNCHES_KEY, 0);
                    }
                })
                .setNegativeButton(R.string.rateNever, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining sets the same done flag as rating does.
                        PrefsStore.putIntPref(activity, DONE_KEY, 1);
                    }
                })
                .show();
    }
}
